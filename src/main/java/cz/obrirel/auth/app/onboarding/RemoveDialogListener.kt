/*
 * Adapts the account dialog listener so that only log-out requests reach the supplied callback.
 */
package cz.obrirel.auth.app.onboarding

import cz.obrirel.auth.SznUser
import cz.obrirel.auth.app.accountdialog.IAccountDialogAction
import cz.obrirel.auth.app.accountdialog.ISznAccountDialogListener

internal class RemoveDialogListener(private val onLogOut: (SznUser) -> Unit) : ISznAccountDialogListener {

    override fun onAccountLogOut(user: SznUser) {
        // The user is passed to the callback unchanged.
        onLogOut(user)
    }

    /**
     * This and the remaining dialog events are deliberately ignored.
     */
    override fun onShowProfile(user: SznUser) = Unit

    override fun onEnterPassword(user: SznUser) = Unit

    override fun onAddNewAccount() = Unit

    override fun onAction(
        user: SznUser,
        action: IAccountDialogAction,
    ) = Unit

    override fun onAccountSelected(user: SznUser) = Unit
}
