package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.mindtrace.ui.FoldReveal
import com.belnorel.app.feature.season.support.ShrinkText

/** One reason: a short label + chips on the left, the gentle sentence on the right, the technical note folded. */
@Composable
private fun WhyRow(env: PairPaperEnv, w: RelationshipPairBook.Why, showPro: Boolean) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        // Fixed at 64dp even when chars and term are both empty, so the sentence column starts at
        // the same x in every row.
        Column(
            modifier = Modifier.width(64.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Shrinks down to 80% size to fit the 64dp column.
            if (!w.chars.isNullOrEmpty()) ShrinkText(
                w.chars,
                TodayType.serifFixed(13f, italic = true),
                BiographyStyle.ink,
                minScale = 0.8f,
            )
            if (!w.term.isNullOrEmpty()) TermChip(env, w.term, sub = w.text)
        }
        // Weight gives the sentence all width left after the 64dp label and 12dp gap.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Gentle { PairText(w.text, 14f, BiographyStyle.ink, lead = 4f) }
            // Only built when showPro is set.
            if (showPro) FoldReveal { ProNote(env, w.pro) }
        }
    }
}
