/*
 * Robolectric tests of the Apps tab with three installed launcher apps. A tap starts the tapped
 * app, and a tap while the roulette spins starts nothing. The letter index filters the list, and
 * back navigation returns to the full list.
 */
package com.dranelia.airaslot

import android.app.Application
import android.content.ComponentName
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.dranelia.airaslot.stubs.installLauncherApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppsTabTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Shadow of the Application, which records every started activity intent. nextStartedActivity
     * pops them oldest first and gives null when none is left.
     */
    private val started get() = shadowOf(appContext as Application)

    @Before
    fun setUp() {
        resetAppSingletons()
        installLauncherApp("org.example.notes", "org.example.notes.NotesActivity", "Notes")
        installLauncherApp("org.example.camera", "org.example.camera.CameraActivity", "Camera")
        installLauncherApp("org.example.calendar", "org.example.calendar.MonthActivity", "Calendar")
    }

    /**
     * Waits until the app list is drawn, then drains every intent that start-up itself fired, so
     * later asserts see only intents caused by the test.
     */
    private fun launch() = ActivityScenario.launch(MainActivity::class.java).also {
        compose.waitForText("Notes")
        while (started.nextStartedActivity != null) Unit
    }

    @Test
    fun listsTheAppsAndATapStartsTheTappedApp() {
        launch().use {
            compose.onNodeWithText("Camera").assertIsDisplayed()
            compose.onNodeWithText("Notes").performClick()
            compose.waitForIdle()
            assertEquals(
                ComponentName("org.example.notes", "org.example.notes.NotesActivity"),
                started.nextStartedActivity.component
            )
        }
    }

    @Test
    fun aTapWhileTheRouletteSpinsStartsNothing() {
        launch().use {
            compose.tab("Roulette").performClick()
            compose.waitForIdle()
            // With autoAdvance off, frame time moves only through advanceTimeBy. Notes is tapped
            // 1.5 s of frame time after Red, while the test expects the spin still to be running.
            compose.mainClock.autoAdvance = false
            compose.onNodeWithText("Red").performClick()
            compose.mainClock.advanceTimeBy(500)
            compose.tab("Apps").performClick()
            compose.mainClock.advanceTimeBy(1_000)
            compose.onNodeWithText("Notes").performClick()
            compose.mainClock.advanceTimeBy(1_000)
            // Null means no intent was recorded after the drain.
            assertNull(started.nextStartedActivity)
        }
    }

    @Test
    fun indexKeyShowsOnlyThatKeysAppsAndBackReturnsHome() {
        launch().use { scenario ->
            compose.onNodeWithText("A-Z").performClick()
            compose.onNodeWithText("C").performClick()
            compose.onNodeWithText("Calendar").assertIsDisplayed()
            compose.onNodeWithText("Camera").assertIsDisplayed()
            // Only the apps under C remain.
            compose.onNodeWithText("Notes").assertDoesNotExist()
            compose.onNodeWithText("Back").performClick()
            // Back leaves the filtered list for the index keys.
            compose.onNodeWithText("N").assertIsDisplayed()
            // System back from the index returns to the full list.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.onNodeWithText("Notes").assertIsDisplayed()
        }
    }
}
