/*
 * Draws an account's avatar as a circle loaded asynchronously from its avatar URL, then overlays
 * up to three 16dp status badges chosen by the account's flags. Children are stacked in order, so
 * every badge is drawn over the picture.
 */
package cz.obrirel.auth.app.onboarding.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import cz.obrirel.auth.R
import cz.obrirel.auth.app.onboarding.model.AccountModel
import cz.obrirel.auth.app.onboarding.theme.OnBoardingTheme

/**
 * The size parameter affects only the picture; badges stay 16dp whatever the avatar size.
 */
@Composable
fun UserAvatar(
    modifier: Modifier = Modifier,
    account: AccountModel,
    size: Dp = 40.dp,
    contentDescription: String? = null
) {
    Box(modifier, contentAlignment = Alignment.TopStart) {
        // Clipping before the background keeps the fill colour inside the circle while loading.
        SubcomposeAsyncImage(
            model = account.avatarUrl,
            contentDescription = contentDescription,
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(OnBoardingTheme.colorScheme.noProfilePicBg),
            // on failure only the placeholder background stays visible
            error = {}
        )
        // The premium badge sits at the top-left corner; offset moves it 4dp left without changing
        // layout size, so it overhangs the Box bounds.
        if (account.isPremium)
            Image(
                painter = painterResource(R.drawable.ic_premium),
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .align(Alignment.TopStart)
                    .offset(x = (-4).dp)
            )
        // Shown when the account is not authorized, at the top-right corner, overhanging 4dp to
        // the right.
        if (!account.isAuthorized)
            Image(
                painter = painterResource(R.drawable.ic_unauthorized),
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .align(Alignment.TopEnd)
                    .offset(x = (4).dp)
            )
        // The warning badge shares the top-right badge's 4dp horizontal overhang but has no
        // vertical offset.
        if (account.hasWarning)
            Image(
                painter = painterResource(R.drawable.ic_warning),
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .align(Alignment.BottomEnd)
                    .offset(x = (4).dp)
            )
    }
}
