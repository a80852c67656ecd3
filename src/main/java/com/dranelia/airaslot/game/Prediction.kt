/*
 * Two guess directions; unlike the roulette enums, this one carries no Serializable annotation.
 */
package com.dranelia.airaslot.game

enum class Prediction {
    Higher,
    Lower,
}
