package com.belnorel.app.feature.biography

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.BiographyBalanced
import com.belnorel.app.shared.SFSymbolIcon

@Composable
private fun BenefitRow(
    symbol: String,
    title: String,
    detail: String,
    shown: Boolean,
    index: Int,
) {
    // Top alignment keeps the badge level with the title when the detail text makes the column
    // taller.
    Row(
        modifier = Modifier.fillMaxWidth().biographyRise(shown),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The fill uses the glyph's vermilion at 8% alpha, so the circle reads as a pale tint
        // behind the icon.
        Box(
            modifier = Modifier.size(34.dp)
                .background(BiographyStyle.vermilion.copy(alpha = 0.08f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            SFSymbolIcon(
                symbol,
                size = 14.dp,
                tint = BiographyStyle.vermilion,
                weight = FontWeight.SemiBold,
            )
        }
        // weight(1f) gives the text column whatever width is left after the 34dp badge and the
        // 14dp gap, so long titles wrap instead of widening the row.
        Column(
            Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(title, color = BiographyStyle.ink, style = TodayType.serif(16f, true))
            // Only the first row shows its detail text
            if (index == 0) {
                BiographyBalanced {
                    Text(
                        detail, color = BiographyStyle.ink3,
                        style = TodayType.serif(14f).withLineSpacing(5f),
                    )
                }
            }
        }
    }
}
