/*
 * Builds fixed-width-digit text styles on top of the app's sans type, so indices and metrics keep
 * stable widths; callers use the preset vals or numeric directly.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

import com.belnorel.app.design.TodayType

/** Home Arrangement 数字排印约束：所有密度引用都使用定宽数字。 */
object HomeArrangementTypography {
    /**
     * Copies the sans style and turns on the OpenType tnum feature, so each digit gets equal
     * width.
     */
    fun numeric(size: Float, weight: FontWeight = FontWeight.Normal): TextStyle =
        TodayType.sans(size, weight).copy(fontFeatureSettings = "tnum")

    val compactIndex: TextStyle = numeric(9f, FontWeight.Bold)
    val stepIndex: TextStyle = numeric(10f, FontWeight.SemiBold)
    val badgeIndex: TextStyle = numeric(11f, FontWeight.Bold)
    val previewIndex: TextStyle = numeric(13f, FontWeight.Medium)
    val metric: TextStyle = numeric(11.5f, FontWeight.SemiBold)
    val formValue: TextStyle = numeric(15.5f, FontWeight.Medium)
}
