package com.belnorel.app.feature.biography.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing

@Composable
private fun TipCard(tip: BiographyChartTip) {
    // One shape instance serves both background and border so the fill and outline corners
    // coincide.
    val shape = ContinuousRoundedRectShape(10.dp)
    // IntrinsicSize.Min fixes the row height to the children's minimum intrinsic height; without
    // it the accent bar's fillMaxHeight would have no content height to match.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(BiographyStyle.paper.copy(alpha = 0.9f), shape)
            .border(0.6.dp, BiographyStyle.vermilion.copy(alpha = 0.18f), shape)
            .padding(horizontal = 12.dp, vertical = 10.dp)
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The Row's IntrinsicSize.Min height is what bounds this fillMaxHeight, so the bar spans
        // exactly the card's text height instead of the incoming max constraint.
        Box(
            Modifier
                .width(2.5.dp)
                .fillMaxHeight()
                .background(BiographyStyle.vermilion.copy(alpha = 0.6f), CircleShape),
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(tip.title, color = BiographyStyle.vermilion, style = TodayType.serif(13.0f, bold = true))
                Text(
                    text = tip.intro,
                    color = BiographyStyle.ink3,
                    style = TodayType.serif(12f).withLineSpacing(3f),
                )
            }
            // Skipped when empty so spacedBy does not add a trailing 10.dp gap under the intro.
            if (tip.lines.isNotEmpty()) {
                Column {
                    tip.lines.forEachIndexed { index, line ->
                        if (index > 0) {
                            // Drawn only before the second and later lines, giving dividers
                            // between entries and none above the first.
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .height(0.5.dp)
                                    .background(BiographyStyle.hair),
                            )
                        }
                        Row(
                            modifier = Modifier.padding(vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Fixed 44.dp width keeps every line's title column starting at the
                            // same x across rows.
                            Column(
                                modifier = Modifier.width(44.dp),
                                verticalArrangement = Arrangement.spacedBy(2.dp),
                            ) {
                                Text(line.pillar, color = BiographyStyle.ink, style = TodayType.serif(13f, bold = true))
                                Text(line.zone, color = BiographyStyle.ink3, style = TodayType.serif(10f))
                            }
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(3.dp),
                            ) {
                                Text(line.title, color = BiographyStyle.ink, style = TodayType.serif(13.5f, bold = true))
                                // An empty body is left out so spacedBy adds no 3.dp gap below the
                                // title.
                                if (line.body.isNotEmpty()) {
                                    Text(
                                        text = line.body,
                                        color = BiographyStyle.ink2,
                                        style = TodayType.serif(12.5f).withLineSpacing(3f),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
