/*
 * Brings the drag offset back to zero, instantly with reduced motion or over a 300 ms tween
 * otherwise, then may clear the swipe direction.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

internal suspend fun resetDragOffset(
    reduceMotion: Boolean,
    dragOffset: Animatable<Float, AnimationVector1D>,
    swipeAnimating: MutableState<Boolean>,
    swipeDirection: MutableState<Int?>
) {
    if (reduceMotion) {
        dragOffset.snapTo(0f)
    } else {
        dragOffset.animateTo(0f, tween(durationMillis = 300))
    }
    // The direction is kept while a swipe is still marked as animating, and cleared only once none
    // is.
    if (!swipeAnimating.value) {
        swipeDirection.value = null
    }
}
