package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.season.support.ShrinkText

/** Measures the content [amount] wider and places it shifted left by [amount], pulling it into the leading space. */
internal fun Modifier.negativeLeading(amount: Dp): Modifier =
    layout { measurable, constraints ->
        val extraPx = amount.roundToPx()
        // Adding to an unbounded max would overflow, so unbounded constraints pass through
        // unchanged.
        val relaxed = if (constraints.hasBoundedWidth) {
            constraints.copy(
                minWidth = constraints.minWidth + extraPx,
                maxWidth = constraints.maxWidth + extraPx
            )
        } else {
            constraints
        }
        val placeable = measurable.measure(relaxed)
        // The parent sees the width without the extra, so the content overhangs the leading edge.
        // Example: amount 12.dp at density 2 gives 24px, a 300px max becomes 324px, and the
        // reported width is back to 300px.
        val layoutWidth = placeable.width - extraPx
        // placeRelative mirrors the offset in right-to-left layouts.
        layout(layoutWidth, placeable.height) { placeable.placeRelative(-extraPx, 0) }
    }

@Composable
private fun EmptyPoint(title: String, subtitle: String, modifier: Modifier) {
    Column(
        modifier
            .padding(horizontal = 10.dp)
            .semantics(mergeDescendants = true) {},
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        ShrinkText(
            title,
            TodayType.serif(14f, italic = true),
            BiographyStyle.ink,
            minScale = .8f
        )
        com.belnorel.app.core.i18n.Text(
            subtitle,
            color = BiographyStyle.ink3,
            maxLines = 2,
            style = TodayType.serif(12f)
        )
    }
}
