package cz.obrirel.auth.app.accountdialog

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import cz.obrirel.auth.app.accountdialog.viewmodel.AccountViewModel
import cz.obrirel.auth.databinding.ListAccountBinding
import cz.obrirel.auth.isAuthorizationValidFlow
import cz.obrirel.auth.profile.UserProfileProvider
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Fills the select dialog with one row per account: an authorized account is selected, an
 * unauthorized one asks for the password.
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
  val scope = MainScope()
  dialog.setOnDismissListener { scope.cancel() }
  manager.getAccounts().forEach { user ->
    val row = ListAccountBinding.inflate(inflater, accountsLayout, true)
    row.lifecycleOwner = fragment
    row.viewModel = AccountViewModel(user, provider, false, manager.isAuthorizationValidFlow(user), scope)
    row.root.setOnClickListener {
      fragment.sznDialogStats?.onUiEvent(SznDialogUiEvent.SsoAccountClicked)
      if (row.viewModel?.isAuthorized?.value == false) fragment.onEnterPassword(user)
      else fragment.onAccountSelected(user)
    }
  }
}
