/*
 * Pure rules for a roulette game and a three-reel higher-or-lower slot that both unlock pieces of
 * a puzzle image, stored as indices 0 until FragmentCount in GameState.unlockedFragments. Every
 * function takes immutable state and returns a copied state or a resolution record, so callers
 * must keep the returned value. A roulette round is selectColorBet or selectNumberBet followed by
 * resolveRouletteSpin. A slot round starts in OpeningSpin, is resolved without a prediction, then
 * repeats selectPrediction and resolveClassicSlotSpin. Gains pick a random locked index and losses
 * drop the most recently appended one, after the list is filtered through
 * sanitizeUnlockedFragments; resetForLaunch and resetClassicSlotForLaunch rebuild consistent state
 * from stored values.
 */
package com.dranelia.airaslot.game

import com.dranelia.airaslot.Config
import kotlin.random.Random

object GameEngine {
    /**
     * Placeholder face for reels not yet spun; it lies outside MinReelValue..MaxReelValue, so
     * hasResolvedReels rejects a freshly reset slot.
     */
    const val EmptyReelValue: Int = 0
    const val MaxReelValue: Int = 6
    const val MinReelValue: Int = 1
    const val ReelCount: Int = 3
    const val RouletteMaxNumber: Int = 36
    const val RouletteMinNumber: Int = 0
    /**
     * Equals the size of RouletteMinNumber..RouletteMaxNumber, that is 36 - 0 + 1.
     */
    const val RoulettePocketCount: Int = 37

    val PuzzleColumns: Int = Config.PUZZLE_COLUMNS
    val PuzzleRows: Int = Config.PUZZLE_ROWS
    /**
     * Pieces are indexed 0 until this product; e.g. 3 columns and 4 rows give indices 0..11, and
     * holding all 12 marks the game completed.
     */
    val FragmentCount: Int = PuzzleColumns * PuzzleRows

    // Pocket order around the single-zero wheel.
    val RouletteWheelNumbers: List<Int> = listOf(
        0, 32, 15, 19, 4, 21, 2, 25, 17, 34, 6, 27, 13, 36, 11, 30, 8, 23, 10,
        5, 24, 16, 33, 1, 20, 14, 31, 9, 22, 18, 29, 7, 28, 12, 35, 3, 26,
    )

    /**
     * Every number in 1..36 missing from this set is black; 0 is handled separately as green.
     */
    private val redNumbers: Set<Int> = setOf(
        1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36,
    )

    /**
     * Throws IllegalArgumentException outside 0..36; e.g. 14 gives Red, 15 gives Black, 0 gives
     * Green.
     */
    fun rouletteColorFor(number: Int): RouletteColor {
        require(number in RouletteMinNumber..RouletteMaxNumber) {
            "Roulette number must be between 0 and 36."
        }
        return when {
            number == 0 -> RouletteColor.Green
            number in redNumbers -> RouletteColor.Red
            else -> RouletteColor.Black
        }
    }

    fun selectColorBet(state: GameState, color: RouletteColor): GameState {
        // Green cannot be chosen as a bet, and zero only matters through the ColorZero case in
        // resolveRouletteSpin. A completed game ignores new bets.
        if (state.completed || color == RouletteColor.Green) {
            return state
        }
        // Setting a colour clears any number bet, so at most one selection is held.
        return state.copy(
            phase = if (state.completed) GamePhase.Completed else GamePhase.AwaitingBet,
            selectedColor = color,
            selectedNumber = null,
        )
    }

    fun selectNumberBet(state: GameState, number: Int): GameState {
        // Out-of-range numbers are ignored and return the state unchanged rather than throwing.
        if (state.completed || number !in RouletteMinNumber..RouletteMaxNumber) {
            return state
        }
        return state.copy(
            phase = if (state.completed) GamePhase.Completed else GamePhase.AwaitingBet,
            selectedColor = null,
            selectedNumber = number,
        )
    }

    /**
     * True only for an exact match of two in-range numbers; a colour bet, with a null number,
     * never qualifies.
     */
    fun canLaunchApp(selectedNumber: Int?, landedNumber: Int): Boolean {
        return selectedNumber != null &&
            selectedNumber in RouletteMinNumber..RouletteMaxNumber &&
            landedNumber in RouletteMinNumber..RouletteMaxNumber &&
            selectedNumber == landedNumber
    }

