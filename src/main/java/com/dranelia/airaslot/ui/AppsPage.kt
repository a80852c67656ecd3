/*
 * Groups the installed apps by the uppercased first letter of their label, putting other and empty
 * labels under "#". Browsing has three modes, and the mode and chosen key are held in saveable
 * state. Groups are rebuilt only when the app list changes and are sorted by key, so "#" comes
 * before the letters.
 */
package com.dranelia.airaslot.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dranelia.airaslot.AiraSlotUiState
import com.dranelia.airaslot.InstalledAppInfo
import java.util.Locale

/** Apps whose label does not start with a letter are listed under this key. */
private const val OtherAppsKey = "#"

/**
 * "maps" gives "M", while "4K Player" and an empty label give "#"; uppercasing uses the default
 * locale.
 */
private fun indexKeyFor(label: String): String {
    val first = label.firstOrNull()
    return if (first != null && first.isLetter()) first.uppercase(Locale.getDefault()) else OtherAppsKey
}

/**
 * The launcher page: every app (Home), one key per first letter (Index), or the apps of one key
 * (Results). Back, on screen or from the system, goes Results -> Index -> Home.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AppsPage(
    uiState: AiraSlotUiState,
    onAppSelected: (InstalledAppInfo) -> Unit,
    onAppLongPress: (InstalledAppInfo) -> Unit
) {
    // rememberSaveable keeps the mode and the selected key across recreation.
    var mode by rememberSaveable { mutableStateOf(AppsBrowseMode.Home) }
    var selectedKey by rememberSaveable { mutableStateOf<String?>(null) }
    val apps = uiState.installedApps
    val groups = remember(apps) {
        apps.groupBy { indexKeyFor(it.label) }
            .map { (key, groupApps) -> IndexedAppsGroup(key, groupApps) }
            .sortedBy { it.key }
    }
    // Back goes from Results to Index and from anything else to Home; both the button and the
    // system back use it.
    val goBack = {
        mode = if (mode == AppsBrowseMode.Results) AppsBrowseMode.Index else AppsBrowseMode.Home
    }
    // Enabled only away from Home, so on Home the system back goes to the activity.
    BackHandler(enabled = mode != AppsBrowseMode.Home, onBack = goBack)

    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = when (mode) {
                    AppsBrowseMode.Home -> "Apps"
                    AppsBrowseMode.Index -> "Index"
                    AppsBrowseMode.Results -> "Apps: ${selectedKey.orEmpty()}"
                },
                style = MaterialTheme.typography.titleLarge
            )
            if (mode == AppsBrowseMode.Home) {
                TextButton(onClick = { mode = AppsBrowseMode.Index }) { Text("A-Z") }
            } else {
                TextButton(onClick = goBack) { Text("Back") }
            }
        }
        when {
            // The spinner shows only while loading with nothing listed yet; a reload over an
            // existing list keeps the list on screen.
            uiState.isAppsLoading && apps.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                CircularProgressIndicator()
            }
            mode == AppsBrowseMode.Index -> FlowRow(
                Modifier.padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                val onKeyClick: (String) -> Unit = { key ->
                    selectedKey = key
                    mode = AppsBrowseMode.Results
                }
                groups.forEach { group ->
                    OutlinedButton(onClick = KeyClickAction(onKeyClick, group.key)) { Text(group.key) }
                }
            }
            else -> {
                // A key with no group left, for example after its last app was removed, gives an
                // empty list rather than an error.
                val shown = if (mode == AppsBrowseMode.Results) {
                    groups.firstOrNull { it.key == selectedKey }?.apps.orEmpty()
                } else {
                    apps
                }
                val itemContent = AppListItemContent(
                    items = shown,
                    launchEnabled = !uiState.isSpinAnimating,
                    onAppClick = onAppSelected,
                    onAppLongPress = onAppLongPress
                )
                LazyColumn(Modifier.fillMaxSize()) {
                    items(
                        count = shown.size,
                        key = ItemKeyLookup({ app -> (app as InstalledAppInfo).let { "${it.packageName}:${it.activityName}" } }, shown),
                        contentType = ItemContentTypeLookup(NullItemKey, shown),
                        itemContent = { index -> itemContent(this, index) }
                    )
                }
            }
        }
    }
}
