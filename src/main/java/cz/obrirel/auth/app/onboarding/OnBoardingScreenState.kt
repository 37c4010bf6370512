/*
 * Models the screen as either still loading or loaded with a list of accounts.
 */
package cz.obrirel.auth.app.onboarding

import cz.obrirel.auth.app.onboarding.model.AccountModel

sealed interface OnBoardingScreenState {

  data object Loading : OnBoardingScreenState

  data class Loaded(
    val accounts: List<AccountModel>,
  ) : OnBoardingScreenState
}
