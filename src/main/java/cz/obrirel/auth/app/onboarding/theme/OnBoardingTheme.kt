/*
 * Supplies onboarding colours and typography to composables through static composition locals,
 * nested inside a default MaterialTheme. The OnBoardingTheme function installs both values and the
 * OnBoardingTheme object reads them back. Any read outside that wrapper reaches the error defaults
 * and throws. A preview variant wraps content with fixed colours, default typography and a
 * background-coloured Surface.
 */
package cz.obrirel.auth.app.onboarding.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

object OnBoardingTheme {
    val colorScheme: OnBoardingColors
        @Composable
        @ReadOnlyComposable
        get() = LocalOnBoardingColorScheme.current

    val typography: OnBoardingTypography
        @Composable
        @ReadOnlyComposable
        get() = LocalOnBoardingTypography.current
}

/**
 * Because these are static locals, reads are not tracked individually, and providing a different
 * value recomposes the whole provided content.
 */
internal val LocalOnBoardingColorScheme = staticCompositionLocalOf<OnBoardingColors> {
    error("OnBoardingColors not provided")
}
internal val LocalOnBoardingTypography = staticCompositionLocalOf<OnBoardingTypography> {
    error("OnBoardingTypography not provided")
}

@Composable
fun OnBoardingTheme(
    colors: OnBoardingColors,
    typography: OnBoardingTypography,
    content: @Composable () -> Unit,
) {
    // MaterialTheme is called with its defaults, so Material components inside use the stock
    // scheme rather than these colours.
    MaterialTheme {
        CompositionLocalProvider(
            LocalOnBoardingColorScheme provides colors,
            LocalOnBoardingTypography provides typography,
            content = content
        )
    }
}

@Composable
internal fun OnBoardingPreviewTheme(content: @Composable () -> Unit) {
    OnBoardingTheme(
        colors = OnBoardingColors(
            Color.Green,
            Color.White,
            Color(0xFFF4F4F6),
            Color.White,
            Color(0xFF000000),
            Color.DarkGray,
            Color.Gray,
            Color(0xFF6F6F6F),
            Color(0xFFF0F0F0),
            Color(0xFF666666),
            Color(0xFFE1E1E1),
            Color(0xFF666666),
            Color(0xFFF0F0F0),
        ),
        typography = OnBoardingTypography()
    ) {
        Surface(color = OnBoardingTheme.colorScheme.background) {
            content()
        }
    }
}
