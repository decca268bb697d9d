/*
 * Draws the mood section of the trace page: a shared card shell, and today's mood block, which
 * reads today's notes from the reader and shows either an empty or a filled card. When the latest
 * note today has a level of two or lower, a link row below the card opens the mindful moment
 * through the page model.
 */
package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.feature.mindtrace.data.MindTraceGlyph
import com.belnorel.app.feature.mindtrace.data.MindTraceReader

// ── MoodCard — shared card shell ─────────────────────────────────────────

private val CardShape = ContinuousRoundedRectShape(16.dp)

@Composable
internal fun MoodCard(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Background and border share CardShape, so the fill stays inside the hairline's rounded
    // outline; the fill is paperDeep at 45% alpha.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(BiographyStyle.paperDeep.copy(alpha = 0.45f), CardShape)
            .border(0.6.dp, BiographyStyle.hair, CardShape),
    ) {
        content()
    }
}

// ── TodayMood — today's mood content ─────────────────────────────────────

@Composable
internal fun TodayMood(model: MindTracePageModel, reader: MindTraceReader) {

    // Read once, so the emptiness check and TodayMoodCard use the same list.
    val todayNotes = reader.todayNotes

    Column(
        modifier            = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (todayNotes.isEmpty()) EmptyMoodCard(model, reader)
        else                      TodayMoodCard(model, todayNotes)

        // 心情低落兜底：静心片刻入口
        if (reader.latestToday?.level?.let { it <= 2 } == true) {
            // With no latest note today, the level test yields null rather than true, so the row
            // stays hidden; a level of 2 shows it, while 3 does not.
            BiographyLinkRow(
                title       = "或者什么都不说，坐一炷香",
                subtitle    = "三分钟就够，坐完的那一笔会记在这一页",
                glyph = MindTraceGlyph.flame,
                trailing    = "静心片刻",
                onClick     = { model.onOpenMindfulMoment() },
            )
        }
    }
}
