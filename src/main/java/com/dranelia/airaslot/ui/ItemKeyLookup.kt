/*
 * Maps a list index to a key by applying the key function to items[index].
 */
package com.dranelia.airaslot.ui

import com.dranelia.airaslot.InstalledAppInfo

class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<InstalledAppInfo>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
