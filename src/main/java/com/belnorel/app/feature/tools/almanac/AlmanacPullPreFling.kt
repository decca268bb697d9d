/*
 * Springs a shared pull offset back to zero, writing every animated frame into the same
 * MutableFloatState that the pull gesture reads.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableFloatState

// 松手前把下拉的 raw 偏移用无回弹的 spring 收回到 0。
internal class AlmanacPullPreFling(
    private val raw: MutableFloatState,
) {
    suspend fun animateRaw() {
        // The start value is captured once, because the frame callback below overwrites raw while
        // the animation runs.
        val from = raw.floatValue
        // animate suspends until the spring settles or the calling coroutine is cancelled, so a
        // caller can wait for the offset to reach zero.
        animate(
            initialValue = from, targetValue = 0f,
            animationSpec = spring(
                dampingRatio = Spring.DampingRatioNoBouncy,
                stiffness = Spring.StiffnessMediumLow,
            ),
        ) { value, _ -> raw.floatValue = value }
    }
}
