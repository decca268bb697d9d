/*
 * Renders the heading block for a chosen home-care area and time segment: a headline, a
 * plain-language line, and a tappable classical quotation with its source. The heading text comes
 * from HomeCareAlmanac.heading for the area and segment. The quotation comes from
 * HomeCareAlmanac.classic for the area and dayKey. Tapping the quotation hands a HomeCareGloss to
 * the caller, and the headline's font size is derived from headingWidth.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.BiographyBalanced
import kotlin.math.floor

@Composable
internal fun HomeCareHeadingBlock(
    selectedArea: HomeCareArea,
    selectedSegment: HomeCareTimeSegment,
    dayKey: String,
    headingWidth: Float,
    reduceMotion: Boolean,
    onOpenGloss: (HomeCareGloss) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only a change of area or segment starts a fade, because dayKey is read inside the content
    // but is not part of the target pair. With reduceMotion the zero-length tween swaps the
    // content at once.
    Crossfade(
        targetState = selectedArea to selectedSegment,
        modifier = modifier,
        animationSpec = if (reduceMotion) tween(durationMillis = 0) else tween(durationMillis = 300, easing = easeInOut),
        label = "homeCareHeading",
    ) { (area, segment) ->
        val heading = HomeCareAlmanac.heading(area, segment)
        val classic = HomeCareAlmanac.classic(area, dayKey)
        // The quotation is wrapped in corner brackets and followed directly by its source, with no
        // separator.
        val sourceLabel = "「${classic.text}」${classic.source}"
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            HomeCareHeadlineText(heading.headline, headingWidth)
            Text(
                text = heading.plain,
                color = BiographyStyle.ink,
                style = TodayType.serif(15f).withLineSpacing(5f),
            )
            HomeCareDottedUnderlineText(
                text = sourceLabel,
                style = TodayType.serif(13f).withLineSpacing(4f),
                color = BiographyStyle.ink3,
                underlineColor = BiographyStyle.ink3.copy(alpha = BiographyStyle.ink3.alpha * 0.5f),
                modifier = Modifier
                    .fillMaxWidth()
                    .plainClickable {
                        // The source becomes the gloss term and the note becomes its plain
                        // explanation, so the caller decides how to show it.
                        onOpenGloss(
                            HomeCareGloss(
                                term = classic.source,
                                plain = classic.note,
                            )
                        )
                    }
                    .semantics(mergeDescendants = true) {
                        // With merged descendants, accessibility services read the row as one
                        // element with this description instead of the bracketed label.
                        contentDescription = ChineseScript.display("${classic.text}，${classic.source}，点开看大白话")
                    },
            )
        }
    }
}

/**
 * Integer division applies before adding 0.6. For example, a 7-character headline at width 200
 * gives 200 / (4 + 0.6) ≈ 43, which clamps to 24. An empty headline counts as length 1, giving a
 * divisor of 1.6.
 */
@Composable
private fun HomeCareHeadlineText(
    headline: String,
    targetWidthSp: Float,
) {
    // Fit roughly half the characters per line into the width, clamped to 17..24.
    val rawSize = floor(targetWidthSp / ((maxOf(headline.length, 1) + 1) / 2 + 0.6))
        .coerceIn(17.0, 24.0)
        .toFloat()
    BiographyBalanced {
        Text(
            text = headline,
            color = BiographyStyle.ink,
            style = TodayType.serif(rawSize, true).withLineSpacing(rawSize * 0.4f),
        )
    }
}
