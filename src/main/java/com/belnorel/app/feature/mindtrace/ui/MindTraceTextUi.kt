package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.i18n.BasicText
import com.belnorel.app.core.i18n.ChineseScript
import kotlin.math.ceil

// MindTrace text composables. They always render through the shared `BasicText` primitive, so the
// Chinese display-glyph transform applies.

private val SwiftLineHeightStyle = LineHeightStyle(
    alignment = LineHeightStyle.Alignment.Top,
    trim = LineHeightStyle.Trim.LastLineBottom,
)

/**
 * Adds [extra] inter-line space on top of the font's natural line box: the line height is fixed at
 * `fontSize × 1.19 + extra` (in sp) and top-aligned. Non-positive [extra] leaves the style unchanged.
 */
fun TextStyle.swiftLineSpacing(measurer: TextMeasurer, density: Density, extra: Float): TextStyle {
    if (extra <= 0f) return this
    return copy(
        lineHeight = (fontSize.value * 1.19f + extra).sp,
        lineHeightStyle = SwiftLineHeightStyle,
    )
}

/**
 * Text with optional size scaling: with [minScale] < 1 the font shrinks (down to [minScale]) until
 * the text fits; with [minScale] >= 1 it is rendered at full size with [lineSpacing] frozen into the
 * line height, clipped when [maxLines] is unbounded and ellipsized otherwise.
 *
 * [letterSpacing] is in sp; 0 keeps the style's own letter spacing.
 */
@Composable
fun MtText(
    text: String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    lineSpacing: Float = 0f,
    maxLines: Int = Int.MAX_VALUE,
    minScale: Float = 1f,
    letterSpacing: Float = 0f,
    textAlign: TextAlign = TextAlign.Start,
    softWrap: Boolean = true,
    onTextLayout: (TextLayoutResult) -> Unit = {},
) {
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val base = style.copy(color = color, textAlign = textAlign).let {
        if (letterSpacing != 0f) it.copy(letterSpacing = letterSpacing.sp) else it
    }
    if (minScale >= 1f) {
        val spaced = base.swiftLineSpacing(measurer, density, lineSpacing)
        val overflow = if (maxLines == Int.MAX_VALUE) TextOverflow.Clip else TextOverflow.Ellipsis
        BasicText(text, modifier, spaced, onTextLayout = onTextLayout, overflow = overflow, softWrap = softWrap, maxLines = maxLines)
        return
    }
    BoxWithConstraints(modifier) {
        val availW = constraints.maxWidth
        val displayed = ChineseScript.display(text)
        // Measuring uses the display-transformed string so the chosen size matches the glyphs
        // BasicText renders.
        val fit = remember(displayed, base, lineSpacing, maxLines, minScale, availW) {
            pickScaledStyle(measurer, density, displayed, base, lineSpacing, maxLines, minScale, availW)
        }
        // Ellipsis covers text that still overflows at minScale.
        BasicText(text, style = fit, onTextLayout = onTextLayout, softWrap = softWrap, maxLines = maxLines, overflow = TextOverflow.Ellipsis)
    }
}

/** Largest font ≤1.0 down to [minScale] that lays [text] out within ([availW], [maxLines], no cut). */
private fun pickScaledStyle(
    measurer: TextMeasurer,
    density: Density,
    text: String,
    base: TextStyle,
    lineSpacing: Float,
    maxLines: Int,
    minScale: Float,
    availW: Int,
): TextStyle {
    // With unbounded width there is nothing to fit against, so the full-size style is used without
    // measuring.
    if (availW == Int.MAX_VALUE) return base.scaled(1f, measurer, density, lineSpacing)
    var s = 1f
    while (true) {
        val style = base.scaled(s, measurer, density, lineSpacing)
        val res = measurer.measure(
            text = text,
            style = style,
            overflow = TextOverflow.Clip,
            softWrap = true,
            maxLines = maxLines,
            constraints = Constraints(maxWidth = availW),
        )
        // The second test always ends the loop. Once s reaches minScale, that style is returned
        // even if the text still overflows, and the ellipsis on the rendered text handles the
        // rest. The 0.0001 margin absorbs float drift from repeated subtraction.
        if ((!res.didOverflowHeight && !res.didOverflowWidth) || s <= minScale + 0.0001f) return style
        // Each step is clamped to minScale, so the last try is exactly minScale. For example,
        // minScale 0.5 gives 1.0, 0.98, … 0.5, which is at most 26 measurements.
        s = maxOf(minScale, s - 0.02f)
    }
}

private fun TextStyle.scaled(
    s: Float,
    measurer: TextMeasurer,
    density: Density,
    lineSpacing: Float,
): TextStyle {
    val scaled = if (s == 1f) this else copy(
        fontSize = (fontSize.value * s).sp,
        // Only an explicit letter spacing is scaled; an unspecified one passes through untouched.
        letterSpacing = if (letterSpacing.isSpecified()) (letterSpacing.value * s).sp else letterSpacing,
    )
    // Extra line spacing shrinks in proportion to the font. For example, 8 at s = 0.5 becomes 4.
    return scaled.swiftLineSpacing(measurer, density, lineSpacing * s)
}

private fun TextUnit.isSpecified(): Boolean = this != TextUnit.Unspecified

/**
 * Text whose width shrinks to the narrowest that keeps its wrapped height at the full available
 * width, rendered through [BasicText].
 */
@Composable
fun MtBalancedText(
    text: String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    lineSpacing: Float = 0f,
) {
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val styled = style.copy(color = color).swiftLineSpacing(measurer, density, lineSpacing)
    BoxWithConstraints(modifier) {
        val availPx = constraints.maxWidth
        val displayed = ChineseScript.display(text)
        val contentPx = remember(displayed, styled, availPx) {
            balancedWidth(measurer, displayed, styled, availPx)
        }
        BasicText(text, modifier = Modifier.width(with(density) { contentPx.toDp() }), style = styled)
    }
}

/**
 * Narrowest width that keeps the text's wrapped height at [fullPx] (binary search); single-line text
 * takes its own unwrapped width.
 */
private fun balancedWidth(measurer: TextMeasurer, text: String, style: TextStyle, fullPx: Int): Int {
    // Unbounded or degenerate widths are returned unchanged.
    if (fullPx == Int.MAX_VALUE || fullPx <= 1) return fullPx
    val unconstrained = measurer.measure(
        text = text, style = style, softWrap = false, maxLines = 1,
        constraints = Constraints(),
    )
    fun wrappedHeight(width: Int): Float = measurer.measure(
        text = text, style = style, softWrap = true,
        constraints = Constraints(maxWidth = width),
    ).size.height.toFloat()
    val naturalLines = wrappedHeight(fullPx)
    val oneLine = unconstrained.size.height.toFloat()
    // The 0.5 px margin absorbs float height differences when deciding the text fits on one line.
    if (naturalLines <= oneLine + 0.5f) return minOf(unconstrained.size.width, fullPx)
    // The search never tries widths below 45% of the full width.
    var lo = fullPx * 0.45f
    var hi = fullPx.toFloat()
    // Nine halvings of the 0.55·fullPx range leave about 1 px of error at fullPx = 1000.
    repeat(9) {
        val mid = (lo + hi) / 2f
        if (wrappedHeight(mid.toInt()) <= naturalLines + 0.5f) hi = mid else lo = mid
    }
    // hi always held the target height at its truncated value, so ceil plus 1 px gives rounding
    // headroom. The result is capped at the full width.
    return minOf(ceil(hi).toInt() + 1, fullPx)
}
