/*
 * Immutable slot snapshot whose reels start as the engine's empty value and whose phase starts at
 * OpeningSpin. Callers read the derived flags to see whether a spin or a prediction comes next.
 */
package com.dranelia.airaslot.game

data class ClassicSlotState(
    val reels: List<Int> = List(GameEngine.ReelCount) { GameEngine.EmptyReelValue },
    val currentSum: Int = 0,
    val phase: ClassicSlotPhase = ClassicSlotPhase.OpeningSpin,
    val pendingPrediction: Prediction? = null,
) {
    val canSpin: Boolean
        get() = phase == ClassicSlotPhase.OpeningSpin || phase == ClassicSlotPhase.ReadyToSpinWithPrediction

    // TripleBonusSpin counts as needing a prediction, not as spinnable.
    val needsPrediction: Boolean
        get() = phase == ClassicSlotPhase.AwaitingPrediction || phase == ClassicSlotPhase.TripleBonusSpin
}
