/*
 * Loads the manager's accounts once, picks one as active, and wraps each account in an
 * AccountViewModel. The active account and the others are exposed as two LiveData values plus a
 * loading flag. Later, selectAccount makes another account the default in the background. It also
 * swaps that account with the previous active one between the two lists at once, without waiting
 * for the default to be saved.
 */
package cz.obrirel.auth.app.accountdialog.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.SznUser
import cz.obrirel.auth.isAuthorizationValidFlow
import cz.obrirel.auth.profile.UserProfileProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AccountDialogViewModel constructor(
    context: Application,
    private val accountManager: SznAccountManager,
    preselectedAccount: SznUser?
) : AndroidViewModel(context) {
    private val context: Application = context
    val activeAccount = MutableLiveData<AccountViewModel?>()
    val otherAccounts = MutableLiveData<List<AccountViewModel>?>()
    private val userInfoProvider = UserProfileProvider.createInstance(context, accountManager.name)

    /**
     * Starts true and turns false only after both lists are filled in init.
     */
    val isLoadingAccounts = MutableStateFlow(true)

    /**
     * Holds the account chosen in init; selectAccount does not update it.
     */
    var initDefaultAccount: SznUser? = null

    init {
        viewModelScope.launch {
            // The LiveData stay null until this call returns.
            val accounts = accountManager.getAccounts()

            // The preselected account wins if it still exists, otherwise the default or the first one
            val defaultAccount =
                if (preselectedAccount != null
                    && accountManager.findAccountByUserId(preselectedAccount.userId) != null
                ) preselectedAccount
                else accountManager.getDefaultAccount()
                    ?: accounts.firstOrNull()
            initDefaultAccount = defaultAccount

            defaultAccount?.let {
                activeAccount.value = AccountViewModel(
                    it,
                    userInfoProvider,
                    true,
                    accountManager.isAuthorizationValidFlow(it),
                    viewModelScope
                )
                // Every account except the active one, in getAccounts order, unsorted until the
                // first selectAccount.
                otherAccounts.value = accounts
                    .filter { a ->
                        a.userId != it.userId
                    }.map { account ->
                        AccountViewModel(
                            account,
                            userInfoProvider,
                            false,
                            accountManager.isAuthorizationValidFlow(account),
                            viewModelScope
                        )
                    }
                // With no accounts the let block is skipped, so this flag stays true and both
                // LiveData stay null.
                isLoadingAccounts.emit(false)
            }
        }
    }

    fun selectAccount(user: SznUser) {
        viewModelScope.launch {
            try {
                // The lists below change before this finishes, and a failure is only logged, so
                // the swap stays in place.
                accountManager.setDefaultAccount(user)
            } catch (e: Exception) {
                Log.e("AccountDialogViewModel", e.toString())
            }
        }
        // Read before the swap, because the lists are rebuilt around the previous active account.
        val priorActive = activeAccount.value
        // The active account is not in the other list: choosing it again leaves both lists as they are.
        if (priorActive?.user?.userId == user.userId) return
        val list = mutableListOf<AccountViewModel>().apply {
            otherAccounts.value?.let { addAll(it) }
        }
        // find the account by userId
        val newActiveAccount = list.firstOrNull {
            it.user.userId == (user.userId)
        }
        // If user is not in the other list, newActiveAccount stays null and the active slot ends
        // up empty.
        if (newActiveAccount != null) {
            list.remove(newActiveAccount)
            newActiveAccount.isActive.value = true
        }
        // Example: active A with others [C, B]; selecting B makes B active and others [A, C] after
        // sorting.
        if (priorActive != null) {
            list.add(priorActive)
            priorActive.isActive.value = false
        }
        // Sorting by accountName keeps the other list stable regardless of swap order.
        list.sortBy { it.accountName }
        activeAccount.value = newActiveAccount
        otherAccounts.value = list
    }
}
