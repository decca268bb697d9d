/*
 * Gives mood journal pages a stacked-paper look and a page-dot navigator. DeckDepth wraps one page
 * and animates it smaller and fainter when it is not in front. Rail draws a column of tappable
 * dots for the indices that MoodMemoirLogic.railRange returns, and reports a tap through onSelect.
 * The caller keeps the selected index and passes it back in to both.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.mindtrace.data.MoodNote

/** 整体「翻页」观感：不在前面的纸张带一点点缩放与透明度（极轻量）。 */
@Composable
internal fun DeckDepth(front: Boolean, content: @Composable () -> Unit) {
    // A page not in front eases to 95% size over 0.25, so a 400dp-tall page is drawn 380dp tall.
    val scale by animateFloatAsState(
        targetValue = if (front) 1f else 0.95f,
        animationSpec = SwiftUIAnimation.easeInOut(0.25f),
        label = "deckScale",
    )
    // Uses the same spec as scale, so the fade and the shrink move together.
    val alpha by animateFloatAsState(
        targetValue = if (front) 1f else 0.82f,
        animationSpec = SwiftUIAnimation.easeInOut(0.25f),
        label = "deckAlpha",
    )
    Box(
        Modifier.graphicsLayer {
            // Reading the animated values inside the graphicsLayer lambda applies each frame at
            // the layer stage without measuring the page again.
            scaleX = scale
            scaleY = scale
            this.alpha = alpha
            // Pinning the top centre keeps the top edge still: a 300dp-wide page at 0.95 pulls in
            // 7.5dp on each side and shrinks only at the bottom.
            transformOrigin = TransformOrigin(0.5f, 0f)   // 以上沿中点为轴心
        },
    ) { content() }
}

/**
 * 左侧竖向页码条：当前页为朱砂圆点，其余页为淡墨圆点。
 * 每个页点 22dp 可点击跳页，读屏文案取该页日期标题。仅 ≤1 句时不显示页点。
 */
@Composable
internal fun Rail(
    list: List<MoodNote>,
    selected: Int,
    modifier: Modifier,
    onSelect: (Int) -> Unit,
) {
    val total = list.size
    Column(
        modifier = modifier.padding(end = 1.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 仅 >1 句时列出 railRange 范围内的页点，可点跳页。
        if (total > 1) {
            // Every index that railRange returns is used directly in list[idx], so each one must
            // lie in 0 until total.
            MoodMemoirLogic.railRange(selected, total).forEach { idx ->
                val isSelected = idx == selected
                // The 22dp box is the tap area, so a tap anywhere in it selects the page even
                // though the dot is only 5 to 8dp.
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .semantics {
                            contentDescription =
                                ChineseScript.display(MoodMemoirLogic.dateTitle(list[idx].dayKey))
                        }
                        .plainClickable { onSelect(idx) },
                    contentAlignment = Alignment.Center,
                ) {
                    // The selected dot is 8dp in vermilion, and the others are 5dp in faint ink.
                    Box(
                        modifier = Modifier
                            .size(if (isSelected) 8.dp else 5.dp)
                            .background(
                                if (isSelected) BiographyStyle.vermilion
                                else BiographyStyle.ink3.copy(alpha = 0.35f),
                                CircleShape,
                            ),
                    )
                }
            }
        }
    }
}
