/*
 * Draws the Dream Journal's small icons at a requested size, color and weight. DreamSymbol checks
 * the name against a two-entry set. Names in the set go to SFSymbolIcon with the weight mapped to
 * a FontWeight. All other names go to a square Canvas, where drawDreamSymbol picks a shape by name
 * and uses the weight's factor for stroke thickness. Every shape is laid out in fractions of the
 * canvas width, so resizing an icon needs no change to the drawing code.
 */
package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import com.belnorel.app.shared.SFSymbolIcon
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Renders one of the Dream Journal symbols by name.
 *
 * "checkmark" and "chevron.down" are handed to [SFSymbolIcon]; every other
 * name is drawn directly on a [Canvas], with unknown names shown as a
 * rounded-square outline. The symbol is hidden from accessibility semantics.
 */
@Composable
fun DreamSymbol(
    name: String,
    iconSize: Dp,
    color: Color,
    modifier: Modifier = Modifier,
    weight: DreamSymbolWeight = DreamSymbolWeight.Medium,
) {
    // This check runs before any Canvas is built. Without it, "checkmark" would reach
    // drawDreamSymbol, which has no branch for it, and would draw the fallback rounded square.
    if (name in DreamSymbolRegistryBuiltIn) {
        SFSymbolIcon(
            name = name,
            size = iconSize,
            tint = color,
            modifier = modifier.clearAndSetSemantics { },
            fontWeight = weight.toFontWeight(),
        )
        // Returning here keeps the composable from also emitting the Canvas below, which would
        // draw a second icon over the first.
        return
    }

    // size(iconSize) makes the canvas square. drawDreamSymbol depends on that, because it scales
    // both x and y by the width alone.
    val sized = modifier
        .size(iconSize)
        .clearAndSetSemantics { }
    Canvas(sized) {
        // Stroke width is the icon size scaled by the weight's factor.
        val strokeWidth = iconSize.toPx() * weight.factor
        // toPx uses the draw scope's density, so the stroke stays in proportion to the icon on any
        // screen. For example, a 24dp icon at density 2 is 48px wide, and its stroke is 48px times
        // the factor.
        drawDreamSymbol(name, color, strokeWidth)
    }
}

/**
 * This when has no else branch, so a new DreamSymbolWeight entry will not compile until it is
 * mapped here. Only the SFSymbolIcon path uses this mapping; the Canvas path uses the factor
 * instead.
 */
private fun DreamSymbolWeight.toFontWeight(): FontWeight = when (this) {
    DreamSymbolWeight.Regular -> FontWeight.Normal
    DreamSymbolWeight.Medium -> FontWeight.Medium
    DreamSymbolWeight.Semibold -> FontWeight.SemiBold
    DreamSymbolWeight.Bold -> FontWeight.Bold
}

/** Names rendered through [SFSymbolIcon] instead of being drawn here — see [DreamSymbol]. */
private val DreamSymbolRegistryBuiltIn: Set<String> = setOf("checkmark", "chevron.down")

/**
 * Only the width is read, so every shape fills a w-by-w square anchored at the top-left. Each
 * branch builds its shape from fractions of w and draws it directly into this scope.
 */
