package cz.obrirel.auth.app.accountdialog

import androidx.annotation.StyleRes
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import cz.obrirel.auth.R
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.VersionCompatibilityCheck
import kotlinx.coroutines.launch

/**
 * Dialog showing a list of users that are signed in and allowing the user to select one.
 *
 * The account select dialog is displayed only if there are accounts signed in at given AccountManager instance.
 *
 * In the list header there is a button [ISznAccountDialogListener.onEnterPassword], that can be used to trigger the app sign in flow
 * for password login, in case you must support that login method.
 * Tapping on the account triggers [ISznAccountDialogListener.onAccountSelected] action.
 * Tapping on the "Log out and forget" button in the Select Dialog
 * will trigger [ISznAccountDialogListener.onAccountLogOut] action.
 *
 * @param activity context in which the dialog will be displayed.
 * @param listener listener that reacts to the user actions
 * @param dialogTheme the style of the dialog, by default [R.style.SznAccountTheme] is used.
 * @param stats the callbacks of the dialog
 */
class SznAccountSelectDialog(
    private val activity: FragmentActivity,
    private val listener: ISznAccountDialogListener,
    @StyleRes private val dialogTheme: Int = R.style.SznAccountTheme,
    private val stats: ISznAccountDialogStats? = null,
    private val accountManagerName: String = SznAccountManager.DEFAULT_ACCOUNT_MANAGER_NAME
) {
    /**
     * The dialog is shown only if the named account manager has at least one account. Otherwise
     * nothing happens and no listener method is called.
     */
    fun showDialogIfNeeded() {
        activity.lifecycleScope.launch {
            val am = SznAccountManager.getInstance(
                activity.application,
                accountManagerName,
                VersionCompatibilityCheck.getCurrentCheck()
            )

            if (am.getAccounts().isNotEmpty()) {
                // whenResumed waits for RESUMED, so a call made before or during a pause shows the
                // dialog later instead of dropping it. Destroying the activity cancels it.
                activity.lifecycle.whenResumed {
                    showDialog()
                }
            }
        }
    }

    /**
     * Skips both the account check and the lifecycle wait, so callers must make sure the activity
     * is resumed.
     */
    internal fun showDialog() {
        // The caller's listener is registered directly, so log out here does not go through the
        // remove confirmation.
        activity.supportFragmentManager.setFragmentResultListener(
            SznBaseDialogFragment.REQUEST_KEY,
            activity,
            SznBaseDialogFragment.ResultListener(listener)
        )
        SznAccountSelectDialogFragment().also { f ->
            f.sznDialogStats = stats
            // Theme and manager name go into the arguments so the fragment can read them. Stats
            // are only set on this instance.
            f.arguments = bundleOf(
                SznBaseDialogFragment.EXTRA_DIALOG_THEME to dialogTheme,
                SznBaseDialogFragment.EXTRA_ACCOUNT_MANAGER_NAME to accountManagerName
            )
            f.show(
                activity.supportFragmentManager,
                "SznAccountSelectDialog"
            )
        }
    }
}
