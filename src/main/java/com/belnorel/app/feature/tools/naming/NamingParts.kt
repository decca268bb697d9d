/*
 * Supplies shared Compose pieces for the naming screens: a wrapping row layout, a tone
 * pitch-contour drawing, a seal-style button, a link row, text wrappers that pass strings through
 * ChineseScript.display, a per-character highlight builder and a canvas symbol set. Control for
 * symbols runs from NamingSymbol, which turns its canvas size into a stroke width, into
 * drawNamingSymbol; registerNamingSymbols hands the same drawing function to SFSymbolRegistry for
 * one name. NamingSealButton and NamingLinkRow are built from NamingSymbol, NText, ShrinkText and
 * InkGlyph. No mutable state is shared; only the NamingCream colour and the BiographyStyle palette
 * are common.
 */
package com.belnorel.app.feature.tools.naming

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.i18n.BasicText
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.pressable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.shared.SFSymbolRegistry

/**
 * Content colour (label and icon) of a highlighted NamingSealButton.
 */
internal val NamingCream = hex("FFF3E6")

/**
 * Lays its children out in rows, starting a new row when the next child would not fit the
 * available width (320dp when the width is unbounded).
 */
@Composable
fun NamingWrapLayout(
    modifier: Modifier = Modifier,
    spacing: Dp = 8.dp,
    content: @Composable () -> Unit,
) {
    // Single measure pass: every child is measured once, positions are collected row by row, then
    // all are placed in the same order.
    androidx.compose.ui.layout.Layout(modifier = modifier, content = content) { measurables, constraints ->
        val spacingPx = spacing.roundToPx()
        // The fallback applies only when the parent offers unbounded width, such as a horizontal
        // scroller.
        val maxWidth = if (constraints.hasBoundedWidth) constraints.maxWidth else 320.dp.roundToPx()
        // Children get empty Constraints, which are unbounded, so none is squeezed to fit a row; a
        // child wider than maxWidth still sits alone on its row and overflows it.
        val looseConstraints = androidx.compose.ui.unit.Constraints()
        val placeables = measurables.map { it.measure(looseConstraints) }
        val positions = ArrayList<Pair<Int, Int>>(placeables.size)
        var x = 0
        var y = 0
        var rowHeight = 0
        for (p in placeables) {
            // The x > 0 guard keeps the first child of a row on that row even when it is too wide,
            // so no row is ever empty. Example with maxWidth 300, spacing 8, widths 120, 120, 120:
            // positions x=0 and x=128 (x becomes 256), then 256 + 120 > 300 starts a new row at
            // x=0.
            if (x > 0 && x + p.width > maxWidth) {
                // The next row starts below the tallest child of the finished row plus one
                // spacing.
                y += rowHeight + spacingPx
                x = 0
                rowHeight = 0
            }
            positions.add(x to y)
            // x already includes the trailing gap, so the fit test above counts the spacing before
            // the next child but not after the last one.
            x += p.width + spacingPx
            rowHeight = maxOf(rowHeight, p.height)
        }
        // The reported width is always the full available width, not the width of the widest row.
        val width = maxWidth
        // With no children the layout takes no height; otherwise it ends at the bottom of the last
        // row.
        val height = if (placeables.isEmpty()) 0 else y + rowHeight
        layout(width, height) {
            placeables.forEachIndexed { i, p ->
                val pos = positions[i]
                // placeRelative mirrors the x positions in right-to-left layouts.
                p.placeRelative(pos.first, pos.second)
            }
        }
    }
}

/**
 * Draws a tone's pitch contour as a single stroked path scaled to the given size:
 * 1 high level, 2 rise, 3 dip-rise, 4 fall, anything else a short neutral dash.
 */
