package com.belnorel.app.feature.ask.slides

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.i18n.VerbatimText
import com.belnorel.app.design.withLineSpacing

// Weight used for heavy emphasis.
val askWeightHeavy = FontWeight.Bold

// Adds extra line spacing; zero leaves the style unchanged.
internal fun TextStyle.spaced(extra: Double): TextStyle =
    if (extra == 0.0) this else withLineSpacing(extra.toFloat())

// Fixed-size frame that centres its content and lets it overflow the
// frame unbounded.
@Composable
fun CenterFrame(width: Dp, height: Dp, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Box(modifier.size(width, height), contentAlignment = Alignment.Center) {
        // With unbounded, the content is measured with no maximum size and is not limited to the
        // frame.
        Box(Modifier.wrapContentSize(align = Alignment.Center, unbounded = true)) {
            content()
        }
    }
}

// Fixed-height frame that pins its content to the top-start corner and lets
// it overflow the frame unbounded.
@Composable
fun TopFrame(height: Dp, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Box(modifier.height(height), contentAlignment = Alignment.TopStart) {
        Box(Modifier.wrapContentSize(align = Alignment.TopStart, unbounded = true)) {
            content()
        }
    }
}

// Text with an emphasised range: an optional highlight band drawn behind the
// range, an optional underline drawn over it and an optional span colour.
@Composable
fun AskEmText(
    text: String,
    range: IntRange?,
    style: TextStyle,
    textColor: Color,
    modifier: Modifier = Modifier,
    highlightColor: Color? = null,
    underlineColor: Color? = null,
    spanColor: Color? = null,
    // Draws a black 55% drop shadow, offset 1.5dp, under the text and the
    // highlight band.
    shadow: Boolean = false,
    textAlign: TextAlign = TextAlign.Start,
) {
    // Only the text and span colour go into the annotated string. Highlight and underline are
    // drawn, so they are not keys.
    val annotated = remember(text, range, spanColor) {
        buildAnnotatedString {
            append(text)
            if (range != null && spanColor != null) {
                // An IntRange is inclusive and addStyle's end is exclusive. For example, 2..4
                // styles indices 2 to 4 with an end of 5.
                addStyle(SpanStyle(color = spanColor), range.first, range.last + 1)
            }
        }
    }
    // Stays null until the first onTextLayout callback, so the first draw shows no band or
    // underline.
    var layout by remember { mutableStateOf<TextLayoutResult?>(null) }
    val density = LocalDensity.current
    val shadowPx = with(density) { 1.5.dp.toPx() }
    val shadowBlack = Color.Black.copy(alpha = 0.55f)
    val styleEff = if (shadow) style.copy(shadow = Shadow(color = shadowBlack, offset = Offset(shadowPx, shadowPx), blurRadius = 0f)) else style
    VerbatimText(
        text = annotated,
        style = styleEff,
        modifier = modifier.wrapTolerance().drawWithContent {
            // The layout is read at draw time, so a new layout result only needs a redraw, not a
            // recomposition.
            val tr = layout
            val fz = style.fontSize.toPx()
            if (tr != null && range != null && highlightColor != null) {
                // The shadow band is drawn first and offset 1.5dp, the same as the text shadow, so
                // it sits behind the band.
                if (shadow) drawEmRects(tr, range, fz, shadowBlack, Offset(1.5.dp.toPx(), 1.5.dp.toPx()))
                drawEmRects(tr, range, fz, highlightColor, Offset.Zero)
            }
            // Bands go behind the glyphs and the underline goes over them, so this order sets the
            // stacking.
            drawContent()
            if (tr != null && range != null && underlineColor != null) drawEmUnderline(tr, range, fz, underlineColor)
        },
        color = textColor,
        textAlign = textAlign,
        overflow = TextOverflow.Visible,
        onTextLayout = { layout = it },
    )
}

private fun DrawScope.drawEmRects(
    tr: TextLayoutResult,
    range: IntRange,
    fz: Float,
    color: Color,
    offset: Offset,
) {
    forEachEmLine(tr, range) { left, right, baseline ->
        // The band runs from 0.952em above the baseline for a height of 1.194em. At a 20px font
        // that is a top 19.04px above the baseline and a height of 23.88px, so the bottom sits
        // 4.84px below the baseline.
        val cy = baseline - 0.952f * fz
        val h = 1.194f * fz
        drawRect(color, Offset(left + offset.x, cy + offset.y), Size(right - left, h))
    }
}

private fun DrawScope.drawEmUnderline(
    tr: TextLayoutResult,
    range: IntRange,
    fz: Float,
    color: Color,
) {
    forEachEmLine(tr, range) { left, right, baseline ->
        // Underline weight max(1dp, 0.05em), centred 0.1em below the baseline.
        val uh = maxOf(1.dp.toPx(), 0.05f * fz)
        drawRect(
            color,
            Offset(left, baseline + 0.1f * fz - uh / 2f),
            Size(right - left, uh),
        )
    }
}

/**
 * Calls block once for each line the range touches, with the span's left and right edges and that
 * line's baseline.
 */
private fun forEachEmLine(
    tr: TextLayoutResult,
    range: IntRange,
    block: (left: Float, right: Float, baseline: Float) -> Unit,
) {
    val start = range.first
    val end = range.last + 1
    for (line in 0 until tr.lineCount) {
        val ls = tr.getLineStart(line)
        // With visibleEnd, trailing whitespace on a wrapped line is left outside the span.
        val le = tr.getLineEnd(line, visibleEnd = true)
        val s = maxOf(start, ls)
        val e = minOf(end, le)
        // Lines the range does not touch are skipped, and so is an empty range.
        if (s >= e) continue
        val x1 = tr.getHorizontalPosition(s, usePrimaryDirection = true)
        // The end edge comes from the last character's box: where a line wraps with no space,
        // offset e is also the next line's start. Taking the outer edges keeps the width positive
        // for right-to-left text.
        val last = tr.getBoundingBox(e - 1)
        block(minOf(x1, last.left), maxOf(x1, last.right), tr.getLineBaseline(line))
    }
}

// Lets content with a bounded, non-fixed width measure up to max(0.5dp, 1px)
// wider than the incoming maximum width.
private fun Modifier.wrapTolerance(): Modifier = layout { measurable, constraints ->
    val slack = 0.5.dp.roundToPx().coerceAtLeast(1)
    val placeable = measurable.measure(
        if (constraints.hasBoundedWidth && !constraints.hasFixedWidth) {
            constraints.copy(maxWidth = constraints.maxWidth + slack)
        } else {
            constraints
        },
    )
    layout(placeable.width, placeable.height) {
        placeable.placeRelative(0, 0)
    }
}
