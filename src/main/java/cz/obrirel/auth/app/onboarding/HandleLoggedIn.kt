/*
 * Sets the logged-in user as the manager's default account, then passes the result to whatever
 * callback the State currently holds.
 */
package cz.obrirel.auth.app.onboarding

import androidx.compose.runtime.State
import cz.obrirel.auth.LoginActivityResult
import cz.obrirel.auth.SznAccountManager

internal suspend fun handleLoggedIn(
    manager: SznAccountManager,
    result: LoginActivityResult.LoggedIn,
    updatedOnLoggedIn: State<(LoginActivityResult.LoggedIn) -> Unit>,
) {
    manager.setDefaultAccount(result.user)
    updatedOnLoggedIn.value(result)
}
