/*
 * Builds the entry card that leads to the mood album. It draws a stack of up to three note cards,
 * each tinted by mood level. Next to the stack it shows a title and subtitle that depend on
 * whether any notes exist. MemoirEntry reads the reader's notes and chooses the text.
 * MemoirPhotoStack places the cards. MemoirPhoto draws each card through memoirTint.
 */
package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.mindtrace.MindTracePorts
import com.belnorel.app.feature.mindtrace.data.MindTraceReader
import com.belnorel.app.feature.mindtrace.data.MoodNote

/** Tint for a mood intensity level: 1 or less is the coolest, 5 and above the warmest. */
fun memoirTint(level: Int): Color = when {
    // Levels are checked in order, so 0 or a negative value maps to the first tint, and 7 falls
    // through to the last one, just like 5.
    level <= 1 -> hex("5E6B82"); level == 2 -> hex("8B92A6"); level == 3 -> hex("B3A892"); level == 4 -> hex("E0BE7A"); else -> hex("EBA97A")
}

/** The memoir entry row — up to three notes from distinct days, or the invitation to start the album. */
@Composable
fun MemoirEntry(m: MindTracePageModel, r: MindTraceReader) {
    // distinctBy keeps the first note seen for each dayKey, so which note stands for a day, and
    // which three days appear, depend on the order of allNotes.
    val recent: List<MoodNote> = r.allNotes.distinctBy { it.dayKey }.take(3)
    // When this is true, recent is empty too, so the stack shows only blank cards.
    val empty: Boolean = r.allNotes.isEmpty()
    val title: String = if (empty) "相册还空着" else "翻开心情相册"
    val sub: String = if (empty) "今天记下的这一笔，就是相册的第一张，往后一天一天添"
    else "过去记下的每一笔心情，都替你收着，想看时一张一张翻"
    Sheet {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
            BiographyKicker(1, "往日心情")
            Row(
                Modifier.fillMaxWidth().pressable { m.click("seen_open_memoir"); m.openMemoir() }.padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                MemoirPhotoStack(recent)
                // weight(1f) lets the text column take the space between the fixed-size stack and
                // the glyph, so long subtitles wrap instead of pushing the glyph out.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    MtText(title, TodayType.serif(20f, true), BiographyStyle.ink)
                    MtText(sub, TodayType.serif(13f), BiographyStyle.ink3, Modifier.fillMaxWidth(), 3f)
                }
                MindTracePorts.chrome.ForwardGlyph(11.dp, BiographyStyle.ink3)
            }
        }
    }
}

@Composable
internal fun MemoirPhotoStack(memories: List<MoodNote>) {
    Box(Modifier.size(86.dp, 80.dp), contentAlignment = Alignment.Center) {
        // Box draws later children on top, so the oldest of the three is placed first at the back.
        // A missing note gives a blank card.
        MemoirPhoto(memories.getOrNull(2), rotation = 10f, x = 12f, y = 2f)
        MemoirPhoto(memories.getOrNull(1), rotation = 4f, x = 5f, y = 0f)
        // The newest note sits in front, tilted the other way. With no notes, the front card gets
        // a placeholder through the empty slot.
        memories.firstOrNull()?.let { MemoirPhoto(it, rotation = -5f, x = -4f, y = 0f) } ?: MemoirPhoto(
            null,
            rotation = -5f,
            x = -4f,
            y = 0f,
            empty = {
                Box(Modifier.size(22.dp, 2.dp).background(BiographyStyle.hair, CircleShape))
            }
        )
    }
}

@Composable
private fun MemoirPhoto(
    note: MoodNote?,
    rotation: Float,
    x: Float,
    y: Float,
    empty: @Composable () -> Unit = {}
) {
    // Offset and rotate come first, so the shadow, fill and border all follow the tilted card.
    // Clip comes after the background, so the gradient band is cut to the rounded corners.
    Box(
        Modifier
            .offset(x.dp, y.dp)
            .rotate(rotation)
            .iosShadow(Color.Black.copy(alpha = 0.08f), 4.dp, 0.dp, 2.dp, ContinuousRoundedRectShape(9.dp))
            .size(58.dp, 70.dp)
            .background(BiographyStyle.paper, ContinuousRoundedRectShape(9.dp))
            .clip(ContinuousRoundedRectShape(9.dp))
            .border(0.7.dp, BiographyStyle.hair, ContinuousRoundedRectShape(9.dp)),
        contentAlignment = Alignment.Center
    ) {
        if (note != null) {
            val tint = memoirTint(note.level)
            // The band fades the level's tint from half opacity at the top edge to clear over
            // 30dp.
            Box(Modifier.align(Alignment.TopCenter).fillMaxWidth().height(30.dp).background(Brush.verticalGradient(listOf(tint.copy(alpha = 0.5f), tint.copy(alpha = 0f)))))
            TodayMoodFace(note.level, 26.dp, BiographyStyle.ink)
        } else {
            Box(Modifier.size(22.dp, 2.dp).background(BiographyStyle.hair, CircleShape))
        }
        // The slot is drawn last, so it lies over the card's own content.
        empty()
    }
}
