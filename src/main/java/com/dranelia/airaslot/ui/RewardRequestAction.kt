/*
 * Two actions for a reward request: AutoReward or DownloadOnly.
 */
package com.dranelia.airaslot.ui

internal enum class RewardRequestAction {
    AutoReward,
    DownloadOnly
}
