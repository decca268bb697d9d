package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.BiographyGentle

val PairPillMinWidth = 124.dp

@Composable
private fun PairText(
    value: String,
    sizeSp: Float,
    color: Color,
    modifier: Modifier = Modifier,
    medium: Boolean = false,
    fixed: Boolean = false,
    lineSpacingSp: Float? = null,
    maxLines: Int = Int.MAX_VALUE,
) {
    val font = if (fixed) TodayType.serifFixed(sizeSp, medium) else TodayType.serif(sizeSp, medium)
    // Null keeps the font's own line spacing.
    val style = if (lineSpacingSp != null) font.withLineSpacing(lineSpacingSp) else font
    // Clip cuts the text at maxLines with no ellipsis. The default Int.MAX_VALUE leaves the line
    // count unbounded.
    Text(
        text = value,
        color = color,
        style = style,
        maxLines = maxLines,
        overflow = TextOverflow.Clip,
        modifier = modifier,
    )
}

@Composable
private fun Gentle(modifier: Modifier = Modifier, text: @Composable () -> Unit) {
    BiographyGentle(modifier) {
        text()
    }
}

@Composable
private fun HairRule(padding: Dp = 0.dp) {
    // Padding comes before height and background, so the colour fills only the 0.6dp line. With
    // padding 8dp the rule takes 16.6dp in total.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(vertical = padding)
            .height(0.6.dp)
            .background(BiographyStyle.hair),
    )
}

private fun PairPaperEnv.cp(key: String, fallback: String, args: Map<String, String> = emptyMap()): String =
    copy.t(key, fallback, args)
