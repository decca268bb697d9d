package com.belnorel.app.feature.biography.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.biography.BiographyDraft
import com.belnorel.app.feature.biography.BiographyElementPalette

// Element distribution bar — segments proportional to percent, tinted by element, legend below.
@Composable
fun BiographyElementBar(shares: List<BiographyDraft.ElementShare>, modifier: Modifier = Modifier) {
        // Clamping to 1 keeps the division below finite when the list is empty or every percent is
        // zero. With 60, 30 and 10 the total is 100 and the segment weights are 0.6, 0.3 and 0.1.
        val total = shares.sumOf { it.percent }.coerceAtLeast(1).toFloat()
        Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(9.dp)) {
                Row(
                        Modifier.fillMaxWidth().height(8.dp).clip(CircleShape),
                        horizontalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                        for (s in shares) {
                                // Compose rejects a weight of zero or less, so zero and negative
                                // percents are raised to a tiny weight. The segment then stays in
                                // the row with a sliver of width and still takes its 2dp gap.
                                Box(
                                        Modifier.weight(s.percent.toFloat().coerceAtLeast(0.0001f) / total).fillMaxHeight()
                                                .background(
                                                        BiographyElementPalette.color(s.name).copy(alpha = if (s.isSelf) 0.95f else 0.7f),
                                                        ContinuousRoundedRectShape(1.5.dp)
                                                )
                                )
                        }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                        for (s in shares) {
                                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                        // The legend dot uses the full palette colour, while bar
                                        // segments are dimmed by alpha.
                                        Box(Modifier.size(6.dp).background(BiographyElementPalette.color(s.name), CircleShape))
                                        Text(
                                                s.name + " " + s.percent,
                                                color = if (s.isSelf) BiographyStyle.ink else BiographyStyle.ink2,
                                                style = TodayType.serifFixed(12f, s.isSelf)
                                        )
                                }
                        }
                }
        }
}
