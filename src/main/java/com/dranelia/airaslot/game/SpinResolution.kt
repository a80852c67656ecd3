/*
 * Bundles one spin's new state, landed pocket, optional hit type and fragment change.
 */
package com.dranelia.airaslot.game

data class SpinResolution(
    val state: GameState,
    val landedNumber: Int,
    val landedColor: RouletteColor,
    val hitType: RouletteHitType?,
    val fragmentsDelta: Int,
)
