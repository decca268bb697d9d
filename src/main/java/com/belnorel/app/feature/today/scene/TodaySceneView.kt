/*
 * Suspending Animatable extensions that wait a fixed delay and then drive the value to 1f, by a
 * spring for landing or an ease-out tween for the ripple.
 */
package com.belnorel.app.feature.today.scene

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.easeOut
import kotlinx.coroutines.delay

// TodayArrivalSeal:延迟 150ms 后弹性落地
internal suspend fun Animatable<Float, AnimationVector1D>.animateLanded() {
    delay(150)
    animateTo(1f, SwiftUIAnimation.spring(response = 0.34f, dampingFraction = 0.55f))
}

// TodayArrivalSeal:延迟 300ms 后水波扩散
internal suspend fun Animatable<Float, AnimationVector1D>.animateRipple() {
    delay(300)
    // The call suspends until the animation ends, about 300 + 700 = 1000ms after it starts.
    animateTo(1f, tween(durationMillis = 700, easing = easeOut))
}
