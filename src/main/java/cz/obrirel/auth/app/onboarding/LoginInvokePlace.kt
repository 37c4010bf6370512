/*
 * Lists the three origins a login can be invoked from, used to pick its extras.
 */
package cz.obrirel.auth.app.onboarding

enum class LoginInvokePlace {
  NoAccounts,
  AddAccount,
  Authorize,
}
