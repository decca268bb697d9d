/*
 * Lays out a sample slip card for a WishOracleLot: a translucent rounded background with a dashed
 * outline, a header row, the lot's story and at most two quote lines. The tone is derived once
 * from lot.level and feeds both the coloured dot and the word at the right end of the header. The
 * quote lines come from quoteLines over lot.poem, cut to the first two.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType

/** Sample slip card: tag row, story line and up to two quote lines. */
@Composable
internal fun SampleSlip(
    lot: WishOracleLot,
    modifier: Modifier = Modifier,
) {
    val tone = WishOracleTone.fromLotLevel(lot.level)
    // take(2) shows every line when the poem yields fewer than two, and an empty list leaves the
    // quote column with no children.
    val quoteLines = quoteLines(lot.poem).take(2)
    // Background and drawBehind come before padding, so they cover the full card while the 16dp
    // padding applies only to the content. The 0.8dp stroke is centred on its path, so the 0.4dp
    // offset and the 0.8dp size reduction keep all four edges inside the bounds. The dashes are
    // 3dp on and 3dp off.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                Color.White.copy(alpha = 0.28f),
                ContinuousRoundedRectShape(14.dp),
            )
            .drawBehind {
                // Dashed outline inset by half the stroke width
                drawRoundRect(
                    color = BiographyStyle.ink3.copy(alpha = 0.38f),
                    topLeft = Offset(0.4.dp.toPx(), 0.4.dp.toPx()),
                    size = androidx.compose.ui.geometry.Size(
                        size.width - 0.8.dp.toPx(),
                        size.height - 0.8.dp.toPx(),
                    ),
                    cornerRadius = CornerRadius(14.dp.toPx()),
                    style = Stroke(
                        width = 0.8.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(
                            floatArrayOf(3.dp.toPx(), 3.dp.toPx()),
                        ),
                    ),
                )
            }
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The header row holds a tilted badge, the lot label and a tone group pushed to the right.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A 20dp square, rotated by wishOracleTilt, with a thin border in the same ink as its
            // glyph.
            Box(
                modifier = Modifier
                    .size(20.dp)
                    .wishOracleTilt()
                    .border(
                        0.9.dp,
                        BiographyStyle.ink3.copy(alpha = 0.6f),
                        ContinuousRoundedRectShape(4.dp),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "样",
                    color = BiographyStyle.ink3,
                    style = TodayType.serifFixed(11f, true),
                )
            }
            // The label is built by concatenation, with lot.id placed between the two fixed
            // characters.
            Text(
                text = "第" + lot.id + "签",
                color = BiographyStyle.ink2,
                style = TodayType.serif(13f, true),
            )
            Spacer(Modifier.width(8.dp))
            // The weighted spacer takes all remaining width, so the tone group sits at the row's
            // end and keeps at least the fixed 8dp gap plus the row spacing.
            Spacer(Modifier.weight(1f))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                // A 6dp dot coloured by toneLineColor for the current tone.
                Box(
                    modifier = Modifier
                        .size(6.dp)
                        .background(toneLineColor(tone), CircleShape),
                )
                Text(
                    text = tone.word,
                    color = BiographyStyle.ink2,
                    style = TodayType.serif(12f, true),
                )
            }
        }
        // The story uses the largest bold type on the card, at 20.
        Text(
            text = lot.story,
            color = BiographyStyle.ink,
            style = TodayType.serif(20f, true),
        )
        // The 4dp spacing keeps quote lines tighter than the card's 10dp section spacing.
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Quote lines use the regular-weight serif, with no bold flag, unlike the header and
            // story.
            quoteLines.forEach { line ->
                Text(
                    text = line,
                    color = BiographyStyle.ink2,
                    style = TodayType.serif(15f),
                )
            }
        }
    }
}
