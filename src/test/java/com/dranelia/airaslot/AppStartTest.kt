/*
 * Robolectric tests of app start-up. They check that every bottom tab shows its page and that a
 * roulette result and bet survive into a new activity and view model. They also check that the
 * feedback event collector drives shake, flash and vibration, and that a newer event cancels the
 * running one.
 */
package com.dranelia.airaslot

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import android.os.Vibrator
import com.dranelia.airaslot.ui.AiraSlotEventCollector
import com.dranelia.airaslot.ui.DeviceFeedbackController
import com.dranelia.airaslot.ui.ErrorSoundPlayer
import com.dranelia.airaslot.ui.AppLaunchAnimationRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() = resetAppSingletons()

    @Test
    fun startsWithTheBottomBarAndEachTabShowsItsPage() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // Each tab label is paired with text that only its page shows. The Gallery text
            // expects a fresh puzzle with no fragments.
            mapOf("Slot" to "Classic Slot", "Roulette" to "Red", "Gallery" to "Fragments: 0 / 12", "Apps" to "A-Z")
                .forEach { (tab, pageText) ->
                    compose.tab(tab).performClick()
                    compose.onNodeWithText(pageText).assertIsDisplayed()
                }
        }
    }

    @Test
    fun aSavedStateIsShownAgainByANewActivityAndViewModel() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.tab("Roulette").performClick()
            compose.onNodeWithText("Black").performClick()
            // Waiting for the Landed text lets the spin finish before the first activity closes.
            compose.waitForText("Landed: ", substring = true)
        }
        // The second launch builds a new activity. Seeing the bet and a landed result again shows
        // that both came from saved state.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.tab("Roulette").performClick()
            compose.waitForText("Landed: ", substring = true)
            compose.onNodeWithText("Bet: Black").assertIsDisplayed()
        }
    }

    @Test
    fun aFeedbackEventShakesFlashesAndVibrates() = runTest {
        val shake = mutableStateOf(Offset.Zero)
        val flashColor = mutableStateOf(Color.Transparent)
        val flashAlpha = mutableStateOf(0f)
        val feedbackJob = mutableStateOf<Job?>(null)
        // Given the test scope and its own state holders, the collector runs on virtual time, and
        // the test reads its output directly.
        val collector = AiraSlotEventCollector(
            appContext, ErrorSoundPlayer(), DeviceFeedbackController(appContext), this, feedbackJob,
            shake, flashColor, flashAlpha, mutableStateOf<AppLaunchAnimationRequest?>(null)
        )
        collector.emit(AiraSlotEvent.TriggerFeedback(FeedbackEffect.Penalty))
        // 40 ms of virtual time into the penalty effect, the shake offset and the flash are
        // mid-animation and the vibrator is running.
        advanceTimeBy(40)
        assertNotEquals(Offset.Zero, shake.value)
        assertTrue(flashAlpha.value > 0f)
        assertTrue(shadowOf(appContext.getSystemService(Vibrator::class.java)).isVibrating)

        // The running effect's job is kept to check that the next event cancels it.
        val penaltyJob = feedbackJob.value
        collector.emit(AiraSlotEvent.TriggerFeedback(FeedbackEffect.Reward))
        // Cancellation happens inside emit, before any virtual time passes.
        assertTrue(penaltyJob!!.isCancelled)
        // After a second the reward effect has ended. runCurrent runs the tasks due now, after
        // which the shake and flash must be back at rest.
        advanceTimeBy(1_000)
        runCurrent()
        assertEquals(Offset.Zero, shake.value)
        assertEquals(0f, flashAlpha.value)
    }
}
