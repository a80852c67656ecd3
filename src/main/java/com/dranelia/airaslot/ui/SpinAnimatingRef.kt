/*
 * Forwards a Boolean spin-animation flag from the UI to the view model's setSpinAnimating.
 */
package com.dranelia.airaslot.ui

import com.dranelia.airaslot.AiraSlotViewModel

internal class SpinAnimatingRef(private val viewModel: AiraSlotViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setSpinAnimating(value)
    }
}
