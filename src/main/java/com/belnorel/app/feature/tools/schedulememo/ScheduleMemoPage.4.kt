package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import java.time.LocalDate

/**
 * Shows the range name and its dates on the left and, when an event is set, the event name on the
 * right. A booking's own names and dates take priority over the view model's.
 */
@Composable
internal fun RangeBlock(
    context: ScheduleMemoPageContext,
    book: SchedulePickBook?,
    modifier: Modifier,
) {
    val vm = context.vm
    val start: String
    val end: String
    if (book != null) {
        start = ScheduleMemoDates.monthDay(book.from)
        end = ScheduleMemoDates.monthDay(book.to)
    } else {
        // Without a booking, preview the range starting tomorrow.
        val startDate = LocalDate.now().plusDays(1)
        // The range is inclusive, so the end is start + days - 1. For example, 7 days starting on
        // the 10th ends on the 16th.
        val endDate = startDate.plusDays(vm.range.days.toLong() - 1)
        start = ScheduleMemoDates.monthDay(ScheduleMemoDates.dayString(startDate))
        end = ScheduleMemoDates.monthDay(ScheduleMemoDates.dayString(endDate))
    }

    val tightShadow = Shadow(
        color = BiographyStyle.paperDeep.copy(alpha = 0.9f),
        offset = Offset.Zero,
        blurRadius = 6f,
    )
    val wideShadow = Shadow(
        color = BiographyStyle.paperDeep.copy(alpha = 0.7f),
        offset = Offset.Zero,
        blurRadius = 20f,
    )

    // Adds a paper-coloured halo so the text stays legible over the background.
    fun style(base: TextStyle, wide: Boolean = false): TextStyle =
        base.copy(shadow = if (wide) wideShadow else tightShadow)

    // Bottom alignment puts the last lines of both columns on the same baseline area, whatever
    // their heights.
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Bottom,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
            val headerStyle = style(TodayType.serif(26f, true))
            Text(
                book?.rangeName ?: vm.range.displayName,
                color = BiographyStyle.ink,
                style = headerStyle,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                val dateStyle = style(TodayType.serif(13f))
                Text(start, color = BiographyStyle.ink.copy(alpha = 0.9f), style = dateStyle)
                Text("到", color = BiographyStyle.ink.copy(alpha = 0.54f), style = dateStyle)
                Text(end, color = BiographyStyle.ink.copy(alpha = 0.9f), style = dateStyle)
                // Whether this part shows depends only on vm.prefer, even when a booking supplies
                // the name.
                if (vm.prefer != SchedulePickPrefer.any) {
                    Text("·", color = BiographyStyle.ink.copy(alpha = 0.54f), style = dateStyle)
                    Text(
                        book?.preferName ?: vm.prefer.displayName,
                        color = BiographyStyle.ink.copy(alpha = 0.9f),
                        style = dateStyle,
                    )
                }
            }
        }
        // The weighted spacer pushes the event column to the far edge. Its minimum width keeps at
        // least 12dp between the two columns when the text is long.
        Box(Modifier.weight(1f).widthIn(min = 12.dp))
        val event = vm.event
        if (event != null) {
            Column(
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    event.name,
                    color = BiographyStyle.ink,
                    style = style(TodayType.serif(18f, true).copy(letterSpacing = 2.sp)),
                )
                Text(
                    "挑一天",
                    color = BiographyStyle.ink.copy(alpha = 0.9f),
                    style = style(TodayType.serif(13f)),
                )
            }
        }
    }
}
