/*
 * Holds an image bitmap together with a separately stored aspect ratio.
 */
package com.dranelia.airaslot.ui

import androidx.compose.ui.graphics.ImageBitmap

internal data class PuzzleVisualAsset(
    val bitmap: ImageBitmap,
    val aspectRatio: Float
)
