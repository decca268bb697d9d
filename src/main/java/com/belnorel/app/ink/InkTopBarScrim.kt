/*
 * Turns the scroll offset into an opacity step for the top bar background. It also computes the
 * bar's bottom edge as the top safe inset plus the bar height, taking the inset either from the
 * composition or from the caller.
 */
package com.belnorel.app.ink

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.InkTopBarScrimMetrics
import com.belnorel.app.design.LocalAppSafeInsets
import kotlin.math.roundToInt

/**
 * 顶栏背景随滚动渐显：[progress] 0 为完全透明，1 为完全盖住。
 */
object InkTopBarScrim {

    /** 进度开始增长前额外留出的滚动距离。 */
    val leadDistance: Dp get() = InkTopBarScrimMetrics.leadDistance

    /** 进度从 0 走到 1 所需的滚动距离。 */
    val rampDistance: Dp get() = InkTopBarScrimMetrics.rampDistance

    val fadeHeight: Dp get() = InkTopBarScrimMetrics.fadeHeight

    @Composable
    fun barBottom(): Dp {
        val inset = LocalAppSafeInsets.current.top
        return inset + AppTopBarMetrics.height
    }

    fun barBottom(safeTop: Dp): Dp = safeTop + AppTopBarMetrics.height

    /** 0..1 的进度值，量化为 8 档。 */
    fun progress(scrolled: Float, heroHeight: Float, barBottom: Float): Float {
        // The ramp begins leadDistance before the hero's bottom reaches the bar, but never earlier
        // than 110. Dp values are used here as plain numbers.
        val start = (heroHeight - barBottom - leadDistance.value).coerceAtLeast(110f)
        val raw = ((scrolled - start) / rampDistance.value).coerceIn(0f, 1f)
        // The result snaps to steps of 1/8. For example, raw 0.3 becomes 2.4, rounds to 2 and
        // returns 0.25.
        return (raw * 8).roundToInt() / 8f
    }
}
