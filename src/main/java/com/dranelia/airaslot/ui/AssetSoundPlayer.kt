/*
 * Plays one bundled asset file once, without looping, and keeps at most one MediaPlayer alive at a
 * time.
 */
package com.dranelia.airaslot.ui

import android.content.Context
import android.media.MediaPlayer

internal class AssetSoundPlayer(
    context: Context,
    private val assetPath: String
) {
    private val appContext = context.applicationContext
    private var mediaPlayer: MediaPlayer? = null

    fun playFromStart(enabled: Boolean = true) {
        // Stopping first frees any earlier player, so a call with enabled false still silences the
        // current sound.
        stop()
        if (!enabled) return
        // Any failure, such as a missing asset, is swallowed and mediaPlayer stays null.
        runCatching {
            val assetFileDescriptor = appContext.assets.openFd(assetPath)
            mediaPlayer = MediaPlayer().apply {
                setDataSource(
                    assetFileDescriptor.fileDescriptor,
                    assetFileDescriptor.startOffset,
                    assetFileDescriptor.length
                )
                assetFileDescriptor.close()
                isLooping = false
                prepare()
                start()
            }
        }
    }

    fun stop() {
        mediaPlayer?.apply {
            // Each step is wrapped on its own so a throwing stop or reset cannot skip release.
            runCatching {
                if (isPlaying) {
                    stop()
                }
            }
            runCatching { reset() }
            runCatching { release() }
        }
        mediaPlayer = null
    }
}
