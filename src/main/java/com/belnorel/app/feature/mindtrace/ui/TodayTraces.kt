/*
 * Renders today's yard section from the reader's traces for the model's today key: a header with
 * the count, an optional forecast block, then an empty-state message or a list folded to three
 * rows. The fold state lives in model.yardExpanded, which the toggle flips and this composable
 * reads back to pick the rows. BText is a baseline-aligned text helper for rows.
 */
package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.mindtrace.data.MindTraceReader
import com.belnorel.app.feature.mindtrace.data.MindTraceText
import kotlin.reflect.KFunction1

/** 把数量写成中文数字。 */
private val cn: KFunction1<Int, String> = ::chineseCount

/** 今天在院子里留下的印：最多取三十条，未展开时只显示前三条。 */
@Composable
internal fun TodayTraces(model: MindTracePageModel, reader: MindTraceReader) {
    // The thirty cap applies before folding, so the header and toggle never count past thirty; 45
    // stored traces give a count of thirty and a toggle for 27.
    val all = reader.traces(model.todayKey).take(30)
    // Folding starts above three, so exactly three traces show in full with no toggle, matching
    // the check further down.
    val shown = if (all.size > 3 && !model.yardExpanded) all.take(3) else all
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            MtText("在院子里", TodayType.serifFixed(12f, bold = true), BiographyStyle.ink2)
            Spacer(Modifier.weight(1f))
            if (all.isNotEmpty()) {
                // Shown only when there are traces; cn turns the size into Chinese numerals.
                MtText("${cn(all.size)}处印", TodayType.serifFixed(11f), BiographyStyle.ink3)
            }
        }
        // The forecast block depends only on forecastToday being non-null, so it can appear above
        // the empty-state text.
        reader.forecastToday?.let {
            Box(Modifier.padding(bottom = 2.dp)) { TodayDayBookRows(model, reader, it) }
        }
        if (shown.isEmpty()) {
            MtText(
                MindTraceText.tidy("今天还没在院子里留下什么。坐一炷香、抄一句诗、记住一天，都会记在这一页。"),
                TodayType.serif(14f),
                BiographyStyle.ink2,
                Modifier.fillMaxWidth(),
                lineSpacing = 4f,
            )
        } else {
            Column(Modifier.fillMaxWidth()) {
                shown.forEachIndexed { i, trace ->
                    MindTraceRow(trace)
                    // Rules go only between rows, none after the last.
                    if (i < shown.size - 1) HairRule()
                }
            }
            if (all.size > 3) {
                // Equals the hidden rows while collapsed, e.g. 5 traces give 2.
                MindTraceFoldToggle(
                    count = all.size - 3,
                    expanded = model.yardExpanded,
                    onClick = { model.yardExpanded = !model.yardExpanded },
                )
            }
        }
    }
}

@Composable
internal fun RowScope.BText(
    text: String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    lineSpacing: Float = 0f,
) {
    // alignByBaseline exists only in RowScope, hence the receiver; it lines texts in one Row up on
    // their first baseline.
    MtText(text, style, color, modifier.alignByBaseline(), lineSpacing)
}
