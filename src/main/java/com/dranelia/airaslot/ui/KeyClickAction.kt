/*
 * Binds one key string to a click handler as a no-argument action.
 */
package com.dranelia.airaslot.ui

internal class KeyClickAction(
    private val onKeyClick: (String) -> Unit,
    private val key: String
) : () -> Unit {
    override fun invoke() {
        onKeyClick(key)
    }
}
