/*
 * Picks the dark or light Material 3 scheme from the system setting unless the caller overrides
 * it, then tints the host activity's status bar with that scheme's primary green and keeps its
 * icons light. MaterialTheme then receives the scheme and the shared Typography, so every
 * composable inside content reads these colors.
 */
package com.example.payment.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Differs from the light scheme only in a lighter secondary, a dark gray background and surface,
 * and white text on them.
 */
private val DarkColorScheme = darkColorScheme(
    primary = GreenPrimary,
    onPrimary = White,
    secondary = GreenLight,
    onSecondary = White,
    tertiary = SuccessGreen,
    onTertiary = White,
    background = DarkGray,
    onBackground = White,
    surface = DarkGray,
    onSurface = White
)

private val LightColorScheme = lightColorScheme(
    primary = GreenPrimary,
    onPrimary = White,
    secondary = GreenDark,
    onSecondary = White,
    tertiary = SuccessGreen,
    onTertiary = White,
    background = LightGray,
    onBackground = TextDark,
    surface = White,
    onSurface = TextDark
)

@Composable
fun PaymentTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }
    
    // The status bar always uses the primary color with white icons
    val view = LocalView.current
    // In an IDE preview the view is in edit mode and its context need not be an Activity, so the
    // window code is skipped there.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition, so the status bar follows a switch
        // between schemes.
        SideEffect {
            // The cast requires the composition to be hosted directly by an Activity context.
            val window = (view.context as Activity).window
            // Signal that we want to use our colors as is
            window.statusBarColor = colorScheme.primary.toArgb()
            // Ensure icons are white (light status bars = false for dark background)
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
