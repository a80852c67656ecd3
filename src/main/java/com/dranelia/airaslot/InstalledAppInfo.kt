/*
 * Describes an installed app by its package name, activity name and display label.
 */
package com.dranelia.airaslot

data class InstalledAppInfo(
    val packageName: String,
    val activityName: String,
    val label: String,
)
