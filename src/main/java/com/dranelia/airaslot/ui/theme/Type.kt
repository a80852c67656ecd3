/*
 * Sets the app's Typography so that five text roles use a serif family with wide letter spacing,
 * while every other role keeps Material 3's default style.
 */
package com.dranelia.airaslot.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * FontFamily.Serif is the platform's generic serif, so the device's own serif face is used.
 */
private val SerifStyle = FontFamily.Serif

/**
 * bodyMedium and other roles left out here keep the default face and will not match the serif
 * styles. Only bodyLarge sets a lineHeight: 24.sp over 16.sp text is a 1.5 ratio.
 */
val Typography = Typography(
    // Judul utama — tebal dan megah
    displayLarge = TextStyle(
        fontFamily   = SerifStyle,
        fontWeight   = FontWeight.Bold,
        fontStyle    = FontStyle.Normal,
        fontSize     = 42.sp,
        letterSpacing = 1.2.sp,
    ),

    // Judul
    titleLarge = TextStyle(
        fontFamily   = SerifStyle,
        fontWeight   = FontWeight.SemiBold,
        fontSize     = 24.sp,
        letterSpacing = 2.4.sp,
    ),

    // Isi teks
    bodyLarge = TextStyle(
        fontFamily   = SerifStyle,
        fontWeight   = FontWeight.Normal,
        fontSize     = 16.sp,
        lineHeight   = 24.sp,
        letterSpacing = 0.5.sp,
    ),

    // Label tombol
    labelLarge = TextStyle(
        fontFamily   = SerifStyle,
        fontWeight   = FontWeight.Bold,
        fontSize     = 18.sp,
        letterSpacing = 2.4.sp,
    ),

    // Label kecil
    labelSmall = TextStyle(
        fontFamily   = SerifStyle,
        fontWeight   = FontWeight.Medium,
        fontSize     = 11.sp,
        letterSpacing = 2.0.sp,
    ),
)
