/*
 * Holds the SpanStyle applied to text inside one tag. The tag's name is its map key.
 */
package cz.obrirel.auth.utils

import androidx.compose.ui.text.SpanStyle

data class Tag(val style: SpanStyle)
