package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.season.support.ShrinkText

// Draws one pillar column: its label, ten-god, heavenly stem, earthly branch,
// na yin and hidden stems. The day pillar gets a highlighted background.
@Composable
private fun PillarColumn(pillar: RelationshipPairBook.Pillar, modifier: Modifier = Modifier) {
    // Only a position exactly equal to "日" counts as the day pillar and gets the highlight; any
    // other value draws on a transparent background.
    val isDay = pillar.position == "日"
    Column(
        modifier = modifier
            .background(if (isDay) BiographyStyle.vermilionSoft else Color.Transparent, ContinuousRoundedRectShape(8.dp))
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        PairText(text = "${pillar.position}柱", size = 10.5f, color = BiographyStyle.ink3, centered = true)
        // A null ten-god is still passed as empty text instead of skipping the call, so this row
        // is drawn for every pillar.
        PairText(text = pillar.shiShen.orEmpty(), size = 11f, color = if (isDay) BiographyStyle.ink else BiographyStyle.ink2, bold = true, centered = true)
        PairText(text = pillar.gan, size = 22f, color = BiographyStyle.ink, bold = true, centered = true)
        PairText(text = pillar.zhi, size = 22f, color = BiographyStyle.ink, bold = true, centered = true)
        ShrinkText(
            text = pillar.naYin.orEmpty(),
            style = TodayType.serifFixed(10.5f),
            color = BiographyStyle.ink3,
            minScale = 0.7f,
        )
        Column(verticalArrangement = Arrangement.spacedBy(1.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // A null hidden-stem list draws no rows here. Each column's height therefore depends
            // on how many hidden stems its pillar has.
            pillar.zangGan.orEmpty().forEach { gan ->
                PairText(text = gan, size = 10f, color = BiographyStyle.ink3, centered = true)
            }
        }
    }
}
