/*
 * Shows the classic slot page: the reels, the current sum, a prompt for the phase, fragment
 * progress and the buttons. A spin first plays a local roll animation held in rollingReels, while
 * the spin button is disabled and the prediction buttons are hidden. When the roll ends, the page
 * draws fresh values and hands them to onSpinResolved; from then on the reels shown come from
 * classicSlotState. Predictions and the gallery link go straight to their callbacks.
 */
package com.dranelia.airaslot.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.dranelia.airaslot.AiraSlotUiState
import com.dranelia.airaslot.game.ClassicSlotPhase
import com.dranelia.airaslot.game.ClassicSlotState
import com.dranelia.airaslot.game.GameEngine
import com.dranelia.airaslot.game.Prediction
import com.dranelia.airaslot.ui.theme.GoldBright
import com.dranelia.airaslot.ui.theme.Sandstone
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Twelve frames of 70 ms make a roll of about 840 ms, plus scheduling delay.
 */
private const val ReelRollFrames = 12
private const val ReelRollFrameMs = 70L

/**
 * nextInt excludes its upper bound, hence the + 1, so MaxReelValue can appear.
 */
private fun randomReels(): List<Int> =
    List(GameEngine.ReelCount) { Random.nextInt(GameEngine.MinReelValue, GameEngine.MaxReelValue + 1) }

private fun phasePrompt(slotState: ClassicSlotState): String = when (slotState.phase) {
    ClassicSlotPhase.OpeningSpin -> "Spin to set the opening sum."
    ClassicSlotPhase.AwaitingPrediction -> "Will the next sum be higher or lower?"
    ClassicSlotPhase.ReadyToSpinWithPrediction -> "Predicted ${slotState.pendingPrediction?.name}: spin!"
    ClassicSlotPhase.TripleBonusSpin -> "Triple! Choose higher or lower."
    ClassicSlotPhase.Completed -> "Puzzle complete!"
}

/** Puzzle progress and the last fragment change, as the Slot and Roulette pages show them. */
@Composable
internal fun FragmentProgress(uiState: AiraSlotUiState) {
    Text("Fragments: ${uiState.gameState.fragmentCount} / ${GameEngine.FragmentCount}")
    // Positive changes get an explicit plus. Negative ones carry their own minus, and zero shows
    // as 0.
    uiState.lastFragmentDelta?.let { delta ->
        Text(if (delta > 0) "Last change: +$delta" else "Last change: $delta")
    }
}

/**
 * The classic slot: three reels that roll for a moment on Spin, then Higher / Lower predictions
 * for the next sum.
 */
@Composable
internal fun SlotPage(
    uiState: AiraSlotUiState,
    onSpinResolved: (List<Int>) -> Unit,
    onChoosePrediction: (Prediction) -> Unit,
    onOpenGallery: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps one player for the page's lifetime, and the effect below stops it when the
    // page leaves composition.
    val soundPlayer = remember { AssetSoundPlayer(context, "sounds/slot.wav") }
    DisposableEffect(soundPlayer) { onDispose { soundPlayer.stop() } }
    // Non-null only while the roll animation runs. During that time it replaces the saved reels on
    // screen and locks the buttons.
    var rollingReels by remember { mutableStateOf<List<Int>?>(null) }
    val slotState = uiState.classicSlotState
    val gameState = uiState.gameState
    val reels = rollingReels ?: slotState.reels

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Classic Slot", style = MaterialTheme.typography.titleLarge)
        Row(
            Modifier.semantics { contentDescription = "Reels ${reels.joinToString()}" },
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            reels.forEach { reel ->
                Box(
                    Modifier
                        .size(72.dp)
                        .background(Sandstone, RoundedCornerShape(8.dp))
                        .border(2.dp, GoldBright, RoundedCornerShape(8.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        if (reel == GameEngine.EmptyReelValue) "" else reel.toString(),
                        style = MaterialTheme.typography.displayLarge
                    )
                }
            }
        }
        // The sum is hidden during a roll and while the saved reels are not yet resolved.
        if (rollingReels == null && GameEngine.hasResolvedReels(slotState.reels)) {
            Text("Sum: ${slotState.currentSum}")
        }
        Text(phasePrompt(slotState))
        FragmentProgress(uiState)
        // Setting rollingReels before launching disables the button in the same frame, so a double
        // tap cannot start two rolls. Spinning also needs slotState.canSpin, an unfinished game
        // and no loading.
        Button(
            onClick = {
                rollingReels = randomReels()
                soundPlayer.playFromStart(gameState.slotSoundEnabled)
                scope.launch {
                    // Each frame shows new random values, which never reach the game state.
                    repeat(ReelRollFrames) {
                        rollingReels = randomReels()
                        delay(ReelRollFrameMs)
                    }
                    // Cleared before reporting, so the next frame falls back to the reels the
                    // caller stores.
                    rollingReels = null
                    // The reported result is a fresh draw, not the last frame shown. If the page
                    // leaves composition mid-roll, rememberCoroutineScope cancels this coroutine
                    // and nothing is reported.
                    onSpinResolved(randomReels())
                }
            },
            enabled = slotState.canSpin && !gameState.completed && !uiState.isLoading && rollingReels == null
        ) { Text("Spin") }
        // Prediction buttons wait until the roll is over, and availablePredictions decides which
        // choices the current state offers.
        if (slotState.needsPrediction && rollingReels == null) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                GameEngine.availablePredictions(slotState).forEach { prediction ->
                    OutlinedButton(onClick = { onChoosePrediction(prediction) }) { Text(prediction.name) }
                }
            }
        }
        // The gallery link appears only once the puzzle is complete.
        if (gameState.completed) {
            OutlinedButton(onClick = onOpenGallery) { Text("Open Gallery") }
        }
    }
}
