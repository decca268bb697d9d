/*
 * Provides two internal composables for the season tab. One is a slot that draws nothing and takes
 * a flag and two callbacks. The other is a fixed hint label in serif 13 with added line spacing
 * and the ink3 colour.
 */
package com.belnorel.app.feature.season

import androidx.compose.runtime.Composable
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing

/** 不绘制任何内容的插槽，三个参数均不使用。 */
internal val SeasonTabEmptySlot: @Composable (Boolean, () -> Unit, () -> Unit) -> Unit = { _, _, _ -> }

/**
 * 档案提示副标签（serif 13、行距 3、ink3）。
 */
@Composable
internal fun SeasonTabPageLabel() {
    Text(
        "\u5efa\u4e86\u6863\u6848\uff0c\u5bb6\u4eba\u7684\u751f\u65e5\u4e5f\u4f1a\u6392\u5728\u8fd9\u6761\u8def\u4e0a\u3002",
        style = TodayType.serif(13f).withLineSpacing(3f),
        color = BiographyStyle.ink3,
    )
}
