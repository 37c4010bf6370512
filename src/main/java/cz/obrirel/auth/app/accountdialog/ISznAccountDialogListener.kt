package cz.obrirel.auth.app.accountdialog

import cz.obrirel.auth.SznUser

/**
 * Reacts to the user's choices in the account dialogs.
 */
interface ISznAccountDialogListener {
  fun onAddNewAccount()
  fun onAccountLogOut(user: SznUser)
  fun onAccountSelected(user: SznUser)
  fun onShowProfile(user: SznUser)
  fun onAction(user: SznUser, action: IAccountDialogAction)
  fun onEnterPassword(user: SznUser)
  fun onCancel() {}
}
