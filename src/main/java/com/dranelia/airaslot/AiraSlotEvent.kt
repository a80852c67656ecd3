/*
 * Sealed set of four event types, each carrying a message, an installed app or a feedback effect.
 */
package com.dranelia.airaslot

sealed interface AiraSlotEvent {
    data class ShowToast(val message: String) : AiraSlotEvent
    data class AnimateAppLaunch(val app: InstalledAppInfo) : AiraSlotEvent
    data class LaunchDenied(val message: String) : AiraSlotEvent
    data class TriggerFeedback(val effect: FeedbackEffect) : AiraSlotEvent
}
