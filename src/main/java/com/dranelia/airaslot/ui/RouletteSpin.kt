/*
 * Plans and runs one roulette spin: the outcome and the landing angle are drawn before any motion,
 * then the wheel and ball targets are computed so that the drawn pocket ends under the ball. The
 * two entry points check the guards, record a colour or number bet through their callbacks and
 * hand over to spinRoulette, which owns the isSpinning flag for the whole run. Wheel, ball and
 * glow are Animatables owned by the caller. The target angles are not wrapped back into 0..360:
 * each spin adds to the wheel's angle and subtracts from the ball's.
 */
package com.dranelia.airaslot.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

import com.dranelia.airaslot.AiraSlotUiState
import com.dranelia.airaslot.game.GameEngine
import com.dranelia.airaslot.game.GameState
import com.dranelia.airaslot.game.RouletteColor

import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** Angle between two neighbouring pocket centres on the wheel. */
internal const val PocketAngleDegrees: Float = 360f / GameEngine.RoulettePocketCount

/** Full turns the wheel and the ball make before they settle. */
private const val WheelTurns = 5
private const val BallTurns = 7

/**
 * Screen angle, clockwise from the top, of the pocket at [pocketIndex] in RouletteWheelNumbers
 * order when the wheel is turned by [wheelRotation].
 */
internal fun pocketAngleDegrees(pocketIndex: Int, wheelRotation: Float): Float {
    // No wrapping happens here, so the result can exceed 360; nextWheelRotationDegrees reduces it
    // with mod where it needs a position on the circle.
    return wheelRotation + pocketIndex * PocketAngleDegrees
}

/**
 * Turns the wheel clockwise by several full turns, ending where the pocket of [landedNumber] sits
 * at [landingAngle].
 */
internal fun nextWheelRotationDegrees(currentRotation: Float, landedNumber: Int, landingAngle: Float): Float {
    // indexOf gives -1 for a number that is not on the wheel, and the require turns that into an
    // IllegalArgumentException.
    val pocketIndex = GameEngine.RouletteWheelNumbers.indexOf(landedNumber)
    require(pocketIndex >= 0) { "Roulette number must be between 0 and 36." }
    // Kotlin's mod takes the sign of the divisor, so the remainder lies in 0 until 360. The wheel
    // therefore only ever moves forward, by less than one extra turn on top of the full ones.
    val remainder = (landingAngle - pocketAngleDegrees(pocketIndex, currentRotation)).mod(360f)
    // Example: current 10, pocket angle 100 and landing angle 30 give a remainder of (30 - 100)
    // mod 360 = 290 and a target of 10 + 1800 + 290 = 2100. The pocket then sits at 2100 + 90 =
    // 2190, which is 30 modulo 360.
    return currentRotation + WheelTurns * 360f + remainder
}

/** Runs the ball counter-clockwise by several full turns, ending at [landingAngle]. */
internal fun nextBallAngleDegrees(currentAngle: Float, landingAngle: Float): Float {
    // The remainder lies in 0 until 360, so the ball runs backwards by between 7 turns and just
    // under 8.
    val remainder = (currentAngle - landingAngle).mod(360f)
    // Example: current 50 and landing 300 give (50 - 300) mod 360 = 110 and a target of 50 - 2520
    // - 110 = -2580, which is 300 modulo 360.
    return currentAngle - BallTurns * 360f - remainder
}

internal fun startSpinWithColor(
    gameState: GameState,
    uiState: AiraSlotUiState,
    onColorBetSelected: (RouletteColor) -> Unit,
    isSpinning: MutableState<Boolean>,
    scope: CoroutineScope,
    onSpinResolved: (Int) -> Unit,
    onSpinAnimationChanged: (Boolean) -> Unit,
    soundPlayer: AssetSoundPlayer?,
    soundEnabled: Boolean,
    landingGlow: Animatable<Float, AnimationVector1D>,
    wheelRotation: Animatable<Float, AnimationVector1D>,
    ballAngle: Animatable<Float, AnimationVector1D>,
    color: RouletteColor
) {
    // A tap during a spin, while loading or after the puzzle is complete does nothing and leaves
    // the current bet untouched.
    if (isSpinning.value || uiState.isLoading || gameState.completed) return
    // The bet is recorded before spinRoulette starts, so it is in place before onSpinResolved
    // reports the number.
    onColorBetSelected(color)
    spinRoulette(
        isSpinning, scope, onSpinResolved, onSpinAnimationChanged, soundPlayer, soundEnabled,
        landingGlow, wheelRotation, ballAngle
    )
}

