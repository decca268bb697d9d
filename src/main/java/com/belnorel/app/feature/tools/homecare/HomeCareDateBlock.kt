/*
 * Lays out a full-width row with the time segment's heading and the date line on the left, and a
 * summary of today's lit areas plus a hint on the right. The two sides are kept apart by a
 * weighted spacer. HomeCareGlowShadow returns a copy of a text style with a centred glow shadow.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import java.time.Instant
import kotlin.math.max

/**
 * 日期块：左侧为时段标题与日期行，右侧为今日已照看区域的摘要与提示。
 */
@Composable
internal fun HomeCareDateBlock(
    segment: HomeCareTimeSegment,
    now: Instant,
    period: String,
    dayNo: Int,
    litAreas: List<HomeCareArea>,
    darkMode: Boolean,
) {
    // Only the first area's title is shown, and the list size stands for the rest.
    val firstArea = litAreas.firstOrNull()
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            HomeCareGlowText(
                "${segment.rawValue}的家",
                TodayType.serif(26f, true).copy(letterSpacing = 2.sp),
            )
            // dayNo counts from zero, so a dayNo of 0 displays as day 1.
            HomeCareGlowText(
                "${HomeCareLogic.monthDay(now)} · ${period}第${dayNo + 1}天",
                TodayType.serif(13f),
                lit = 0.9f,
            )
        }
        // The weight takes all leftover width, which pushes the right column to the row's end.
        Box(modifier = Modifier.weight(1f).width(12.dp))
        // 右侧文案整体靠右对齐。
        Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.End) {
            // With two areas and the first titled X, this shows "今天已安X等2处". With one area it shows
            // just the title, and an empty list falls through to the prompt.
            if (firstArea != null) {
                HomeCareGlowText(
                    if (litAreas.size > 1) "今天已安${firstArea.title}等${litAreas.size}处" else "今天已安${firstArea.title}",
                    TodayType.serif(18f, true),
                    align = TextAlign.End,
                )
            } else {
                HomeCareGlowText(
                    "点一扇窗，看这一处",
                    TodayType.serif(18f, true),
                    align = TextAlign.End,
                )
            }
            // This hint depends only on darkMode, not on how many areas are lit.
            HomeCareGlowText(
                if (darkMode) "亮着的窗，是近日照看过的" else "照看过的窗会亮起来",
                TodayType.serif(13f),
                lit = 0.9f,
                align = TextAlign.End,
            )
        }
    }
}

/** GlowText 的发光阴影：按 sigma = blur / 2 反算 blurRadius（不小于 0），再乘 lit；颜色为 paperDeep 取给定透明度。 */
internal fun HomeCareGlowShadow(lit: Float, style: TextStyle, blur: Float, alpha: Float): TextStyle {
    // With blur 4 and lit 1, the radius is (2 − 0.5) / 0.57735 ≈ 2.6. Any blur of 1 or less clamps
    // to 0, and a lit of 0.5 halves the result.
    val radius = max((blur / 2f - 0.5f) / 0.57735f, 0f) * lit
    // A zero offset centres the glow on the glyphs instead of casting it to one side.
    val glow = Shadow(color = BiographyStyle.paperDeep.copy(alpha = alpha), offset = Offset.Zero, blurRadius = radius)
    // Only the shadow is replaced, and every other field of the given style is kept.
    return style.copy(shadow = glow)
}
