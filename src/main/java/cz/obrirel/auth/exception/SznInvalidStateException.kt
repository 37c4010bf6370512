/*
 * A plain exception carrying only the message it is given.
 */
package cz.obrirel.auth.exception


class SznInvalidStateException(message: String) : Exception(message)
