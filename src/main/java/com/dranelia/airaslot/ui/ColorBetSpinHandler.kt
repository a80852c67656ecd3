/*
 * Wraps a color-bet spin as a plain (RouletteColor) -> Unit function object. The constructor
 * captures the game and UI state, the shared spinning flag, the coroutine scope, callbacks, sound
 * settings and three animatables. Each call forwards all of them, plus the chosen color, to
 * startSpinWithColor. Callers can then pass one object wherever a color callback is expected.
 */
package com.dranelia.airaslot.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState

import com.dranelia.airaslot.AiraSlotUiState
import com.dranelia.airaslot.game.GameState
import com.dranelia.airaslot.game.RouletteColor

import kotlinx.coroutines.CoroutineScope

/**
 * isSpinning is a shared MutableState, so later changes to it are seen here, while soundEnabled is
 * a plain Boolean fixed at construction.
 */
internal class ColorBetSpinHandler(
    private val gameState: GameState,
    private val uiState: AiraSlotUiState,
    private val onColorBetSelected: (RouletteColor) -> Unit,
    private val isSpinning: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val onSpinResolved: (Int) -> Unit,
    private val onSpinAnimationChanged: (Boolean) -> Unit,
    private val soundPlayer: AssetSoundPlayer?,
    private val soundEnabled: Boolean,
    private val landingGlow: Animatable<Float, AnimationVector1D>,
    private val wheelRotation: Animatable<Float, AnimationVector1D>,
    private val ballAngle: Animatable<Float, AnimationVector1D>
) : (RouletteColor) -> Unit {
    /**
     * Every call reuses the same captured animatables, so each spin from one handler drives the
     * same glow, wheel and ball values.
     */
    override fun invoke(color: RouletteColor) {
        startSpinWithColor(
            gameState = gameState,
            uiState = uiState,
            onColorBetSelected = onColorBetSelected,
            isSpinning = isSpinning,
            scope = scope,
            onSpinResolved = onSpinResolved,
            onSpinAnimationChanged = onSpinAnimationChanged,
            soundPlayer = soundPlayer,
            soundEnabled = soundEnabled,
            landingGlow = landingGlow,
            wheelRotation = wheelRotation,
            ballAngle = ballAngle,
            color = color
        )
    }
}
