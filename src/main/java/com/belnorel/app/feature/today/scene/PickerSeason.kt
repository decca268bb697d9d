package com.belnorel.app.feature.today.scene

import androidx.compose.ui.graphics.Color
import kotlin.ranges.IntRange

/** 季相场景选择器用的季节描述：名称、节气区间、色调 */
internal data class PickerSeason(val name: String, val range: IntRange, val tint: Color)
