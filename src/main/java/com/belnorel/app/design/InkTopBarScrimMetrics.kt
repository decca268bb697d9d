package com.belnorel.app.design

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Distances for the top-bar scrim: a lead distance, a ramp distance and a fade height.
 */
object InkTopBarScrimMetrics {
    /**
     * Lead and ramp distances together span 160 dp.
     */
    val leadDistance: Dp = 80.dp
    val rampDistance: Dp = 80.dp
    val fadeHeight: Dp = 28.dp
}
