/*
 * Builds the onboarding bullet list by pairing each string from one resource array with the icon
 * at the same index in a second array, parsing each string into tagged AnnotatedString text.
 */
package cz.obrirel.auth.app.onboarding.model

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.text.AnnotatedString
import cz.obrirel.auth.R
import cz.obrirel.auth.utils.createTaggedString
import cz.obrirel.auth.utils.typedArrayResource

data class BulletPoint(
    val text: AnnotatedString,
    val icon: Painter,
) {
    companion object {
        @Composable
        fun fromResources(): List<BulletPoint> {
            val bulletPoints = stringArrayResource(R.array.login_onboarding_no_account_bullet_text)
            val bulletIcons = typedArrayResource(R.array.login_onboarding_no_account_bullet_icon)
            // The parsed strings are kept across recompositions for as long as the same
            // bulletPoints array is the key.
            val bulletsStrings = remember(bulletPoints) {
                bulletPoints.map(::createTaggedString)
            }

            // Unequal lengths throw IllegalArgumentException. For example, 3 texts and 2 icons
            // fail here rather than indexing past the icon array.
            require(bulletPoints.size == bulletIcons.size)
            return bulletPoints.indices.map { i ->
                BulletPoint(
                    text = bulletsStrings[i],
                    icon = painterResource(bulletIcons[i]),
                )
            }
        }
    }
}