    fun computeSum(reels: List<Int>): Int = reels.sum()

    /**
     * True when all reels show one face; an empty list gives distinct().size 0 and so false.
     */
    fun isTriple(reels: List<Int>): Boolean = reels.distinct().size == 1

    fun hasResolvedReels(reels: List<Int>): Boolean {
        return reels.size == ReelCount && reels.all { reel -> reel in MinReelValue..MaxReelValue }
    }

    fun availablePredictions(state: ClassicSlotState): List<Prediction> {
        // No choices are offered while the reels still hold EmptyReelValue or when the phase does
        // not ask for a prediction.
        if (!state.needsPrediction || !hasResolvedReels(state.reels)) {
            return emptyList()
        }
        if (!isTriple(state.reels)) {
            return listOf(Prediction.Higher, Prediction.Lower)
        }
        // A triple of the lowest or highest face only allows one direction.
        return when (state.reels.first()) {
            // All reels on 1 give the minimum sum 3, so Lower could never win; all on 6 give the
            // maximum 18, so Higher could not.
            MinReelValue -> listOf(Prediction.Higher)
            MaxReelValue -> listOf(Prediction.Lower)
            else -> listOf(Prediction.Higher, Prediction.Lower)
        }
    }

    fun selectPrediction(state: ClassicSlotState, prediction: Prediction): ClassicSlotState {
        // Rejects a direction that availablePredictions excludes, e.g. Lower after a triple of 1s.
        if (!state.needsPrediction || prediction !in availablePredictions(state)) {
            return state
        }
        // resolveClassicSlotSpin reads pendingPrediction only in this phase.
        return state.copy(
            phase = ClassicSlotPhase.ReadyToSpinWithPrediction,
            pendingPrediction = prediction,
        )
    }

    // Returns null when both sums are equal.
    fun evaluatePrediction(previousSum: Int, nextSum: Int, prediction: Prediction): Boolean? {
        // Example: previous 9 and next 12 give true for Higher and false for Lower; next 9 gives
        // null for either.
        return when (prediction) {
            Prediction.Higher -> when {
                nextSum > previousSum -> true
                nextSum < previousSum -> false
                else -> null
            }

            Prediction.Lower -> when {
                nextSum < previousSum -> true
                nextSum > previousSum -> false
                else -> null
            }
        }
    }

    fun resolveRouletteSpin(
        state: GameState,
        landedNumber: Int,
        random: Random = Random.Default,
    ): SpinResolution {
        // Validation runs before the completed check, so an invalid number throws even on a
        // finished game.
        require(landedNumber in RouletteMinNumber..RouletteMaxNumber) {
            "Roulette number must be between 0 and 36."
        }
        // Finished or not-spinnable states come back unchanged with no hit type and zero delta,
        // but still report the landed colour.
        if (state.completed || state.phase == GamePhase.Completed) {
            return SpinResolution(state, landedNumber, rouletteColorFor(landedNumber), null, 0)
        }
        if (!state.canSpin) {
            return SpinResolution(state, landedNumber, rouletteColorFor(landedNumber), null, 0)
        }

        val color = rouletteColorFor(landedNumber)
        // The helpers sanitize again; filter and distinct return the same list when reapplied.
        val fragments = sanitizeUnlockedFragments(state.unlockedFragments)
        val change: FragmentChange
        val hitType: RouletteHitType
        if (state.selectedNumber != null) {
            if (state.selectedNumber == landedNumber) {
                // A number hit unlocks every remaining fragment.
                val delta = FragmentCount - fragments.size
                // Missing indices are appended in ascending order; e.g. with 12 pieces and [5, 2]
                // held, delta is 10 and the list becomes [5, 2, 0, 1, 3, 4, 6, ..., 11].
                val missing = (0 until FragmentCount).filterNot { index -> index in fragments }
                change = FragmentChange(fragments + missing, delta)
                hitType = RouletteHitType.NumberWin
            } else {
                // A missed number removes the last-appended piece, or nothing when none are held.
                change = loseLatestFragment(fragments)
                hitType = RouletteHitType.NumberLoss
            }
        } else {
            // Without a number bet the state must hold a colour, otherwise this throws
            // IllegalArgumentException.
            val selectedColor = requireNotNull(state.selectedColor)
            when {
                // Zero is checked first: a colour bet can never match Green, yet landing on 0
                // still grants a piece instead of a loss.
                landedNumber == 0 -> {
                    change = gainRandomFragment(fragments, random)
                    hitType = RouletteHitType.ColorZero
                }

                selectedColor == color -> {
                    change = gainRandomFragment(fragments, random)
                    hitType = RouletteHitType.ColorWin
                }

                else -> {
                    change = loseLatestFragment(fragments)
                    hitType = RouletteHitType.ColorLoss
                }
            }
        }

        // Judged from the new list, so a number win always completes the game.
        val completed = change.fragments.size >= FragmentCount
        // delta is the net change: FragmentCount minus the held count on a number win, 1 or 0 on a
        // gain, -1 or 0 on a loss.
        return SpinResolution(
            state.copy(
                phase = if (completed) GamePhase.Completed else GamePhase.Resolved,
                lastLandedNumber = landedNumber,
                lastLandedColor = color,
                lastHitType = hitType,
                unlockedFragments = change.fragments,
                completed = completed,
            ),
            landedNumber,
            color,
            hitType,
            change.delta,
        )
    }

