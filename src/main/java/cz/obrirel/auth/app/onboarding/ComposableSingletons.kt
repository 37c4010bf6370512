/*
 * Holds reusable composable lambdas as fields of a singleton object, so each is created once and
 * shared by every caller.
 */
package cz.obrirel.auth.app.onboarding

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cz.obrirel.auth.app.onboarding.theme.OnBoardingTheme

@Suppress("ktlint")
object ComposableSingletons {
  val emptyContent: @Composable () -> Unit = {}
  /**
   * Draws a 24dp close icon in the onboarding theme's primary2 color; the null content description
   * leaves it unlabeled for accessibility services.
   */
  val closeIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Close,
      contentDescription = null,
      modifier = Modifier.size(24.dp),
      tint = OnBoardingTheme.colorScheme.primary2,
    )
  }
}
