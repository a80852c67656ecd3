/*
 * Draws and drives the roulette page. Pocket colours come from GameEngine's colour for each
 * number. The wheel is drawn pocket by pocket at its current rotation, and the pocket under the
 * ball is found from the ball's angle relative to the wheel. Bets go through two spin handlers.
 * Both share the screen-owned spinning flag, the wheel, ball and glow animatables and the sound,
 * and both report back to the view model. The page reads the animatables during composition, so
 * every animation frame redraws the wheel.
 */
package com.dranelia.airaslot.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dranelia.airaslot.AiraSlotUiState
import com.dranelia.airaslot.AiraSlotViewModel
import com.dranelia.airaslot.Config
import com.dranelia.airaslot.game.GameEngine
import com.dranelia.airaslot.game.RouletteColor
import com.dranelia.airaslot.ui.theme.GoldBright
import com.dranelia.airaslot.ui.theme.IvoryMist
import com.dranelia.airaslot.ui.theme.Obsidian
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope

private val PocketRed = Color(0xFFB3261E)
private val PocketBlack = Color(0xFF1B1B1B)
private val PocketGreen = Color(0xFF2E7D32)

private fun pocketColor(number: Int): Color = when (GameEngine.rouletteColorFor(number)) {
    RouletteColor.Red -> PocketRed
    RouletteColor.Black -> PocketBlack
    RouletteColor.Green -> PocketGreen
}

/** The number of the pocket drawn under the ball. */
internal fun pocketUnderBall(wheelRotation: Float, ballAngle: Float): Int {
    // Works from the ball's angle relative to the wheel. For example, ball 50 and wheel 80 give
    // (-30).mod(360) = 330 before the division. Rounding counts pocket i as centred i pocket
    // widths clockwise from the wheel's zero, and the final % turns an index that rounds up to the
    // pocket count back into 0.
    val index = ((ballAngle - wheelRotation).mod(360f) / PocketAngleDegrees).roundToInt() % GameEngine.RoulettePocketCount
    return GameEngine.RouletteWheelNumbers[index]
}

/** Point at [angleDegrees] clockwise from the top, [distance] away from [center]. */
private fun polar(center: Offset, distance: Float, angleDegrees: Float): Offset {
    // Subtracting 90 moves angle 0 to the top, and because screen y grows downward, larger angles
    // run clockwise. Angle 90 gives the point directly right of the centre.
    val radians = Math.toRadians((angleDegrees - 90f).toDouble())
    return Offset(center.x + distance * cos(radians).toFloat(), center.y + distance * sin(radians).toFloat())
}

