/*
 * Moves the dial needle to a new value with a spring, suspending until the animation ends or is
 * cancelled.
 */
package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

import com.belnorel.app.design.SwiftUIAnimation

/** Springs the dial needle to [value]. */
internal suspend fun animateNeedle(needle: Animatable<Float, AnimationVector1D>, value: Double) {
    needle.animateTo(value.toFloat(), SwiftUIAnimation.spring(0.42f, 0.72f))
}
