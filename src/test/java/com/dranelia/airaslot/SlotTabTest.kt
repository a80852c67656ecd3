/*
 * Plays the Slot tab through the real activity: an opening spin, a Higher or Lower prediction,
 * then a second spin. The expected fragment count is recomputed here from the reels read off the
 * screen and compared with the count shown. Reels come from the content description that starts
 * with "Reels", and the count from the first "Fragments:" text. spin() waits both for an enabled
 * Spin button and for the spin's result, so the steps run strictly one after another.
 */
package com.dranelia.airaslot

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SlotTabTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() = resetAppSingletons()

    /**
     * Parses a description such as "Reels 2, 3, 4" into [2, 3, 4].
     */
    private fun reels(): List<Int> = compose.onNodeWithContentDescription("Reels", substring = true)
        .fetchSemanticsNode().config[SemanticsProperties.ContentDescription].single()
        .removePrefix("Reels ").split(", ").map(String::toInt)

    /**
     * Takes the number between "Fragments: " and the first " /", so "Fragments: 3 / …" gives 3.
     */
    private fun fragments(): Int = compose.onAllNodesWithText("Fragments:", substring = true)
        .fetchSemanticsNodes().first().config[SemanticsProperties.Text].single().text
        .removePrefix("Fragments: ").substringBefore(" /").toInt()

    private fun spin() {
        // The button can stay disabled while the previous spin resolves, so the click waits for an
        // enabled one.
        compose.waitFor { compose.onAllNodes(hasText("Spin") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Spin").performScrollTo().performClick()
        // A spin counts as finished once a sum is shown and no "Predicted" text remains, meaning
        // any pending prediction has been used up.
        compose.waitFor {
            compose.onAllNodesWithText("Sum: ", substring = true).fetchSemanticsNodes().isNotEmpty() &&
                compose.onAllNodesWithText("Predicted", substring = true).fetchSemanticsNodes().isEmpty()
        }
    }

    @Test
    fun spinPredictAndSpinAgainMovesTheFragmentsAsTheRulesSay() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.tab("Slot").performClick()
            spin()
            val opening = reels()
            compose.onNodeWithText("Sum: ${opening.sum()}").assertExists()
            // A save's echo from the repository can show the state before it for a moment, so
            // the count is awaited until it settles.
            val before = if (opening.distinct().size == 1) 1 else 0
            compose.waitFor { fragments() == before }
            // Only one direction may be offered (after a triple only Lower), so Higher is taken
            // when it is shown and Lower otherwise.
            val higher = compose.onAllNodesWithText("Higher").fetchSemanticsNodes().isNotEmpty()
            compose.onNodeWithText(if (higher) "Higher" else "Lower").performScrollTo().performClick()
            compose.waitForText("Predicted", substring = true)
            spin()
            val next = reels()
            // Example: an opening sum of 9 with Higher chosen. A next spin of 4,4,5 (13) gives
            // before + 1, and 1,2,3 (6) gives before − 1, floored at 0. An equal sum changes
            // nothing, and any triple gives + 1 whatever the prediction.
            val expected = when {
                next.distinct().size == 1 -> before + 1
                next.sum() == opening.sum() -> before
                (next.sum() > opening.sum()) == higher -> before + 1
                else -> (before - 1).coerceAtLeast(0)
            }
            compose.waitFor { fragments() == expected }
        }
    }
}
