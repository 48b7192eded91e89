/*
 * Opaque ARGB colors shared by both schemes in Theme.kt; DarkGray and TextDark hold the same
 * value.
 */
package com.example.payment.ui.theme

import androidx.compose.ui.graphics.Color

val GreenPrimary = Color(0xFF00C853)
val GreenDark = Color(0xFF009624)
val GreenLight = Color(0xFF5EFB82)
val DarkGray = Color(0xFF212121)
val LightGray = Color(0xFFF5F5F5)
val White = Color(0xFFFFFFFF)
val Black = Color(0xFF000000)
val SuccessGreen = Color(0xFF4CAF50)
val ErrorRed = Color(0xFFF44336)
val TextDark = Color(0xFF212121)
val TextLight = Color(0xFF757575)
