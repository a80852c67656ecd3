/*
 * The three feedback kinds that a TriggerFeedback event can carry.
 */
package com.dranelia.airaslot

enum class FeedbackEffect {
    Reward,
    Penalty,
    Error,
}
