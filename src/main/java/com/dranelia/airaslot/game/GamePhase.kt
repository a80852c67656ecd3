/*
 * Serializable phase values; GameEngine moves roulette state through AwaitingBet, Resolved and
 * Completed.
 */
package com.dranelia.airaslot.game

import kotlinx.serialization.Serializable

@Serializable
enum class GamePhase {
    AwaitingBet,
    Resolved,
    Completed,
    OpeningSpin,
    AwaitingPrediction,
    ReadyToSpinWithPrediction,
    TripleBonusSpin,
}
