package cz.obrirel.auth.app.onboarding.component

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Invisible box for splitting screen area into (width x height) units. Compose
 * content based on current (sizeUnit) size of onBoarding area.
 *
 * */
@Composable
internal fun OnBoardingSizedBox(
	modifier: Modifier = Modifier,
	content: @Composable BoxScope.(OnBoardingSizeConfig) -> Unit
) {
	// maxWidth and maxHeight come from the incoming constraints, so in an unbounded parent such as
	// a vertical scroll maxHeight is Dp.Infinity.
	BoxWithConstraints(modifier = modifier) {
		val config = OnBoardingSizeConfig(screenWidth = maxWidth, screenHeight = maxHeight)
		this.content(config)
	}
}
