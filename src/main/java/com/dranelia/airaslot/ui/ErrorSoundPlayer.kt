package com.dranelia.airaslot.ui

import android.media.AudioManager
import android.media.ToneGenerator

internal class ErrorSoundPlayer {
    /**
     * Plays at ToneGenerator's maximum volume; if creation fails, play and release do nothing.
     */
    private val toneGenerator = runCatching {
        ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME)
    }.getOrNull()

    fun play() {
        toneGenerator?.startTone(ToneGenerator.TONE_PROP_NACK, 220)
    }

    fun release() {
        toneGenerator?.release()
    }
}