private fun DrawScope.drawDreamSymbol(name: String, color: Color, strokeWidth: Float) {
    val w = size.width
    val sw = strokeWidth
    // This shared stroke has round caps and joins and is used for outlined shapes. Interior
    // details use thinner lines, at 0.9 or 0.8 of this width.
    val stroke = Stroke(width = sw, cap = StrokeCap.Round, join = StrokeJoin.Round)

    when (name) {
        "moon.stars" -> {
            // A crescent moon plus a four-point sparkle.
            val moon = Path().apply {
                // The outer curve runs from the top tip down around the left to the lower-right
                // tip. The third curve comes back inside it to the start, which leaves a crescent.
                moveTo(w * 0.52f, w * 0.12f)
                cubicTo(w * 0.2f, w * 0.16f, w * 0.08f, w * 0.5f, w * 0.22f, w * 0.7f)
                cubicTo(w * 0.36f, w * 0.9f, w * 0.7f, w * 0.9f, w * 0.84f, w * 0.64f)
                cubicTo(w * 0.6f, w * 0.7f, w * 0.38f, w * 0.46f, w * 0.52f, w * 0.12f)
                close()
            }
            drawPath(moon, color, style = stroke)
            // The eight points alternate between four tips, each 0.12w from the center (0.78w,
            // 0.26w), and four inner corners close to that center. Together they give a four-point
            // star, which is filled rather than outlined.
            val spark = Path().apply {
                moveTo(w * 0.78f, w * 0.14f)
                lineTo(w * 0.8f, w * 0.24f)
                lineTo(w * 0.9f, w * 0.26f)
                lineTo(w * 0.8f, w * 0.28f)
                lineTo(w * 0.78f, w * 0.38f)
                lineTo(w * 0.76f, w * 0.28f)
                lineTo(w * 0.66f, w * 0.26f)
                lineTo(w * 0.76f, w * 0.24f)
                close()
            }
            drawPath(spark, color, style = Fill)
        }

        "heart" -> {
            val heart = Path().apply {
                // The heart starts at its bottom point, draws the left lobe up to the dip at
                // (0.5w, 0.3w), then mirrors it on the right back to the bottom.
                moveTo(w * 0.5f, w * 0.86f)
                cubicTo(w * 0.1f, w * 0.58f, w * 0.08f, w * 0.3f, w * 0.26f, w * 0.2f)
                cubicTo(w * 0.4f, w * 0.12f, w * 0.5f, w * 0.24f, w * 0.5f, w * 0.3f)
                cubicTo(w * 0.5f, w * 0.24f, w * 0.6f, w * 0.12f, w * 0.74f, w * 0.2f)
                cubicTo(w * 0.92f, w * 0.3f, w * 0.9f, w * 0.58f, w * 0.5f, w * 0.86f)
                close()
            }
            drawPath(heart, color, style = stroke)
        }

        "text.bubble" -> {
            val bubble = Path().apply {
                // The body is a rectangle from 0.1w to 0.9w across and 0.14w to 0.68w down, with
                // corners rounded to a radius of 0.1w by quadratic curves. The tail leaves the
                // bottom edge at 0.46w, points to (0.26w, 0.88w), and rises straight back up at x
                // = 0.26w.
                moveTo(w * 0.2f, w * 0.14f); lineTo(w * 0.8f, w * 0.14f)
                quadraticTo(w * 0.9f, w * 0.14f, w * 0.9f, w * 0.24f)
                lineTo(w * 0.9f, w * 0.58f)
                quadraticTo(w * 0.9f, w * 0.68f, w * 0.8f, w * 0.68f)
                lineTo(w * 0.46f, w * 0.68f)
                lineTo(w * 0.26f, w * 0.88f)
                lineTo(w * 0.26f, w * 0.68f)
                lineTo(w * 0.2f, w * 0.68f)
                quadraticTo(w * 0.1f, w * 0.68f, w * 0.1f, w * 0.58f)
                lineTo(w * 0.1f, w * 0.24f)
                quadraticTo(w * 0.1f, w * 0.14f, w * 0.2f, w * 0.14f)
                close()
            }
            drawPath(bubble, color, style = stroke)
            // These are two text lines inside the bubble, the second one shorter.
            drawLine(color, w.scaled(0.28f, 0.34f), w.scaled(0.72f, 0.34f), strokeWidth = sw * 0.9f, cap = StrokeCap.Round)
            drawLine(color, w.scaled(0.28f, 0.5f), w.scaled(0.58f, 0.5f), strokeWidth = sw * 0.9f, cap = StrokeCap.Round)
        }

        "bookmark", "bookmark.fill" -> {
            val bookmark = Path().apply {
                moveTo(w * 0.26f, w * 0.1f)
                lineTo(w * 0.74f, w * 0.1f)
                lineTo(w * 0.74f, w * 0.9f)
                lineTo(w * 0.5f, w * 0.68f)
                lineTo(w * 0.26f, w * 0.9f)
                close()
            }
            // Among the names routed here, only "bookmark.fill" is filled. "bookmark" is drawn as
            // an outline of the same path.
            if (name.endsWith(".fill")) {
                drawPath(bookmark, color, style = Fill)
            } else {
                drawPath(bookmark, color, style = stroke)
            }
        }

        "person.badge.plus" -> {
            // The head circle spans y = 0.11w to 0.45w. The shoulders path is left open and is
            // only ever stroked.
            drawCircle(color, radius = w * 0.17f, center = w.scaled(0.38f, 0.28f), style = stroke)
            val shoulders = Path().apply {
                moveTo(w * 0.08f, w * 0.86f)
                cubicTo(w * 0.08f, w * 0.6f, w * 0.22f, w * 0.54f, w * 0.38f, w * 0.54f)
                cubicTo(w * 0.5f, w * 0.54f, w * 0.58f, w * 0.58f, w * 0.62f, w * 0.64f)
            }
            drawPath(shoulders, color, style = stroke)
            // Plus badge.
            drawLine(color, w.scaled(0.78f, 0.5f), w.scaled(0.78f, 0.86f), strokeWidth = sw * 0.9f, cap = StrokeCap.Round)
            // The two bars cross at (0.78w, 0.68w), each reaching 0.18w from that center, so the
            // badge sits at the figure's lower right.
            drawLine(color, w.scaled(0.6f, 0.68f), w.scaled(0.96f, 0.68f), strokeWidth = sw * 0.9f, cap = StrokeCap.Round)
        }

        "plus" -> {
            // Both arms run from 0.16w to 0.84w, centered on the canvas, at full stroke width.
            drawLine(color, w.scaled(0.5f, 0.16f), w.scaled(0.5f, 0.84f), strokeWidth = sw, cap = StrokeCap.Round)
            drawLine(color, w.scaled(0.16f, 0.5f), w.scaled(0.84f, 0.5f), strokeWidth = sw, cap = StrokeCap.Round)
        }

        "seal" -> {
            // A scalloped seal, drawn as outline.
            val path = Path()
            // The loop includes both ends, so at i = 96 the angle is 2π and the last point repeats
            // the first before close().
            val segments = 96
            for (i in 0..segments) {
                val angle = 2.0 * PI * i / segments
                // The radius moves between 0.36 and 0.44 of the width, giving 10 scallops per
                // turn, with about 9.6 points for each one. At i = 0, the radius is 0.44, so the
                // point is (0.94w, 0.5w).
                val radius = 0.4f + 0.04f * cos(10.0 * angle).toFloat()
                val x = w * (0.5f + radius * cos(angle).toFloat())
                val y = w * (0.5f + radius * sin(angle).toFloat())
                // Only the first point starts the path; every later point extends it with a
                // straight segment.
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            path.close()
            drawPath(path, color, style = stroke)
        }

        else -> {
            // Unknown symbol name: a neutral rounded-square outline so a typo
            // is visible rather than blank.
            drawRoundRect(
                color,
                topLeft = w.scaled(0.14f, 0.14f),
                size = androidx.compose.ui.geometry.Size(w * 0.72f, w * 0.72f),
                cornerRadius = androidx.compose.ui.geometry.CornerRadius(w * 0.18f),
                style = Stroke(width = sw * 0.8f),
            )
        }
    }
}

/** Converts fractional (0..1) coordinates into device-pixel [Offset]s. */
private fun Float.scaled(x: Float, y: Float): Offset = Offset(this * x, this * y)
