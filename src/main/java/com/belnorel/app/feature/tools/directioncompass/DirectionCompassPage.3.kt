package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType

@Composable
fun CompassMoment(d: Double?, mountain: CompassMountain?, direction: CompassDirection?, book: TodayDayBook?, modifier: Modifier = Modifier) {
    val style = TodayType.serif(26f, true).copy(letterSpacing = 2.sp)
    val footnote = TodayType.serif(13f)
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.Start) {
        // The compass reading is shown only when heading, mountain and direction are all present;
        // if any one is null, the block falls back to the date view.
        if (d != null && mountain != null && direction != null) {
            CompassGlowText(CompassSky.hour(d), style)
            CompassGlowText(CompassSky.term(mountain.index), footnote, Modifier.alpha(0.9f))
            CompassGlowText("面朝${direction.name}", footnote, Modifier.alpha(0.9f))
        } else {
            CompassGlowText("此刻", style)
            CompassGlowText(CompassPageText.todayText(), footnote, Modifier.alpha(0.9f))
            // The lunar line is skipped when the book, its day or its text is missing or empty, so
            // no blank row takes up spacing.
            book?.day?.lunarText?.takeIf { it.isNotEmpty() }?.let { CompassGlowText(it, footnote, Modifier.alpha(0.9f)) }
        }
    }
}

// Draws the text twice, with a wide soft halo and a tight one, so it stays readable over the dial.
@Composable
private fun CompassGlowText(s: String, style: TextStyle, modifier: Modifier = Modifier) {
    val density = LocalDensity.current
    // Blur radii are converted from dp to pixels so the halo keeps the same visual size across
    // screen densities.
    val g1 = Shadow(BiographyStyle.paperDeep.copy(alpha = 0.7f), Offset.Zero, with(density) { 10.dp.toPx() })
    val g2 = Shadow(BiographyStyle.paperDeep.copy(alpha = 0.9f), Offset.Zero, with(density) { 3.dp.toPx() })
    // TopStart stacks both copies at the same origin, so only their shadows differ.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Text(s, color = BiographyStyle.ink, style = style.copy(shadow = g1))
        Text(s, color = BiographyStyle.ink, style = style.copy(shadow = g2))
    }
}
