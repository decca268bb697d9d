package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.feature.season.support.androidSemantics
import com.belnorel.app.shared.SFSymbolIcon

@Composable
internal fun CompassCinnabarLink(
    title: String,
    subtitle: String,
    icon: String,
    label: String,
    onClick: () -> Unit,
) {
    // Modifier order matters: pressable and background come before padding, so the tap area and
    // rounded fill span the whole 56dp row and padding only insets the content. The spoken label
    // joins title, subtitle and label with a full-width comma.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .pressable(onClick = onClick)
            .background(
                BiographyStyle.vermilionSoft,
                ContinuousRoundedRectShape(14.dp),
            )
            .padding(horizontal = 14.dp)
            .androidSemantics("$title，$subtitle，$label"),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 30dp slot keeps the text column at the same start offset whatever the icon's
        // width.
        Box(modifier = Modifier.width(30.dp), contentAlignment = Alignment.Center) {
            SFSymbolIcon(
                name = icon,
                size = 17.dp,
                color = BiographyStyle.vermilion,
                weight = FontWeight.SemiBold,
            )
        }

        // Weight takes all remaining width, pinning the chevron to the end edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            ShrinkText(
                text = title,
                style = TodayType.serif(15f, bold = true),
                color = BiographyStyle.vermilion,
            )
            ShrinkText(
                text = subtitle,
                style = TodayType.serifFixed(11f),
                color = BiographyStyle.ink3,
            )
        }

        SFSymbolIcon(
            name = "chevron.right",
            size = 11.dp,
            color = BiographyStyle.vermilion.copy(alpha = 0.7f),
            weight = FontWeight.SemiBold,
        )
    }
}

@Composable
fun CompassCinnabarPill(
    title: String,
    icon: String,
    onClick: () -> Unit,
    a11yLabel: String? = null,
) {
    // A null a11yLabel falls back to title for the spoken label. Padding after background keeps
    // the 12dp fill under the whole pill.
    Row(
        modifier = Modifier
            .height(32.dp)
            .pressable(onClick = onClick)
            .background(
                BiographyStyle.vermilionSoft,
                ContinuousRoundedRectShape(12.dp),
            )
            .padding(horizontal = 11.dp)
            .androidSemantics(a11yLabel ?: title),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SFSymbolIcon(
            name = icon,
            size = 13.dp,
            color = BiographyStyle.vermilion,
            weight = FontWeight.SemiBold,
        )
        // No wrapping and one line keep the pill at 32dp; with no width set, a long title widens
        // the pill rather than shrinking like ShrinkText in the link.
        Text(
            text = title,
            style = TodayType.serifFixed(13f, bold = true),
            color = BiographyStyle.vermilion,
            softWrap = false,
            maxLines = 1,
        )
        SFSymbolIcon(
            name = "chevron.right",
            size = 9.dp,
            color = BiographyStyle.vermilion.copy(alpha = 0.7f),
            weight = FontWeight.SemiBold,
        )
    }
}
