package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.season.support.BiographyChip
import com.belnorel.app.feature.season.support.BiographyChipStyle

// Question label followed by a horizontally scrolling strip of feeling chips.
@Composable
private fun FeelingsRow(model: DreamJournalViewModel) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With wrapping off and a single line, the question keeps its natural width, and
        // weight(1f) gives the chip strip whatever space is left.
        Text(
            text = model.t("feelingAsk", "醒来是什么心情"),
            color = BiographyStyle.ink2,
            softWrap = false,
            maxLines = 1,
            style = TodayType.serifFixed(12f, true),
        )
        // 关键：弱化滚动提示。渐变只遮 chip 区边缘，作用域限定在滚动行内，不碰提问文字。
        Row(
            modifier = Modifier
                .weight(1f)
                .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                .drawWithContent {
                    // The chips are drawn first, and then the DstIn rect keeps their pixels only
                    // where the gradient is opaque. The offscreen layer confines this cut to the
                    // strip, so the page behind is not punched through.
                    drawContent()
                    // The fade width matches the 14dp end padding. That padding sits after
                    // horizontalScroll, so it lies inside the scrolled content and lets the last
                    // chip scroll clear of the fade.
                    val fregePx = 14.dp.toPx()
                    drawRect(
                        brush = Brush.horizontalGradient(
                            colors = listOf(Color.Black, Color.Transparent),
                            startX = size.width - fregePx,
                            endX = size.width,
                        ),
                        topLeft = androidx.compose.ui.geometry.Offset(size.width - fregePx, 0f),
                        size = androidx.compose.ui.geometry.Size(fregePx, size.height),
                        blendMode = BlendMode.DstIn,
                    )
                }
                .horizontalScroll(rememberScrollState())
                .padding(end = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            FEELINGS.forEach { (key, label) ->
                val selected = model.feeling == key
                val style = if (selected) {
                    BiographyChipStyle.Accent
                } else {
                    BiographyChipStyle.Plain
                }
                BiographyChip(
                    text = label,
                    style = style,
                    modifier = Modifier
                        .plainClickable {
                            Analytics.click("writing_sheet_feeling")
                            // Tapping the chosen feeling clears it to null, so at most one feeling
                            // is ever selected. The click is logged on both select and clear.
                            model.feeling = if (selected) null else key
                        }
                        .semantics {
                            contentDescription = ChineseScript.display("醒来" + label)
                            this.selected = selected
                        },
                )
            }
        }
    }
}
