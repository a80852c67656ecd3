/*
 * Groups shake strength, duration in milliseconds, flash color and peak flash alpha.
 */
package com.dranelia.airaslot.ui

import androidx.compose.ui.graphics.Color

internal data class FeedbackVisualProfile(
    val shakeStrength: Float,
    val durationMs: Long,
    val flashColor: Color,
    val flashPeakAlpha: Float
)
