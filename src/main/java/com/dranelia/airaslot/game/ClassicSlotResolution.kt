/*
 * Bundles a spin's new slot and game state with its outcome flags and fragment change.
 */
package com.dranelia.airaslot.game

data class ClassicSlotResolution(
    val slotState: ClassicSlotState,
    val gameState: GameState,
    val predictionCorrect: Boolean?,
    val tripleTriggered: Boolean,
    val fragmentsDelta: Int,
)
