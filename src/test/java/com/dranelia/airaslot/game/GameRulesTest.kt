/*
 * Unit tests of GameEngine's pure rules for roulette and the classic slot, of resetForLaunch's
 * cleanup of restored state, and of GameStateCodec's JSON round trip. Within a test, each result's
 * state feeds the next call, so the cases build on one another. Random is seeded wherever it is
 * passed.
 */
package com.dranelia.airaslot.game

import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class GameRulesTest {
    /**
     * A Red colour bet holding fragments 4 and 7, shared by both roulette tests. Its last
     * fragment, 7, is the one a loss removes.
     */
    private val redBet = GameEngine.selectColorBet(GameState(unlockedFragments = listOf(4, 7)), RouletteColor.Red)

    @Test
    fun rouletteColorBetWinsOnItsColourAndOnZeroAndLosesTheLatestFragmentOtherwise() {
        // The win on 32 adds one fragment and keeps 4 and 7 at the front, so a new fragment is
        // appended after them.
        val win = GameEngine.resolveRouletteSpin(redBet, 32, Random(1))
        assertEquals(RouletteHitType.ColorWin, win.hitType)
        assertEquals(1, win.fragmentsDelta)
        assertEquals(listOf(4, 7), win.state.unlockedFragments.take(2))

        // Zero lands Green, yet a colour bet still gains one fragment on it, with a hit type of
        // its own.
        val zero = GameEngine.resolveRouletteSpin(redBet, 0, Random(1))
        assertEquals(RouletteHitType.ColorZero, zero.hitType)
        assertEquals(1, zero.fragmentsDelta)
        assertEquals(RouletteColor.Green, zero.state.lastLandedColor)

        // The loss on 15 drops the latest fragment, 7, and leaves [4].
        val loss = GameEngine.resolveRouletteSpin(redBet, 15, Random(1))
        assertEquals(RouletteHitType.ColorLoss, loss.hitType)
        assertEquals(listOf(4), loss.state.unlockedFragments)
        assertEquals(-1, loss.fragmentsDelta)
    }

    @Test
    fun rouletteNumberBetUnlocksEverythingOnAHitAndLosesOneOnAMiss() {
        // Choosing a number clears the colour, so only one kind of bet is active at a time.
        val numberBet = GameEngine.selectNumberBet(redBet, 17)
        assertNull(numberBet.selectedColor)

        // The Random argument is left to its default here.
        val hit = GameEngine.resolveRouletteSpin(numberBet, 17)
        assertEquals(RouletteHitType.NumberWin, hit.hitType)
        // A hit unlocks every fragment at once. With 2 already held, the delta is FragmentCount −
        // 2 and the game is completed.
        assertEquals(GameEngine.FragmentCount - 2, hit.fragmentsDelta)
        assertTrue(hit.state.completed)
        assertEquals(GamePhase.Completed, hit.state.phase)

        // A missed number costs one fragment, just as a colour loss does.
        val miss = GameEngine.resolveRouletteSpin(numberBet, 18)
        assertEquals(RouletteHitType.NumberLoss, miss.hitType)
        assertEquals(listOf(4), miss.state.unlockedFragments)
    }

    @Test
    fun slotOpeningSpinOnlyRecordsTheSumThenPredictionsWinLoseOrTie() {
        // The opening spin has no prediction to judge, so the sum 2+3+4 = 9 is only recorded and
        // the fragments stay unchanged.
        val opening = GameEngine.resolveClassicSlotSpin(GameState(), ClassicSlotState(), listOf(2, 3, 4))
        assertEquals(0, opening.fragmentsDelta)
        assertNull(opening.predictionCorrect)
        assertEquals(9, opening.slotState.currentSum)
        assertEquals(ClassicSlotPhase.AwaitingPrediction, opening.slotState.phase)

        val higher = GameEngine.selectPrediction(opening.slotState, Prediction.Higher)
        // 4+4+5 = 13 is above 9, so Higher is right and gains one fragment.
        val right = GameEngine.resolveClassicSlotSpin(opening.gameState, higher, listOf(4, 4, 5), Random(3))
        assertEquals(true, right.predictionCorrect)
        assertEquals(1, right.fragmentsDelta)

        // 1+2+3 = 6 is below 13, so a second Higher is wrong. The −1 takes back the one fragment
        // and leaves none.
        val wrong = GameEngine.resolveClassicSlotSpin(right.gameState, GameEngine.selectPrediction(right.slotState, Prediction.Higher), listOf(1, 2, 3))
        assertEquals(false, wrong.predictionCorrect)
        assertEquals(-1, wrong.fragmentsDelta)
        assertTrue(wrong.gameState.unlockedFragments.isEmpty())

        // 1+1+4 = 6 equals the previous 6, so Lower is a tie: predictionCorrect is null and the
        // delta is 0.
        val tie = GameEngine.resolveClassicSlotSpin(wrong.gameState, GameEngine.selectPrediction(wrong.slotState, Prediction.Lower), listOf(1, 1, 4))
        assertNull(tie.predictionCorrect)
        assertEquals(0, tie.fragmentsDelta)
    }

    @Test
    fun slotTripleGivesOneFragmentAndLimitsPredictionsAndTheLastFragmentCompletes() {
        // A triple of 6s (sum 18) on the opening spin earns one fragment with no prediction made.
        val opening = GameEngine.resolveClassicSlotSpin(GameState(), ClassicSlotState(), listOf(6, 6, 6), Random(5))
        assertTrue(opening.tripleTriggered)
        assertEquals(1, opening.fragmentsDelta)
        // After this triple only Lower is offered, and selecting Higher returns the slot state
        // unchanged.
        assertEquals(listOf(Prediction.Lower), GameEngine.availablePredictions(opening.slotState))
        assertEquals(opening.slotState, GameEngine.selectPrediction(opening.slotState, Prediction.Higher))

        // A right prediction on a triple gains the triple's one fragment, not two.
        val almostDone = opening.gameState.copy(unlockedFragments = (0 until GameEngine.FragmentCount - 1).toList())
        val lower = GameEngine.selectPrediction(opening.slotState, Prediction.Lower)
        // 5+5+5 = 15 is below 18, so Lower is right. The single fragment fills the set and
        // completes both the game and the slot.
        val done = GameEngine.resolveClassicSlotSpin(almostDone, lower, listOf(5, 5, 5), Random(5))
        assertEquals(true, done.predictionCorrect)
        assertEquals(1, done.fragmentsDelta)
        assertTrue(done.gameState.completed)
        assertEquals(ClassicSlotPhase.Completed, done.slotState.phase)
        // Once the game is completed, a relaunch leaves the slot unable to spin.
        assertFalse(GameEngine.resetClassicSlotForLaunch(done.gameState).canSpin)
    }

    @Test
    fun resetForLaunchDropsInvalidDataAndDerivesPhaseAndColour() {
        // Restored data with a Green colour bet, number 40, a duplicate 3, out-of-range 15 and −1,
        // and a stored colour that does not match number 3.
        val restored = GameState(
            phase = GamePhase.AwaitingBet,
            selectedColor = RouletteColor.Green,
            selectedNumber = 40,
            lastLandedNumber = 3,
            lastLandedColor = RouletteColor.Black,
            unlockedFragments = listOf(3, 15, 3, -1, 7),
        )
        val reset = GameEngine.resetForLaunch(restored)
        // The duplicate and the out-of-range values are dropped, and first occurrences keep their
        // order: [3, 15, 3, -1, 7] becomes [3, 7].
        assertEquals(listOf(3, 7), reset.unlockedFragments)
        // The Green bet and number 40 are both treated as invalid and cleared.
        assertNull(reset.selectedColor)
        assertNull(reset.selectedNumber)
        // The colour is recomputed from the last landed number, so 3 gives Red and replaces the
        // stored Black.
        assertEquals(RouletteColor.Red, reset.lastLandedColor)
        // The phase is derived, not kept: with a landed number and no bet left, the stored
        // AwaitingBet comes back as Resolved.
        assertEquals(GamePhase.Resolved, reset.phase)

        // When a colour and number 0 are both set, the number is kept and the colour dropped; 0
        // counts as a valid number.
        val both = GameEngine.resetForLaunch(GameState(selectedColor = RouletteColor.Red, selectedNumber = 0))
        assertEquals(0, both.selectedNumber)
        assertNull(both.selectedColor)
        // Fragments 0 to 11 make the full set, so completed and the Completed phase are derived
        // from the list alone.
        val full = GameEngine.resetForLaunch(GameState(unlockedFragments = (0 until 12).toList()))
        assertTrue(full.completed)
        assertEquals(GamePhase.Completed, full.phase)

        val rewarded = full.copy(rewardDelivered = true, rewardUri = "content://done")
        // A new image clears completion and the delivered flag but keeps the previous reward's
        // URI.
        val restarted = GameEngine.restartWithNewPuzzleImage(rewarded, "images/4.png")
        assertFalse(restarted.completed)
        assertFalse(restarted.rewardDelivered)
        assertEquals("content://done", restarted.rewardUri)
    }

    @Test
    fun codecRoundTripsAndSkipsUnknownKeys() {
        val state = GameState(selectedColor = RouletteColor.Black, unlockedFragments = listOf(1, 2), puzzleImageAsset = "images/3.png")
        // Encoding and then decoding gives back an equal state.
        assertEquals(state, GameStateCodec.decode(GameStateCodec.encode(state)))
        // An unknown key is skipped rather than failing the decode, and the known keys around it
        // still apply.
        val decoded = GameStateCodec.decode("""{"selectedNumber":5,"retiredField":true,"completed":true}""")
        assertEquals(5, decoded.selectedNumber)
        assertTrue(decoded.completed)
    }
}
