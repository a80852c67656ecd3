/*
 * Turns an item-based content-type function into an index-based one; an out-of-range index throws
 * from the list.
 */
package com.dranelia.airaslot.ui

import com.dranelia.airaslot.InstalledAppInfo

class ItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<InstalledAppInfo>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
