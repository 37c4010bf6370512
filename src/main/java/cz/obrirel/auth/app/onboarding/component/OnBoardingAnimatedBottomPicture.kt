/*
 * Draws a decorative picture that slides up into place once, after a delay. A saveable Animatable
 * holds progress from 0 to 1 and a LaunchedEffect drives it. A custom Alignment reads that
 * progress when the image is placed, shifting the picture vertically. The size config picks full
 * width in landscape, or a width wider than the screen otherwise, and caps the height at half the
 * screen.
 */
package cz.obrirel.auth.app.onboarding.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection

@Composable
fun OnBoardingAnimatedBottomPicture(
    modifier: Modifier = Modifier,
    painter: Painter,
    sizeConfig: OnBoardingSizeConfig,
) {
    // Saving the target value rather than the current one means a restore during the slide starts
    // at 1, so the animation does not replay.
    val animatable = rememberSaveable(
        saver = Saver<Animatable<Float, AnimationVector1D>, Float>(
            save = { it.targetValue }, restore = { Animatable(it) }
        )
    ) { Animatable(0f) }
    // Runs again for a restored instance, but animateTo(1f) then has nothing left to animate.
    LaunchedEffect(animatable, block = {
        animatable.animateTo(1f, animationSpec = tween(
            durationMillis = 600,
            delayMillis = 800,
            easing = EaseOut
        ))
    })
    Image(
        painter = painter,
        contentDescription = null, // decorative
        modifier = modifier
            .then(
                if (sizeConfig.isLandscape) Modifier.fillMaxWidth()
                else Modifier.requiredWidth(sizeConfig.screenWidth * 1.4f)
            )
            .heightIn(max = sizeConfig.screenHeight / 2),
        alignment = AnimatedAlignment { animatable.value },
        contentScale = ContentScale.FillWidth,
    )
}

// Centers horizontally and slides the content up from the bottom as the progress goes from 0 to 1.
private class AnimatedAlignment(private val animationProgress: () -> Float) : Alignment {
    override fun align(
        size: IntSize,
        space: IntSize,
        layoutDirection: LayoutDirection,
    ): IntOffset {
        // Centres even when the content is wider: space 400 and size 560 give x = -80.
        val x = ((space.width - size.width) / 2f).toInt()
        // With space height 300, progress 0 gives y = 300, just below the area, 0.5 gives 150, and
        // 1 gives 0, the top.
        val y = space.height - (animationProgress() * space.height).toInt()
        return IntOffset(x, y)
    }
}
