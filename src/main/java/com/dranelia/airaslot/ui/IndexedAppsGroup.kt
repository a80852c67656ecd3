/*
 * Pairs a string key with the installed apps filed under it.
 */
package com.dranelia.airaslot.ui

import com.dranelia.airaslot.InstalledAppInfo

internal data class IndexedAppsGroup(
    val key: String,
    val apps: List<InstalledAppInfo>
)
