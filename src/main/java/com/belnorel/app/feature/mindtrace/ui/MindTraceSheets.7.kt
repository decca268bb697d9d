package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.mindtrace.MindTracePorts
import com.belnorel.app.feature.mindtrace.data.MindTraceReader
import com.belnorel.app.feature.mindtrace.data.MoodNote

/** Tint for a mood intensity level: 1 or less is the coolest, 5 and above the warmest. */
fun memoirTint(level: Int): Color = when {
    // Levels outside 1 to 5 are clamped: zero or negative take the coolest tint, 6 and above the
    // warmest.
    level <= 1 -> hex("5E6B82"); level == 2 -> hex("8B92A6"); level == 3 -> hex("B3A892"); level == 4 -> hex("E0BE7A"); else -> hex("EBA97A")
}

/** The memoir entry row — up to three notes from distinct days, or the invitation to start the album. */
@Composable
fun MemoirEntry(m: MindTracePageModel, r: MindTraceReader) {
    // Keeps the first note seen for each dayKey, in allNotes order, then at most three, so days A,
    // A, B, C, D give notes from A, B and C. Fewer distinct days give a shorter stack.
    val recent: List<MoodNote> = r.allNotes.distinctBy { it.dayKey }.take(3)
    val empty: Boolean = r.allNotes.isEmpty()
    val title: String = if (empty) "相册还空着" else "翻开心情相册"
    val sub: String = if (empty) "今天记下的这一笔，就是相册的第一张，往后一天一天添"
    else "过去记下的每一笔心情，都替你收着，想看时一张一张翻"
    Sheet {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
            BiographyKicker(1, "往日心情")
            // The whole row is the tap target, and the click is logged before the memoir opens.
            Row(
                Modifier.fillMaxWidth().pressable { m.click("seen_open_memoir"); m.openMemoir() }.padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                MemoirPhotoStack(recent)
                // Weight lets the text take whatever width the photo stack and glyph leave.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    MtText(title, TodayType.serif(20f, true), BiographyStyle.ink)
                    MtText(sub, TodayType.serif(13f), BiographyStyle.ink3, Modifier.fillMaxWidth(), 3f)
                }
                MindTracePorts.chrome.ForwardGlyph(11.dp, BiographyStyle.ink3)
            }
        }
    }
}
