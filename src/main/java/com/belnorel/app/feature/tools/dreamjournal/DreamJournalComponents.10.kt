package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.season.nonEmpty
import com.belnorel.app.feature.tools.dreamjournal.art.InkMotifGlyph

// The composable for one dream motif row: a tappable header with a glyph, word, category and
// element chip, followed by an optional foldable culture text and, when open, a gentle note.
@Composable
fun DreamMotifRow(motif: DreamComposeBook.Motif, modifier: Modifier = Modifier) {
    var open by remember { mutableStateOf(false) }
    var textOpen by remember { mutableStateOf(false) }
    val lookAt = motif.lookAt?.nonEmpty
    // The row only toggles when there is a note to show or the culture text is unfolded.
    val canExpand = textOpen || lookAt != null
    val toggled =
        modifier.fillMaxWidth().animateContentSize(tween(250, easing = easeInOut)).plainClickable(onClick = remember(canExpand) { ({
            // Logged on every tap, even when the row cannot expand.
            Analytics.click("dream_motif_row_is_open_toggle")
            // With nothing to show, a tap leaves open unchanged.
            if (canExpand) open = !open
        }) }).semantics(mergeDescendants = true) {}
    Row(toggled, horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        InkMotifGlyph(motif.glyph ?: "sparkles", 40.dp)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(motif.word ?: "", color = BiographyStyle.ink, style = TodayType.serif(16f, true))
                val category = motif.categoryName?.nonEmpty
                if (category != null) Text(category, color = BiographyStyle.ink3, style = TodayType.serifFixed(11f))
                val elem = motif.element?.nonEmpty
                if (elem != null) {
                    val color = dreamElementColor(elem)
                    Text(elem, color = color,
                        modifier = Modifier.border(0.8.dp, color.dreamOpacity(0.5f), RoundedCornerShape(3.dp)).padding(horizontal = 5.dp, vertical = 1.dp),
                        style = TodayType.serifFixed(11f, true))
                }
                // The weighted spacer pushes the fold mark to the far end of the header.
                Box(Modifier.weight(1f))
                if (canExpand) DreamFoldMark(open)
            }
            val cultureText = motif.cultureText
            if (cultureText != null) {
                // The setter only writes state, so one remembered lambda stays valid across
                // recompositions.
                DreamFoldText(cultureText, open, textOpen, remember { { textOpen = it } })
            }
            if (open && lookAt != null) {
                DreamGentleText(lookAt, size = 13f, ink = BiographyStyle.ink, top = 3f)
            }
        }
    }
}
