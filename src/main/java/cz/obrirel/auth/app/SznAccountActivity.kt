/*
 * Runs the sign-in screen. It reads login extras from the launching intent, applies their theme,
 * gets the account manager and watches the login view model for a token or an error. An OAuth
 * redirect URI can arrive with the start intent or through onNewIntent. It is parsed into a code
 * and passed to the view model, but only while the main fragment is a LoginFragment. A token adds
 * the account and returns RESULT_OK with the account name, type, user and extras. Failures return
 * RESULT_ERROR with a message and the same extras.
 */
package cz.obrirel.auth.app

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import androidx.lifecycle.lifecycleScope
import cz.obrirel.auth.LoginActivityResultContract
import cz.obrirel.auth.R
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.SznUser
import cz.obrirel.auth.VersionCompatibilityCheck
import cz.obrirel.auth.app.login.LoginFragment
import cz.obrirel.auth.app.login.viewmodel.LoginViewModel
import cz.obrirel.auth.obtainLoginActivityExtras
import cz.obrirel.auth.token.Token
import cz.obrirel.auth.token.oauth.Code
import cz.obrirel.auth.token.oauth.CodeParseException
import cz.obrirel.auth.token.oauth.CodeParser
import kotlinx.coroutines.launch
import java.util.LinkedList

class SznAccountActivity : AppCompatActivity(), IBackKeyHandler {

    /**
     * Each mode carries the AppCompat night-mode constant that onCreate applies as this activity's
     * local night mode.
     */
    enum class ThemeMode(val compatMode: Int) {
        System(MODE_NIGHT_FOLLOW_SYSTEM),
        Light(MODE_NIGHT_NO),
        Dark(MODE_NIGHT_YES)
    }

    companion object {
        const val REQUEST_CREATE_ACCOUNT = 0
        const val REQUEST_SELECT_ACCOUNT = 2
        /**
         * Offset from RESULT_FIRST_USER so it cannot clash with RESULT_OK or RESULT_CANCELED, and
         * callers can tell a login failure from a plain cancel.
         */
        const val RESULT_ERROR = RESULT_FIRST_USER + 9

        const val RESULT_ERROR_MESSAGE = "errorMessage"
    }

    private lateinit var accountManager: SznAccountManager
    /**
     * Lazy because the intent is only available once the activity is running; requireNotNull
     * throws if it is missing.
     */
    private val loginActivityExtras by lazy { requireNotNull(intent).obtainLoginActivityExtras() }
    private val backKeyCallbacks = LinkedList<IBackKeyCallback>()
    /**
     * The factory reads accountManager, so the first access to this view model must come after
     * onCreate assigns that field, or the lateinit read throws.
     */
    internal val loginViewModel: LoginViewModel by viewModels {
        LoginViewModel.Factory(
            applicationContext,
            accountManager.instanceId,
            loginActivityExtras,
            accountManager.authorizationInfo
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        delegate.localNightMode = loginActivityExtras.themeMode.compatMode

        // Must run before the subscribe calls below, because they are the first access to
        // loginViewModel and trigger its factory.
        accountManager = SznAccountManager.getInstance(
            application,
            loginActivityExtras.accountManagerName,
            VersionCompatibilityCheck.currentCheck
        )

        subscribeToLoginToken()
        subscribeToLoginError()
        setContentView(R.layout.activity_account)

        // Covers the case where the activity is started directly with the redirect URI as its
        // data.
        intent?.let { checkIntent(it) }
    }

    override fun onBackPressed() {
        // Callbacks are asked in the order they were added, and the first one that returns true
        // consumes the press. If none does, the default back handling runs.
        for (callback in backKeyCallbacks) {
            if (callback.onBackKeyClicked()) return
        }

        super.onBackPressed()
    }

    override fun addCallback(callback: IBackKeyCallback) {
        backKeyCallbacks.add(callback)
    }

    override fun removeCallback(callback: IBackKeyCallback) {
        backKeyCallbacks.remove(callback)
    }

    private fun onTokenObtained(token: Token, appScopes: String) {
        // Runs in lifecycleScope, so the work is cancelled if the activity is destroyed. Any
        // exception from addAccount or publishAccount becomes an error result instead of
        // RESULT_OK.
        lifecycleScope.launch {
            try {
                val user = accountManager.addAccount(token, appScopes)
                publishAccount(user)
                finish()
            } catch (e: Exception) {
                onTokenError(e.toString())
            }
        }
    }

    private fun onTokenError(errorMessage: String) {
        val data = Intent()

        data.putExtra(RESULT_ERROR_MESSAGE, errorMessage)
        data.putExtra(LoginActivityResultContract.KEY_LOGIN_EXTRAS, loginActivityExtras.extras)

        setResult(RESULT_ERROR, data)

        finish()
    }

    private fun subscribeToLoginToken() {
        loginViewModel.token.observe(this) { token ->
            token?.let {
                onTokenObtained(token, loginViewModel.appScopes)
            }
        }
    }

    private fun subscribeToLoginError() {
        loginViewModel.error.observe(this) { throwable ->
            throwable?.let { showError(it) }
        }
    }

    private fun showError(error: Throwable) {
        SznAccountManager.logger?.logError(RuntimeException("Error received: $error"))
        val message = getString(R.string.sznauth_error_internal)

        // Retry resets the login and keeps the activity open. Cancel finishes with RESULT_ERROR
        // carrying the error's text.
        AlertDialog.Builder(this@SznAccountActivity)
            .setMessage(message)
            .setPositiveButton(R.string.sznauth_retry) { _, _ ->
                loginViewModel.resetLogin()
            }.setNegativeButton(R.string.sznauth_toolbar_cancel) { _, _ ->
                onTokenError(error.toString())
            }.show()
    }

    private fun publishAccount(user: SznUser) {
        val result = Intent()

        result.putExtra(AccountManager.KEY_ACCOUNT_NAME, user.accountName)
        result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountManager.authorizationInfo.accountType)
        result.putExtra(LoginActivityResultContract.KEY_USER, user)
        result.putExtra(LoginActivityResultContract.KEY_LOGIN_EXTRAS, loginActivityExtras.extras)

        setResult(Activity.RESULT_OK, result)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        checkIntent(intent)
    }

    // Handles the OAuth redirect by passing its code to the login fragment's view model.
    private fun checkIntent(intent: Intent) {
        val uriString = intent.dataString ?: return
        // Only URIs beginning with the configured redirect prefix are handled; other data is
        // ignored.
        if (uriString.startsWith(accountManager.authorizationInfo.sznOauthRedirect)
        ) {
            supportFragmentManager.findFragmentById(R.id.mainFragment)
                .let { fragment ->
                    if (fragment is LoginFragment) {
                        try {
                            val code: Code = CodeParser().parseCodeFromUrl(uriString)
                            loginViewModel.loadTokenForCode(code)
                        } catch (e: CodeParseException) {
                            // A malformed redirect shows the same retry or cancel dialog as errors
                            // from the view model.
                            showError(e)
                        }
                    }
                }
        }
    }
}
