/*
 * Suspends while the given progress animates to 0.92 over 1000 ms on the shared easeOut curve;
 * animateTo cancels any animation already running on it.
 */
package com.belnorel.app.feature.biography

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import com.belnorel.app.design.easeOut

suspend fun animateToNinetyTwo(progress: Animatable<Float, androidx.compose.animation.core.AnimationVector1D>) {
    progress.animateTo(0.92f, tween(durationMillis = 1000, easing = easeOut))
}
