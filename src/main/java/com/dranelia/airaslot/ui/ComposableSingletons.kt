/*
 * Holds two fixed text labels for use inside a Row, Unlock in GoldBright and Later in IvoryMist,
 * each built once as a composable lambda and then reused.
 */
package com.dranelia.airaslot.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dranelia.airaslot.ui.theme.GoldBright
import com.dranelia.airaslot.ui.theme.IvoryMist

internal object ComposableSingletons {
    object AiraSlotAppKt {
        val unlockLabel: @Composable RowScope.() -> Unit = { Text("Unlock", color = GoldBright) }

        val laterLabel: @Composable RowScope.() -> Unit = { Text("Later", color = IvoryMist) }
    }
}
