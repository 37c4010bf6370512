/*
 * Builds the on-boarding screen state from the accounts known to the account manager. Each emitted
 * user list is wrapped into AccountViewModel instances, and their model flows are merged into one
 * list that updates whenever any account changes. That list is exposed as a StateFlow that starts
 * at Loading and becomes Loaded once the first combined list arrives.
 */
package cz.obrirel.auth.app.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.getAccountsFlow
import cz.obrirel.auth.isAuthorizationValidFlow
import cz.obrirel.auth.app.accountdialog.viewmodel.AccountViewModel
import cz.obrirel.auth.app.onboarding.model.AccountModel
import cz.obrirel.auth.app.onboarding.model.accountModelFlow
import cz.obrirel.auth.profile.UserProfileProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

/**
 * SznOnBoarding screen view-model.
 *
 * @param accountManager instance of [SznAccountManager]
 * @param userProfileProvider instance of [UserProfileProvider]
 */
class OnBoardingScreenViewModel(
    private val accountManager: SznAccountManager,
    private val userProfileProvider: UserProfileProvider,
) : ViewModel() {
    private val accountModels: Flow<List<AccountModel>> = accountManager
        .getAccountsFlow()
        .map {
            // A fresh AccountViewModel is built for every user on each new account list, never
            // marked active, with authorization tracked per user.
            it.map { user ->
                AccountViewModel(
                    user = user,
                    userProfileProvider = userProfileProvider,
                    isActive = false,
                    isAuthorized = accountManager.isAuthorizationValidFlow(user),
                    coroutineScope = viewModelScope,
                )
            }
        }
        .transformLatest { models ->
            val accountModelFlow = if (models.isEmpty()) {
                // combine over zero flows would never emit, so an empty account list is turned
                // into one explicit empty emission.
                flowOf(emptyList())
            } else {
                // combine emits only after every account model flow has produced a value, then
                // re-emits the whole list whenever any single one changes.
                combine(models.map { it.accountModelFlow() }) {
                    it.toList()
                }
            }
            // transformLatest cancels collection of the previous combined flow as soon as a new
            // account list arrives.
            emitAll(accountModelFlow)
        }

    /**
     * The upstream keeps running for 5000 ms after the last subscriber leaves, then stops until
     * someone collects again.
     */
    val state: StateFlow<OnBoardingScreenState> = accountModels
        .map(OnBoardingScreenState::Loaded)
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = OnBoardingScreenState.Loading,
        )
}
