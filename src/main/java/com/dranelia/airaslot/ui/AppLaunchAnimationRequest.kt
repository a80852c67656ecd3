/*
 * Pairs an installed app with an id; equality compares both fields.
 */
package com.dranelia.airaslot.ui

import com.dranelia.airaslot.InstalledAppInfo

internal data class AppLaunchAnimationRequest(
    val id: Long,
    val app: InstalledAppInfo
)
