/*
 * Passes the indices reported when a classic slot spin resolves straight to the view model.
 */
package com.dranelia.airaslot.ui

import com.dranelia.airaslot.AiraSlotViewModel

internal class ClassicSpinResolvedRef(private val viewModel: AiraSlotViewModel) : (List<Int>) -> Unit {
    override fun invoke(indices: List<Int>) {
        viewModel.onClassicSlotSpinResolved(indices)
    }
}
