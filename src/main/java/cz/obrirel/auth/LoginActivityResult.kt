/*
 * Outcome of login: a logged-in user with optional extras, a cancellation, or a thrown error.
 */
package cz.obrirel.auth

import android.os.Bundle

sealed interface LoginActivityResult {
    data class LoggedIn(
        val user: SznUser,
        val loginExtras: Bundle?
    ): LoginActivityResult
    data object Cancelled: LoginActivityResult
    data class Error(val error: Throwable): LoginActivityResult
}
