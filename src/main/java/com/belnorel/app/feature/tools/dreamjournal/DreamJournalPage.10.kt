package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.season.support.BiographyFlow
import com.belnorel.app.feature.tools.dreamjournal.art.InkMotifGlyph

// region 小部件与工具函数

@Composable
private fun LiveHitsRow(hits: List<DreamLiveLexicon.Hit>) {
    // The label is the flow's first child, so it wraps together with the chips and is still drawn
    // when hits is empty.
    BiographyFlow(horizontalGap = 8.dp, verticalGap = 8.dp) {
        com.belnorel.app.core.i18n.Text(
            text = "已认出",
            color = BiographyStyle.Ink3,
            style = TodayType.serifFixed(12f, bold = true),
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 5.dp),
        )
        // One chip per hit, in list order; duplicate hits give duplicate chips.
        hits.forEach { hit ->
            Row(
                modifier = Modifier
                    .background(Color.White.copy(alpha = 0.55f), CircleShape)
                    .border(0.7.dp, BiographyStyle.Hair, CircleShape)
                    .padding(start = 6.dp, end = 11.dp, top = 3.dp, bottom = 3.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                InkMotifGlyph(motif = hit.glyph, size = 20.dp)
                // Each chip stays one line tall; the flow moves whole chips to the next row
                // instead.
                com.belnorel.app.core.i18n.Text(
                    text = hit.word,
                    color = BiographyStyle.Ink,
                    style = TodayType.serifFixed(12f),
                    maxLines = 1,
                )
                // The element tag is optional; when it is null the chip ends after the word, and
                // the tag's colour is derived from the element text itself.
                hit.element?.let {
                    com.belnorel.app.core.i18n.Text(
                        text = it,
                        color = dreamElementColor(it),
                        style = TodayType.serifFixed(10f, bold = true),
                        maxLines = 1,
                    )
                }
            }
        }
    }
}


// endregion
