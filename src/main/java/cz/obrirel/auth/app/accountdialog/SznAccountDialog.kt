package cz.obrirel.auth.app.accountdialog

import androidx.annotation.StyleRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import cz.obrirel.auth.R
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.SznUser

/**
 * Dialog displaying a list of users that are signed in.
 *
 * The SznAccountDialog contains a list of accounts that are signed in, each entry in the list contains
 * the avatar, name and email of the signed in account. By tapping on the account trigger action defined by [ISznAccountDialogListener].
 *
 * In the list header there is a button [ISznAccountDialogListener.onAddNewAccount], that can be used to trigger the app sign in flow.
 * Tapping on the account triggers [ISznAccountDialogListener.onAccountSelected] action.
 * Long tapping on the account triggers [ISznAccountDialogListener.onShowProfile] action.
 * Tapping on the "Log out and forget" button will trigger [ISznAccountDialogListener.onAccountLogOut] action.
 *
 * The dialog might also contain optional list of [actions] that must be of [IAccountDialogAction] that will be displayed
 * at the top of the list, when tapped triggers the [ISznAccountDialogListener.onAction] listener method.
 *
 * @param activity context in which the dialog will be displayed.
 * @param listener listener that reacts to the user actions
 * @param actions optional list of call to action buttons, that will be displayed in the dialog
 * @param dialogTheme the style of the dialog, by default [R.style.SznAccountTheme] is used.
 * @param stats the callbacks of the dialog
 */
class SznAccountDialog(
    private val activity: FragmentActivity,
    private val listener: ISznAccountDialogListener,
    private val actions: List<IAccountDialogAction> = emptyList(),
    private val defaultAccount: SznUser? = null,
    @StyleRes private val dialogTheme: Int = R.style.SznAccountTheme,
    private val stats: ISznAccountDialogStats? = null,
    private val accountManagerName: String = SznAccountManager.DEFAULT_ACCOUNT_MANAGER_NAME,
) {

    /**
     * Forwards every callback to the caller's listener except log out. Log out first opens
     * SznAccountRemoveDialog, which gets the outer listener, so its confirmed log out reaches the
     * caller directly instead of coming back here.
     */
    private val _listener: ISznAccountDialogListener = object : ISznAccountDialogListener {
        override fun onAddNewAccount() {
            listener.onAddNewAccount()
        }

        override fun onAccountLogOut(user: SznUser) {
            SznAccountRemoveDialog(
                activity = activity,
                user = user,
                listener = listener,
                dialogTheme = dialogTheme,
                stats = stats
            ).showDialogIfNeed()
        }

        override fun onAccountSelected(user: SznUser) {
            listener.onAccountSelected(user)
        }

        override fun onShowProfile(user: SznUser) {
            listener.onShowProfile(user)
        }

        override fun onAction(user: SznUser, action: IAccountDialogAction) {
            listener.onAction(user, action)
        }

        override fun onEnterPassword(user: SznUser) {
            listener.onEnterPassword(user)
        }

        override fun onCancel() {
            listener.onCancel()
        }
    }

    fun showDialog() {
        // When the activity is not resumed, nothing is shown and no listener method is called. The
        // caller has to retry later.
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            // The activity is the lifecycle owner, so the listener is dropped when the activity is
            // destroyed. SznAccountSelectDialog uses the same request key, and registering again
            // replaces any listener already set for that key.
            activity.supportFragmentManager.setFragmentResultListener(
                SznBaseDialogFragment.REQUEST_KEY,
                activity,
                SznBaseDialogFragment.ResultListener(_listener)
            )
            // Stats are set as a property, not put in the arguments. Theme, actions and manager
            // name travel through createInstance.
            val dlg = SznAccountDialogFragment.createInstance(
                actions = actions,
                defaultAccount = defaultAccount,
                dialogTheme = dialogTheme,
                accountManagerName = accountManagerName
            ).also { f ->
                f.sznDialogStats = stats
            }
            dlg.show(
                activity.supportFragmentManager,
                "SznAccountDialog"
            )
        }
    }

}
