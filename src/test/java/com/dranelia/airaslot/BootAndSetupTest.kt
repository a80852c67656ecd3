/*
 * Robolectric tests of the boot receiver and the first-start setup guide. The boot test finds the
 * receiver through the package manager and checks that only the boot broadcast starts
 * MainActivity, and that it starts nothing after the Pro unlock. The guide test clicks through all
 * three steps and checks the order of the system screens opened.
 */
package com.dranelia.airaslot

import android.app.Application
import android.app.admin.DevicePolicyManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.dranelia.airaslot.stubs.installLauncherApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BootAndSetupTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val started get() = shadowOf(appContext as Application)

    @Before
    fun setUp() = resetAppSingletons()

    @Test
    fun bootCompletedStartsTheAppUnlessProAndOtherBroadcastsDoNot() {
        // single() fails the test unless exactly one receiver is registered for the boot action.
        val registered = appContext.packageManager.queryBroadcastReceivers(Intent(Intent.ACTION_BOOT_COMPLETED), 0)
        // The receiver is built by reflection with its no-argument constructor and called
        // directly, not through a real broadcast.
        val receiver = Class.forName(registered.single().activityInfo.name).getDeclaredConstructor()
            .newInstance() as BroadcastReceiver

        // An unrelated action starts nothing.
        receiver.onReceive(appContext, Intent(Intent.ACTION_PACKAGE_ADDED))
        assertNull(started.nextStartedActivity)
        receiver.onReceive(appContext, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(ComponentName(appContext, MainActivity::class.java), started.nextStartedActivity.component)

        // Once Pro is unlocked, boot no longer starts the app.
        ProAccessManager.unlock(appContext)
        receiver.onReceive(appContext, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNull(started.nextStartedActivity)
    }

    @Test
    fun aFirstStartGuidesThroughHomeAppAccessibilityAndDeviceAdminToTheEnd() {
        // A second home app plus the chooser flag makes the device appear to have no default home.
        installLauncherApp(
            "org.example.launcher", "org.example.launcher.Home", "Other home",
            listOf(Intent.CATEGORY_HOME, Intent.CATEGORY_DEFAULT)
        )
        // No home app chosen yet: the device would ask which one to use.
        shadowOf(appContext.packageManager).setShouldShowActivityChooser(true)
        ActivityScenario.launch(MainActivity::class.java).use {
            // Drains the intents fired during start-up, so the list below holds only those from
            // the clicks.
            while (started.nextStartedActivity != null) Unit
            compose.onNodeWithText("Setup 1 / 3").assertExists()
            // Each click opens one screen and moves the dialog on. The third result shows that the
            // device admin step was not skipped, because the admin is inactive here.
            val opened = List(3) {
                compose.onNodeWithText("Open settings").performClick()
                compose.waitForIdle()
                started.nextStartedActivity
            }
            assertEquals(
                listOf(Settings.ACTION_HOME_SETTINGS, Settings.ACTION_ACCESSIBILITY_SETTINGS, DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN),
                opened.map { it.action }
            )
            // After the last step the dialog is gone.
            assertTrue(compose.onAllNodesWithText("Open settings").fetchSemanticsNodes().isEmpty())
        }
    }
}
