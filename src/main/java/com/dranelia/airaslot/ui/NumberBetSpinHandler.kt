/*
 * Wraps a number-bet spin as a plain (Int) -> Unit function object. The constructor captures
 * whether number selection is enabled, the game and UI state, the spinning flag, the scope,
 * callbacks, sound settings and three animatables. Each call forwards these and the picked number
 * to startSpinWithNumber.
 */
package com.dranelia.airaslot.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState

import com.dranelia.airaslot.AiraSlotUiState
import com.dranelia.airaslot.game.GameState

import kotlinx.coroutines.CoroutineScope

/**
 * isRouletteNumberSelectionEnabled and soundEnabled are fixed when the handler is built. Only
 * isSpinning, a MutableState, reflects changes made afterwards.
 */
internal class NumberBetSpinHandler(
    private val isRouletteNumberSelectionEnabled: Boolean,
    private val gameState: GameState,
    private val uiState: AiraSlotUiState,
    private val onNumberBetSelected: (Int) -> Unit,
    private val isSpinning: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val onSpinResolved: (Int) -> Unit,
    private val onSpinAnimationChanged: (Boolean) -> Unit,
    private val soundPlayer: AssetSoundPlayer?,
    private val soundEnabled: Boolean,
    private val landingGlow: Animatable<Float, AnimationVector1D>,
    private val wheelRotation: Animatable<Float, AnimationVector1D>,
    private val ballAngle: Animatable<Float, AnimationVector1D>
) : (Int) -> Unit {
    /**
     * The number is passed through unchanged, so any range check is left to startSpinWithNumber.
     */
    override fun invoke(number: Int) {
        startSpinWithNumber(
            isRouletteNumberSelectionEnabled = isRouletteNumberSelectionEnabled,
            gameState = gameState,
            uiState = uiState,
            onNumberBetSelected = onNumberBetSelected,
            isSpinning = isSpinning,
            scope = scope,
            onSpinResolved = onSpinResolved,
            onSpinAnimationChanged = onSpinAnimationChanged,
            soundPlayer = soundPlayer,
            soundEnabled = soundEnabled,
            landingGlow = landingGlow,
            wheelRotation = wheelRotation,
            ballAngle = ballAngle,
            number = number
        )
    }
}
