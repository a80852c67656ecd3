/*
 * Drives the real MainActivity's Roulette tab on a paused Compose clock. A Red bet is placed, and
 * a Black tap during the spin must leave it unchanged. Once the wheel stops, the shown colour must
 * match GameEngine's colour for the landed number, and the wheel's description must name that
 * number.
 */
package com.dranelia.airaslot

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.dranelia.airaslot.game.GameEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RouletteTabTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() = resetAppSingletons()

    @Test
    fun redSpinsLandsUnderTheBallAndATapDuringTheSpinIsIgnored() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.tab("Roulette").performClick()
            compose.waitForIdle()
            // With autoAdvance off, the spin animation moves only through advanceTimeBy, so the
            // test decides when in the spin each tap lands.
            compose.mainClock.autoAdvance = false
            compose.onNodeWithText("Red").performClick()
            compose.mainClock.advanceTimeBy(1_000)
            // This tap comes one second into the spin; the later "Bet: Red" check shows it was
            // ignored.
            compose.onNodeWithText("Black").performClick()
            compose.mainClock.advanceTimeBy(1_000)
            // Two seconds in, no "Landed:" text is shown yet, so the spin is still running.
            assertTrue(compose.onAllNodesWithText("Landed:", substring = true).fetchSemanticsNodes().isEmpty())

            // Seven seconds in total. The clock then runs freely so waitForText can see the result
            // appear.
            compose.mainClock.advanceTimeBy(5_000)
            compose.mainClock.autoAdvance = true
            compose.waitForText("Landed: ", substring = true)
            val landed = compose.onNodeWithText("Landed: ", substring = true).fetchSemanticsNode()
                .config[SemanticsProperties.Text].single().text.split(" ")
            val number = landed[1].toInt()
            assertEquals(GameEngine.rouletteColorFor(number).name, landed[2])
            compose.onNodeWithContentDescription("Wheel, ball on $number").assertExists()
            compose.onNodeWithText("Bet: Red").assertExists()
        }
    }
}
