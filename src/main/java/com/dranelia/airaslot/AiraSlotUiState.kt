/*
 * Bundles game state, classic slot state, the app list and loading and animation flags into one
 * immutable snapshot.
 */
package com.dranelia.airaslot

import com.dranelia.airaslot.game.ClassicSlotState
import com.dranelia.airaslot.game.GameState

/**
 * Defaults give a fresh start: both loading flags true, no apps, no fragment delta, no setup step.
 */
data class AiraSlotUiState(
    val gameState: GameState = GameState(),
    val classicSlotState: ClassicSlotState = ClassicSlotState(),
    val isLoading: Boolean = true,
    val isDeliveringReward: Boolean = false,
    val isSpinAnimating: Boolean = false,
    val lastFragmentDelta: Int? = null,
    val installedApps: List<InstalledAppInfo> = emptyList(),
    val isAppsLoading: Boolean = true,
    val setupGuideStep: SetupGuideStep? = null
)
