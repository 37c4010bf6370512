/*
 * Provides the onboarding screens' standard button: a Material 3 Button with a fixed 46.dp height
 * and 16.dp rounded corners. By default it takes its accent colours from the onboarding theme. A
 * preview renders it.
 */
package cz.obrirel.auth.app.onboarding.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import cz.obrirel.auth.app.onboarding.theme.OnBoardingPreviewTheme
import cz.obrirel.auth.app.onboarding.theme.OnBoardingTheme

@Composable
fun OnBoardingButton(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(16.dp),
    containerColor: Color = OnBoardingTheme.colorScheme.accent,
    contentColor: Color = OnBoardingTheme.colorScheme.onAccent,
    onClick: () -> Unit,
    content: @Composable RowScope.() -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = modifier.height(46.dp),
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor,
        ),
        content = content,
    )
}


/**
 * Wraps the button in OnBoardingPreviewTheme because the default colours read from
 * OnBoardingTheme.
 */
@Preview(showBackground = true)
@Composable
private fun OnBoardingButtonPreview() {
    OnBoardingPreviewTheme {
        OnBoardingButton(
            onClick = { },
        ) {
            Text(text = "Button text")
        }
    }
}
