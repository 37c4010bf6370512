package cz.obrirel.auth.app.accountdialog

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import cz.obrirel.auth.R
import cz.obrirel.auth.app.accountdialog.viewmodel.AccountViewModel
import cz.obrirel.auth.databinding.ListAccountBinding
import cz.obrirel.auth.isAuthorizationValidFlow
import cz.obrirel.auth.profile.UserProfileProvider

/**
 * Fills the select dialog with one row per account: an authorized account is selected, an
 * unauthorized one asks for the password; the button below each row logs it out.
 */
internal suspend fun onCreateDialogSetup(
  dialog: AlertDialog,
  fragment: SznAccountSelectDialogFragment,
  inflater: LayoutInflater,
  accountsLayout: ViewGroup?,
  provider: UserProfileProvider
) {
  accountsLayout ?: return
  val manager = fragment.sznAccountManager
  // The rows' flows end with the fragment.
  val scope = fragment.lifecycleScope
  manager.getAccounts().forEach { user ->
    val row = ListAccountBinding.inflate(inflater, accountsLayout, true)
    row.lifecycleOwner = fragment
    row.viewModel = AccountViewModel(user, provider, false, manager.isAuthorizationValidFlow(user), scope)
    row.root.setOnClickListener {
      fragment.sznDialogStats?.onUiEvent(SznDialogUiEvent.SsoAccountClicked)
      if (row.viewModel?.isAuthorized?.value == false) fragment.onEnterPassword(user)
      else fragment.onAccountSelected(user)
    }
    // The caller's listener gets the log out directly, without the remove confirmation.
    accountsLayout.addView(MaterialButton(dialog.context).apply {
      setText(R.string.sznauth_log_out)
      setOnClickListener { fragment.onAccountLogOut(user) }
    })
  }
}