internal fun startSpinWithNumber(
    isRouletteNumberSelectionEnabled: Boolean,
    gameState: GameState,
    uiState: AiraSlotUiState,
    onNumberBetSelected: (Int) -> Unit,
    isSpinning: MutableState<Boolean>,
    scope: CoroutineScope,
    onSpinResolved: (Int) -> Unit,
    onSpinAnimationChanged: (Boolean) -> Unit,
    soundPlayer: AssetSoundPlayer?,
    soundEnabled: Boolean,
    landingGlow: Animatable<Float, AnimationVector1D>,
    wheelRotation: Animatable<Float, AnimationVector1D>,
    ballAngle: Animatable<Float, AnimationVector1D>,
    number: Int
) {
    // Number taps are ignored while the feature is off. An out-of-range number is dropped before
    // any bet is recorded, and the spin guard matches the colour variant.
    if (!isRouletteNumberSelectionEnabled) return
    if (number !in GameEngine.RouletteMinNumber..GameEngine.RouletteMaxNumber) return
    if (isSpinning.value || uiState.isLoading || gameState.completed) return
    onNumberBetSelected(number)
    spinRoulette(
        isSpinning, scope, onSpinResolved, onSpinAnimationChanged, soundPlayer, soundEnabled,
        landingGlow, wheelRotation, ballAngle
    )
}

/**
 * Picks a random pocket and a random landing angle, turns wheel and ball together until that pocket
 * lies under the ball, pulses the landing glow, then reports the number.
 */
private fun spinRoulette(
    isSpinning: MutableState<Boolean>,
    scope: CoroutineScope,
    onSpinResolved: (Int) -> Unit,
    onSpinAnimationChanged: (Boolean) -> Unit,
    soundPlayer: AssetSoundPlayer?,
    soundEnabled: Boolean,
    landingGlow: Animatable<Float, AnimationVector1D>,
    wheelRotation: Animatable<Float, AnimationVector1D>,
    ballAngle: Animatable<Float, AnimationVector1D>
) {
    // This is set synchronously, before the coroutine starts, so a second tap in the same frame
    // already meets the isSpinning guard.
    isSpinning.value = true
    onSpinAnimationChanged(true)
    soundPlayer?.playFromStart(soundEnabled)
    // The result is fixed here, drawn uniformly over the wheel's pockets; the animation only shows
    // it.
    val landedNumber = GameEngine.RouletteWheelNumbers.random()
    // Any angle in 0 until 360 can come up, so the ball does not always stop at the same spot on
    // screen.
    val landingAngle = Random.nextFloat() * 360f
    scope.launch {
        try {
            // Clears the glow of the previous spin, which was left at 0.5.
            landingGlow.snapTo(0f)
            // coroutineScope returns only after both children finish. Wheel and ball therefore run
            // together, and the glow waits for the slower of the two.
            coroutineScope {
                launch { animateWheelRotation(wheelRotation, landedNumber, landingAngle) }
                launch { animateBallAngle(ballAngle, landingAngle) }
            }
            // Pulse: the glow rises to full over 250 ms, then falls back to half over 350 ms,
            // where it stays until the next spin.
            landingGlow.animateTo(1f, tween(durationMillis = 250))
            landingGlow.animateTo(0.5f, tween(durationMillis = 350))
            // Reached only when every animation has completed, so a cancelled spin reports no
            // number.
            onSpinResolved(landedNumber)
        } finally {
            // finally also runs on cancellation, so the flag and the animation callback are always
            // reset.
            isSpinning.value = false
            onSpinAnimationChanged(false)
        }
    }
}
