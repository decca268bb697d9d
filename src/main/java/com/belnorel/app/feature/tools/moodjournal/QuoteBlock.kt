/*
 * Renders one mood note's excerpt as a quotation with a large tinted opening quote mark, or a
 * placeholder line when the excerpt is empty, and draws a small tilted vermilion seal around short
 * text. QuoteBlock asks MoodMemoirLogic whether the excerpt is cut off at collapsedLines. Only in
 * that case does the block log an analytics click, pass the note to onOpenFullNote when tapped,
 * and show a hint line. MemorySeal stands alone and shares no state with QuoteBlock.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.mindtrace.MindTraceAnalytics
import com.belnorel.app.feature.mindtrace.data.MoodNote
import com.belnorel.app.feature.mindtrace.ui.MtText

// 引文块 + 那一方朱泥印。

@Composable
internal fun QuoteBlock(
    note: MoodNote,
    tone: Color,
    excerpt: String,
    collapsedLines: Int,
    todayKey: String,
    onOpenFullNote: (MoodNote) -> Unit,
    modifier: Modifier,
) {
    // With an empty excerpt, the placeholder's wording depends on whether note.dayKey equals
    // todayKey. The early return skips the quote mark and all click handling.
    if (excerpt.isEmpty()) {
        MtText(
            if (note.dayKey == todayKey) "今天没写话。脸和词，已经是今天的答案。"
            else "那天没写话。脸和词，已经是那天的答案。",
            TodayType.serif(14f),
            BiographyStyle.ink3, modifier.fillMaxWidth(), 6f,
        )
        return
    }
    // The same flag gates both the click modifier and the hint text, so a fully visible excerpt is
    // neither tappable nor labelled.
    val expandable = MoodMemoirLogic.isTruncated(excerpt, collapsedLines)
    Box(
        modifier
            .fillMaxWidth()
            .then(
                if (expandable) Modifier.plainClickable(onClick = {
                    MindTraceAnalytics.click("quote_block_full_note")
                    onOpenFullNote(note)
                }) else Modifier
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // The 20dp top padding leaves room for the quote mark that the Box draws over the top-left
        // corner.
        Column(
            Modifier
                .fillMaxWidth()
                .padding(top = 20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            MtText(excerpt, TodayType.serif(19f), BiographyStyle.ink,
                lineSpacing = 10f, maxLines = collapsedLines)
            if (expandable) {
                MtText("点一下，看全文", TodayType.serif(12f), BiographyStyle.vermilion)
            }
        }
        // The quote mark comes after the Column, so it draws on top of the text. The negative
        // offsets pull it slightly left and up into the padding.
        MtText(
            "“", TodayType.serifFixed(56f, bold = true),
            tone.copy(alpha = 0.85f),
            Modifier.align(Alignment.TopStart).offset(x = (-3).dp, y = (-8).dp),
        )
    }
}

@Composable
internal fun MemorySeal(text: String) {
    // One shape is used for both the fill and the border, so the outline matches the tinted
    // background exactly.
    val shape = ContinuousRoundedRectShape(4.dp)
    Column(
        Modifier
            .rotate(2.5f)
            .background(BiographyStyle.vermilion.copy(alpha = 0.07f), shape)
            .border(1.1.dp, BiographyStyle.vermilion.copy(alpha = 0.85f), shape)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(1.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Only text of exactly four code points splits into two lines of two. Three or five code
        // points print as a single line.
        TodayType.serifFixed(12.5f, bold = true).let { font ->
            if (text.codePointCount(0, text.length) == 4) {
                // 四字印成两行；按 code point 切分，保留补充平面的 emoji
                val half = text.offsetByCodePoints(0, 2)
                val first = text.substring(0, half)
                MtText(first, font, BiographyStyle.vermilion, letterSpacing = 1.5f)
                val second = text.substring(half)
                MtText(second, font, BiographyStyle.vermilion, letterSpacing = 1.5f)
            } else MtText(text, font, BiographyStyle.vermilion, letterSpacing = 1.5f)
        }
    }
}
