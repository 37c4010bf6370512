/*
 * Holds the onboarding text styles as an immutable data class whose defaults set weight, size and
 * line height, so callers can swap one style through the constructor or copy() and keep the
 * others.
 */
package cz.obrirel.auth.app.onboarding.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Title line height equals its 32sp size, so wrapped titles sit tighter than bodyM, where 16sp
 * text gets 24sp lines.
 */
data class OnBoardingTypography(
    val button: TextStyle = TextStyle(
        fontWeight = FontWeight.W700,
        fontSize = 16.sp,
        lineHeight = 22.sp,
    ),
    val title: TextStyle = TextStyle(
        fontWeight = FontWeight.W700,
        fontSize = 32.sp,
        lineHeight = 32.sp,
    ),
    val bodyS: TextStyle = TextStyle(
        fontWeight = FontWeight.W400,
        fontSize = 14.sp,
        lineHeight = 20.sp,
    ),
    val bodyM: TextStyle = TextStyle(
        fontWeight = FontWeight.W400,
        fontSize = 16.sp,
        lineHeight = 24.sp,
    ),
    val mediumS: TextStyle = TextStyle(
        fontWeight = FontWeight.W500,
        fontSize = 14.sp,
        lineHeight = 20.sp,
    ),
)
