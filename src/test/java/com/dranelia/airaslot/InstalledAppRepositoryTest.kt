/*
 * Checks, against Robolectric's package manager, that loadInstalledApps lists each launcher
 * activity once, shows the package name when an app's label is blank, and orders the result by the
 * label it shows.
 */
package com.dranelia.airaslot

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.dranelia.airaslot.stubs.installLauncherApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InstalledAppRepositoryTest {
    @Test
    fun listsEachOtherLaunchableAppOnceSortedByLabel() = runBlocking {
        installLauncherApp("org.example.zeta", "org.example.zeta.Main", "zeta")
        installLauncherApp("org.example.alpha", "org.example.alpha.Main", "Alpha")
        // A label made only of spaces; the assertion below expects the package name in its place.
        installLauncherApp("org.example.blank", "org.example.blank.Main", "  ")
        // A second launcher filter makes the same activity resolve twice.
        shadowOf(appContext.packageManager).addIntentFilterForActivity(
            ComponentName("org.example.alpha", "org.example.alpha.Main"),
            IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
                // DEFAULT is added to the same launcher filter, so the launcher query still
                // matches it and returns Alpha's activity a second time.
                addCategory(Intent.CATEGORY_DEFAULT)
            }
        )
        val apps = InstalledAppRepository(appContext).loadInstalledApps()
        // Three labels, not four, because Alpha's duplicate is collapsed. The blank app sorts
        // under its package name, between Alpha and zeta.
        assertEquals(listOf("Alpha", "org.example.blank", "zeta"), apps.map { it.label })
    }
}
