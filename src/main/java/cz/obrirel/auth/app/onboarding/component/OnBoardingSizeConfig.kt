/*
 * Holds screen dimensions and derives orientation and size flags, recomputed on every read; a
 * square screen counts as portrait.
 */
package cz.obrirel.auth.app.onboarding.component

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

class OnBoardingSizeConfig(
    val screenWidth: Dp,
    val screenHeight: Dp,
) {
    val isLandscape get() = screenWidth > screenHeight
    val isSmall get() = screenHeight < 700.dp
    val isBig get() = screenWidth > 600.dp
}
