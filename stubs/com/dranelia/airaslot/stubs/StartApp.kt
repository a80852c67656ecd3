// Starts the app as the device would: Robolectric stands in for Android, a few launcher apps are
// installed, the real MainActivity is launched, and each tab is drawn to target/screens/<tab>.png.
// Run it with the README's start command; the test suite leaves it out.
package com.dranelia.airaslot.stubs

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.dranelia.airaslot.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        installLauncherApp("org.example.notes", "org.example.notes.NotesActivity", "Notes")
        installLauncherApp("org.example.camera", "org.example.camera.CameraActivity", "Camera")
        installLauncherApp("org.example.aira", "org.example.aira.QuestActivity", "AiraQuest")
        installLauncherApp("org.example.clock", "org.example.clock.ClockActivity", "9 Clock")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // The setup guide shows while another app is the default home app; it is put off here.
            if (compose.onAllNodesWithText("Later").fetchSemanticsNodes().isNotEmpty()) {
                compose.onNodeWithText("Later").performClick()
            }
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Notes").fetchSemanticsNodes().isNotEmpty() }
            for (tab in listOf("Apps", "Slot", "Roulette", "Gallery")) {
                compose.onNode(hasText(tab) and isSelectable()).performClick()
                // Lets work that pages hand to background threads (the puzzle image) come back.
                repeat(5) {
                    Thread.sleep(100)
                    shadowOf(Looper.getMainLooper()).idle()
                    compose.waitForIdle()
                }
                scenario.onActivity { saveScreen(it, File("target/screens/${tab.lowercase()}.png")) }
            }
        }
    }
}
