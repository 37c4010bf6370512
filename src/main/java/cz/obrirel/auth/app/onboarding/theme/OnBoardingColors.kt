/*
 * Collects the onboarding palette into one value read from colour resources, which the theme then
 * hands to screens. fromResources resolves each field with colorResource, so it must be called
 * during composition, and each call builds a new instance for the current configuration.
 */
package cz.obrirel.auth.app.onboarding.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource

import cz.obrirel.auth.R

/**
 * The preview theme builds this class positionally with all thirteen colours and no names, so
 * inserting or reordering fields silently shifts which colour lands in which field there.
 */
data class OnBoardingColors(
    val accent: Color,
    val onAccent: Color,

    val background: Color,
    val surface: Color,

    val primary1: Color,
    val primary2: Color,
    val primary3: Color,

    val secondary: Color,

    val anonymousBg: Color,
    val anonymousFg: Color,

    val noProfilePicBg: Color,

    val unauthorizedText: Color,
    val unauthorizedButtonBg: Color,
) {
    companion object {
        @Composable
        fun fromResources(): OnBoardingColors =
            OnBoardingColors(
                accent = colorResource(R.color.login_onboarding_accent),
                onAccent = colorResource(R.color.login_onboarding_onAccent),
                background = colorResource(R.color.login_onboarding_background),
                surface = colorResource(R.color.login_onboarding_surface),
                primary1 = colorResource(R.color.login_onboarding_primary1),
                primary2 = colorResource(R.color.login_onboarding_primary2),
                primary3 = colorResource(R.color.login_onboarding_primary3),
                secondary = colorResource(R.color.login_onboarding_secondary),
                anonymousBg = colorResource(R.color.login_onboarding_anonymousBg),
                anonymousFg = colorResource(R.color.login_onboarding_anonymousFg),
                noProfilePicBg = colorResource(R.color.login_onboarding_noProfilePicBg),
                unauthorizedText = colorResource(R.color.login_onboarding_unauthorizedText),
                unauthorizedButtonBg = colorResource(R.color.login_onboarding_unauthorizedButtonBg),
            )
    }
}
