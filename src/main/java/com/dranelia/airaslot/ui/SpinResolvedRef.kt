/*
 * Forwards the actual value of a resolved spin to the view model's onSpinResolved.
 */
package com.dranelia.airaslot.ui

import com.dranelia.airaslot.AiraSlotViewModel

internal class SpinResolvedRef(private val viewModel: AiraSlotViewModel) : (Int) -> Unit {
    override fun invoke(actual: Int) {
        viewModel.onSpinResolved(actual)
    }
}
