/*
 * Exposes whether one user's account is authorized as observable LiveData. While observed, it
 * listens to account manager callbacks, which post true or false only for a user with the same
 * userId. On first activation it runs a one-off background check whose result sets the initial
 * value. Becoming inactive unregisters the callbacks and cancels any pending check, so the check
 * runs again on the next activation until one succeeds.
 */
package cz.obrirel.auth

import android.util.Log
import androidx.lifecycle.LiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccountAuthorizedLiveData(
    private val observedUser: SznUser,
    private val accountManager: SznAccountManager
): LiveData<Boolean>() {

    private var authCheckJob: Job? = null

    private val callbacks = object: IAccountManagerCallbacks {
        override fun onRemoteAccountSaved(user: SznUser) {
            // Do nothing.
        }

        override fun onAccountAuthorized(user: SznUser) {
            if (observedUser.userId == user.userId) {
                postValue(true)
            }
        }

        override fun onAccountRemoved(user: SznUser) {
            // Do nothing.
        }

        override fun onAccountUnauthorized(user: SznUser) {
            if (observedUser.userId == user.userId) {
                postValue(false)
            }
        }
    }

    private var authChecked = false

    override fun onActive() {
        accountManager.addAccountManagerCallbacks(callbacks)

        if (!authChecked) {
            checkAuthorization()
        }
    }

    override fun onInactive() {
        accountManager.removeAccountManagerCallbacks(callbacks)
        authCheckJob?.cancel()
    }

    private fun checkAuthorization() {
        // A check that is still running is left alone, so repeated activations never start
        // parallel checks.
        if (authCheckJob?.isActive != true) {
            authCheckJob = accountManager.coroutineScope.launch {
                try {
                    value = withContext(Dispatchers.IO) {
                        accountManager.isAccountAuthorized(observedUser)
                    }
                    authChecked = true
                } catch (e: Exception) {
                    Log.e("AuthorizationValidLiveData", e.toString())
                } finally {
                    // Clearing the job in finally lets a later activation start a new check after
                    // a failure or cancellation.
                    authCheckJob = null
                }
            }
        }
    }
}
