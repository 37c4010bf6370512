/*
 * Shows a modal dialog about one account, with close, log-out and re-login buttons whose choice is
 * passed to the listener. Each showDialog call creates its own MainScope. That scope drives the
 * data-binding lifecycle owner and the AccountViewModel's authorization flow. The dismiss listener
 * cancels the scope, forgets the dialog and reports dismissSource to dismissCallback. For that
 * reason every button, dismiss() and the cancel listener set dismissSource before the dialog
 * closes. asLifecycleOwner bridges a coroutine scope to a LifecycleOwner, so the bindings stop
 * observing when the scope ends.
 */
package cz.obrirel.auth.app.accountdialog

import android.app.Dialog
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import cz.obrirel.auth.R
import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.SznUser
import cz.obrirel.auth.VersionCompatibilityCheck
import cz.obrirel.auth.app.accountdialog.viewmodel.AccountViewModel
import cz.obrirel.auth.databinding.DialogAccountUnauthorizedBinding
import cz.obrirel.auth.isAuthorizationValidFlow
import cz.obrirel.auth.profile.UserProfileProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SznAccountUnauthorizedDialog(
    private val activity: FragmentActivity,
    private val account: SznUser,
    private val listener: ISznAccountDialogListener,
    private val dialogTheme: Int = R.style.SznAccountTheme,
    private val stats: ISznAccountDialogStats? = null,
    private val dismissCallback: ((DismissSource) -> Unit) = {},
) {
    // This is the value handed to dismissCallback. Unknown is the starting value and stays if
    // nothing else sets the source first.
    enum class DismissSource {
        Api, CloseButton, LogOutButton, ReloginButton, Cancelled, Unknown,
    }
    private var dialog: Dialog? = null
    private var dismissSource: DismissSource = DismissSource.Unknown

    fun showDialog() {
        // Only the dismiss listener cancels this scope, so the scope lives exactly as long as this
        // dialog.
        val scope = MainScope()
        val dialog = MaterialAlertDialogBuilder(activity, dialogTheme)
            .setView(R.layout.dialog_account_unauthorized)
            .setOnCancelListener {
                dismissSource = DismissSource.Cancelled
                listener.onCancel()
            }
            .setOnDismissListener {
                scope.cancel()
                this.dialog = null
                dismissCallback(dismissSource)
            }
            .show()

        dialog.setCanceledOnTouchOutside(false)

        // If the layout lacks this view, no view model or button handlers are attached.
        dialog.findViewById<View?>(R.id.accountDialog)?.let { view ->
            DialogAccountUnauthorizedBinding.bind(view)?.run {
                // Binding observers follow this owner, so they stop once the scope is cancelled.
                lifecycleOwner = scope.asLifecycleOwner()
                viewModel = AccountViewModel(
                    user = account,
                    userProfileProvider = UserProfileProvider.createInstance(activity),
                    isActive = true,
                    isAuthorized = SznAccountManager.getInstance(activity.application, VersionCompatibilityCheck.currentCheck).isAuthorizationValidFlow(account),
                    coroutineScope = scope,
                )

                // The source is set before dismiss() so the dismiss listener reports CloseButton.
                // The listener is informed after the dialog is closed.
                closeButton.setOnClickListener {
                    dismissSource = DismissSource.CloseButton
                    dialog.dismiss()
                    listener.onCancel()
                }
                logOutUnauthrorizedButton.setOnClickListener {
                    dismissSource = DismissSource.LogOutButton
                    stats?.onUiEvent(SznDialogUiEvent.UnauthorizedRemoveAccountClicked)
                    dialog.dismiss()
                    listener.onAccountLogOut(account)
                }
                reloginButton.setOnClickListener {
                    dismissSource = DismissSource.ReloginButton
                    stats?.onUiEvent(SznDialogUiEvent.UnauthorizedEnterPasswordClicked)
                    dialog.dismiss()
                    listener.onEnterPassword(account)
                }
            }
        }

        // The dialog is kept so dismiss() can close it. The dismiss listener resets it to null.
        this.dialog = dialog
    }

    fun dismiss() {
        // If no dialog is showing, this only records Api as the source.
        dismissSource = DismissSource.Api
        dialog?.dismiss()
    }
}

/**
 * Exposes a `LifecycleOwner` that is `RESUMED` while this scope is active and moves to `DESTROYED`
 * once the scope is cancelled.
 */
internal fun CoroutineScope.asLifecycleOwner(): LifecycleOwner {
    val owner = object : LifecycleOwner {
        val registry: LifecycleRegistry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle = registry
    }

    // ON_RESUME from INITIALIZED also dispatches ON_CREATE and ON_START. Unless the scope's
    // dispatcher runs the coroutine at once, the returned owner is still INITIALIZED, and
    // observers added right away still receive these events.
    launch {
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        try {
            awaitCancellation()
        } finally {
            owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        }
    }

    return owner
}
