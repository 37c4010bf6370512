/*
 * Implements ISznAccountDialogListener for a FragmentActivity, turning dialog outcomes into
 * account-manager work. Adding an account or entering a password starts login with the configured
 * scopes, stats and theme, and logout removes the account in the activity's lifecycleScope.
 * Showing the profile opens the profile URL in a viewer; if that lookup is unauthorized, login
 * restarts with an added scope. Selection, custom actions and cancel only log, and the class is
 * open so an app can override them. The account manager is looked up by name on each access.
 */
package cz.obrirel.auth.app.accountdialog

import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import cz.obrirel.auth.LoginActivityExtras
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.SznLoginStats
import cz.obrirel.auth.SznUser
import cz.obrirel.auth.VersionCompatibilityCheck
import cz.obrirel.auth.app.SznAccountActivity
import cz.obrirel.auth.exception.SznRequestUnauthorized
import cz.obrirel.auth.profile.UserProfileProvider
import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.launch

/**
 * This is a common listener for using the default implementation of
 * the account dialog.
 *
 * In [onAccountLogOut] it removes the logged-out account.
 *
 * In [onAddNewAccount] it will perform logging in with new account.
 *
 */
open class SznCommonAccountDialogListener(
    private val activity: FragmentActivity,
    private val appScopes: String,
    private val stats: SznLoginStats,
    private val accountManagerName: String = SznAccountManager.DEFAULT_ACCOUNT_MANAGER_NAME,
    private val themeMode: SznAccountActivity.ThemeMode = SznAccountActivity.ThemeMode.Light,
) : ISznAccountDialogListener {

    /**
     * Account manager of the application.
     */
    private val accountManager: SznAccountManager
        get() = SznAccountManager.getInstance(
            activity.application,
            accountManagerName,
            VersionCompatibilityCheck.currentCheck
        )

    /**
     * Starts login with the app scopes, stats and theme, with no account name prefilled from a
     * user.
     */
    override fun onAddNewAccount() {
        Log.d(LOGTAG, "On add new account")
        accountManager.login(
            activity,
            LoginActivityExtras(appScopes, stats, accountName = "", themeMode = themeMode)
        )
    }

    override fun onAccountLogOut(user: SznUser) {
        Log.d(LOGTAG, "On account logged out")
        // Tied to the activity's lifecycleScope, so removal is cancelled if the activity is
        // destroyed first; exceptions from removeAccount are not caught here.
        activity.lifecycleScope.launch {
            accountManager.removeAccount(user)
        }
    }

    override fun onAccountSelected(user: SznUser) {
        Log.d(LOGTAG, "On account selected: $user")
    }

    override fun onShowProfile(user: SznUser) {
        Log.d(LOGTAG, "On show profile")
        // One try covers both the URL lookup and startActivity, so a missing viewer activity also
        // ends in the generic catch.
        activity.lifecycleScope.launch {
            try {

                val userProfileProvider = UserProfileProvider.createInstance(
                    activity.applicationContext
                )
                val url = userProfileProvider.getUserProfileUrl(user)
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(url))
                )
            } catch (e: SznRequestUnauthorized) {
                // Log in again with the profile scope added
                activity.lifecycleScope.launch {
                    // Appends to the comma-separated scope string, for example "a,b" becomes
                    // "a,b,rus-login", and login is prefilled with the user's accountName.
                    val scopes = accountManager.getScopes(user) + ",rus-login"
                    val email = user.accountName
                    accountManager.login(
                        activity,
                        LoginActivityExtras(
                        scopes,
                        stats,
                        accountName = email,
                        themeMode = themeMode
                    ))
                }
            } catch (e: Exception) {
                // Any other failure is only logged, and the user gets no feedback.
                Log.e(LOGTAG, e.toString())
            }
        }
    }

    /**
     * Custom actions are only logged here; a subclass overrides this to handle them.
     */
    override fun onAction(user: SznUser, action: IAccountDialogAction) {
        Log.d(LOGTAG, "On action: $user -> $action")
    }

    override fun onEnterPassword(user: SznUser) {
        // Re-authenticates an existing account: login is prefilled with its accountName and names
        // this manager explicitly, unlike onAddNewAccount.
        accountManager.login(
            activity,
            LoginActivityExtras(
                appScopes,
                stats,
                accountManagerName = accountManager.name,
                accountName = user.accountName,
                themeMode = themeMode,
        ))
    }

    override fun onCancel() {
        Log.d(LOGTAG, "Dialog canceled")
    }

    companion object {
        private const val LOGTAG = "SznCommonAccountDialogListener"
    }
}
