package cz.obrirel.auth.app.accountdialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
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

  internal var sznDialogStats: ISznAccountDialogStats? = null

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val args = requireArguments()
    val defaultAccount = BundleCompat.getParcelable(args, KEY_DEFAULT_ACCOUNT, SznUser::class.java)
    val actions = BundleCompat.getParcelableArrayList(args, KEY_ACTIONS, IAccountDialogAction::class.java).orEmpty()
    val viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
      @Suppress("UNCHECKED_CAST")
      override fun <T : ViewModel> create(modelClass: Class<T>): T =
        AccountDialogViewModel(requireActivity().application, sznAccountManager, defaultAccount) as T
    })[AccountDialogViewModel::class.java]

    val binding = DialogAccountBinding.inflate(layoutInflater)
    binding.lifecycleOwner = this
    binding.viewModel = viewModel

    binding.closeButton.setOnClickListener { dialog?.cancel() }
    binding.addAccount.setOnClickListener { onAddNewAccount() }
    val active = { viewModel.activeAccount.value?.user }
    binding.activeAccount.root.setOnClickListener { active()?.let { onAccountSelected(it) } }
    binding.activeAccount.root.setOnLongClickListener { active()?.let { postAction(ACTION_SHOW_PROFILE, it) }; true }
    binding.reloginButton.setOnClickListener { active()?.let { onEnterPassword(it) } }
    binding.warningButton.setOnClickListener { active()?.let { postAction(ACTION_SHOW_PROFILE, it) } }
    binding.logOutButton.setOnClickListener { active()?.let { postAction(ACTION_LOGOUT, it) } }
    binding.logOutUnauthrorizedButton.setOnClickListener { active()?.let { postAction(ACTION_LOGOUT, it) } }

    actions.forEach { action ->
      binding.customAccountActions.addView(Button(requireContext()).apply {
        text = action.label
        setCompoundDrawablesRelativeWithIntrinsicBounds(action.iconRes, 0, 0, 0)
        setOnClickListener { active()?.let { onCustomAction(it, action) } }
      })
    }

    viewModel.otherAccounts.observe(this) { accounts ->
      binding.otherAccounts.removeAllViews()
      binding.accountListDivider.visibility = if (accounts.isNullOrEmpty()) View.GONE else View.VISIBLE
      accounts?.forEach { account ->
        val row = ListAccountBinding.inflate(layoutInflater, binding.otherAccounts, true)
        row.lifecycleOwner = this
        row.viewModel = account
        row.root.setOnClickListener { viewModel.selectAccount(account.user) }
      }
    }

    return MaterialAlertDialogBuilder(requireContext(), dialogTheme)
      .setView(binding.root)
      .create()
  }

  private fun postAction(action: String, user: SznUser) {
    setFragmentResult(REQUEST_KEY, bundleOf(KEY_ACTION to action, KEY_ACCOUNT to user))
    dismiss()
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
      arguments = bundleOf(
        KEY_ACTIONS to ArrayList(actions),
        KEY_DEFAULT_ACCOUNT to defaultAccount,
        EXTRA_DIALOG_THEME to dialogTheme,
        EXTRA_ACCOUNT_MANAGER_NAME to accountManagerName
      )
    }
  }
}
