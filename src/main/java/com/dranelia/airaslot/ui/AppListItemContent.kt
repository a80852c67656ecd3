package com.dranelia.airaslot.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dranelia.airaslot.InstalledAppInfo

class AppListItemContent(
    private val items: List<InstalledAppInfo>,
    private val launchEnabled: Boolean,
    private val onAppClick: (InstalledAppInfo) -> Unit,
    private val onAppLongPress: (InstalledAppInfo) -> Unit
) {
    /**
     * A class can't implement the composable item lambda itself (its JVM form takes the composer
     * too), so the list calls this from its own item lambda.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie in 0 until items.size, else this throws IndexOutOfBoundsException.
        val item = items[index]
        // Lambdas capture item, so each row reports its own app.
        LauncherAppRow(
            app = item,
            enabled = launchEnabled,
            onClick = { onAppClick(item) },
            onLongPress = { onAppLongPress(item) }
        )
    }
}
