/*
 * Defines an abstract dialog whose subclasses report the user's choice by calling one of the on*
 * methods. Each method packs an action string, plus the chosen SznUser and custom action where
 * they apply, into a Bundle published under REQUEST_KEY, and every method except onCanceled then
 * dismisses the dialog. The nested ResultListener, registered by the host under the same key,
 * reads KEY_ACTION back and calls the matching ISznAccountDialogListener method. The account
 * manager name and the dialog theme come from fragment arguments, with defaults when they are
 * absent. Selecting an account also makes it the manager's default account, asynchronously.
 */
package cz.obrirel.auth.app.accountdialog

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentResultListener
import androidx.fragment.app.setFragmentResult
import cz.obrirel.auth.R
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.SznUser
import cz.obrirel.auth.VersionCompatibilityCheck
import kotlinx.coroutines.launch

/**
 * Base dialog fragment for account selection and actions.
 *
 * All results are delivered as fragment results under [REQUEST_KEY],
 * [ResultListener] forwards them to an [ISznAccountDialogListener].
 *
 * A selected account is set as the default account of the account manager.
 */
abstract class SznBaseDialogFragment: DialogFragment() {

    /**
     * Computed once per fragment instance; if there are no arguments or the key is absent, it
     * falls back to DEFAULT_ACCOUNT_MANAGER_NAME.
     */
    val accountManagerName: String by lazy {
        this.arguments?.getString(EXTRA_ACCOUNT_MANAGER_NAME, null)
            ?: SznAccountManager.DEFAULT_ACCOUNT_MANAGER_NAME
    }

    /**
     * The getter calls getInstance on every access, and requireActivity throws when the fragment
     * is not attached, so use it only while attached.
     */
    val sznAccountManager : SznAccountManager
        get() = SznAccountManager.getInstance(
            requireActivity().application,
            accountManagerName,
            VersionCompatibilityCheck.currentCheck
        )

