/*
 * Receives a SznDialogUiEvent for each tracked click in the account dialog.
 */
package cz.obrirel.auth.app.accountdialog

interface ISznAccountDialogStats {
  fun onUiEvent(event: SznDialogUiEvent)
}
