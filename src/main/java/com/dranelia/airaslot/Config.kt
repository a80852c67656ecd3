/*
 * Gathers build-time settings as constants; the highlighted app name list is the one plain val,
 * since a list cannot be const.
 */
package com.dranelia.airaslot

object Config {
    const val UNLOCK_PASSPHRASE = "UNLOCK_PASSPHRASE_PLACEHOLDER"
    const val ALLOW_SLOT = false
    const val PRO_ENABLED = false
    const val PRO_VER_LINK = "https://pro-download.example/pro"
    const val ANDROID_14RULES = false
    const val ANDROID_13RULES = true
    const val APPS_WALLPAPER_OPACITY = 80
    /**
     * Together with the row count this makes a grid of 3 columns by 4 rows, which is 12 cells.
     */
    const val PUZZLE_COLUMNS = 3
    const val PUZZLE_ROWS = 4
    const val ROULETTE_NUMBER_SELECTION_ENABLED = false
    /**
     * The free and pro image bounds sit next to each other: the free range ends at 5 and the pro
     * range starts at 6.
     */
    const val FREE_VERSION_IMAGE_START: Int = 1
    const val FREE_VERSION_IMAGE_END: Int = 5
    const val PRO_VERSION_IMAGE_START: Int = 6
    const val PRO_VERSION_IMAGE_END: Int = 10

    val APPS_HIGHLIGHTED_NAMES: List<String> = listOf(
        "WorshipMistressAira",
        "GoddessAira",
        "AiraQuest",
        "AiraSlot",
    )

    const val SHOW_AIRASLOT_IN_APPS: String = "false"
}
