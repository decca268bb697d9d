/*
 * Builds a sheet that compares recent days: a header row with legend entries and a footnote, a
 * selectable strip over the reader's compareDays, a card for the chosen day, and a closing
 * two-line text. Selection lives on the page model, so the strip writes m.selectedCompareDay and
 * the card shows only while it is non-null. The closing text comes from r.recentCopy, fed with the
 * pet's compare context built from petInput.
 */
package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.mindtrace.MindTracePetInput
import com.belnorel.app.feature.mindtrace.data.MindTraceReader
import com.belnorel.app.feature.mindtrace.data.MindTraceText

internal val MindTraceKeyboardAccent = Color(0xFF2C2A27)

@Composable
fun RecentSheet(
    m: MindTracePageModel,
    r: MindTraceReader,
    petInput: MindTracePetInput,
) {
    // Read once, so the footnote's future-day check and the strip use the same list.
    val days = r.compareDays

    Sheet(Modifier.animateFold()) {
        BiographyKicker(2, "最近的心")

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Legend("日书说", true)
            Legend("你记的", false)
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A 4dp vermilion dot at 90% alpha, placed before its caption as a legend key.
                Box(
                    Modifier
                        .size(4.dp)
                        .background(BiographyStyle.vermilion.copy(alpha = 0.9f), CircleShape)
                )
                MtText("做到了一件事", TodayType.serifFixed(11f), BiographyStyle.ink3)
            }

            // Order matters: a preview profile wins even if the list holds future days; otherwise
            // any day flagged isFuture picks the before/after wording, else the plain recent
            // label.
            val foot = when {
                m.profile.isPreview -> "上排是示例日书"
                days.any { it.isFuture } -> "前七天 · 后七天，线右是明天起"
                else -> "近七天"
            }
            // weight(1f) gives the footnote whatever row width the legends leave, with its text
            // aligned to the end.
            MtText(
                foot,
                TodayType.serifFixed(11f),
                BiographyStyle.ink3,
                Modifier.weight(1f),
                maxLines = 1,
                minScale = 0.8f,
                textAlign = TextAlign.End,
            )
        }

        MoodCompareStrip(
            days = days,
            selected = m.selectedCompareDay,
            onSelect = { m.selectedCompareDay = it },
            onClickAnalytics = { m.click("column_selected") },
        )

        m.selectedCompareDay?.let { date ->
            FoldReveal {
                // The call returns a composable lambda, which is invoked at once inside
                // FoldReveal.
                RecentSheetDayCardContent(date, r, m)()
            }
        }

        // The result is a pair: first becomes the bold 16sp heading, second the 13sp body, each
        // passed through MindTraceText.tidy.
        val copy = r.recentCopy(m.pet.compareContext(petInput))
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            MtText(MindTraceText.tidy(copy.first), TodayType.serif(16f, bold = true),
                BiographyStyle.ink, Modifier.fillMaxWidth(), 4f)
            MtText(MindTraceText.tidy(copy.second), TodayType.serif(13f),
                BiographyStyle.ink2, Modifier.fillMaxWidth(), 4f)
        }
    }
}
