/*
 * Fades the given animated value to zero over 200 milliseconds with the shared ease-in-out curve.
 */
package com.belnorel.app.feature.mindtrace.calendar

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import com.belnorel.app.design.easeInOut

private suspend fun fadeOutPrev(prevA: Animatable<Float, AnimationVector1D>) {
    prevA.animateTo(0f, tween(200, easing = easeInOut))
}
