/*
 * Animates the ball angle to a target built from its current value and the landing angle,
 * suspending the caller until the tween finishes.
 */
package com.dranelia.airaslot.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

suspend fun animateBallAngle(
    ballAngle: Animatable<Float, AnimationVector1D>,
    landingAngle: Float
) {
    // Starting from the current value means each spin continues from where the ball last stopped.
    ballAngle.animateTo(
        nextBallAngleDegrees(ballAngle.value, landingAngle),
        animationSpec = tween(durationMillis = 3900, easing = FastOutSlowInEasing)
    )
}
