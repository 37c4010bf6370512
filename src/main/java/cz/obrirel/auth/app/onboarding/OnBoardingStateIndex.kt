package cz.obrirel.auth.app.onboarding

// Content key for the animated state: 0 = loading, 1 = no accounts, 2 = with accounts.
private object OnBoardingStateIndex : (OnBoardingScreenState) -> Int {
    /**
     * Only Loading and whether the account list is empty change the key; other Loaded changes keep
     * it.
     */
    override fun invoke(screenState: OnBoardingScreenState): Int =
        when (screenState) {
            OnBoardingScreenState.Loading -> 0
            is OnBoardingScreenState.Loaded ->
                if (screenState.accounts.isEmpty()) 1 else 2
        }
}
