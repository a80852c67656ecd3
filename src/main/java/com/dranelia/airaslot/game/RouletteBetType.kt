/*
 * Whether a roulette bet is placed on a color or on one exact number.
 */
package com.dranelia.airaslot.game

import kotlinx.serialization.Serializable

@Serializable
enum class RouletteBetType {
    Color,
    ExactNumber,
}
