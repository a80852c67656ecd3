/*
 * Callable object that forwards a RouletteColor picked in the UI to the view model's
 * selectColorBet.
 */
package com.dranelia.airaslot.ui

import com.dranelia.airaslot.AiraSlotViewModel
import com.dranelia.airaslot.game.RouletteColor

internal class ColorBetRef(private val viewModel: AiraSlotViewModel) : (RouletteColor) -> Unit {
    override fun invoke(color: RouletteColor) {
        viewModel.selectColorBet(color)
    }
}
