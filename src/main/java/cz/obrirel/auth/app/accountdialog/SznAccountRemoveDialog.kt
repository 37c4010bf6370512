/*
 * Decides whether logging out a user needs a confirmation step. It asks RemoteAccountProvider
 * which apps on the device hold the account; if none do, it reports the log-out straight to the
 * listener. Otherwise it shows a Material alert dialog listing the current app plus those apps.
 * The dialog's buttons and cancel route to the listener, the optional stats callback and the two
 * lambdas. The lookup and the dialog both run in the activity's lifecycleScope, so nothing happens
 * if the activity is destroyed first.
 */
package cz.obrirel.auth.app.accountdialog

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import cz.obrirel.auth.CheckedVersions
import cz.obrirel.auth.R
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.SznUser
import cz.obrirel.auth.VersionCompatibilityCheck
import cz.obrirel.auth.remoteaccounts.RemoteAccountProvider
import cz.obrirel.auth.remoteaccounts.RemoteAppInfo
import kotlinx.coroutines.launch

/**
 * Dialog showing that the account might be removed from the applications on device.
 *
 * @param activity context in which the dialog will be displayed.
 * @param user account that will be removed
 * @param listener listener that will be notified when account log out will be triggered
 * @param dialogTheme theme of the dialog
 * @param onCancel called when dialog was canceled
 */
internal class SznAccountRemoveDialog(
    private val activity: ComponentActivity,
    private val user: SznUser,
    private val listener: ISznAccountDialogListener,
    @StyleRes
    private val dialogTheme: Int = R.style.SznAccountTheme,
    private val stats: ISznAccountDialogStats? = null,
    private val onKeepAccount: () -> Unit = {},
    private val onCancel: () -> Unit = {},
) {

    // Only the manager's authorizationInfo is used, and it is passed to the remote app lookup.
    fun showDialogIfNeed() {
        SznAccountManager.getInstance(
            context = activity.application,
            compatibilityCheck = CheckedVersions(
                VersionCompatibilityCheck.V917
            )
        ).also { accountManager ->
            activity.lifecycleScope.launch {
                // This suspends, so the decision below waits until the lookup of apps holding the
                // user's account completes.
                val appsWithAccount = RemoteAccountProvider(
                    context = activity,
                    authInfo = accountManager.authorizationInfo
                ).getAppsWithAccount(user)
                // No other app holds the account, so no confirmation is shown and the log-out is
                // reported at once.
                if (appsWithAccount.isEmpty()) {
                    listener.onAccountLogOut(user)
                } else {
                    // The show event is reported only on this branch, where the dialog actually
                    // appears.
                    stats?.onUiEvent(SznDialogUiEvent.RemoveAccountFromAppsDialogShow)
                    showDialog(
                        listOf(
                            RemoteAppInfo.createAppInfo(
                                activity,
                                activity.packageName // the current app is listed as well
                            )
                        ) + appsWithAccount,
                        onKeepAccount = onKeepAccount,
                        onCancel = onCancel
                    )
                }
            }
        }
    }

    private fun showDialog(
        apps: List<RemoteAppInfo>,
        onKeepAccount: () -> Unit,
        onCancel: () -> Unit,
    ) {
        val dlg: AlertDialog = MaterialAlertDialogBuilder(activity, dialogTheme)
            .setView(R.layout.dialog_account_remove)
            .setPositiveButton(R.string.remove) { dialog, which ->
                stats?.onUiEvent(SznDialogUiEvent.RemoveAccountFromAppsConfirmed)
                // Only the remove button forwards the log-out; the keep and cancel paths never
                // call onAccountLogOut.
                listener.onAccountLogOut(user)
            }
            .setNegativeButton(R.string.keep_account) { dialog, which ->
                stats?.onUiEvent(SznDialogUiEvent.RemoveAccountFromAppsCanceled)
                // Keeping the account calls only the lambda, not the listener.
                onKeepAccount()
            }
            .setOnCancelListener { dialog ->
                stats?.onUiEvent(SznDialogUiEvent.RemoveAccountFromAppsCanceled)
                // Back or an outside tap notifies the listener first, then the onCancel lambda.
                listener.onCancel()
                onCancel()
            }.show()

        // Looked up after show(), because AlertDialog builds its custom view only once shown; the
        // container is nullable, so rows are skipped if it is missing.
        val appsContainer = dlg.findViewById<ViewGroup>(R.id.appsWithAccount)
        val inflater = dlg.layoutInflater
        // Rows are added in name order, so the current app, prepended earlier, may appear anywhere
        // in the list.
        apps.sortedBy { it.name }.forEach { app ->
            val view = inflater
                .inflate(R.layout.list_app_with_account, appsContainer, false)
            view.findViewById<ImageView>(R.id.appIcon)?.setImageDrawable(app.icon)
            view.findViewById<TextView>(R.id.appName)?.setText(app.name)
            appsContainer?.addView(view)
        }
    }
}
