/*
 * Enumerates the account dialog's user actions and dialog outcomes as plain constants without
 * data, covering adding, choosing, removing and re-authorizing accounts.
 */
package cz.obrirel.auth.app.accountdialog

enum class SznDialogUiEvent {
    AddAccountClick,
    RemoveAccountRequest,
    RemoveAccountFromAppsDialogShow,
    RemoveAccountFromAppsConfirmed,
    RemoveAccountFromAppsCanceled,
    ActiveAccountClicked,
    InactiveAccountClicked,
    ReenterPasswordClicked,
    SsoAccountClicked,
    SsoAddAccountClicked,
    UnauthorizedEnterPasswordClicked,
    UnauthorizedRemoveAccountClicked,
    CorrectAccountSettingsClicked
}
