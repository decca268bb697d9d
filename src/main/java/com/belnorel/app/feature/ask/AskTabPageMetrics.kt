/*
 * Gathers sizing constants for the ask tab, plus pure helpers that derive column width, footer
 * visibility and snapped pull distance from sizes passed in.
 */
package com.belnorel.app.feature.ask

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.shell.HomeShellMetrics
import kotlin.math.floor

object AskTabPageMetrics {
    const val bubbleSize = 64f
    const val refreshHoldHeight = 44f
    const val pullThreshold = 56f
    const val sceneryBand = 30f
    const val columnGap = 5f
    const val bubbleScrollReserve = 28f
    const val sideMargin = 5f

    val bubbleBottomInset: Dp
        get() = HomeShellMetrics.bottomTabBarHeight + 12.dp

    /**
     * Two columns share the width left after both side margins and the gap; for example, 360 gives
     * floor(345 / 2) = 172.
     */
    fun columnWidth(width: Float): Float =
        floor((width - sideMargin * 2 - columnGap) / 2f)

    /**
     * True when the footer starts more than 24 above the viewport's bottom edge.
     */
    fun footerInView(footerY: Float, viewportHeight: Float): Boolean =
        footerY < viewportHeight - 24f

    fun footerFarBelow(footerY: Float, viewportHeight: Float): Boolean =
        footerY > viewportHeight + 80f

    // Snaps the pull distance to steps of 6.
    fun quantizedPull(y: Float): Float =
        if (y > 0f) roundHalfAwayFromZero(y / 6f) * 6f else 0f
}
