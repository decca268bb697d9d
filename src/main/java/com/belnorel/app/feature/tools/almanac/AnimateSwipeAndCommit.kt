/*
 * Finishes a swipe gesture. Unless motion is reduced, the drag offset first slides out over a 160
 * ms ease-out tween. Then commitSwipe receives the same state objects and direction.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import com.belnorel.app.feature.season.SeasonViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun animateSwipeAndCommit(
    reduceMotion: Boolean,
    direction: Int,
    dragOffset: Animatable<Float, AnimationVector1D>,
    travel: Float,
    viewModel: SeasonViewModel,
    scope: CoroutineScope,
    swipeDirection: MutableState<Int?>,
    swipeAnimating: MutableState<Boolean>
) {
    // With reduced motion no slide plays, so commitSwipe sees the offset wherever the drag left
    // it.
    if (reduceMotion) {
        commitSwipe(viewModel, scope, dragOffset, swipeDirection, swipeAnimating, direction)
        return
    }
    // Slide the panel out opposite to the swipe direction before committing.
    dragOffset.animateTo(
        targetValue = if (direction > 0) -travel else travel,
        animationSpec = tween(durationMillis = 160, easing = EaseOut)
    )
    // A positive direction with travel 400 ends the slide at -400, and zero or negative ends it at
    // 400. A 10 ms pause follows before the commit.
    delay(10L)
    commitSwipe(viewModel, scope, dragOffset, swipeDirection, swipeAnimating, direction)
}
