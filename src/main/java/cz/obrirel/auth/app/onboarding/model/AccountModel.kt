/*
 * Gathers a view model's account state into one immutable value, rebuilt whenever one of its five
 * observed flows emits.
 */
package cz.obrirel.auth.app.onboarding.model

import cz.obrirel.auth.SznUser
import cz.obrirel.auth.app.accountdialog.viewmodel.AccountViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

data class AccountModel(
    val user: SznUser,
    val isAuthorized: Boolean,
    val userName: String,
    val accountName: String,
    val avatarUrl: String,
    val isPremium: Boolean,
    val hasWarning: Boolean,
)

fun AccountViewModel.accountModelFlow(): Flow<AccountModel> {
    /**
     * combine emits nothing until all five flows have emitted once. After that it rebuilds on each
     * change, reading user and accountName from the view model at that moment, so changes to those
     * two alone emit nothing.
     */
    return combine(isAuthorized, userName, avatarUrl, isPremium, hasWarning) { isAuthorized, userName, avatarUrl, isPremium, hasWarning ->
        AccountModel(
            user = user,
            isAuthorized = isAuthorized,
            userName = userName,
            accountName = accountName,
            avatarUrl = avatarUrl,
            isPremium = isPremium,
            hasWarning = hasWarning,
        )
    }
}
