/*
 * Loads a drawable resource tinted with a color resource, or null without a context or drawable.
 */
package cz.obrirel.auth.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

object TintUtils {
  @JvmStatic
  fun getTintedDrawable(context: Context?, @DrawableRes drawableRes: Int, @ColorRes colorRes: Int): Drawable? {
    context ?: return null
    val drawable = ContextCompat.getDrawable(context, drawableRes) ?: return null
    // mutate detaches this drawable's state so the tint does not reach other uses of the same
    // resource.
    return DrawableCompat.wrap(drawable.mutate()).also {
      DrawableCompat.setTint(it, ContextCompat.getColor(context, colorRes))
    }
  }
}
