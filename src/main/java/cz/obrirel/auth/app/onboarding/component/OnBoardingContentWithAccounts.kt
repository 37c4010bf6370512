/*
 * Renders the onboarding screen for when saved accounts exist: a title and subtitle, a scrollable
 * list of account cards, a card for signing in with a different account, and an optional animated
 * bottom picture. OnBoardingContentWithAccounts lays out the header and passes the accounts,
 * config and callbacks unchanged to AccountList. AccountList remembers which account, if any,
 * currently shows the unauthorized panel, and it routes taps from each AccountCard and the
 * OtherAccountCard back to the caller. No code here changes the accounts list; selecting and
 * removing accounts are left to the callbacks.
 */
package cz.obrirel.auth.app.onboarding.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp

import cz.obrirel.auth.R
import cz.obrirel.auth.SznUser
import cz.obrirel.auth.app.onboarding.model.AccountModel
import cz.obrirel.auth.app.onboarding.model.OnBoardingScreenConfig
import cz.obrirel.auth.app.onboarding.theme.OnBoardingPreviewTheme
import cz.obrirel.auth.app.onboarding.theme.OnBoardingTheme

/**
 * The header sits above the account list in one column, so the list's vertical space is whatever
 * the modifier gives the column minus the header's height.
 */
@Composable
fun OnBoardingContentWithAccounts(
    modifier: Modifier = Modifier,
    config: OnBoardingScreenConfig,
    sizeConfig: OnBoardingSizeConfig,
    accounts: List<AccountModel>,
    onUserSelected: (user: SznUser) -> Unit,
    onRemoveUserClick: (user: SznUser) -> Unit,
    onOtherAccountClick: () -> Unit
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier,
    ) {
        // On small screens the top gap drops from 175dp to 72dp, which leaves more room for the
        // account list below.
        Spacer(Modifier.height(if(sizeConfig.isSmall) 72.dp else 175.dp))
        // The title and subtitle both use a fixed 280dp width with 16dp side padding, so they wrap
        // at the same width on any screen size.
        Text(
            text = config.title,
            color = OnBoardingTheme.colorScheme.primary1,
            style = OnBoardingTheme.typography.title,
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .width(280.dp)
        )
        Spacer(Modifier.height(18.dp))
        Text(
            text = config.subtitle,
            color = OnBoardingTheme.colorScheme.secondary,
            style = OnBoardingTheme.typography.bodyM,
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .width(280.dp)
        )
        // No modifier is passed here, so AccountList uses its default Modifier and takes its size
        // from this column.
        AccountList(
            accounts = accounts,
            onUserSelected = onUserSelected,
            onRemoveUserClick = onRemoveUserClick,
            onOtherAccountClick = onOtherAccountClick,
            sizeConfig = sizeConfig,
            config = config
        )
    }
}

/**
 * Holds the only state for the expanded prompt, so at most one card shows the unauthorized panel
 * at a time.
 */
@Composable
private fun AccountList(
    modifier: Modifier = Modifier,
    accounts: List<AccountModel>,
    sizeConfig: OnBoardingSizeConfig,
    config: OnBoardingScreenConfig,
    onUserSelected: (user: SznUser) -> Unit,
    onRemoveUserClick: (user: SznUser) -> Unit,
    onOtherAccountClick: () -> Unit
) {
    // A single unauthorized account shows its password prompt right away
    val showUnauthorizedForAccount = remember(accounts) {
        // Keying remember on accounts rebuilds this state whenever the list changes, which resets
        // it to the initial rule. For example, a list with one unauthorized account opens that
        // account's prompt. A list of two accounts starts with null, even if both accounts are
        // unauthorized.
        mutableStateOf(
            if (accounts.size == 1 && !accounts[0].isAuthorized) accounts[0] else null
        )
    }
    // The gradient Box is declared after the scrolling Column, so it draws on top of the list's
    // upper edge.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(top = 42.dp)
        ) {
            // One modifier is shared by every account card and the other-account card. The 328dp
            // width cap keeps all cards the same width on wide screens.
            val itemModifier = Modifier
                .padding(bottom = 4.dp)
                .padding(horizontal = 16.dp)
                .widthIn(max = 328.dp)
            // key(user) ties each card's composition, including its AnimatedVisibility state, to
            // the AccountModel value rather than to its position in the list.
            accounts.forEach { user ->
                key(user) {
                    // An authorized account is selected at once. Tapping an unauthorized one only
                    // moves the prompt to that card. Both the re-login button and selecting an
                    // authorized card call onUserSelected, so the caller cannot tell the two apart
                    // by callback.
                    AccountCard(
                        account = user,
                        showUnauthorizedInfo = user == showUnauthorizedForAccount.value,
                        onClick = {
                            if (user.isAuthorized) onUserSelected(user.user)
                            else showUnauthorizedForAccount.value = user
                        },
                        onEnterPasswordClick = { onUserSelected(user.user) },
                        onRemoveClick = { onRemoveUserClick(user.user) },
                        modifier = itemModifier
                    )
                }
            }
            OtherAccountCard(
                text = config.differentAccountText,
                onClick = onOtherAccountClick,
                modifier = itemModifier
            )
            Spacer(Modifier.weight(1f))
            // With a null bottomImage, no picture is drawn and the list ends after the
            // other-account card.
            config.bottomImage?.let {
                OnBoardingAnimatedBottomPicture(
                    painter = it,
                    sizeConfig = sizeConfig
                )
            }
        }
        // The 42dp gradient goes from the background colour to transparent, so cards fade out as
        // they scroll under the top edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(42.dp)
                .background(
                    brush = Brush.verticalGradient(
                        listOf(
                            OnBoardingTheme.colorScheme.background,
                            OnBoardingTheme.colorScheme.background.copy(alpha = 0f)
                        )
                    )
                )
        )
    }
}

