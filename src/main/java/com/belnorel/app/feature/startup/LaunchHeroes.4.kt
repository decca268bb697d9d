package com.belnorel.app.feature.startup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.centeredStroke
import com.belnorel.app.design.hex
import com.belnorel.app.feature.today.model.TodayPalette

// One timeline entry: a dot with a connecting line on the left, and the label with an
// optional badge (first) and caption (second) on the right.
@Composable
private fun AheadMarker(
    label: String,
    badge: Pair<String, String>?,
    active: Boolean,
) {
    // Faded tints multiply ink's own alpha, so translucent ink stays proportionally faded.
    val ink = TodayPalette.ink
    // IntrinsicSize.Min gives the Row a definite height taken from its tallest child, the text
    // column. Without it, the rail column's fillMaxHeight has no bounded height to fill, and the
    // connector line gets none.
    Row(
        modifier = Modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier.width(20.dp).fillMaxHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val circle = CircleShape
            // The top padding lowers the 10dp dot toward the first text line rather than the Row's
            // top edge.
            Box(
                modifier =
                    Modifier
                        .padding(top = 7.dp)
                        .size(10.dp)
                        .background(
                            if (active) TodayPalette.seal else hex("FBF6EF"),
                            circle,
                        )
                        .centeredStroke(
                            shape = circle,
                            color =
                                if (active) TodayPalette.seal else ink.copy(alpha = ink.alpha * 0.55f),
                            width = 1.2.dp,
                        ),
            )
            // weight(1f) gives the line all rail height left below the dot, so it reaches the
            // bottom of the entry.
            Box(
                modifier =
                    Modifier
                        .width(1.dp)
                        .weight(1f)
                        .background(ink.copy(alpha = ink.alpha * 0.18f)),
            )
        }
        // The bottom padding sits inside the Row's measured height, so it spaces entries apart
        // while the connector still runs through the gap.
        Column(
            modifier = Modifier.weight(1f).padding(bottom = 14.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    label,
                    style = TodayType.serif(if (active) 15.0f else 19.0f, !active),
                    color = if (active) TodayPalette.ink2 else TodayPalette.ink,
                )
                if (badge != null) {
                    Text(
                        badge.first,
                        modifier =
                            Modifier
                                .centeredStroke(
                                    shape = ContinuousRoundedRectShape(2.dp),
                                    color = ink.copy(alpha = ink.alpha * 0.24f),
                                    width = 0.6.dp,
                                )
                                .padding(horizontal = 5.dp, vertical = 1.5.dp),
                        style = TodayType.serif(10.0f),
                        color = TodayPalette.ink3,
                    )
                }
            }
            // The caption shares the badge's null check, so both appear together or not at all.
            if (badge != null) {
                Text(
                    badge.second,
                    style = TodayType.serif(12.0f),
                    color = TodayPalette.seal,
                )
            }
        }
    }
}
