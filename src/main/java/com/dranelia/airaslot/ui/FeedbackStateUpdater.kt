/*
 * Writes a shake offset, flash colour and flash alpha into three Compose states in one call. A
 * feedback animation can then drive all three screen effects through a single function value.
 */
package com.dranelia.airaslot.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

internal class FeedbackStateUpdater(
    private val screenShakeOffsetState: MutableState<Offset>,
    private val screenFlashColorState: MutableState<Color>,
    private val screenFlashAlphaState: MutableState<Float>
) : (Offset, Color, Float) -> Unit {
    override fun invoke(offset: Offset, color: Color, alpha: Float) {
        screenShakeOffsetState.value = offset
        screenFlashColorState.value = color
        screenFlashAlphaState.value = alpha
    }
}
