/*
 * Builds the onboarding screen's texts, no-account section, optional bottom image and close-button
 * flag from Android resources during composition. fromResources must run inside a composable
 * because every value is read through resource composables, and it leaves forceLogin at false, so
 * only direct construction or copy sets it.
 */
package cz.obrirel.auth.app.onboarding.model

import android.util.TypedValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString

import cz.obrirel.auth.R
import cz.obrirel.auth.utils.annotatedStringResource
import cz.obrirel.auth.utils.resources

data class OnBoardingScreenConfig(
    val title: AnnotatedString,
    val subtitle: AnnotatedString,
    val loginText: AnnotatedString,
    val differentAccountText: AnnotatedString,
    val noAccountSection: NoAccountSection,
    val bottomImage: Painter?,
    val showCloseButton: Boolean,
    val forceLogin: Boolean = false,
) {
    companion object {
        @Composable
        fun fromResources(): OnBoardingScreenConfig {
            return OnBoardingScreenConfig(
                title = annotatedStringResource(id = R.string.login_onboarding_title),
                subtitle = annotatedStringResource(id = R.string.login_onboarding_subtitle),
                loginText = annotatedStringResource(id = R.string.login_onboarding_login_button),
                differentAccountText = annotatedStringResource(
                    id = R.string.login_onboarding_different_account
                ),
                noAccountSection = NoAccountSection.fromResources(),
                bottomImage = getBottomImagePainter(),
                showCloseButton = booleanResource(id = R.bool.login_onboarding_show_close_button),
            )
        }
    }
}

// The bottom image is optional; a painter is only created when the resource resolves to a file.
@Composable
internal fun getBottomImagePainter(): Painter? {
    val imageResId = R.drawable.login_onboarding_bottom_image
    val res = resources()
    // Remembering the TypedValue keeps one instance across recompositions, and getValue overwrites
    // its fields on every call.
    val value = remember { TypedValue() }
    // With resolveRefs true, references are followed to the final value: a drawable backed by a
    // file leaves its path in string, while an inline value such as a colour leaves string null
    // and no painter is made.
    res.getValue(imageResId, value, true)
    return value.takeIf { it.string != null }?.let {
        painterResource(id = imageResId)
    }
}
