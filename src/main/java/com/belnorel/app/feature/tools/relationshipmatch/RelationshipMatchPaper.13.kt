package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.mindtrace.ui.FoldReveal

@Composable
private fun SnagRow(env: PairPaperEnv, snag: RelationshipPairBook.Snag, showSeal: Boolean, showReveal: Boolean) {
    val book = env.book
    val focus = env.objectKind(snag.term)
    // True when a book line on the same term already mentions the picture, so it is not repeated here.
    val hasPic = snag.term.isNotEmpty() &&
        book.lines.any { it.term == snag.term && it.text.contains("画里") }
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        if (showSeal) SealSlot(env, focus)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                PairText(snag.title, 16f, BiographyStyle.ink, Modifier.weight(1f, fill = false), weight2 = true)
                // The spacer takes the leftover width, which pushes the term chip to the right
                // edge. Because the title uses fill = false, it only takes the width its text
                // needs.
                Spacer(Modifier.weight(1f))
                if (snag.term.isNotEmpty()) {
                    // The snag's own text is passed to the chip as its absence.
                    TermChip(env, snag.term, absence = snag.text)
                }
            }
            // The picture row is shown only when objectKind returned nothing for the term, the
            // snag has a picture, and no book line on that term already mentions "画里". An empty
            // term never counts as mentioned, so its picture can still show.
            if (focus == null && snag.picture.isNotEmpty() && !hasPic) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    PairText(cp(env, "picture", "画里"), 11f, BiographyStyle.ink3, weight2 = true, label = true)
                    Gentle(Modifier.weight(1f, fill = false)) { PairText(snag.picture, 13f, BiographyStyle.ink3, maxLines = 3f) }
                }
            }
            Gentle { PairText(snag.text, 14f, BiographyStyle.ink, maxLines = 4f) }
            if (snag.doText.isNotEmpty()) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.padding(top = 2.dp),
                ) {
                    PairText(cp(env, "snagDo", "可以这样"), 11f, BiographyStyle.ink2, weight2 = true, label = true, modifier = Modifier.padding(top = 2.dp))
                    Gentle(Modifier.weight(1f, fill = false)) { PairText(snag.doText, 14f, BiographyStyle.ink2, maxLines = 4f) }
                }
            }
            if (showReveal) {
                // The pro note stays folded until revealed, and only when showReveal is set.
                FoldReveal { ProNote(env, snag.pro, modifier = Modifier.padding(top = 2.dp)) }
            }
        }
    }
}
