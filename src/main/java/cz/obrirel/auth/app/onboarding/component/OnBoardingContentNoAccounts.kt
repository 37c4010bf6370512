/*
 * Builds the onboarding screen for the case with no accounts: a title, an optional middle section,
 * a login button with a caller-supplied footer, and an optional picture pinned to the bottom. The
 * middle section is shown only when it fits. Three nullable height states are filled by
 * onSizeChanged callbacks on a full-height probe box, the upper stack and the lower block. A
 * derived value turns them into the free height, and a custom layout on the middle section
 * compares its measured height with that value. The scrolling column is not drawn until all three
 * heights are known.
 */
package cz.obrirel.auth.app.onboarding.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import cz.obrirel.auth.app.onboarding.model.BulletPoint
import cz.obrirel.auth.app.onboarding.model.NoAccountSection
import cz.obrirel.auth.app.onboarding.model.OnBoardingScreenConfig
import cz.obrirel.auth.app.onboarding.theme.OnBoardingTheme

@Composable
internal fun OnBoardingContentNoAccounts(
    modifier: Modifier = Modifier,
    config: OnBoardingScreenConfig,
    sizeConfig: OnBoardingSizeConfig,
    onLoginClick: () -> Unit,
    footer: @Composable () -> Unit,
) {
    // Landscape is checked first, so a landscape screen gets 32.dp even when it is also small.
    val topPadding = when {
        sizeConfig.isLandscape -> 32.dp
        sizeConfig.isSmall -> 72.dp
        else -> 175.dp
    }

    val density = LocalDensity.current

    // Each holder stays null until its onSizeChanged callback first reports a height in pixels;
    // freeHeight stays null until all three have reported.
    val totalHeight = remember { mutableStateOf<Int?>(null) }
    val upperStackHeight = remember { mutableStateOf<Int?>(null) }
    val lowerHeight = remember { mutableStateOf<Int?>(null) }

    // Takes the total height minus the upper stack, the lower block and the top padding in pixels.
    // For example, with a total of 1600, an upper stack of 200, a lower block of 400 and 175.dp at
    // density 2 (350 px), the free height is 650.
    val freeHeight by remember {
        derivedStateOf {
            val totalHeightValue = totalHeight.value
            val upperStackHeightValue = upperStackHeight.value
            val lowerHeightValue = lowerHeight.value

            if (totalHeightValue != null && upperStackHeightValue != null && lowerHeightValue != null) {
                totalHeightValue - upperStackHeightValue - lowerHeightValue - with(density) { topPadding.roundToPx() }
            } else {
                null
            }
        }
    }

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter,
    ) {
        if (config.bottomImage != null) {
            OnBoardingAnimatedBottomPicture(
                modifier = Modifier.align(Alignment.BottomCenter),
                painter = config.bottomImage,
                sizeConfig = sizeConfig,
            )
        }

        // This empty full-height box reports the height available to the screen, which does not
        // depend on how tall the scrolling column's content is.
        Box(
            Modifier
                .fillMaxHeight()
                .onSizeChanged { totalHeight.value = it.height },
        )

        Column(
            modifier = Modifier
                .padding(
                    horizontal = 16.dp,
                )
                .width(280.dp)
                .fillMaxHeight()
                .verticalScroll(rememberScrollState())
                .drawWithContent { if (freeHeight != null) drawContent() },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // On big screens the top spacer takes a weight, paired with the trailing weighted
            // spacer, and it still never shrinks below topPadding.
            if (sizeConfig.isBig) {
                Spacer(Modifier
                    .weight(1f)
                    .sizeIn(minHeight = topPadding))
            } else {
                Spacer(Modifier.sizeIn(minHeight = topPadding))
            }

            Column(
                modifier = Modifier.onSizeChanged { upperStackHeight.value = it.height },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = config.title,
                    color = OnBoardingTheme.colorScheme.primary1,
                    style = OnBoardingTheme.typography.title,
                )
            }

            NoAccountSection(
                modifier = Modifier
                    .layout { measurable, constraints ->
                        val placeable = measurable.measure(constraints)
                        // The section is measured with the 22.dp top padding included, because the
                        // padding sits inside this layout. A null free height becomes
                        // Int.MAX_VALUE, so the section is placed before measuring finishes. With
                        // a free height of 650, a 700 px section gets a 0×0 layout and is not
                        // placed, so it disappears instead of pushing the button down.
                        if (placeable.height <= (freeHeight ?: Int.MAX_VALUE)) {
                            layout(placeable.width, placeable.height) {
                                placeable.place(0, 0)
                            }
                        } else {
                            layout(0, 0) {
                                // Skip rendering/placing the composable.
                            }
                        }
                    }
                    .padding(top = 22.dp),
                section = config.noAccountSection,
            )

            // onSizeChanged sits outside navigationBarsPadding, so the reported height includes
            // the navigation bar inset, the spacers, the button and the footer.
            Column(
                modifier = Modifier
                    .onSizeChanged { lowerHeight.value = it.height }
                    .navigationBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Spacer(modifier = Modifier.height(32.dp))

                OnBoardingButton(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onLoginClick,
                ) {
                    Text(
                        text = config.loginText,
                        style = OnBoardingTheme.typography.button,
                    )
                }

                // The footer is inside the measured lower block, so any height it adds reduces the
                // space left for the middle section.
                footer.invoke()
                Spacer(modifier = Modifier.size(32.dp))
            }

            if (sizeConfig.isBig) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}

/**
 * Chooses the content by the section's variant. Nothing gives an empty Box, which still carries
 * the caller's modifier and its 22.dp top padding when it is placed.
 */
@Composable
private fun NoAccountSection(
    modifier: Modifier = Modifier,
    section: NoAccountSection,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        when (section) {
            is NoAccountSection.BulletPoints -> {
                NoAccountBulletPoints(
                    bulletPoints = section.bulletPoints,
                )
            }

            is NoAccountSection.Text -> {
                NoAccountText(
                    text = section.text,
                )
            }

            NoAccountSection.Nothing -> {}
        }
    }
}

/**
 * Renders each bullet as an icon and text in a row. Rows are separated by 4.dp, and each row adds
 * 4.dp of its own padding above and below.
 */
@Composable
private fun NoAccountBulletPoints(
    modifier: Modifier = Modifier,
    bulletPoints: List<BulletPoint>,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        bulletPoints.forEach { chip ->
            Row(
                modifier = Modifier.padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null contentDescription marks the icon as decorative, since the text next to
                // it carries the meaning.
                Icon(
                    painter = chip.icon,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = OnBoardingTheme.colorScheme.primary3,
                )

                Spacer(modifier = Modifier.width(16.dp))

                Text(
                    text = chip.text,
                    color = OnBoardingTheme.colorScheme.primary2,
                    style = OnBoardingTheme.typography.bodyS,
                )
            }
        }
    }
}

/**
 * Renders the annotated text as given, keeping its span styles on top of the bodyM style and the
 * secondary color.
 */
@Composable
private fun NoAccountText(
    modifier: Modifier = Modifier,
    text: AnnotatedString,
) {
    Text(
        text = text,
        modifier = modifier,
        color = OnBoardingTheme.colorScheme.secondary,
        style = OnBoardingTheme.typography.bodyM,
    )
}
