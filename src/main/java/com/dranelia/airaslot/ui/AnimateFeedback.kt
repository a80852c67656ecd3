/*
 * Turns a feedback effect into a screen shake and colour flash drawn frame by frame. Each effect
 * maps to a strength, duration, colour and peak alpha. One coroutine per call writes the shared
 * state holders every frame and resets them at the end. The job is kept in shared state so that a
 * later call cancels it first.
 */
package com.dranelia.airaslot.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import com.dranelia.airaslot.FeedbackEffect
import com.dranelia.airaslot.ui.theme.GoldBright
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val FeedbackFrameMs = 16L

private fun feedbackVisualProfile(effect: FeedbackEffect): FeedbackVisualProfile = when (effect) {
    FeedbackEffect.Reward -> FeedbackVisualProfile(8f, 450L, GoldBright, 0.35f)
    FeedbackEffect.Penalty -> FeedbackVisualProfile(18f, 500L, Color(0xFFB3261E), 0.4f)
    FeedbackEffect.Error -> FeedbackVisualProfile(24f, 350L, Color(0xFFE53935), 0.5f)
}

/**
 * Vibrates for [effect] and shakes and flashes the screen, fading both out over the profile's
 * duration; a newer feedback cancels the one still running.
 */
internal fun animateFeedback(
    deviceFeedback: DeviceFeedbackController,
    scope: CoroutineScope,
    feedbackJobState: MutableState<Job?>,
    screenShakeOffsetState: MutableState<Offset>,
    screenFlashColorState: MutableState<Color>,
    screenFlashAlphaState: MutableState<Float>,
    effect: FeedbackEffect
) {
    val profile = feedbackVisualProfile(effect)
    val applyFrame = FeedbackStateUpdater(screenShakeOffsetState, screenFlashColorState, screenFlashAlphaState)
    feedbackJobState.value?.cancel()
    deviceFeedback.perform(effect)
    feedbackJobState.value = scope.launch {
        // The frame count is the duration divided by 16 ms, at least 1. Reward's 450 ms gives 28
        // frames, and the fade falls linearly from 1 to 1/28.
        val frames = (profile.durationMs / FeedbackFrameMs).coerceAtLeast(1L).toInt()
        for (frame in 0 until frames) {
            val fade = 1f - frame.toFloat() / frames
            val shake = profile.shakeStrength * fade
            applyFrame(
                Offset(sin(frame * 1.9f) * shake, sin(frame * 1.3f) * shake * 0.5f),
                profile.flashColor,
                profile.flashPeakAlpha * fade
            )
            delay(FeedbackFrameMs)
        }
        applyFrame(Offset.Zero, profile.flashColor, 0f)
    }
}
