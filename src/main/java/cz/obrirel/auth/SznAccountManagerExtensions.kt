/*
 * Kotlin extensions around SznAccountManager and the login intent. obtainLoginActivityExtras reads
 * the extras written by LoginActivityResultContract.createIntent; it fills defaults for missing
 * values, except the login stats, whose absence throws. Each flow builder registers an
 * IAccountManagerCallbacks, emits a first value, pushes later values from the callbacks, and
 * unregisters when collection stops.
 */
package cz.obrirel.auth

import android.content.Intent
import androidx.core.content.IntentCompat
import cz.obrirel.auth.LoginActivityResultContract.Companion.EXTRA_ACCOUNT_MANAGER_NAME
import cz.obrirel.auth.LoginActivityResultContract.Companion.EXTRA_CUSTOM_URL_PARAMS
import cz.obrirel.auth.LoginActivityResultContract.Companion.EXTRA_LANGUAGE
import cz.obrirel.auth.LoginActivityResultContract.Companion.EXTRA_LOGIN_STATS
import cz.obrirel.auth.LoginActivityResultContract.Companion.EXTRA_THEME_MODE
import cz.obrirel.auth.LoginActivityResultContract.Companion.EXTRA_TITLE_ID
import cz.obrirel.auth.LoginActivityResultContract.Companion.KEY_ACCOUNT_NAME
import cz.obrirel.auth.LoginActivityResultContract.Companion.KEY_LOGIN_EXTRAS
import cz.obrirel.auth.LoginActivityResultContract.Companion.KEY_SCOPES
import cz.obrirel.auth.app.SznAccountActivity
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

/**
 * Reads the [LoginActivityExtras] that [LoginActivityResultContract.createIntent] wrote.
 */
fun Intent.obtainLoginActivityExtras(): LoginActivityExtras = LoginActivityExtras(
  scopes = getStringExtra(KEY_SCOPES) ?: "",
  stats = requireNotNull(IntentCompat.getParcelableExtra(this, EXTRA_LOGIN_STATS, SznLoginStats::class.java)),
  accountManagerName = getStringExtra(EXTRA_ACCOUNT_MANAGER_NAME) ?: SznAccountManager.DEFAULT_ACCOUNT_MANAGER_NAME,
  accountName = getStringExtra(KEY_ACCOUNT_NAME) ?: "",
  title = getStringExtra(EXTRA_TITLE_ID),
  language = getStringExtra(EXTRA_LANGUAGE) ?: "",
  extras = getBundleExtra(KEY_LOGIN_EXTRAS),
  themeMode = SznAccountActivity.ThemeMode.entries[getIntExtra(EXTRA_THEME_MODE, SznAccountActivity.ThemeMode.Light.ordinal)],
  customUrlParams = getStringExtra(EXTRA_CUSTOM_URL_PARAMS) ?: ""
)

/**
 * Whether [user] is authorized: checked once, then updated by the manager's callbacks.
 */
fun SznAccountManager.isAuthorizationValidFlow(user: SznUser): Flow<Boolean> = callbackFlow {
  // The user is captured under another name because each callback's own parameter, also named
  // user, shadows the outer one.
  val observed = user
  val callbacks = object : IAccountManagerCallbacks {
    override fun onRemoteAccountSaved(user: SznUser) {}
    // Only events for the observed userId are forwarded; trySend does not suspend, and its result
    // is ignored.
    override fun onAccountAuthorized(user: SznUser) { if (user.userId == observed.userId) trySend(true) }
    override fun onAccountRemoved(user: SznUser) { if (user.userId == observed.userId) trySend(false) }
    override fun onAccountUnauthorized(user: SznUser) { if (user.userId == observed.userId) trySend(false) }
  }
  // The callbacks are registered before the first check is launched, so a change made during the
  // check still reaches the flow.
  addAccountManagerCallbacks(callbacks)
  launch {
    try {
      // If isAccountAuthorized throws, the error is logged when a logger is set, and the flow
      // carries only values from the callbacks.
      send(isAccountAuthorized(user))
    } catch (e: Exception) {
      SznAccountManager.logger?.logError(e)
    }
  }
  // This suspends until the collector cancels, then unregisters the callbacks.
  awaitClose { removeAccountManagerCallbacks(callbacks) }
}

/**
 * The accounts of this manager, emitted again whenever one is added, saved or removed.
 */
fun SznAccountManager.getAccountsFlow(): Flow<List<SznUser>> = callbackFlow {
  // Each event launches a coroutine that reads the whole list again, so every emission is a
  // complete snapshot.
  val update: () -> Unit = { launch { send(getAccounts()) } }
  val callbacks = object : IAccountManagerCallbacks {
    override fun onRemoteAccountSaved(user: SznUser) = update()
    override fun onAccountAuthorized(user: SznUser) = update()
    override fun onAccountRemoved(user: SznUser) = update()
    // Nothing is emitted here; only additions, saves and removals refresh the list.
    override fun onAccountUnauthorized(user: SznUser) {}
  }
  addAccountManagerCallbacks(callbacks)
  // The initial list is sent after registration, in the same order as in isAuthorizationValidFlow.
  update()
  awaitClose { removeAccountManagerCallbacks(callbacks) }
}