@Composable
fun ToneContour(kind: Int, color: Color, width: Dp, height: Dp, strokeWidth: Dp = 2.dp, modifier: Modifier = Modifier) {
    // Canvas y grows downwards, so a smaller fraction of h is a higher pitch in the cases below.
    Canvas(modifier = modifier.size(width, height)) {
        val w = size.width
        val h = size.height
        val p = Path()
        when (kind) {
            1 -> { p.moveTo(0f, h * 0.12f); p.lineTo(w, h * 0.12f) }            // high level (first tone)
            2 -> { p.moveTo(0f, h * 0.80f); p.lineTo(w, h * 0.10f) }            // steep rise (second tone 二声)
            // The control point at 1.5h lies below the canvas, yet the curve itself peaks near
            // t≈0.49 at about 0.91h (y = 0.35 + 2.3t − 2.35t² in units of h), so the dip stays
            // inside the box.
            3 -> { p.moveTo(0f, h * 0.35f); p.quadraticTo(w * 0.5f, h * 1.5f, w, h * 0.30f) } // dip-rise (third tone 三声)
            4 -> { p.moveTo(0f, h * 0.05f); p.lineTo(w, h * 0.95f) }            // steep fall (falling tone 四声)
            else -> { p.moveTo(w * 0.4f, h * 0.5f); p.lineTo(w * 0.6f, h * 0.5f) } // neutral tone (轻声)
        }
        // Round caps and joins keep the short neutral dash and the line ends soft; the stroke
        // width scales with density but not with the contour size.
        drawPath(p, color, style = Stroke(width = strokeWidth.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}

/** A vermilion seal button: bold serif label with an optional symbol, gradient rim. */
@Composable
fun NamingSealButton(title: String, modifier: Modifier = Modifier, icon: String? = null, highlighted: Boolean = true, enabled: Boolean = true, onClick: () -> Unit) {
    // highlighted swaps the roles: solid vermilion fill with cream content, or soft vermilion fill
    // with vermilion content.
    val shape = ContinuousRoundedRectShape(13.dp)
    val fill = if (highlighted) BiographyStyle.vermilion.copy(alpha = 0.94f) else BiographyStyle.vermilionSoft
    val content = if (highlighted) NamingCream else BiographyStyle.vermilion
    // Rim: a white highlight fading out towards the bottom; vermilion-tinted shadow.
    val rim = Brush.verticalGradient(
        0f to Color.White.copy(alpha = if (highlighted) 0.22f else 0f),
        0.5f to Color.White.copy(alpha = 0f),
        1f to Color.White.copy(alpha = 0f),
    )
    // Modifier order matters: the shadow is drawn outside the background, and pressable comes
    // after height so the tap target is the whole 44dp box.
    Box(
        modifier = modifier
            .iosShadow(BiographyStyle.vermilion.copy(alpha = if (highlighted) 0.16f else 0f), radius = 5.dp, y = 2.dp, shape = shape)
            .background(fill, shape)
            .border(0.8.dp, rim, shape)
            .height(44.dp)
            .pressable(enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The horizontal padding keeps the shrinking title off the rounded edges; the icon and
        // title are centred as a group.
        Row(
            horizontalArrangement = Arrangement.spacedBy(7.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(horizontal = 8.dp),
        ) {
            if (icon != null) {
                NamingSymbol(icon, 12.dp, content, heavy = true)
            }
            ShrinkText(
                title,
                TodayType.serif(15f, bold = true).copy(letterSpacing = 1.5f.sp()),
                content,
                minScale = 0.8f,
            )
        }
    }
}

/** A link row: icon · title · subtitle · optional trailing detail · forward glyph. */
@Composable
fun NamingLinkRow(title: String, modifier: Modifier = Modifier, subtitle: String? = null, iconSymbol: String = "arrow.right", trailing: String? = null, onClick: () -> Unit) {
    // pressable is applied before padding, so the vertical padding is part of the tap area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .pressable(onClick = onClick)
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The leading icon always shows, arrow.right by default, drawn in the light stroke inside
        // a 28dp circle.
        Box(modifier = Modifier.size(28.dp).background(BiographyStyle.paperDeep, CircleShape), contentAlignment = Alignment.Center) {
            NamingSymbol(iconSymbol, 14.dp, BiographyStyle.ink2, heavy = false)
        }
        // weight(1f) lets the title column take all width that the spacer, trailing text and
        // forward glyph do not need, so long titles wrap instead of pushing those off the row.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            NText(title, TodayType.serif(15f, bold = true), BiographyStyle.ink, maxLines = 2)
            // An empty subtitle is treated like null and adds no line.
            if (subtitle != null && subtitle.isNotEmpty()) NText(subtitle, TodayType.serif(12.5f), BiographyStyle.ink3, maxLines = 2)
        }
        Spacer(Modifier.width(8.dp))
        // As with the subtitle, an empty trailing string is skipped; it is kept to one line and
        // ellipsized.
        if (trailing != null && trailing.isNotEmpty()) NText(trailing, TodayType.serifFixed(11.5f), BiographyStyle.ink3, maxLines = 1)
        InkGlyph(InkGlyphKind.Forward, iconSize = 11.dp, color = BiographyStyle.ink3)
    }
}

/** Text shown through [ChineseScript.display]; a single line ellipsizes, more lines clip. */
@Composable
fun NText(text: String, style: TextStyle, color: Color, modifier: Modifier = Modifier, maxLines: Int = Int.MAX_VALUE, letterSpacing: Float = 0f, lineSpacing: Float? = null, align: TextAlign? = null) {
    // Line spacing is changed only when a value is passed; otherwise the style's own spacing
    // stays.
    val finalStyle = if (lineSpacing != null) style.withLineSpacing(lineSpacing) else style
    // color, letterSpacing and align override the style: the default letterSpacing of 0f replaces
    // any letter spacing already in style with 0 sp, so callers must pass it here.
    BasicText(
        ChineseScript.display(text),
        modifier = modifier,
        style = finalStyle.copy(
            color = color,
            letterSpacing = letterSpacing.sp(),
            textAlign = align ?: TextAlign.Unspecified,
        ),
        maxLines = maxLines,
        overflow = if (maxLines == 1) TextOverflow.Ellipsis else TextOverflow.Clip,
    )
}

/**
 * Overload for styled text: colours come from the spans or the style, not from a parameter.
 * singleLine turns off soft wrapping, and only maxLines == 1 ellipsizes; other limits clip.
 */
@Composable
fun NText(text: AnnotatedString, style: TextStyle, modifier: Modifier = Modifier, maxLines: Int = Int.MAX_VALUE, lineSpacing: Float? = null, singleLine: Boolean = false) {
    val finalStyle = if (lineSpacing != null) style.withLineSpacing(lineSpacing) else style
    BasicText(
        ChineseScript.display(text),
        modifier = modifier,
        style = finalStyle,
        maxLines = maxLines,
        softWrap = !singleLine,
        overflow = if (maxLines == 1) TextOverflow.Ellipsis else TextOverflow.Clip,
    )
}

/**
 * Builds an sp TextUnit from a Float, used for the letter spacing values in this file.
 */
fun Float.sp(): TextUnit = TextUnit(this, TextUnitType.Sp)

/**
 * Builds [text] over [range] (all characters by default), painting the [highlight] indices
 * bold vermilion and the rest in [base].
 */
fun highlightedQuote(text: String, highlight: Set<Int>, range: IntRange? = null, base: Color = BiographyStyle.ink2): AnnotatedString {
    val chars = text.toList()
    // An explicit range is not checked, so an index past the end throws from chars[i].
    val range = range ?: chars.indices
    return buildAnnotatedString {
        for (i in range) {
            // Each char gets its own span, so adjacent highlighted chars form separate but
            // identical spans.
            withStyle(if (i in highlight) SpanStyle(color = BiographyStyle.vermilion, fontWeight = FontWeight.Bold) else SpanStyle(color = base)) {
                append(chars[i].toString())
            }
        }
    }
}

/**
 * Canvas-drawn SF-Symbol approximations for the naming chrome; [heavy] uses a thicker stroke.
 */
@Composable
fun NamingSymbol(name: String, size: Dp, color: Color, modifier: Modifier = Modifier, heavy: Boolean = true) {
    Canvas(modifier = modifier.size(size)) {
        // The canvas is square, so the width alone gives the symbol's scale.
        val s = this.size.width
        // The stroke scales with size: at 36px a heavy symbol strokes 4.68px and a light one about
        // 3.06px.
        val stroke = s * (if (heavy) 0.13f else 0.085f)
        drawNamingSymbol(name, s, color, stroke)
    }
}

/**
 * Only bookmark.fill is registered; SFSymbolRegistry's callback passes scope, size, colour and
 * stroke width straight through to drawNamingSymbol.
 */
fun registerNamingSymbols() {
    SFSymbolRegistry.register("bookmark.fill") { scope, s, c, w -> scope.drawNamingSymbol("bookmark.fill", s, c, w) }
}

/**
 * All coordinates are fractions of s inside an s by s square, and w is the stroke width; names not
 * matched below fall to the rounded square.
 */
fun DrawScope.drawNamingSymbol(name: String, s: Float, color: Color, w: Float) {
    val stroke = Stroke(width = w, cap = StrokeCap.Round, join = StrokeJoin.Round)
    when (name) {
        // sparkle: a soft four-point star.
        "sparkle" -> {
            val p = Path().apply {
                val c = 0.5f * s
                moveTo(c, 0.04f * s)
                // Each quadratic segment bends through a control point just off the centre,
                // pinching the edges inwards between the four tips at top, right, bottom and left.
                quadraticTo(0.54f * s, 0.46f * s, 0.96f * s, c)
                quadraticTo(0.54f * s, 0.54f * s, c, 0.96f * s)
                quadraticTo(0.46f * s, 0.54f * s, 0.04f * s, c)
                quadraticTo(0.46f * s, 0.46f * s, c, 0.04f * s)
                close()
            }
            drawPath(p, color, style = Fill)
        }
        // arrow.2.circlepath: a gapped double-arc with arrowheads.
        "arrow.2.circlepath" -> {
            val pad = 0.14f * s
            val arcSize = s * 0.72f
            // Two arcs leaving a gap near the ends, plus a small arrowhead at each gap.
            drawArc(color, 200f, 150f, useCenter = false, topLeft = Offset(pad, pad), size = Size(arcSize, arcSize), style = stroke)
            drawArc(color, 20f, 150f, useCenter = false, topLeft = Offset(pad, pad), size = Size(arcSize, arcSize), style = stroke)
            drawPath(Path().apply {
                moveTo(0.74f * s, 0.14f * s); lineTo(0.86f * s, 0.34f * s); lineTo(0.62f * s, 0.36f * s)
            }, color, style = stroke)
            drawPath(Path().apply {
                moveTo(0.26f * s, 0.86f * s); lineTo(0.14f * s, 0.66f * s); lineTo(0.38f * s, 0.64f * s)
            }, color, style = stroke)
        }
        // book.closed: a closed book outline with a spine line.
        "book.closed" -> {
            // The outline and spine use 0.85 of the given stroke so the dense shape does not look
            // heavier than the other symbols.
            val bs = w * 0.85f
            val st = Stroke(width = bs, cap = StrokeCap.Round, join = StrokeJoin.Round)
            drawPath(Path().apply { moveTo(0.22f * s, 0.12f * s); lineTo(0.80f * s, 0.12f * s); lineTo(0.80f * s, 0.88f * s); lineTo(0.22f * s, 0.88f * s); close() }, color, style = st)
            drawLine(color, Offset(0.34f * s, 0.12f * s), Offset(0.34f * s, 0.88f * s), strokeWidth = bs, cap = StrokeCap.Round)
        }
        // chevron.up: a single upward chevron.
        "chevron.up" -> drawPath(Path().apply { moveTo(0.12f * s, 0.68f * s); lineTo(0.50f * s, 0.32f * s); lineTo(0.88f * s, 0.68f * s) }, color, style = stroke)
        // bookmark: a ribbon shape — filled for bookmark.fill, outlined otherwise.
        "bookmark.fill", "bookmark" -> {
            val ribbon = Path().apply { moveTo(0.24f * s, 0.08f * s); lineTo(0.76f * s, 0.08f * s); lineTo(0.76f * s, 0.92f * s); lineTo(0.50f * s, 0.66f * s); lineTo(0.24f * s, 0.92f * s); close() }
            // One ribbon path serves both names; only the draw style differs.
            if (name == "bookmark.fill") drawPath(ribbon, color, style = Fill) else drawPath(ribbon, color, style = stroke)
        }
        // arrow.uturn.backward: a left arrowhead with a tail that turns back underneath.
        "arrow.uturn.backward" -> {
            drawPath(Path().apply { moveTo(0.34f * s, 0.2f * s); lineTo(0.14f * s, 0.4f * s); lineTo(0.34f * s, 0.6f * s) }, color, style = stroke)
            // The tail starts at 0.16s rather than the tip at 0.14s, so its round cap meets the
            // arrowhead without poking past it.
            drawPath(Path().apply { moveTo(0.16f * s, 0.4f * s); lineTo(0.62f * s, 0.4f * s); quadraticTo(0.88f * s, 0.4f * s, 0.88f * s, 0.62f * s); quadraticTo(0.88f * s, 0.82f * s, 0.64f * s, 0.82f * s); lineTo(0.40f * s, 0.82f * s) }, color, style = stroke)
        }
        // checkmark: a short tick.
        "checkmark" -> drawPath(Path().apply { moveTo(0.14f * s, 0.54f * s); lineTo(0.40f * s, 0.78f * s); lineTo(0.88f * s, 0.22f * s) }, color, style = stroke)
        // chevron.down / chevron.left: single chevrons.
        "chevron.down" -> drawPath(Path().apply { moveTo(0.12f * s, 0.32f * s); lineTo(0.50f * s, 0.68f * s); lineTo(0.88f * s, 0.32f * s) }, color, style = stroke)
        "chevron.left" -> drawPath(Path().apply { moveTo(0.66f * s, 0.12f * s); lineTo(0.32f * s, 0.5f * s); lineTo(0.66f * s, 0.88f * s) }, color, style = stroke)
        // arrow.right: a horizontal arrow.
        "arrow.right" -> {
            drawLine(color, Offset(0.10f * s, 0.5f * s), Offset(0.88f * s, 0.5f * s), strokeWidth = w, cap = StrokeCap.Round)
            drawPath(Path().apply { moveTo(0.58f * s, 0.20f * s); lineTo(0.88f * s, 0.50f * s); lineTo(0.58f * s, 0.80f * s) }, color, style = stroke)
        }
        // leaf.fill: a leaf.
        "leaf.fill" -> {
            val leaf = Path().apply {
                moveTo(0.12f * s, 0.88f * s)
                cubicTo(0.04f * s, 0.46f * s, 0.34f * s, 0.12f * s, 0.90f * s, 0.10f * s)
                cubicTo(0.94f * s, 0.64f * s, 0.60f * s, 0.92f * s, 0.12f * s, 0.88f * s)
                close()
            }
            drawPath(leaf, color, style = Fill)
        }
        // person.badge.plus: a person (head + shoulders) with a small plus.
        "person.badge.plus" -> {
            // The head is a stroked ring; the shoulder path below stops at 0.64s to leave room for
            // the plus at the right.
            drawCircle(color, radius = s * 0.15f, center = Offset(0.36f * s, 0.30f * s), style = stroke)
            drawPath(Path().apply {
                moveTo(0.08f * s, 0.86f * s)
                quadraticTo(0.08f * s, 0.54f * s, 0.36f * s, 0.54f * s)
                quadraticTo(0.60f * s, 0.54f * s, 0.64f * s, 0.70f * s)
            }, color, style = stroke)
            drawLine(color, Offset(0.80f * s, 0.46f * s), Offset(0.80f * s, 0.82f * s), strokeWidth = w, cap = StrokeCap.Round)
            drawLine(color, Offset(0.62f * s, 0.64f * s), Offset(0.98f * s, 0.64f * s), strokeWidth = w, cap = StrokeCap.Round)
        }
        // trash: a lidded bin with a handle and two inner strokes.
        "trash" -> {
            val bs = w * 0.85f
            val st = Stroke(width = bs, cap = StrokeCap.Round, join = StrokeJoin.Round)
            drawLine(color, Offset(0.12f * s, 0.24f * s), Offset(0.88f * s, 0.24f * s), strokeWidth = bs, cap = StrokeCap.Round)
            drawPath(Path().apply { moveTo(0.38f * s, 0.24f * s); lineTo(0.38f * s, 0.12f * s); lineTo(0.62f * s, 0.12f * s); lineTo(0.62f * s, 0.24f * s) }, color, style = st)
            drawPath(Path().apply { moveTo(0.22f * s, 0.24f * s); lineTo(0.28f * s, 0.88f * s); lineTo(0.72f * s, 0.88f * s); lineTo(0.78f * s, 0.24f * s) }, color, style = st)
            drawLine(color, Offset(0.42f * s, 0.42f * s), Offset(0.42f * s, 0.72f * s), strokeWidth = w * 0.7f, cap = StrokeCap.Round)
            drawLine(color, Offset(0.58f * s, 0.42f * s), Offset(0.58f * s, 0.72f * s), strokeWidth = w * 0.7f, cap = StrokeCap.Round)
        }
        // fallback: a simple rounded square.
        else -> drawRoundRect(color, topLeft = Offset(s * 0.12f, s * 0.12f), size = Size(s * 0.76f, s * 0.76f), cornerRadius = CornerRadius(s * 0.18f), style = stroke)
    }
}
