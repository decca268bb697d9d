package com.belnorel.app.feature.biography

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.belnorel.app.feature.season.support.BiographyBalanced
import com.belnorel.app.feature.season.support.BiographyPassage

// Lays out a biography claim with its passage, an optional aside for the first claim,
// and a vertical accent bar along the leading edge.
@Composable
private fun ClaimCard(
    claim: BiographyClaim,
    index: Int,
    modifier: Modifier
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(BiographyStyle.vermilion.copy(alpha = 0.055f), ContinuousRoundedRectShape(16.dp))
    ) {
        // The 22dp start padding leaves room for the accent bar drawn over this Column.
        Column(
            modifier = Modifier.fillMaxWidth().padding(start = 22.dp, top = 14.dp, end = 16.dp, bottom = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            BiographyPassage(claim.text, 18f)
            // Only the first claim shows its basis as an aside.
            val basis = if (index == 0) BiographyNarration.cleanAside(claim.basis) else null
            // When there is no aside, nothing is emitted, so spacedBy adds no 10dp gap below the
            // passage.
            if (basis != null) {
                BiographyBalanced {
                    Text(
                        basis,
                        color = BiographyStyle.ink3,
                        maxLines = 2,
                        style = TodayType.serifFixed(11f).withLineSpacing(3f)
                    )
                }
            }
        }
        // matchParentSize takes the size the Column already set, so the bar follows the text
        // height without changing it. The 10dp start inset puts the 2.5dp bar at 10 to 12.5dp,
        // inside the Column's 22dp start padding. The 14dp top and bottom insets match the
        // Column's.
        Box(modifier = Modifier.matchParentSize().padding(start = 10.dp, top = 14.dp, bottom = 14.dp)) {
            Box(modifier = Modifier.width(2.5.dp).fillMaxHeight().background(BiographyStyle.vermilion.copy(alpha = 0.55f), CircleShape))
        }
    }
}
