package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkGlyphWeight

// Card that explains a glossed term: a marker, the term, a close control and the plain explanation.
@Composable
private fun DreamGlossCard(gloss: DreamGloss, onClose: () -> Unit) {
    // One shape is shared by the shadow, background and border so their rounded edges line up.
    val shape = ContinuousRoundedRectShape(16.dp)
    // Modifier order matters: the first padding insets the card from the screen edges, while the
    // last one pads the content inside the border.
    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .iosShadow(hex("2B2A52", 0.18f), 18.dp, 0.dp, 8.dp, shape)
            .background(BiographyStyle.paper, shape)
            .border(0.6.dp, BiographyStyle.hair, shape)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(Modifier.size(16.dp).background(BiographyStyle.vermilion, RoundedCornerShape(2.dp)), contentAlignment = Alignment.Center) {
                Text("注", color = hex("FFF3E6"), style = TodayType.serifFixed(10f, true))
            }
            Text(gloss.term, color = BiographyStyle.ink, style = TodayType.serif(16f, true), maxLines = 1)
            // This weighted spacer pushes the close control to the trailing edge. Keeping the term
            // to one line keeps the header row a single line high.
            Box(Modifier.weight(1f))
            // The 28dp box gives a larger tap target than the 10dp glyph. The click is logged
            // before onClose runs.
            Box(Modifier.size(28.dp).plainClickable { Analytics.click("biography_gloss_card_close"); onClose() }, contentAlignment = Alignment.Center) {
                InkGlyph(InkGlyphKind.Close, Modifier, tint = BiographyStyle.ink3, size = 10.dp, weight = InkGlyphWeight.Bold)
            }
        }
        DreamGentleText(gloss.plain, color = BiographyStyle.ink, fontSize = 14f, lineSpacing = 4f)
    }
}
