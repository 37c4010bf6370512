package cz.obrirel.auth.app.onboarding.model

import android.util.TypedValue

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource

import cz.obrirel.auth.R
import cz.obrirel.auth.utils.resources

// The bottom image is optional; a painter is only created when the resource resolves to a file.
@Composable
internal fun getBottomImagePainter(): Painter? {
    val imageResId = R.drawable.login_onboarding_bottom_image
    val res = resources()
    // Remembered so recompositions reuse one instance; getValue overwrites it on every call.
    val value = remember { TypedValue() }
    // Resolving references makes the string check apply to the final resource.
    res.getValue(imageResId, value, true)
    return value.takeIf { it.string != null }?.let {
        painterResource(id = imageResId)
    }
}
