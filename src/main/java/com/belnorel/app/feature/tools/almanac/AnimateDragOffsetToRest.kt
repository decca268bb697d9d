/*
 * Returns the drag offset to zero over a 300 ms tween, then may clear the stored swipe direction.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

internal suspend fun animateDragOffsetToRest(
    dragOffset: Animatable<Float, AnimationVector1D>,
    swipeAnimating: MutableState<Boolean>,
    swipeDirection: MutableState<Int?>
) {
    dragOffset.animateTo(0f, tween(durationMillis = 300))
    // This check runs only after animateTo returns. While a swipe is marked as animating, its
    // direction is left as is.
    if (!swipeAnimating.value) {
        swipeDirection.value = null
    }
}
