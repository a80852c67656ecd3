/*
 * Draws one row of the app list, with a round letter badge and the label. Taps and long presses go
 * through a single combinedClickable that the enabled flag switches off. The highlight flag sets
 * the badge fill, the letter colour, the label colour and the label weight together, so the four
 * always change as one.
 */
package com.dranelia.airaslot.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dranelia.airaslot.Config
import com.dranelia.airaslot.InstalledAppInfo
import com.dranelia.airaslot.ui.theme.GoldBright
import com.dranelia.airaslot.ui.theme.GoldSoft
import com.dranelia.airaslot.ui.theme.Obsidian
import com.dranelia.airaslot.ui.theme.SandstoneLight

/**
 * One launcher entry: a letter badge and the label. Apps named in Config.APPS_HIGHLIGHTED_NAMES
 * stand out in gold; a disabled row is dimmed and ignores taps and long presses.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun LauncherAppRow(
    app: InstalledAppInfo,
    enabled: Boolean,
    onClick: () -> Unit,
    onLongPress: () -> Unit
) {
    // Matches against the label as shown, not the package name.
    val highlighted = app.label in Config.APPS_HIGHLIGHTED_NAMES
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(enabled = enabled, onClick = onClick, onLongClick = onLongPress)
            .alpha(if (enabled) 1f else 0.5f)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .background(if (highlighted) GoldBright else SandstoneLight, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // An empty label leaves the badge blank; this uppercase call takes no locale, unlike
            // the index key in the apps list.
            Text(app.label.take(1).uppercase(), color = if (highlighted) Obsidian else GoldSoft)
        }
        Text(
            text = app.label,
            modifier = Modifier.padding(start = 16.dp),
            style = MaterialTheme.typography.bodyLarge,
            color = if (highlighted) GoldBright else GoldSoft,
            fontWeight = if (highlighted) FontWeight.Bold else FontWeight.Normal
        )
    }
}
