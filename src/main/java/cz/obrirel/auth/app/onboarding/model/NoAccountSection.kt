/*
 * Chooses which no-account content to show from resources: bullet points if the bullet text array
 * has entries, otherwise a non-blank text, otherwise Nothing.
 */
package cz.obrirel.auth.app.onboarding.model

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.text.AnnotatedString
import cz.obrirel.auth.R
import cz.obrirel.auth.utils.annotatedStringResource

sealed interface NoAccountSection {
    data class BulletPoints(
        val bulletPoints: List<BulletPoint>,
    ) : NoAccountSection

    data class Text(
        val text: AnnotatedString,
    ) : NoAccountSection

    /**
     * Returned when neither resource has content.
     */
    data object Nothing : NoAccountSection

    companion object {
        @Composable
        fun fromResources(): NoAccountSection {
            val bullets = stringArrayResource(R.array.login_onboarding_no_account_bullet_text)
            // This read only selects the case; BulletPoint.fromResources reads the same array
            // again together with its icons.
            return if (bullets.isNotEmpty()) {
                BulletPoints(BulletPoint.fromResources())
            } else {
                val text = annotatedStringResource(R.string.login_onboarding_no_account_text)
                // A string of only spaces counts as blank and falls through to Nothing.
                if (text.isNotBlank()) {
                    Text(text)
                } else {
                    Nothing
                }
            }
        }
    }
}
