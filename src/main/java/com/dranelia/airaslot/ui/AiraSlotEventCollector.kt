/*
 * Turns each event from the view model into an effect on screen. The effect is a toast, haptic and
 * visual feedback through animateFeedback, an error sound, or a stored app-launch animation
 * request. Feedback runs in the given scope and writes to the caller's job, shake-offset,
 * flash-colour and flash-alpha states, so the composable reading those states draws the result.
 */
package com.dranelia.airaslot.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import com.dranelia.airaslot.AiraSlotEvent
import com.dranelia.airaslot.FeedbackEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector

internal class AiraSlotEventCollector(
    private val context: Context,
    private val errorSoundPlayer: ErrorSoundPlayer,
    private val deviceFeedback: DeviceFeedbackController,
    private val scope: CoroutineScope,
    private val feedbackJobState: MutableState<Job?>,
    private val screenShakeOffsetState: MutableState<Offset>,
    private val screenFlashColorState: MutableState<Color>,
    private val screenFlashAlphaState: MutableState<Float>,
    private val pendingAppLaunchState: MutableState<AppLaunchAnimationRequest?>
) : FlowCollector<AiraSlotEvent> {
    override suspend fun emit(value: AiraSlotEvent) {
        // ShowToast uses a long toast, while LaunchDenied uses a short one. AnimateAppLaunch
        // starts nothing here; it only stores a request stamped with System.nanoTime() for the UI
        // to pick up from pendingAppLaunchState.
        when (value) {
            is AiraSlotEvent.ShowToast -> Toast.makeText(context, value.message, Toast.LENGTH_LONG).show()
            is AiraSlotEvent.TriggerFeedback -> animateFeedback(
                deviceFeedback,
                scope,
                feedbackJobState,
                screenShakeOffsetState,
                screenFlashColorState,
                screenFlashAlphaState,
                value.effect
            )
            is AiraSlotEvent.LaunchDenied -> {
                // A denied launch plays the error sound first, then runs the Error feedback, then
                // shows its message.
                errorSoundPlayer.play()
                animateFeedback(
                    deviceFeedback,
                    scope,
                    feedbackJobState,
                    screenShakeOffsetState,
                    screenFlashColorState,
                    screenFlashAlphaState,
                    FeedbackEffect.Error
                )
                Toast.makeText(context, value.message, Toast.LENGTH_SHORT).show()
            }
            is AiraSlotEvent.AnimateAppLaunch -> pendingAppLaunchState.value =
                AppLaunchAnimationRequest(System.nanoTime(), value.app)
        }
    }
}
