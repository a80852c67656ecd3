/*
 * Forwards a number picked in the UI to the view model's selectNumberBet.
 */
package com.dranelia.airaslot.ui

import com.dranelia.airaslot.AiraSlotViewModel

internal class NumberBetRef(private val viewModel: AiraSlotViewModel) : (Int) -> Unit {
    override fun invoke(number: Int) {
        viewModel.selectNumberBet(number)
    }
}
