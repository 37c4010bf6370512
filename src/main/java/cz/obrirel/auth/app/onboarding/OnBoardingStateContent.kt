/*
 * Renders the onboarding screen from its state. Any state other than Loaded shows a centered
 * spinner. Loaded fills the screen below the status bar with a sized box, which shows either the
 * saved-account list or the login prompt with its caller-supplied footer, and may add a close
 * button on top. User actions pass straight out through the callback parameters, and nothing is
 * stored here.
 */
package cz.obrirel.auth.app.onboarding

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cz.obrirel.auth.SznUser
import cz.obrirel.auth.app.onboarding.component.OnBoardingContentNoAccounts
import cz.obrirel.auth.app.onboarding.component.OnBoardingContentWithAccounts
import cz.obrirel.auth.app.onboarding.component.OnBoardingSizeConfig
import cz.obrirel.auth.app.onboarding.component.OnBoardingSizedBox
import cz.obrirel.auth.app.onboarding.model.OnBoardingScreenConfig
import cz.obrirel.auth.app.onboarding.theme.OnBoardingTheme

@Composable
internal fun OnBoardingContent(
    screenState: OnBoardingScreenState,
    config: OnBoardingScreenConfig,
    onLoginClick: () -> Unit,
    noAccountsFooter: @Composable () -> Unit,
    onUserSelected: (SznUser) -> Unit,
    onRemoveUserClick: (SznUser) -> Unit,
    onOtherAccountClick: () -> Unit,
    onCloseClick: () -> Unit,
) {
    // The state is bound to a local val so that the smart cast to Loaded applies inside the branch
    // and its accounts can be read.
    when (val state = screenState) {
        is OnBoardingScreenState.Loaded -> {
            // Both content variants receive the size config that this box passes to its lambda.
            OnBoardingSizedBox(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding(),
            ) { sizeConfig ->
                if (state.accounts.isNotEmpty() && !config.forceLogin) {
                    // This is shown only when accounts exist and forceLogin is false. For example,
                    // two saved accounts with forceLogin true still fall through to the login
                    // prompt below.
                    OnBoardingContentWithAccounts(
                        config = config,
                        sizeConfig = sizeConfig,
                        accounts = state.accounts,
                        onUserSelected = onUserSelected,
                        onRemoveUserClick = onRemoveUserClick,
                        onOtherAccountClick = onOtherAccountClick,
                    )
                } else {
                    OnBoardingContentNoAccounts(
                        config = config,
                        sizeConfig = sizeConfig,
                        onLoginClick = onLoginClick,
                        footer = noAccountsFooter,
                    )
                }

                // It is drawn after the content so it sits above it, pinned to the top-end corner
                // with a 20 dp inset.
                if (config.showCloseButton) {
                    CloseButton(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(20.dp),
                        onClick = onCloseClick,
                    )
                }
            }
        }

        else -> {
            // Any state that is not Loaded, such as loading, lands here and shows only a spinner
            // in the accent color.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    color = OnBoardingTheme.colorScheme.accent,
                )
            }
        }
    }
}
