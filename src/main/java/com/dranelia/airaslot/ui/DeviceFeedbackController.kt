package com.dranelia.airaslot.ui

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import com.dranelia.airaslot.FeedbackEffect

internal class DeviceFeedbackController(context: Context) {
    private val appContext = context.applicationContext

    fun perform(effect: FeedbackEffect) {
        // From API 31 the vibrator comes from VibratorManager; older releases use the deprecated
        // service.
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            appContext.getSystemService(VibratorManager::class.java)?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            appContext.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        }

        // With no vibrator service or hardware, feedback is skipped without error.
        if (vibrator == null || !vibrator.hasVibrator()) return

        // VibrationEffect needs API 26; older releases take only a duration in milliseconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(vibrationProfile(effect))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(preOreoDurationMs(effect))
        }
    }
}

/** A double tick for a reward, one long buzz for a penalty, three short pulses for an error. */
private fun vibrationProfile(effect: FeedbackEffect): VibrationEffect = when (effect) {
    FeedbackEffect.Reward -> VibrationEffect.createWaveform(longArrayOf(0, 40, 60, 40), -1)
    FeedbackEffect.Penalty -> VibrationEffect.createOneShot(preOreoDurationMs(effect), VibrationEffect.DEFAULT_AMPLITUDE)
    FeedbackEffect.Error -> VibrationEffect.createWaveform(longArrayOf(0, 50, 50, 50, 50, 50), -1)
}

/** Before API 26 a vibration is one buzz, as long as the effect's whole pattern. */
private fun preOreoDurationMs(effect: FeedbackEffect): Long = when (effect) {
    FeedbackEffect.Reward -> 140L
    FeedbackEffect.Penalty -> 250L
    FeedbackEffect.Error -> 250L
}
