/*
 * Receives invalid-state exceptions and other throwables, such as failed authorization checks.
 */
package cz.obrirel.auth

import cz.obrirel.auth.exception.SznInvalidStateException

interface ISznAuthorizationLogger {
  fun logInvalidState(exception: SznInvalidStateException)
  fun logError(throwable: Throwable)
}
