/*
 * Phases of a classic slot round, which ClassicSlotState maps to allowed actions.
 */
package com.dranelia.airaslot.game

enum class ClassicSlotPhase {
    OpeningSpin,
    AwaitingPrediction,
    ReadyToSpinWithPrediction,
    TripleBonusSpin,
    Completed,
}
