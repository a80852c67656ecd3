package com.dranelia.airaslot.ui

import android.media.AudioManager
import android.media.ToneGenerator

internal class ErrorSoundPlayer {
    /**
     * Volume 100 is ToneGenerator's maximum; if creation fails, play and release do nothing.
     */
    private val toneGenerator = runCatching {
        ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100)
    }.getOrNull()

    fun play() {
        toneGenerator?.startTone(ToneGenerator.TONE_PROP_NACK, 220)
    }

    fun release() {
        toneGenerator?.release()
    }
}
