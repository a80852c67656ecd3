/*
 * Wraps the view model as a callable object, so a Prediction chosen in the UI reaches
 * choosePrediction.
 */
package com.dranelia.airaslot.ui

import com.dranelia.airaslot.AiraSlotViewModel
import com.dranelia.airaslot.game.Prediction

internal class ChoosePredictionRef(private val viewModel: AiraSlotViewModel) : (Prediction) -> Unit {
    override fun invoke(prediction: Prediction) {
        viewModel.choosePrediction(prediction)
    }
}