/**
 * While the panel is shown, the Surface is disabled. Tapping the card body then does nothing, but
 * the buttons inside still respond. Because of this, an expanded card can only collapse when
 * another card is tapped or the accounts list changes.
 */
@Composable
private fun AccountCard(
    modifier: Modifier = Modifier,
    account: AccountModel,
    showUnauthorizedInfo: Boolean,
    onClick: () -> Unit,
    onEnterPasswordClick: () -> Unit,
    onRemoveClick: () -> Unit,
) = Surface(
    onClick = onClick,
    enabled = !showUnauthorizedInfo,
    shape = RoundedCornerShape(8.dp),
    color = OnBoardingTheme.colorScheme.surface,
    contentColor = OnBoardingTheme.colorScheme.primary1,
    modifier = modifier
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .heightIn(min = 60.dp)
                .padding(
                    horizontal = 16.dp,
                    vertical = 8.dp
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The user name serves as the avatar's content description, so screen readers announce
            // the account even though the image itself carries no text.
            UserAvatar(
                account = account,
                contentDescription = account.userName
            )
            Spacer(Modifier.width(16.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.weight(1f)
            ) {
                Text(
                    text = account.userName,
                    color = OnBoardingTheme.colorScheme.primary1,
                    style = OnBoardingTheme.typography.bodyM,
                )
                // The second line appears only when the account name differs from the user name,
                // which avoids showing the same text twice.
                if(account.accountName != account.userName) {
                    Text(
                        text = account.accountName,
                        color = OnBoardingTheme.colorScheme.secondary,
                        style = OnBoardingTheme.typography.bodyS
                    )
                }
            }
        }
        // AnimatedVisibility animates the panel's height in and out, so the card grows and shrinks
        // in the list instead of jumping.
        AnimatedVisibility(showUnauthorizedInfo) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = stringResource(R.string.unauthorized_message),
                    color = OnBoardingTheme.colorScheme.unauthorizedText,
                    style = OnBoardingTheme.typography.bodyS,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 24.dp, end = 16.dp)
                )
                Spacer(Modifier.height(18.dp))
                // The re-login button only calls onEnterPasswordClick. Which flow follows is
                // decided by the caller through onUserSelected.
                Button(
                    onClick = onEnterPasswordClick,
                    shape = CircleShape,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = OnBoardingTheme.colorScheme.unauthorizedButtonBg,
                        contentColor = OnBoardingTheme.colorScheme.unauthorizedText
                    ),
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .height(48.dp)
                ) {
                    Text(text = stringResource(R.string.sznauth_relogin))
                }
                Spacer(Modifier.height(6.dp))
                // The remove button uses text-button colours, so it has no filled container and
                // appears less prominent than re-login.
                Button(
                    onClick = onRemoveClick,
                    shape = CircleShape,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = OnBoardingTheme.colorScheme.unauthorizedText
                    ),
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .height(48.dp)
                ) {
                    Text(text = stringResource(R.string.remove))
                }
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}

/**
 * Uses the same shape, surface colours and 60dp minimum row height as AccountCard, so it lines up
 * with the account cards above it.
 */
@Composable
private fun OtherAccountCard(
    modifier: Modifier = Modifier,
    text: AnnotatedString,
    onClick: () -> Unit,
) = Surface(
    onClick = onClick,
    shape = RoundedCornerShape(8.dp),
    color = OnBoardingTheme.colorScheme.surface,
    contentColor = OnBoardingTheme.colorScheme.primary1,
    modifier = modifier
) {
    Row(
        modifier = Modifier
            .heightIn(min = 60.dp)
            .padding(
                horizontal = 16.dp,
                vertical = 8.dp
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // A 40dp circle with the placeholder icon stands in for the avatar that account cards
        // show.
        Box(
            modifier = Modifier
                .size(40.dp)
                .background(
                    color = OnBoardingTheme.colorScheme.anonymousBg,
                    shape = CircleShape
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The icon's contentDescription is null because the text next to it already describes
            // the action.
            Icon(
                painter = painterResource(R.drawable.ic_avatar_placeholder),
                contentDescription = null,
                tint = OnBoardingTheme.colorScheme.anonymousFg
            )
        }
        Spacer(Modifier.width(16.dp))
        // weight(1f) lets the annotated text take the remaining row width and wrap within it
        // rather than pushing past the card edge.
        Text(
            text = text,
            color = OnBoardingTheme.colorScheme.secondary,
            style = OnBoardingTheme.typography.bodyM,
            modifier = Modifier.weight(1f),
        )
    }
}

@PreviewLightDark
@Composable
private fun OnBoardingContentWithAccountsPreview() = OnBoardingPreviewTheme {
}
