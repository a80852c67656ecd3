/*
 * Wraps composable content in Material 3 with a single fixed dark scheme, gold on basalt brown,
 * and the serif Typography defined alongside it.
 */
package com.dranelia.airaslot.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Color roles not set here, such as error and outline, keep darkColorScheme's defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary       = GoldBright,
    onPrimary     = Obsidian,
    secondary     = GoldSoft,
    onSecondary   = Obsidian,
    tertiary      = GoldMuted,
    onTertiary    = Obsidian,
    background    = Obsidian,
    onBackground  = GoldSoft,
    surface       = ObsidianSurface,
    onSurface     = GoldSoft,
    surfaceVariant = Sandstone,
)

@Composable
fun AiraSlotTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = DarkColorScheme,
        typography  = Typography,
        content     = content,
    )
}
