/*
 * Four bottom tabs, declared in the order Apps, Slot, Roulette, Gallery.
 */
package com.dranelia.airaslot.ui

internal enum class BottomTab {
    Apps,
    Slot,
    Roulette,
    Gallery
}
