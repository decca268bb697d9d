package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.ui.graphics.Color

/**
 * 立像的全部形体参数：[dayMaster]、[objectName]、色相 [tint]、旺度 [k] 等。
 */
data class ScheduleFigureSpec(
    val dayMaster: String,
    val objectName: String,
    val tint: Color,
    val k: Float,
    val phase: Double,
    val termIndex: Int,
    val wind: Double,
)
