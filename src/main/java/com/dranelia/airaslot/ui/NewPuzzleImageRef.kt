/*
 * No-argument callable that asks the view model to load a new puzzle image.
 */
package com.dranelia.airaslot.ui

import com.dranelia.airaslot.AiraSlotViewModel

internal class NewPuzzleImageRef(private val viewModel: AiraSlotViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.loadNewPuzzleImage()
    }
}
