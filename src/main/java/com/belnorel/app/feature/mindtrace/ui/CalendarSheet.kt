/*
 * Draws the mood-trace calendar sheet and a small legend entry. CalendarSheet reads recorded moods
 * and inferred moods for the calendar's day keys, adds a chip to the heading only when inferred
 * data exists, and hands both maps to the calendar panel.
 */
package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.mindtrace.MindTracePorts
import com.belnorel.app.feature.mindtrace.data.MindTraceReader

/** One legend entry: a small mood face followed by its label. */
@Composable
internal fun Legend(label: String, selected: Boolean) {
    Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
        // The face is dimmed whenever the entry is not selected.
        TodayMoodFace(4, size = 11.dp, color = BiographyStyle.ink, dimmed = !selected)
        MtText(label, TodayType.serifFixed(11f), BiographyStyle.ink3)
    }
}

// ━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━ sheets ━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━

@Composable
fun CalendarSheet(m: MindTracePageModel, r: MindTraceReader, width: Dp) {
    val moodByDay = r.moodByDay
    val inferredByDay = r.inferredByDay(MindTracePorts.calendar.dayKeys())
    // Checked before the showInferred filter, so the chip appears whenever inferred data exists,
    // even while it is hidden.
    val hasInferred = inferredByDay.isNotEmpty()
    Sheet {
        BiographyKicker(3, "心情轨迹", trailing = if (hasInferred) {
            { CalendarSheetMoodChipContent(m)() }
        } else null)
        // Inferred moods reach the panel only when m.showInferred is set; otherwise the panel gets
        // an empty map.
        MindTracePorts.calendar.Panel(
            moodByDay = moodByDay,
            inferredByDay = if (m.showInferred) inferredByDay else emptyMap(),
            width = width,
            dayCard = { CalendarSheetDayCardContent(r, m)(it) },
        )
    }
}
