package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.mindtrace.ui.FoldReveal

@Composable
private fun LinesSheet(env: PairPaperEnv) {
    val book = env.book
    // Stats cover the pro notes of every line; only their hidden count reaches the toggle.
    val st = RelationshipMatchLogic.noteStats(book.lines.map { it.pro })
    // The seal column is only laid out when at least one line has a seal kind.
    val viaTerm = book.lines.any { env.objectKind(it.term) != null }
    val expLines = env.showsAllNotes("lines", RelationshipMatchLogic.Section.Lines)
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        SectionTitle(env, env.cp("secLines", "你们是怎么挨着的")) { NoteToggle(env, "lines", RelationshipMatchLogic.Section.Lines, st.hidden) }
        Column(
            modifier = Modifier.fillMaxWidth(),
        ) {
            book.lines.forEachIndexed { i, line ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The slot is laid out on every row once any line has a seal kind, even when
                    // this line's kind is null, so titles stay aligned in one column.
                    if (viaTerm) SealSlot(env, env.objectKind(line.term))
                    Column(
                        Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(3.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            PairText(
                                line.title,
                                fontSize = 15f,
                                color = BiographyStyle.ink,
                                weightAccent = true,
                                modifier = Modifier.weight(1f, fill = false),
                            )
                            // The title's weight has fill = false, so it keeps only its own width
                            // up to its share, and this spacer takes the remainder, pushing the
                            // chip to the row's end.
                            Spacer(Modifier.weight(1f))
                            TermChip(env, line.term, flowInk = line.text)
                        }
                        Gentle {
                            PairText(
                                line.text,
                                fontSize = 14f,
                                color = BiographyStyle.ink2,
                                lineSpacing = 4f,
                            )
                        }
                        // Pro notes appear only while this section shows all notes.
                        if (expLines) FoldReveal { ProNote(env, line.pro, Modifier.padding(top = 5.dp)) }
                    }
                }
                // Hairline between lines, none after the last one.
                if (i < book.lines.lastIndex) HairRule(12.dp)
            }
        }
    }
}
