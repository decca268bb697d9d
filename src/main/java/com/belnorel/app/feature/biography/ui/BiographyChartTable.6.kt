package com.belnorel.app.feature.biography.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.feature.biography.BiographyDraft
import com.belnorel.app.feature.biography.archive.ProfileArchiveAnalysis

private val cream = hex("FFF3E6")

@Composable
/**
 * Shows one seal per pillar; pillars at or beyond [visibleCount] fade out and scale up.
 */
fun BiographyPillarSeals(
    pillars: List<BiographyDraft.Pillar>,
    visibleCount: Int,
    modifier: Modifier = Modifier,
) {
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        // Animation state is tied to each seal's position in the list, so reordering pillars hands
        // a seal's animation to whichever pillar takes its index.
        pillars.forEachIndexed { index, pillar ->
            val show = index < visibleCount
            // Hidden seals stay in the Row at zero alpha, so revealing one never shifts its
            // neighbours. A visibleCount of zero or less hides every seal, and one at or above
            // pillars.size shows them all.
            val alpha by animateFloatAsState(if (show) 1f else 0f, spring(0.55f, 385f), label = "pAlpha")
            // Hidden seals sit at 1.5× scale, so revealing one shrinks it into place. It uses the
            // same spring as alpha, so fade and shrink settle together.
            val scale by animateFloatAsState(if (show) 1f else 1.5f, spring(0.55f, 385f), label = "pScale")
            Column(Modifier.alpha(alpha).scale(scale), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Column(
                    Modifier
                        .rotate(if (index % 2 == 0) -2f else 2f)
                        .size(34.dp, 48.dp)
                        .background(BiographyStyle.vermilion.copy(alpha = 0.92f), ContinuousRoundedRectShape(3.dp))
                        .border(0.8.dp, cream.copy(alpha = 0.35f), ContinuousRoundedRectShape(3.dp))
                        .padding(2.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(pillar.gan, color = cream, style = TodayType.serifFixed(15f, true))
                    Text(pillar.zhi, color = cream, style = TodayType.serifFixed(15f, true))
                }
                Text(pillar.position, color = BiographyStyle.ink3, style = TodayType.serif(10f))
            }
        }
    }
}

/** Height of the table row at index [i]. */
private fun rowHeight(i: Int): Dp = when (i) {
    // Index 1 is the tall row; negative indices fall through to the default.
    0 -> 26.dp
    1 -> 62.dp
    else -> 24.dp
}
