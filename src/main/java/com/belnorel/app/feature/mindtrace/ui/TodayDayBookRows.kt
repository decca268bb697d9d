/*
 * Renders the "today" block of the day book: the forecast word, a note, an optional action for the
 * day and, at night, a preview of tomorrow. The reader supplies today's recorded action and the
 * current daypart. The model supplies the store that yields tomorrow's forecast, the click logger
 * and the navigation callback. Each row puts a fixed-width label column on the left and a weighted
 * text column on the right. Whether the action is recorded and whether the profile is a preview
 * decide what appears at the end of the action row.
 */
package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.mindtrace.data.MindTraceReader
import com.belnorel.app.feature.mindtrace.data.MindTraceText
import com.belnorel.app.feature.mindtrace.data.MoodForecastEntry
import com.belnorel.app.feature.today.model.TodayDaypart

/**
 * Shared width of the left label column, used by the mood face and by the "一件事" and "明天" labels so
 * that every right-hand text column starts at the same x offset.
 */
private val LabelW = 46.dp

// ═══════════════════════════════════════════════════════════════════════════
//  今天 · 日书
// ═══════════════════════════════════════════════════════════════════════════

@Composable
internal fun TodayDayBookRows(model: MindTracePageModel, reader: MindTraceReader, entry: MoodForecastEntry) {
    // A non-null record means today's action has already been recorded, which switches the action
    // row from a link to a time stamp.
    val record = reader.actionDone(model.todayKey)
    // Rewrites "这天" as "今天" in the plain text; stays null when the entry has no plain text, which
    // hides the note.
    val note = entry.plain?.replace("这天", "今天")
    // Tomorrow's forecast is looked up only during the Night daypart; in any other daypart this is
    // null and the tomorrow row is skipped.
    val tomorrow = if (reader.daypart == TodayDaypart.Night) {
        model.store.forecast(model.profile.id, reader.tomorrowKey)
    } else null
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Row(Modifier.fillMaxWidth()) {
            TodayMoodFace(entry.level, size = 18.dp, color = BiographyStyle.ink, modifier = Modifier.width(LabelW).padding(top = 1.dp), dimmed = true)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The weather word is appended after " · " only when non-empty, so an
                        // empty weather word leaves just 日书说「word」 on the single allowed line.
                        MtText("日书说「${entry.word}」${if (entry.weatherWord.isNotEmpty()) " · ${entry.weatherWord}" else ""}",
                            style = TodayType.serif(14f, true), color = BiographyStyle.ink, modifier = Modifier.weight(1f),
                            maxLines = 1, minScale = 0.85f)
                        // Sample tag marks preview profiles only.
                        if (model.profile.isPreview) MindTraceSampleTag()
                    }
                    // The click is logged before the navigation callback runs.
                    BiographyInlineLink("整页", modifier = Modifier.negativePadding(6.dp, 6.dp)) {
                        model.click("today_day_book_open_today_reference")
                        model.onOpenTodayReference()
                    }
                }
                // Note shows only when text remains after the substitution; null and empty both
                // skip it.
                if (!note.isNullOrEmpty()) {
                    MtText(MindTraceText.tidy(note), style = TodayType.serif(13f), color = BiographyStyle.ink2,
                        modifier = Modifier.fillMaxWidth(), lineSpacing = 4f)
                }
            }
        }
        // The action row exists only when actionDo is non-null and non-empty.
        entry.actionDo?.takeIf { it.isNotEmpty() }?.let { action ->
            Row(Modifier.fillMaxWidth()) {
                BText("一件事", style = TodayType.serifFixed(12f), color = BiographyStyle.ink3, modifier = Modifier.width(LabelW))
                BText(MindTraceText.tidy(action), style = TodayType.serif(14f), color = BiographyStyle.ink, modifier = Modifier.weight(1f), lineSpacing = 4f)
                // Three outcomes: recorded shows a bordered stamp with the time; unrecorded on a
                // real profile shows a link; unrecorded on a preview profile shows nothing.
                if (record != null) {
                    MtText("做到了 · ${MindTraceText.clockWord(record.occurredAt.toInstant())}",
                        style = TodayType.serifFixed(11f, true), color = BiographyStyle.vermilion, maxLines = 1,
                        softWrap = false,
                        modifier = Modifier.alignByBaseline().padding(start = 8.dp)
                            .border(0.8.dp, BiographyStyle.vermilion.copy(alpha = 0.7f), RoundedCornerShape(4.dp))
                            .padding(horizontal = 7.dp, vertical = 2.dp))
                } else if (!model.profile.isPreview) {
                    // Leads to the same destination as the "整页" link but logs a distinct click
                    // name.
                    BiographyInlineLink("去落一印", modifier = Modifier.padding(start = 8.dp).negativePadding(3.dp, 9.dp)) {
                        model.click("today_day_book_open_today_reference_2")
                        model.onOpenTodayReference()
                    }
                }
            }
        }
        // Absent unless it is night and the store returned a forecast for tomorrow's key.
        tomorrow?.let { next ->
            Row(Modifier.fillMaxWidth()) {
                MtText("明天", style = TodayType.serifFixed(12f), color = BiographyStyle.ink3,
                    modifier = Modifier.width(LabelW).offset(y = 2.3.dp))
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    MtText("日书说「${next.word}」${if (next.weatherWord.isNotEmpty()) " · ${next.weatherWord}" else ""}",
                        style = TodayType.serif(14f), color = BiographyStyle.ink)
                    // Tomorrow's action, if present and non-empty, is folded into one tidied line
                    // with the "一件事：" prefix.
                    next.actionDo?.takeIf { it.isNotEmpty() }?.let { action ->
                        MtText(MindTraceText.tidy("一件事：$action"), style = TodayType.serif(13f), color = BiographyStyle.ink2,
                            modifier = Modifier.fillMaxWidth(), lineSpacing = 4f)
                    }
                }
            }
        }
    }
}