    /**
     * getInt's default covers a missing key and the elvis covers null arguments, so both cases
     * yield SznAccountTheme.
     */
    val dialogTheme : Int
        get() = this.arguments?.getInt(EXTRA_DIALOG_THEME, R.style.SznAccountTheme)
            ?: R.style.SznAccountTheme

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // A recreated dialog is not restored, it is dismissed instead
            dismiss()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Cancelling through the dialog, for example by pressing back, is reported as
        // ACTION_CANCELED; onCanceled itself only publishes the result and does not call dismiss.
        onCanceled()
    }

    protected fun onCanceled() {
        setFragmentResult(REQUEST_KEY,
            bundleOf(KEY_ACTION to ACTION_CANCELED)
        )
    }

    protected fun onAddNewAccount() {
        setFragmentResult(REQUEST_KEY,
            bundleOf(KEY_ACTION to ACTION_ADD_NEW_ACCOUNT)
        )
        // The result is set before dismiss, and FragmentManager holds it until a listener
        // registered for REQUEST_KEY is started.
        dismiss()
    }

    internal fun onAccountSelected(user: SznUser) {
        // When dismissing the dialog explicitly state account selection
        // as default
        sznAccountManager.coroutineScope.launch {
            // This runs on the account manager's scope rather than the fragment's, so it is not
            // tied to the dismissed fragment; a failure is only logged, and the selection result
            // below is published without waiting for it.
            try {
                sznAccountManager.setDefaultAccount(user)
            } catch (e: Exception) {
                Log.e("SznBaseAccountDialog", e.toString())
            }
        }
        // ResultListener reads KEY_ACCOUNT back with getParcelable, so SznUser is expected to be
        // stored as a Parcelable.
        setFragmentResult(REQUEST_KEY,
            bundleOf(
                KEY_ACTION to ACTION_ACCOUNT_SELECTED,
                KEY_ACCOUNT to user,
            )
        )
        dismiss()
    }

    /**
     * The action object travels in the Bundle too and is read back with getParcelable, so
     * IAccountDialogAction implementations are expected to be Parcelable.
     */
    protected fun onCustomAction(user: SznUser, action: IAccountDialogAction) {
        setFragmentResult(REQUEST_KEY,
            bundleOf(
                KEY_ACTION to ACTION_CUSTOM_ACTION,
                KEY_ACCOUNT to user,
                KEY_CUSTOM_ACTION to action,
            )
        )
        dismiss()
    }

    internal fun onEnterPassword(user: SznUser) {
        setFragmentResult(REQUEST_KEY,
            bundleOf(
                KEY_ACTION to ACTION_ENTER_PASSWORD,
                KEY_ACCOUNT to user,
            )
        )
        dismiss()
    }

    internal fun onShowProfile(user: SznUser) {
        setFragmentResult(REQUEST_KEY,
            bundleOf(
                KEY_ACTION to ACTION_SHOW_PROFILE,
                KEY_ACCOUNT to user,
            )
        )
        dismiss()
    }

    internal fun onAccountLogOut(user: SznUser) {
        setFragmentResult(REQUEST_KEY,
            bundleOf(
                KEY_ACTION to ACTION_LOGOUT,
                KEY_ACCOUNT to user,
            )
        )
        dismiss()
    }

    companion object {
        /**
         * These keys are the contract between the on* methods and ResultListener; a new action
         * needs both a writer and a when branch.
         */
        const val REQUEST_KEY = "sznAccountDialogRequest"
        const val KEY_ACTION = "keyAction"
        const val ACTION_CANCELED = "actionCanceled"
        const val ACTION_ADD_NEW_ACCOUNT = "actionAddAccount"
        const val ACTION_ACCOUNT_SELECTED = "actionAccountSelected"
        const val ACTION_SHOW_PROFILE = "actionShowProfile"
        const val ACTION_LOGOUT = "actionLogout"
        const val ACTION_ENTER_PASSWORD = "actionEnterPassword"
        const val ACTION_CUSTOM_ACTION = "actionCustomAction"

        const val KEY_ACCOUNT = "keyAccount"
        const val KEY_CUSTOM_ACTION = "keyCustomAction"

        /**
         * Argument keys read by accountManagerName and dialogTheme.
         */
        const val EXTRA_DIALOG_THEME = "sznDialogTheme"
        const val EXTRA_ACCOUNT_MANAGER_NAME = "accountManagerName"
    }

    /**
     * Register this with setFragmentResultListener under REQUEST_KEY on the FragmentManager that
     * shows the dialog; requestKey itself is not checked.
     */
    class ResultListener(
        private val listener: ISznAccountDialogListener
    ) : FragmentResultListener {
        override fun onFragmentResult(requestKey: String, result: Bundle) {
            // A missing or unknown action matches no branch and is silently ignored; a missing
            // account or action makes the !! throw NullPointerException.
            when(result.getString(KEY_ACTION)) {
                ACTION_CANCELED -> listener.onCancel()
                ACTION_ADD_NEW_ACCOUNT -> listener.onAddNewAccount()
                ACTION_ACCOUNT_SELECTED -> listener.onAccountSelected(
                    result.getParcelable(KEY_ACCOUNT)!!)
                ACTION_SHOW_PROFILE -> listener.onShowProfile(
                    result.getParcelable(KEY_ACCOUNT)!!)
                ACTION_LOGOUT -> listener.onAccountLogOut(
                    result.getParcelable(KEY_ACCOUNT)!!)
                ACTION_ENTER_PASSWORD -> listener.onEnterPassword(
                    result.getParcelable(KEY_ACCOUNT)!!)
                ACTION_CUSTOM_ACTION -> listener.onAction(
                    result.getParcelable(KEY_ACCOUNT)!!,
                    result.getParcelable(KEY_CUSTOM_ACTION)!!
                )
            }
        }
    }
}
