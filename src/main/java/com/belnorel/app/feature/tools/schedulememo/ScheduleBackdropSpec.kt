package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.ui.geometry.Offset

/** 绘制背景所需的全部状态。 */
data class ScheduleBackdropSpec(
    val phase: Double,
    val termIndex: Int,
    val width: Float,
    val height: Float,
    val horizonY: Float,
    val sun: Offset?,
    val fog: Double,
    val frost: Double,
    val grass: Double,
    val season: Int,
    val seed: Int = 7,
)
