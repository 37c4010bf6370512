/*
 * Builds the account dialog from its arguments: the optional default account and the list of
 * custom actions. An AccountDialogViewModel gives the layout the active account and the other
 * accounts through LiveData. It is created by a factory that passes the application, the manager
 * and that default account. Most click handlers first report a SznDialogUiEvent through stat, then
 * act on the active account as it is at click time.
 */
package cz.obrirel.auth.app.accountdialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import cz.obrirel.auth.SznUser
import cz.obrirel.auth.app.accountdialog.viewmodel.AccountDialogViewModel
import cz.obrirel.auth.databinding.DialogAccountBinding
import cz.obrirel.auth.databinding.ListAccountBinding

/**
 * The account dialog: the active account with its buttons, the other accounts and the custom
 * actions. Choices go back as fragment results, see [SznBaseDialogFragment.ResultListener].
 */
class SznAccountDialogFragment : SznBaseDialogFragment() {

  /**
   * When this is null, clicks are simply not reported; stat checks it on every call.
   */
  internal var sznDialogStats: ISznAccountDialogStats? = null

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val args = requireArguments()
    val defaultAccount = BundleCompat.getParcelable(args, KEY_DEFAULT_ACCOUNT, SznUser::class.java)
    val actions = BundleCompat.getParcelableArrayList(args, KEY_ACTIONS, IAccountDialogAction::class.java).orEmpty()
    // The provider is scoped to this fragment, so the factory runs only when no view model exists
    // yet, and a recreated dialog reuses the existing one.
    val viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
      @Suppress("UNCHECKED_CAST")
      override fun <T : ViewModel> create(modelClass: Class<T>): T =
        AccountDialogViewModel(requireActivity().application, sznAccountManager, defaultAccount) as T
    })[AccountDialogViewModel::class.java]

    // Inflated in the dialog theme: its MaterialButtons need a MaterialComponents theme.
    val builder = MaterialAlertDialogBuilder(requireContext(), dialogTheme)
    val inflater = LayoutInflater.from(builder.context)
    val binding = DialogAccountBinding.inflate(inflater)
    // A lifecycle owner is needed so the LiveData values in the layout update the views.
    binding.lifecycleOwner = this
    binding.viewModel = viewModel

    binding.closeButton.setOnClickListener { dialog?.cancel() }
    binding.addAccount.setOnClickListener { stat(SznDialogUiEvent.AddAccountClick); onAddNewAccount() }
    // This is read at click time; while the active account is unknown, the clicks that depend on
    // it do nothing.
    val active = { viewModel.activeAccount.value?.user }
    binding.activeAccount.root.setOnClickListener {
      stat(SznDialogUiEvent.ActiveAccountClicked)
      active()?.let { onAccountSelected(it) }
    }
    // Returning true consumes the long click, so no plain click follows it.
    binding.activeAccount.root.setOnLongClickListener { active()?.let { onShowProfile(it) }; true }
    binding.reloginButton.setOnClickListener { stat(SznDialogUiEvent.ReenterPasswordClicked); active()?.let { onEnterPassword(it) } }
    binding.warningButton.setOnClickListener {
      stat(SznDialogUiEvent.CorrectAccountSettingsClicked)
      active()?.let { onShowProfile(it) }
    }
    listOf(binding.logOutButton, binding.logOutUnauthrorizedButton).forEach { button ->
      button.setOnClickListener { stat(SznDialogUiEvent.RemoveAccountRequest); active()?.let { onAccountLogOut(it) } }
    }

    // The buttons are added once per dialog creation and themed through builder.context; a click
    // passes the active user together with its action.
    actions.forEach { action ->
      binding.customAccountActions.addView(Button(builder.context).apply {
        text = action.label
        setCompoundDrawablesRelativeWithIntrinsicBounds(action.iconRes, 0, 0, 0)
        setOnClickListener { active()?.let { onCustomAction(it, action) } }
      })
    }

    // Each emission rebuilds the rows from scratch, and the divider is hidden when the list is
    // null or empty.
    viewModel.otherAccounts.observe(this) { accounts ->
      binding.otherAccounts.removeAllViews()
      binding.accountListDivider.visibility = if (accounts.isNullOrEmpty()) View.GONE else View.VISIBLE
      accounts?.forEach { account ->
        val row = ListAccountBinding.inflate(inflater, binding.otherAccounts, true)
        row.lifecycleOwner = this
        row.viewModel = account
        // Choosing another account goes to the view model, not to a result callback.
        row.root.setOnClickListener { stat(SznDialogUiEvent.InactiveAccountClicked); viewModel.selectAccount(account.user) }
      }
    }

    return builder.setView(binding.root).create()
  }

  private fun stat(event: SznDialogUiEvent) {
    sznDialogStats?.onUiEvent(event)
  }

  companion object {
    private const val KEY_DEFAULT_ACCOUNT = "defaultAccount"
    private const val KEY_ACTIONS = "actions"

    fun createInstance(
      actions: List<IAccountDialogAction>,
      defaultAccount: SznUser?,
      dialogTheme: Int,
      accountManagerName: String
    ): SznAccountDialogFragment = SznAccountDialogFragment().apply {
      // Everything the dialog needs is in the arguments, so a fragment recreated by the system
      // rebuilds the same dialog.
      arguments = bundleOf(
        KEY_ACTIONS to ArrayList(actions),
        KEY_DEFAULT_ACCOUNT to defaultAccount,
        EXTRA_DIALOG_THEME to dialogTheme,
        EXTRA_ACCOUNT_MANAGER_NAME to accountManagerName
      )
    }
  }
}
