/*
 * Reads an image from the app's assets and returns it as a Compose bitmap with its width-to-height
 * ratio.
 */
package com.dranelia.airaslot.ui

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.asImageBitmap

internal suspend fun loadPuzzleVisualAsset(context: Context, assetPath: String): PuzzleVisualAsset {
    // use closes the stream even if decoding fails, and a null decode becomes an error naming the
    // path.
    return context.assets.open(assetPath).use { inputStream ->
        val bitmap = BitmapFactory.decodeStream(inputStream)
            ?: error("Unable to decode puzzle image: $assetPath")
        // For example, a 1200×800 image gives an aspectRatio of 1.5.
        PuzzleVisualAsset(
            bitmap = bitmap.asImageBitmap(),
            aspectRatio = bitmap.width.toFloat() / bitmap.height.toFloat()
        )
    }
}