    fun resolveClassicSlotSpin(
        gameState: GameState,
        slotState: ClassicSlotState,
        reels: List<Int>,
        random: Random = Random.Default,
    ): ClassicSlotResolution {
        // Reels are validated before the state checks, so bad reels throw even when the game is
        // finished.
        require(reels.size == ReelCount) { "A spin must contain exactly 3 reels." }
        require(reels.all { reel -> reel in MinReelValue..MaxReelValue }) {
            "Each reel must be between 1 and 6."
        }
        // A finished game forces the slot into Completed and reports no result.
        if (gameState.completed || slotState.phase == ClassicSlotPhase.Completed) {
            return ClassicSlotResolution(
                slotState.copy(phase = ClassicSlotPhase.Completed),
                gameState,
                null,
                false,
                0,
            )
        }
        if (!slotState.canSpin) {
            return ClassicSlotResolution(slotState, gameState, null, false, 0)
        }

        val sum = computeSum(reels)
        var fragments = sanitizeUnlockedFragments(gameState.unlockedFragments)
        val triple = isTriple(reels)
        val predictionResult: Boolean?
        var delta: Int
        // Only a spin with a stored prediction is scored; other spins just set the new sum as the
        // baseline.
        if (slotState.phase == ClassicSlotPhase.ReadyToSpinWithPrediction) {
            val pendingPrediction = requireNotNull(slotState.pendingPrediction)
            predictionResult = evaluatePrediction(slotState.currentSum, sum, pendingPrediction)
            // A triple skips the prediction gain or loss here and the triple block below grants
            // its own piece; an equal sum, giving null, changes nothing.
            if (predictionResult == true && !triple) {
                val change = gainRandomFragment(fragments, random)
                fragments = change.fragments
                delta = change.delta
            } else if (predictionResult == false && !triple && fragments.isNotEmpty()) {
                // Drops the last-appended piece only when one exists, as loseLatestFragment does.
                fragments = fragments.dropLast(1)
                delta = -1
            } else {
                delta = 0
            }
        } else {
            predictionResult = null
            delta = 0
        }

        // Three identical reels always grant a fragment.
        if (triple) {
            // Example: Higher from 9 with reels 4, 4, 4 (sum 12) yields predictionResult true, yet
            // delta comes only from this block: 1 when a locked piece remains.
            val change = gainRandomFragment(fragments, random)
            fragments = change.fragments
            delta += change.delta
        }

        val completed = fragments.size >= FragmentCount
        // Unless complete, the next round expects a prediction against the new sum.
        val phase = if (completed) ClassicSlotPhase.Completed else ClassicSlotPhase.AwaitingPrediction
        val updatedGameState = gameState.copy(
            unlockedFragments = fragments,
            completed = completed,
        )
        return ClassicSlotResolution(
            slotState.copy(
                reels = reels,
                currentSum = sum,
                phase = phase,
                pendingPrediction = null,
            ),
            updatedGameState,
            predictionResult,
            triple,
            delta,
        )
    }

