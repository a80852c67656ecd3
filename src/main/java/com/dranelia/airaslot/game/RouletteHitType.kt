/*
 * Outcome categories of a roulette bet, with separate values for color bets and exact-number bets.
 */
package com.dranelia.airaslot.game

import kotlinx.serialization.Serializable

@Serializable
enum class RouletteHitType {
    ColorWin,
    ColorZero,
    ColorLoss,
    NumberWin,
    NumberLoss,
}
