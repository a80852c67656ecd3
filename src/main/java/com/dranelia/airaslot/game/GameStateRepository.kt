/*
 * Persists the whole game state as one JSON string in a preferences DataStore. It reads the state
 * back as a flow that decodes the stored string each time the store emits.
 */
package com.dranelia.airaslot.game

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private const val DataStoreName = "aira_slot_game_state"

/**
 * This property delegate gives one DataStore instance per process for this file name.
 */
private val Context.gameStateDataStore by preferencesDataStore(name = DataStoreName)

class GameStateRepository(private val context: Context) {
    private val stateKey = stringPreferencesKey("game_state_json")

    // Falls back to a fresh default state when nothing has been stored yet.
    val gameStateFlow: Flow<GameState> = context.gameStateDataStore.data.map { preferences ->
        preferences[stateKey]?.let(GameStateCodec::decode) ?: GameState()
    }

    // Overwrites the single stored entry with the encoded form of the entire state, not a partial
    // update.
    suspend fun save(state: GameState) {
        context.gameStateDataStore.edit { preferences ->
            preferences[stateKey] = GameStateCodec.encode(state)
        }
    }
}
