/*
 * Builds a dialog for choosing an account that cannot be cancelled by back press or outside touch.
 * The add-account button records a UI event and calls onAddNewAccount. Filling the account list is
 * left to onCreateDialogSetup, which receives the dialog, its inflater, the accounts container and
 * a profile provider, and runs only once the fragment is resumed.
 */
package cz.obrirel.auth.app.accountdialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import cz.obrirel.auth.R
import cz.obrirel.auth.profile.UserProfileProvider

class SznAccountSelectDialogFragment() : SznBaseDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The fragment applies its own cancelable flag to the dialog, over the builder's.
        isCancelable = false
        val dialog =
            MaterialAlertDialogBuilder(requireContext(), dialogTheme).setView(R.layout.dialog_account_selection)
                .setCancelable(false).show()

        val context = requireContext()

        val userProfileProvider = UserProfileProvider.createInstance(context, accountManagerName)

        val accountsLayout = dialog.findViewById<ViewGroup>(R.id.accounts)
        val inflater = dialog.layoutInflater

        dialog.setCanceledOnTouchOutside(false)

        dialog.findViewById<View>(R.id.addAccount)?.setOnClickListener {
            sznDialogStats?.onUiEvent(SznDialogUiEvent.SsoAddAccountClicked)
            onAddNewAccount()
        }

        // The setup is suspended while the fragment is below RESUMED, so the list is filled only
        // when the fragment is on screen. The accounts container may be null and is passed on as
        // it is.
        lifecycleScope.launchWhenResumed {
            onCreateDialogSetup(dialog, this@SznAccountSelectDialogFragment, inflater, accountsLayout, userProfileProvider)
        }

        return dialog
    }

    /**
     * This is optional. When it is null, add-account clicks are not reported but onAddNewAccount
     * still runs.
     */
    internal var sznDialogStats: ISznAccountDialogStats? = null
}
