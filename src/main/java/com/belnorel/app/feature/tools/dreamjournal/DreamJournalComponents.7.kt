package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.tools.dreamjournal.art.InkMotifGlyph

/**
 * Fixed sample content: the seal, chips and caption are hard-coded and never read from a journal
 * entry.
 */
@Composable
private fun SampleMotifRow() = Row(
    verticalAlignment = Alignment.Top,
    horizontalArrangement = Arrangement.spacedBy(10.dp),
) {
    DreamOrdinalSeal(index = 0, size = 20.dp)
    Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("梦里有的", color = BiographyStyle.ink, style = TodayType.serif(13f, bold = true))
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            SampleMotifChip("camera.macro", "花")
            SampleMotifChip("wind", "风")
            SampleMotifChip("ladybug", "蝴蝶")
        }
        Text("各附一句民俗里的说法", color = BiographyStyle.ink2, style = TodayType.serif(12.5f))
    }
}

@Composable
private fun SampleMotifChip(symbol: String, label: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        modifier = Modifier.background(Color.White.copy(alpha = 0.7f), CircleShape)
            .border(0.7.dp, BiographyStyle.hair, CircleShape)
            .padding(start = 6.dp, end = 12.dp, top = 3.dp, bottom = 3.dp),
    ) {
        InkMotifGlyph(symbol, size = 22.dp)
        // A single unwrapped line keeps a chip from growing taller than its neighbours in the row.
        Text(
            label,
            color = BiographyStyle.ink,
            style = TodayType.serifFixed(12.5f),
            softWrap = false,
            maxLines = 1,
        )
    }
}
