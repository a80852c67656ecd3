/*
 * Colors a roulette pocket can show, encoded in JSON by constant name.
 */
package com.dranelia.airaslot.game

import kotlinx.serialization.Serializable

@Serializable
enum class RouletteColor {
    Red,
    Black,
    Green,
}
