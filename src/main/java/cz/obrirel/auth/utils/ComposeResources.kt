/*
 * Gives composables resource access that reacts to configuration changes, and turns string and
 * typed-array resources into remembered values. Annotated strings go through rememberTaggedString,
 * so tag markup in a string resource becomes styled text.
 */
package cz.obrirel.auth.utils

import android.content.res.Resources
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString

@Composable
@ReadOnlyComposable
fun resources(): Resources {
    // Read the configuration so callers recompose when it changes
    LocalConfiguration.current
    val context = LocalContext.current
    return context.resources
}

@Composable
fun typedArrayResource(@ArrayRes id: Int): List<Int> {
    val resources = resources()
    // Cached per id and Resources instance. A slot that is not a resource reference yields 0, and
    // the typed array is recycled once its ids are copied.
    return remember(id, resources) {
        resources.obtainTypedArray(id).let { array ->
            List(array.length()) { index -> array.getResourceId(index, 0) }.also {
                array.recycle()
            }
        }
    }
}

@Composable
fun annotatedStringResource(@StringRes id: Int, tags: Map<String, Tag> = defaultTags()): AnnotatedString {
    return rememberTaggedString(stringResource(id), tags)
}

@Composable
fun annotatedStringResource(@StringRes id: Int, tags: Map<String, Tag> = defaultTags(), vararg formatArgs: Any): AnnotatedString {
    return rememberTaggedString(stringResource(id, *formatArgs), tags)
}
