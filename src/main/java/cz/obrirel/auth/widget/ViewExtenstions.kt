/*
 * Two view-binding helpers: one switches a text view between bold and normal style, the other
 * shows a local image file as a bitmap and falls back to a drawable resource.
 */
@file:JvmName("ViewExtenstionsKt")

package cz.obrirel.auth.widget

import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import java.io.File

fun setBold(view: TextView, bold: Boolean) {
  view.setTypeface(null, if (bold) Typeface.BOLD else Typeface.NORMAL)
}

/**
 * Shows the avatar from the cached file [url] points to, else the placeholder.
 */
fun loadImageUrl(view: ImageView, url: String?, @DrawableRes placeholder: Int) {
  // A null url, a path that is not a regular file, or a file BitmapFactory can't decode all leave
  // bitmap null, so each case shows the placeholder.
  val bitmap = url?.takeIf { File(it).isFile }?.let { BitmapFactory.decodeFile(it) }
  if (bitmap != null) view.setImageBitmap(bitmap) else view.setImageResource(placeholder)
}
