package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

import com.belnorel.app.design.easeOut

/** 350 ms ease-out sweep of the swept arc toward [value]. */
internal suspend fun animateSwept(swept: Animatable<Float, AnimationVector1D>, value: Double) {
    // Converts to Float for the Animatable. A later call cancels this tween and starts a fresh 350
    // ms sweep from the arc's current position.
    swept.animateTo(value.toFloat(), tween(durationMillis = 350, easing = easeOut))
}
