/*
 * Converts a GameState to compact JSON text and back, sharing one Json configuration for both
 * directions.
 */
package com.dranelia.airaslot.game

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object GameStateCodec {
    private val json = Json {
        prettyPrint = false
        encodeDefaults = true
        // Stored JSON with fields the current GameState lacks still decodes, those keys being
        // skipped.
        ignoreUnknownKeys = true
    }

    fun encode(state: GameState): String = json.encodeToString(state)

    fun decode(serialized: String): GameState = json.decodeFromString(serialized)
}