/**
 * The roulette: a wheel of 37 numbered pockets with a ball, Red / Black bets that each start a
 * spin, number bets while Config.ROULETTE_NUMBER_SELECTION_ENABLED, and the last outcome. The spin's
 * state belongs to the screen, so a spin goes on while another tab shows.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun RoulettePage(
    uiState: AiraSlotUiState,
    viewModel: AiraSlotViewModel,
    scope: CoroutineScope,
    isSpinning: MutableState<Boolean>,
    wheelRotation: Animatable<Float, AnimationVector1D>,
    ballAngle: Animatable<Float, AnimationVector1D>,
    landingGlow: Animatable<Float, AnimationVector1D>,
    soundPlayer: AssetSoundPlayer
) {
    val gameState = uiState.gameState
    // Remembered per view model so these callbacks keep the same identity across recompositions.
    val onSpinResolved = remember(viewModel) { SpinResolvedRef(viewModel) }
    val onSpinAnimationChanged = remember(viewModel) { SpinAnimatingRef(viewModel) }
    // Both handlers get the same flag, animatables and sound, plus the sound setting from game
    // state, so both animate the one wheel.
    val onColorSpin = ColorBetSpinHandler(
        gameState, uiState, ColorBetRef(viewModel), isSpinning, scope, onSpinResolved, onSpinAnimationChanged,
        soundPlayer, gameState.slotSoundEnabled, landingGlow, wheelRotation, ballAngle
    )
    val onNumberSpin = NumberBetSpinHandler(
        Config.ROULETTE_NUMBER_SELECTION_ENABLED, gameState, uiState, NumberBetRef(viewModel), isSpinning, scope,
        onSpinResolved, onSpinAnimationChanged, soundPlayer, gameState.slotSoundEnabled, landingGlow,
        wheelRotation, ballAngle
    )
    val textMeasurer = rememberTextMeasurer()
    // Bets are taken only when no spin runs, the puzzle is not complete and nothing is loading;
    // this gates both the colour and the number buttons.
    val canBet = !isSpinning.value && !gameState.completed && !uiState.isLoading

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("Roulette", style = MaterialTheme.typography.titleLarge)
        // Read in composition, so each animation frame recomposes the page and the canvas draws
        // with these values.
        val rotation = wheelRotation.value
        val ball = ballAngle.value
        Canvas(
            Modifier
                .size(260.dp)
                .semantics { contentDescription = "Wheel, ball on ${pocketUnderBall(rotation, ball)}" }
        ) {
            val radius = size.minDimension / 2f
            GameEngine.RouletteWheelNumbers.forEachIndexed { index, number ->
                val angle = pocketAngleDegrees(index, rotation)
                // drawArc measures from the x axis, so -90 moves the start to the top as polar
                // does, and minus half a pocket centres the arc on the label's angle.
                drawArc(pocketColor(number), angle - 90f - PocketAngleDegrees / 2f, PocketAngleDegrees, useCenter = true)
                val label = textMeasurer.measure(number.toString(), TextStyle(color = IvoryMist, fontSize = 9.sp))
                val at = polar(center, radius * 0.85f, angle)
                drawText(label, topLeft = Offset(at.x - label.size.width / 2f, at.y - label.size.height / 2f))
            }
            // The glow is centred on the ball's angle rather than snapped to a pocket; its opacity
            // is the landingGlow value.
            drawArc(
                GoldBright.copy(alpha = landingGlow.value),
                ball - 90f - PocketAngleDegrees / 2f, PocketAngleDegrees, useCenter = true
            )
            // The hub covers the inner 55% of the radius and hides where the arcs meet. The ball
            // runs at 64%, between the hub and the labels at 85%.
            drawCircle(Obsidian, radius * 0.55f)
            drawCircle(GoldBright, radius * 0.55f, style = Stroke(2f))
            drawCircle(Color.White, radius * 0.05f, center = polar(center, radius * 0.64f, ball))
        }
        Text(
            "Bet: " + (gameState.selectedNumber?.toString() ?: gameState.selectedColor?.name ?: "none")
        )
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(
                onClick = { onColorSpin(RouletteColor.Red) },
                enabled = canBet,
                colors = ButtonDefaults.buttonColors(containerColor = PocketRed, contentColor = Color.White)
            ) { Text("Red") }
            Button(
                onClick = { onColorSpin(RouletteColor.Black) },
                enabled = canBet,
                colors = ButtonDefaults.buttonColors(containerColor = PocketBlack, contentColor = Color.White)
            ) { Text("Black") }
        }
        // Number buttons exist only while the config flag is set; the number handler also receives
        // the flag.
        if (Config.ROULETTE_NUMBER_SELECTION_ENABLED) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                (GameEngine.RouletteMinNumber..GameEngine.RouletteMaxNumber).forEach { number ->
                    OutlinedButton(onClick = { onNumberSpin(number) }, enabled = canBet) { Text("$number") }
                }
            }
        }
        gameState.lastLandedNumber?.let { landed ->
            Text("Landed: $landed ${gameState.lastLandedColor?.name.orEmpty()}")
        }
        gameState.lastHitType?.let { hit -> Text("Hit: ${hit.name}") }
        FragmentProgress(uiState)
    }
}
