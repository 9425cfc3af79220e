/*
 * Defines four brand colours and a light Material 3 colour scheme built partly from them, then
 * exposes a composable wrapper that applies that scheme to whatever content it is given.
 */
package org.renlebex.app.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val DnvmMaroon = Color(0xFF7A1424)
val DnvmMaroonDark = Color(0xFF4F0B16)
val DnvmGold = Color(0xFFD6A84B)
val DnvmCream = Color(0xFFFFF8EC)

/**
 * Colour slots not set here keep the defaults that lightColorScheme supplies.
 */
private val colors: ColorScheme = lightColorScheme(
    primary = DnvmMaroon,
    onPrimary = Color.White,
    secondary = DnvmGold,
    onSecondary = Color(0xFF2D2107),
    background = Color(0xFFF8F7F5),
    surface = Color.White,
    surfaceVariant = DnvmCream,
)

@Composable
fun DnvmTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = colors, content = content)
}
