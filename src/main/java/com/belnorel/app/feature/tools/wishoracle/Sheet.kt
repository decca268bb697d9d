/*
 * Compose building blocks for the wish oracle page: a rounded paper card container, a one-line
 * heading row with a divider, and a mapping from each oracle tone to a line colour. The three
 * pieces share no state and can be called in any order. All colours and the type scale come from
 * BiographyStyle and TodayType.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow

// 心愿卜 WishOracle — Compose UI for the wish oracle tool page.

// Paper card with a soft shadow and a light hairline border; children are stacked vertically.
@Composable
internal fun Sheet(content: @Composable () -> Unit) {
    // One shape feeds the shadow, background and border, so all three follow the same outline.
    val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
    // Modifier order matters: shadow, fill and border are applied before padding, so the 18dp
    // inset only moves the children and never shrinks the painted card.
    Column(
        modifier = Modifier.fillMaxWidth().iosShadow(hex("2B2A52", 0.07f), 14.dp, y = 6.dp, shape = shape).background(BiographyStyle.paper, shape).border(0.8.dp, Color.White.copy(alpha = 0.7f), shape).padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        content = { content() },
    )
}

// Card heading: title, a filling hairline, and an optional trailing subtitle.
@Composable
internal fun CardTitle(
    title: String,
    sub: String? = null,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        // Without wrapping and with one line at most, a long title stays on a single row.
        Text(
            text = title,
            style = TodayType.serif(15f, bold = true),
            color = BiographyStyle.ink,
            softWrap = false,
            maxLines = 1,
        )
        // Weight 1 makes the hairline take all width the texts leave, pushing any subtitle to the
        // far right; with no subtitle it runs to the edge.
        Box(modifier = Modifier.weight(1f).height(0.6.dp).background(BiographyStyle.hair))
        if (sub != null) {
            Text(
                text = sub,
                style = TodayType.serif(12f),
                color = BiographyStyle.ink3,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}

/**
 * The when has no else branch, so it must cover each tone value; Go and Steady share vermilion at
 * 0.7 and 0.45 alpha, while Watch uses a fixed hex colour.
 */
internal fun toneLineColor(tone: WishOracleTone): Color = when (tone) {
    WishOracleTone.Go -> BiographyStyle.vermilion.copy(alpha = 0.7f)
    WishOracleTone.Steady -> BiographyStyle.vermilion.copy(alpha = 0.45f)
    WishOracleTone.Look -> BiographyStyle.ink3.copy(alpha = 0.6f)
    WishOracleTone.Slow -> BiographyStyle.ink.copy(alpha = 0.55f)
    WishOracleTone.Watch -> hex("B48A3C", 0.8f)
}