    /**
     * Drops invalid fragments and bets, recomputes completion from the fragment count and
     * rederives the landed colour from the number; the phase is Completed when all pieces are
     * held, Resolved when a valid last number exists, else AwaitingBet.
     */
    fun resetForLaunch(state: GameState): GameState {
        val fragments = sanitizeUnlockedFragments(state.unlockedFragments)
        val completed = fragments.size >= FragmentCount
        val (selectedColor, selectedNumber) = normalizeSelection(state.selectedColor, state.selectedNumber)
        val lastLandedNumber = state.lastLandedNumber?.takeIf { number ->
            number in RouletteMinNumber..RouletteMaxNumber
        }
        return state.copy(
            phase = when {
                completed -> GamePhase.Completed
                lastLandedNumber != null -> GamePhase.Resolved
                else -> GamePhase.AwaitingBet
            },
            selectedColor = selectedColor,
            selectedNumber = selectedNumber,
            lastLandedNumber = lastLandedNumber,
            lastLandedColor = lastLandedNumber?.let { number -> rouletteColorFor(number) },
            unlockedFragments = fragments,
            completed = completed,
        )
    }

    /**
     * Only completion carries over from the game state; reels hold EmptyReelValue and the sum is
     * 0.
     */
    fun resetClassicSlotForLaunch(gameState: GameState): ClassicSlotState {
        return ClassicSlotState(
            reels = List(ReelCount) { EmptyReelValue },
            currentSum = 0,
            phase = if (gameState.completed) ClassicSlotPhase.Completed else ClassicSlotPhase.OpeningSpin,
            pendingPrediction = null,
        )
    }

    /**
     * Clears all progress and bets; fields not listed, such as puzzleImageAsset, keep their
     * values.
     */
    fun resetProgress(state: GameState): GameState {
        return state.copy(
            phase = GamePhase.AwaitingBet,
            selectedColor = null,
            selectedNumber = null,
            lastLandedNumber = null,
            lastLandedColor = null,
            lastHitType = null,
            unlockedFragments = emptyList(),
            completed = false,
            rewardDelivered = false,
            launchRequested = false,
            launchMessage = null,
        )
    }

    fun restartWithNewPuzzleImage(state: GameState, puzzleImageAsset: String): GameState {
        return resetProgress(state).copy(puzzleImageAsset = puzzleImageAsset)
    }

    /**
     * Picks uniformly among locked indices; e.g. with [0, 2] held out of 4, locked is [1, 3],
     * nextInt(2) chooses one and delta is 1. A full list gives delta 0.
     */
    private fun gainRandomFragment(unlockedFragments: List<Int>, random: Random): FragmentChange {
        val fragments = sanitizeUnlockedFragments(unlockedFragments)
        if (fragments.size >= FragmentCount) {
            return FragmentChange(fragments, 0)
        }
        val locked = (0 until FragmentCount).filterNot { index -> index in fragments }
        if (locked.isEmpty()) {
            return FragmentChange(fragments, 0)
        }
        val unlocked = locked[random.nextInt(locked.size)]
        return FragmentChange(fragments + unlocked, 1)
    }

    /**
     * Gains append, so list order is unlock order and dropLast removes the newest piece.
     */
    private fun loseLatestFragment(unlockedFragments: List<Int>): FragmentChange {
        val fragments = sanitizeUnlockedFragments(unlockedFragments)
        if (fragments.isEmpty()) {
            return FragmentChange(fragments, 0)
        }
        return FragmentChange(fragments.dropLast(1), -1)
    }

    // Keeps at most one valid bet; a number bet takes precedence over a color bet.
    private fun normalizeSelection(
        selectedColor: RouletteColor?,
        selectedNumber: Int?,
    ): Pair<RouletteColor?, Int?> {
        // Example: Red with number 7 becomes (null, 7), and Green with a null number becomes
        // (null, null).
        val number = selectedNumber?.takeIf { value -> value in RouletteMinNumber..RouletteMaxNumber }
        val color = selectedColor?.takeIf { value ->
            value == RouletteColor.Red || value == RouletteColor.Black
        }
        return if (number != null) {
            null to number
        } else {
            color to null
        }
    }

    /**
     * Drops out-of-range indices and duplicates, keeping first-seen order; e.g. with 12 pieces,
     * [3, 15, 3, -1, 0] becomes [3, 0].
     */
    private fun sanitizeUnlockedFragments(unlockedFragments: List<Int>): List<Int> {
        return unlockedFragments.filter { index -> index in 0 until FragmentCount }.distinct()
    }

    /**
     * Pairs the resulting fragment list with its net change in count.
     */
    private data class FragmentChange(
        val fragments: List<Int>,
        val delta: Int,
    )
}
