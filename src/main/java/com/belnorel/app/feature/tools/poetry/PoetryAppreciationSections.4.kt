package com.belnorel.app.feature.tools.poetry

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.BiographyBalanced
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

@Composable
private fun StepButton(symbol: String, previous: Boolean, enabled: Boolean, onClick: () -> Unit) {
    val iconSize = 10.dp
    // The outer padding sits before the background, so the tappable area is larger than the 28dp
    // pill. The inner padding then insets the content by the icon width.
    Row(
        modifier = Modifier
            .plainClickable(enabled, onClick)
            .padding(horizontal = 2.dp, vertical = 8.dp)
            .height(28.dp)
            .background(BiographyStyle.paper, CircleShape)
            .border(0.6.dp, BiographyStyle.hair, CircleShape)
            .padding(horizontal = iconSize)
            .semantics(mergeDescendants = false) {
                role = Role.Button
                contentDescription = ChineseScript.display(symbol)
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // The arrow goes on the leading side for previous and on the trailing side otherwise.
        if (previous) InkGlyph(InkGlyphKind.Back, sizeDp = iconSize, tint = BiographyStyle.ink2)
        Text(text = symbol, style = TodayType.serif(12f), color = BiographyStyle.ink2)
        if (!previous) InkGlyph(InkGlyphKind.Forward, sizeDp = iconSize, tint = BiographyStyle.ink2)
    }
}

/**
 * Worked example at 300dp wide: 40 code points give (41)/2 = 20, capped at 16, and 300/16.6 floors
 * to 18. 10 code points give 5, and 300/5.6 = 53, clamped to 24. Empty text counts as 1 character,
 * so it gets 24. Counting code points keeps a surrogate pair as one character.
 */
@Composable
private fun HeadlineText(text: String, maxWidth: Dp) {
    // Fits about half the characters on one line, clamped to 17..24.
    val headlineSize = min(24.0, max(17.0, floor(maxWidth.value / (min((max(text.codePointCount(0, text.length), 1) + 1) / 2, 16) + 0.6)))).toFloat()
    BiographyBalanced {
        Text(
            text = text,
            style = TodayType.serif(headlineSize, bold = true).withLineSpacing(lineHeight = headlineSize * 0.4f),
            color = BiographyStyle.ink,
        )
    }
}

@Composable
private fun Sheet(content: @Composable () -> Unit) {
    val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .iosShadow(hex("2B2A52", 0.07f), radius = 14.dp, x = 0.dp, y = 6.dp, shape = shape)
            .background(BiographyStyle.paper, shape)
            .border(0.8.dp, Color.White.copy(alpha = 0.7f), shape)
            .padding(start = 18.dp, top = 15.dp, end = 18.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        content()
    }
}

@Composable
private fun SectionTitle(text: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(text = text, style = TodayType.serif(15f, bold = true), color = BiographyStyle.ink)
        // weight(1f) stretches the hairline across the width the title leaves over.
        Box(Modifier.weight(1f).height(0.6.dp).background(BiographyStyle.hair))
    }
}
