/*
 * Draws the annotation part of a wish-oracle reading: a title, the evidence view, a list of notes,
 * and then the archives fold when there are archives. NoteSheet filters the reading's notes and
 * lays each one out through NoteRow, with hairline dividers between rows. Tapping a row logs an
 * analytics event and then hands that note's term and gloss to the shared WishOracleState to
 * display.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing

// Notes with these terms are left out of the note sheet.
private val diagramTerms = setOf("本卦", "变卦", "动爻", "上卦", "下卦")

@Composable
internal fun NoteSheet(state: WishOracleState, reading: WishOracleReading) {
    // Filtering runs before the emptiness check, so if every note is a diagram term, the note
    // column is not drawn at all.
    val notes = reading.notes.filter { it.term !in diagramTerms }
    CardTitle("批")
    EvidenceView(state, reading)
    if (notes.isNotEmpty()) {
        Column(modifier = Modifier.fillMaxWidth()) {
            notes.forEachIndexed { index, note ->
                NoteRow(state, note)
                // Dividers go only between rows. With three notes, indices 0 and 1 get a hairline
                // and index 2 (lastIndex) does not, which gives two dividers.
                if (index < notes.lastIndex) {
                    Box(
                        Modifier.padding(vertical = 10.dp).fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair),
                    )
                }
            }
        }
    }
    if (reading.archives.isNotEmpty()) {
        ArchivesFold(state, reading.archives)
    }
}

@Composable
private fun NoteRow(state: WishOracleState, note: WishOracleReading.Note) {
    Row(
        Modifier.fillMaxWidth().plainClickable {
            // The click is logged before the gloss request, once per tap.
            Analytics.click("note_row_show_gloss")
            state.showGloss(note.term, note.gloss)
        },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The 58.dp minimum width gives short terms badges of the same width, so the value texts
        // start at one edge.
        Text(
            note.term,
            modifier = Modifier
                .alignByBaseline()
                .border(0.8.dp, BiographyStyle.ink3.copy(alpha = 0.55f), RoundedCornerShape(3.dp))
                .widthIn(min = 58.dp)
                .padding(horizontal = 6.dp, vertical = 2.dp),
            color = BiographyStyle.ink2,
            style = TodayType.serifFixed(11f, true),
            textAlign = TextAlign.Center,
        )
        // Both children align by baseline, which lines up the 11f badge text with the first line
        // of the 14f value. weight(1f) gives the value all the width left after the badge and the
        // 12.dp gap.
        WishOracleDottedText(
            note.value,
            modifier = Modifier.alignByBaseline().weight(1f),
            style = TodayType.serif(14f).withLineSpacing(3f),
            color = BiographyStyle.ink,
        )
    }
}
