/*
 * Renders a tappable card summarizing today's mood notes, treating the first list element as the
 * latest note. The latest note drives the title, the subtitle and both edit actions. Up to three
 * of the newest notes are drawn as faces in chronological order. Each click handler is a
 * remembered lambda that logs a click name on the model before calling editMoodNote or
 * openNewMoodNote.
 */
package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.mindtrace.MindTracePorts
import com.belnorel.app.feature.mindtrace.data.MindTraceText
import com.belnorel.app.feature.mindtrace.data.MoodNote

// This file holds the today mood card
// and the helpers it calls. Members used here, declared in other parts:
// private val cn: KFunction<String>
// private fun Label(s: String, symbol: MindTraceSfSymbol, modifier: Modifier = Modifier)
// private fun MoodCard(modifier: Modifier = Modifier, content: @Composable () -> Unit)
@Composable
internal fun TodayMoodCard(model: MindTracePageModel, moodNotes: List<MoodNote>) {
    // Requires a non-empty list, because first() throws NoSuchElementException when moodNotes is
    // empty.
    val latest = moodNotes.first()
    // asReversed gives oldest-to-newest order, so takeLast below returns the newest notes with the
    // latest one at the end.
    val ordered = moodNotes.asReversed()
    // With several notes, the title counts them and names the latest mood. With one note, it
    // appends that note's words to its mood word: words [a, b] give "word · a · b", and no words
    // give the mood word alone.
    val title = if (moodNotes.size > 1) {
        "今天记了${chineseCount(moodNotes.size)}笔，最后落在「${latest.moodLevel.word}」"
    } else {
        latest.words.takeIf { it.isNotEmpty() }
            ?.let { "${latest.moodLevel.word} · ${it.joinToString(" · ")}" }
            ?: latest.moodLevel.word
    }
    // The note's own text is shown only when it is the sole note and the text is non-empty;
    // otherwise a meta line is built from the latest note.
    val sub = if (moodNotes.size == 1 && latest.text.isNotEmpty()) latest.text else MindTraceText.metaLine(latest)
    // Keyed on model and latest, so the same lambda instance is reused across recompositions until
    // either changes. openToday and editToday both edit the latest note but log different click
    // names.
    val openToday = remember(model, latest) {
        {
            model.click("today_mood_card_edit_mood_note")
            model.editMoodNote(latest)
        }
    }
    // Keyed only on model because this action does not read latest.
    val openNew = remember(model) {
        {
            model.click("today_mood_card_open_new_mood_note")
            model.openNewMoodNote()
        }
    }
    val editToday = remember(model, latest) {
        {
            model.click("today_mood_card_edit_mood_note_2")
            model.editMoodNote(latest)
        }
    }

    MoodCard {
        Row(
            Modifier
                .fillMaxWidth()
                .pressable(onClick = openToday)
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
                // With five notes, takeLast(3) yields the third, fourth and fifth notes, and
                // min(5, 3) - 1 = 2 marks index 2, the latest, as the large undimmed face. With
                // one note, index 0 is the last one and is drawn at 26dp.
                ordered.takeLast(3).forEachIndexed { index, mood ->
                    val isLast = index == minOf(ordered.size, 3) - 1
                    TodayMoodFace(
                        level = mood.level,
                        size = if (isLast) 26.dp else 19.dp,
                        color = BiographyStyle.ink,
                        dimmed = !isLast && ordered.size > 1,
                    )
                }
            }
            // weight(1f) gives the text column all the row width left after the faces and the
            // forward glyph.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                MtText(
                    title,
                    style = TodayType.serif(15f, bold = true),
                    color = BiographyStyle.ink,
                    maxLines = 1,
                    minScale = 0.8f,
                    modifier = Modifier.fillMaxWidth(),
                )
                MtText(
                    sub,
                    style = TodayType.serif(12.5f),
                    color = BiographyStyle.ink3,
                    maxLines = 1,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            Spacer(Modifier.width(4.dp))
            MindTracePorts.chrome.ForwardGlyph(size = 11.dp, color = BiographyStyle.ink3)
        }
        HairRule()
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both bottom actions take weight(1f), so they split the row into equal halves around
            // the thin divider, each with a 38dp minimum tap height.
            Box(
                Modifier
                    .weight(1f)
                    .heightIn(min = 38.dp)
                    .pressable(onClick = openNew),
                contentAlignment = Alignment.Center,
            ) {
                Label("再记一笔", MindTraceSfSymbol.plus)
            }
            Box(Modifier.width(0.6.dp).height(18.dp).background(BiographyStyle.hair))
            Box(
                Modifier
                    .weight(1f)
                    .heightIn(min = 38.dp)
                    .pressable(onClick = editToday),
                contentAlignment = Alignment.Center,
            ) {
                MtText(
                    "补词、补原因，改一改",
                    style = TodayType.serif(13f),
                    color = BiographyStyle.ink2,
                )
            }
        }
    }
}
