package cz.obrirel.auth.app.onboarding.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/**
 * These getters only read composition locals, returning the nearest provided colors and
 * typography.
 */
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
