/*
 * Animates the wheel rotation to a target computed from its current rotation, the landed number
 * and the landing angle, suspending until done.
 */
package com.dranelia.airaslot.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

suspend fun animateWheelRotation(
    wheelRotation: Animatable<Float, AnimationVector1D>,
    landedNumber: Int,
    landingAngle: Float
) {
    // This 4200 ms tween is 300 ms longer than the ball's 3900 ms one, so if both start together
    // the wheel settles last.
    wheelRotation.animateTo(
        nextWheelRotationDegrees(
            currentRotation = wheelRotation.value,
            landedNumber = landedNumber,
            landingAngle = landingAngle
        ),
        animationSpec = tween(durationMillis = 4200, easing = FastOutSlowInEasing)
    )
}
