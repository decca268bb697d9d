/*
 * Draws chat-screen icons by name. A name found in CHAT_SYMBOLS is drawn as vectors on a Compose
 * Canvas; any other name is passed to AskSymbol. Each map entry is a DrawScope lambda that
 * receives the canvas side s, the colour c and a stroke width w. Every coordinate is a fraction of
 * s, so a glyph scales with its size. AskChatSymbol works out w from the weight and puts glyphs
 * that erase pixels into an offscreen layer; the small helpers at the end of the file supply the
 * shared stroke style and shapes.
 */
package com.belnorel.app.feature.ask.chat

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import com.belnorel.app.feature.ask.AskSymbol
import com.belnorel.app.shared.SFSymbolRegistry

// Canvas-drawn vector equivalents for chat-screen SF Symbol names (no raster assets). Names not
// listed here fall through to AskSymbol.

/**
 * A chat-screen symbol: vector-drawn when [systemName] has an equivalent below, otherwise the
 * normal [AskSymbol].
 */
@Composable
fun AskChatSymbol(
    systemName: String,
    size: Dp,
    color: Color,
    modifier: Modifier = Modifier,
    weight: FontWeight = FontWeight.Normal,
) {
    // `run` is inline, so this `return` exits AskChatSymbol itself; for unknown names only
    // AskSymbol is composed and the Canvas below never runs.
    val paint = CHAT_SYMBOLS[systemName] ?: run {
        AskSymbol(systemName, size, color, modifier, weight)
        return
    }
    // Any glyph that paints with BlendMode.Clear must pass this test. Without the offscreen layer,
    // Clear would erase whatever is already drawn behind the canvas, not just the glyph. Names
    // like "stop.fill" and "hand.thumbsup.fill" also match, although they erase nothing.
    val fill = systemName.endsWith(".fill") || systemName == "person.crop.circle.badge.checkmark"
    // ".fill" glyphs and the checkmark badge are drawn in an offscreen layer so their
    // BlendMode.Clear cut-outs erase only the glyph itself.
    val layer = if (fill) Modifier.graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen } else Modifier
    // The canvas is square (size × size), and every painter relies on that. For example, at s =
    // 72px a coordinate of 0.50f lands at 36px.
    Canvas(modifier.size(size).then(layer)) {
        val s = this.size.width
        // The stroke width is s times the weight's factor, so strokes thicken both with icon size
        // and with font weight.
        paint(this, s, color, s * SFSymbolRegistry.strokeFactor(weight))
    }
}

/**
 * Coordinates have their origin at the top-left and y grows downward. Painters scale some strokes
 * by 0.7–0.9 of w for thinner lines.
 */
private val CHAT_SYMBOLS: Map<String, DrawScope.(s: Float, c: Color, w: Float) -> Unit> = mapOf(
    "hourglass" to { s, c, w ->
        line(this, c, w, s * 0.24f, s * 0.12f, s * 0.76f, s * 0.12f)
        // The second moveTo at 62/64 starts a separate subpath, so the two sides of the hourglass
        // are not joined. They meet only at the waist (0.50, 0.50)s.
        line(this, c, w, s * 0.24f, s * 0.88f, s * 0.76f, s * 0.88f)
        drawPath(
            Path().apply {
                moveTo(s * 0.30f, s * 0.12f); lineTo(s * 0.30f, s * 0.30f); lineTo(s * 0.50f, s * 0.50f)
                lineTo(s * 0.30f, s * 0.70f); lineTo(s * 0.30f, s * 0.88f)
                moveTo(s * 0.70f, s * 0.12f); lineTo(s * 0.70f, s * 0.30f); lineTo(s * 0.50f, s * 0.50f)
                lineTo(s * 0.70f, s * 0.70f); lineTo(s * 0.70f, s * 0.88f)
            },
            c, style = stroke(w * 0.85f),
        )
    },

    "plus.bubble" to { s, c, w ->
        drawPath(
            Path().apply { addRoundRect(RoundRect(s * 0.08f, s * 0.14f, s * 0.92f, s * 0.72f, CornerRadius(s * 0.20f))) },
            c, style = stroke(w * 0.9f),
        )
        // The bubble's tail starts at y 0.70s and returns at 0.72s. Both points sit at or just
        // inside the rounded rect's bottom edge (0.72s), so the tail reads as attached.
        drawPath(
            Path().apply {
                moveTo(s * 0.26f, s * 0.70f); lineTo(s * 0.20f, s * 0.90f); lineTo(s * 0.44f, s * 0.72f)
            },
            c, style = stroke(w * 0.9f),
        )
        // Together with the next line, this forms a plus centred at (0.50, 0.43)s with arms 0.13s
        // long.
        line(this, c, w * 0.9f, s * 0.50f, s * 0.30f, s * 0.50f, s * 0.56f)
        line(this, c, w * 0.9f, s * 0.37f, s * 0.43f, s * 0.63f, s * 0.43f)
    },

    "person.crop.circle.badge.checkmark" to { s, c, w ->
        drawArc(
            color = c, startAngle = 20f, sweepAngle = 300f, useCenter = false,
            topLeft = Offset(s * 0.06f, s * 0.06f), size = Size(s * 0.80f, s * 0.80f),
            style = stroke(w * 0.85f),
        )
        // With scale 1.10, the head radius is 0.099s and its centre is 0.339s from the top.
        drawPersonBust(this, s, c, cx = s * 0.46f, top = s * 0.24f, scale = 1.10f)
        // Badge: solid circle with the check punched out.
        drawCircle(c, radius = s * 0.17f, center = Offset(s * 0.80f, s * 0.80f))
        drawPath(
            Path().apply { moveTo(s * 0.72f, s * 0.80f); lineTo(s * 0.78f, s * 0.86f); lineTo(s * 0.88f, s * 0.73f) },
            Color.Black, style = stroke(w * 0.8f), blendMode = androidx.compose.ui.graphics.BlendMode.Clear,
        )
    },

    "square.and.pencil" to { s, c, w ->
        drawPath(
            Path().apply {
                // The box outline starts at x 0.58s on the top edge and ends at y 0.46s on the
                // right edge. This leaves the top-right corner open where the pencil crosses it.
                moveTo(s * 0.58f, s * 0.14f)
                lineTo(s * 0.22f, s * 0.14f)
                quadraticTo(s * 0.10f, s * 0.14f, s * 0.10f, s * 0.26f)
                lineTo(s * 0.10f, s * 0.78f)
                quadraticTo(s * 0.10f, s * 0.90f, s * 0.22f, s * 0.90f)
                lineTo(s * 0.74f, s * 0.90f)
                quadraticTo(s * 0.86f, s * 0.90f, s * 0.86f, s * 0.78f)
                lineTo(s * 0.86f, s * 0.46f)
            },
            c, style = stroke(w * 0.85f),
        )
        // The pencil is a closed quadrilateral with its tip at (0.40, 0.60)s.
        drawPath(
            Path().apply {
                moveTo(s * 0.40f, s * 0.60f)
                lineTo(s * 0.44f, s * 0.44f)
                lineTo(s * 0.76f, s * 0.12f)
                lineTo(s * 0.90f, s * 0.26f)
                lineTo(s * 0.58f, s * 0.58f)
                close()
            },
            c, style = stroke(w * 0.85f),
        )
    },

    "clock.arrow.circlepath" to { s, c, w ->
        drawArc(c, 150f, 310f, false, Offset(s * 0.12f, s * 0.12f), Size(s * 0.76f, s * 0.76f), style = stroke(w * 0.85f))
        // This draws a chevron arrowhead with its apex at (0.17, 0.54)s, beside the left end of
        // the 310° arc.
        drawPath(
            Path().apply {
                moveTo(s * 0.04f, s * 0.38f)
                lineTo(s * 0.17f, s * 0.54f)
                lineTo(s * 0.33f, s * 0.38f)
            },
            c, style = stroke(w * 0.85f),
        )
        // The clock hands run from the centre (0.50, 0.50)s up to 0.28s, then down and to the
        // right.
        drawPath(
            Path().apply { moveTo(s * 0.50f, s * 0.28f); lineTo(s * 0.50f, s * 0.50f); lineTo(s * 0.64f, s * 0.58f) },
            c, style = stroke(w * 0.8f),
        )
    },

    // doc.on.doc — two overlapping document outlines.
    "doc.on.doc" to { s, c, w ->
        drawRoundRect(c, topLeft = Offset(s * 0.30f, s * 0.08f), size = Size(s * 0.56f, s * 0.66f), cornerRadius = CornerRadius(s * 0.09f), style = stroke(w * 0.85f))
        // Only the visible part of the back document is stroked. It starts at x 0.22s, left of the
        // front card's 0.30s edge, and ends at y 0.78s, just below the front card's bottom at
        // 0.74s. This way no line shows through the front card.
        drawPath(
            Path().apply {
                moveTo(s * 0.22f, s * 0.28f); lineTo(s * 0.20f, s * 0.28f); quadraticTo(s * 0.10f, s * 0.28f, s * 0.10f, s * 0.38f)
                lineTo(s * 0.10f, s * 0.82f); quadraticTo(s * 0.10f, s * 0.92f, s * 0.20f, s * 0.92f)
                lineTo(s * 0.56f, s * 0.92f); quadraticTo(s * 0.66f, s * 0.92f, s * 0.66f, s * 0.82f)
                lineTo(s * 0.66f, s * 0.78f)
            },
            c, style = stroke(w * 0.85f),
        )
    },

    "square.and.arrow.up" to { s, c, w ->
        line(this, c, w * 0.9f, s * 0.50f, s * 0.08f, s * 0.50f, s * 0.60f)
        // This is the arrowhead at the top of the shaft drawn on the previous line.
        drawPath(
            Path().apply { moveTo(s * 0.30f, s * 0.26f); lineTo(s * 0.50f, s * 0.06f); lineTo(s * 0.70f, s * 0.26f) },
            c, style = stroke(w * 0.9f),
        )
        // The tray leaves its top edge open between x 0.32s and 0.68s, so the shaft at 0.50s
        // passes through the gap.
        drawPath(
            Path().apply {
                moveTo(s * 0.32f, s * 0.38f); lineTo(s * 0.22f, s * 0.38f)
                quadraticTo(s * 0.12f, s * 0.38f, s * 0.12f, s * 0.48f)
                lineTo(s * 0.12f, s * 0.80f); quadraticTo(s * 0.12f, s * 0.92f, s * 0.24f, s * 0.92f)
                lineTo(s * 0.76f, s * 0.92f); quadraticTo(s * 0.88f, s * 0.92f, s * 0.88f, s * 0.80f)
                lineTo(s * 0.88f, s * 0.48f); quadraticTo(s * 0.88f, s * 0.38f, s * 0.78f, s * 0.38f)
                lineTo(s * 0.68f, s * 0.38f)
            },
            c, style = stroke(w * 0.85f),
        )
    },

    "arrow.clockwise" to { s, c, w ->
        drawArc(c, startAngle = -60f, sweepAngle = 300f, useCenter = false, topLeft = Offset(s * 0.14f, s * 0.16f), size = Size(s * 0.72f, s * 0.72f), style = stroke(w * 0.9f))
        // The arc is centred at (0.50, 0.52)s with radius 0.36s. It starts at −60°, about (0.68,
        // 0.21)s, and the arrowhead's apex (0.66, 0.20)s sits there.
        drawPath(
            Path().apply { moveTo(s * 0.50f, s * 0.04f); lineTo(s * 0.66f, s * 0.20f); lineTo(s * 0.48f, s * 0.34f) },
            c, style = stroke(w * 0.9f),
        )
    },

    // hand.thumbsup / hand.thumbsdown (+ .fill). Outline = stroke the silhouette; fill = paint it
    // solid.
    "hand.thumbsup" to { s, c, w -> drawThumb(this, s, c, w, fill = false, down = false) },
    "hand.thumbsup.fill" to { s, c, w -> drawThumb(this, s, c, w, fill = true, down = false) },
    "hand.thumbsdown" to { s, c, w -> drawThumb(this, s, c, w, fill = false, down = true) },
    "hand.thumbsdown.fill" to { s, c, w -> drawThumb(this, s, c, w, fill = true, down = true) },

    "chevron.left" to { s, c, w ->
        drawPath(Path().apply { moveTo(s * 0.64f, s * 0.18f); lineTo(s * 0.34f, s * 0.50f); lineTo(s * 0.64f, s * 0.82f) }, c, style = stroke(w))
    },
    "chevron.right" to { s, c, w ->
        drawPath(Path().apply { moveTo(s * 0.36f, s * 0.18f); lineTo(s * 0.66f, s * 0.50f); lineTo(s * 0.36f, s * 0.82f) }, c, style = stroke(w))
    },

    "arrow.up.right" to { s, c, w ->
        line(this, c, w, s * 0.20f, s * 0.80f, s * 0.80f, s * 0.20f)
        // The arrowhead's corner (0.80, 0.20)s is the diagonal's end point.
        drawPath(Path().apply { moveTo(s * 0.32f, s * 0.20f); lineTo(s * 0.80f, s * 0.20f); lineTo(s * 0.80f, s * 0.68f) }, c, style = stroke(w))
    },

    "exclamationmark.circle" to { s, c, w ->
        drawCircle(c, radius = s * 0.44f, center = Offset(s / 2, s / 2), style = Stroke(w * 0.8f))
        // The arc ring uses Stroke directly, so it gets butt caps; the stem uses round caps.
        line(this, c, w, s * 0.5f, s * 0.28f, s * 0.5f, s * 0.54f)
        // The dot's radius comes from w, not s, so the dot grows with the weight along with the
        // strokes.
        drawCircle(c, radius = w * 0.6f, center = Offset(s * 0.5f, s * 0.71f))
    },

    "xmark" to { s, c, w ->
        line(this, c, w, s * 0.22f, s * 0.22f, s * 0.78f, s * 0.78f)
        // Crossed with the previous line, this forms an X inset 0.22s from each edge.
        line(this, c, w, s * 0.78f, s * 0.22f, s * 0.22f, s * 0.78f)
    },

    // person.text.rectangle (+ .fill): ID card with portrait + lines
    "person.text.rectangle" to { s, c, w ->
        drawRoundRect(c, topLeft = Offset(s * 0.06f, s * 0.20f), size = Size(s * 0.88f, s * 0.60f), cornerRadius = CornerRadius(s * 0.10f), style = stroke(w * 0.85f))
        // The portrait is a filled head and a filled, closed quadratic for the shoulders. Neither
        // uses a stroke, so neither depends on w.
        drawCircle(c, radius = s * 0.07f, center = Offset(s * 0.28f, s * 0.42f))
        drawPath(
            Path().apply { moveTo(s * 0.17f, s * 0.68f); quadraticTo(s * 0.28f, s * 0.48f, s * 0.39f, s * 0.68f); close() },
            c,
        )
        // This line and the next are the card's two text rules; the second is shorter.
        line(this, c, w * 0.8f, s * 0.52f, s * 0.42f, s * 0.80f, s * 0.42f)
        line(this, c, w * 0.8f, s * 0.52f, s * 0.58f, s * 0.74f, s * 0.58f)
    },
    "person.text.rectangle.fill" to { s, c, w ->
        drawRoundRect(c, topLeft = Offset(s * 0.06f, s * 0.20f), size = Size(s * 0.88f, s * 0.60f), cornerRadius = CornerRadius(s * 0.10f))
        // Interior details are erased out of the filled card.
        drawCircle(Color.Black, radius = s * 0.07f, center = Offset(s * 0.28f, s * 0.42f), blendMode = BlendMode.Clear)
        // The geometry matches the outline variant, but here the portrait is erased out of the
        // solid card. This relies on the ".fill" suffix triggering the offscreen layer.
        drawPath(
            Path().apply { moveTo(s * 0.17f, s * 0.68f); quadraticTo(s * 0.28f, s * 0.48f, s * 0.39f, s * 0.68f); close() },
            Color.Black, blendMode = BlendMode.Clear,
        )
        // drawLine is called directly because the `line` helper takes no blend mode.
        drawLine(Color.Black, Offset(s * 0.52f, s * 0.42f), Offset(s * 0.80f, s * 0.42f), w * 0.8f, cap = StrokeCap.Round, blendMode = BlendMode.Clear)
        drawLine(Color.Black, Offset(s * 0.52f, s * 0.58f), Offset(s * 0.74f, s * 0.58f), w * 0.8f, cap = StrokeCap.Round, blendMode = BlendMode.Clear)
    },

    "stop.fill" to { s, c, w ->
        drawRoundRect(c, topLeft = Offset(s * 0.16f, s * 0.16f), size = Size(s * 0.68f, s * 0.68f), cornerRadius = CornerRadius(s * 0.14f))
    },

    // lock.shield: shield outline with a padlock inside
    "lock.shield" to { s, c, w ->
        drawPath(
            Path().apply {
                // The shield runs from its top point down the right side to 0.50s, curves to the
                // bottom point at 0.94s, and mirrors back up the left side.
                moveTo(s * 0.50f, s * 0.06f); lineTo(s * 0.86f, s * 0.20f); lineTo(s * 0.86f, s * 0.50f)
                quadraticTo(s * 0.86f, s * 0.78f, s * 0.50f, s * 0.94f)
                quadraticTo(s * 0.14f, s * 0.78f, s * 0.14f, s * 0.50f)
                lineTo(s * 0.14f, s * 0.20f); close()
            },
            c, style = stroke(w * 0.85f),
        )
        // This is the padlock body; its top edge is at y 0.46s.
        drawRoundRect(c, topLeft = Offset(s * 0.36f, s * 0.46f), size = Size(s * 0.28f, s * 0.22f), cornerRadius = CornerRadius(s * 0.04f))
        // This is the upper half of an oval spanning y 0.32–0.56s. Its ends sit at 0.44s, just
        // above the body, so the shackle appears to enter the lock.
        drawArc(c, startAngle = 180f, sweepAngle = 180f, useCenter = false, topLeft = Offset(s * 0.40f, s * 0.32f), size = Size(s * 0.20f, s * 0.24f), style = stroke(w * 0.7f))
    },
)

/** The chat-symbol painters, keyed by SF Symbol name. */
fun askChatSymbolPainters(): Map<String, DrawScope.(s: Float, c: Color, w: Float) -> Unit> = CHAT_SYMBOLS

/**
 * Round caps and joins keep the open strokes and corners of every glyph softened in the same way.
 */
private fun stroke(w: Float) = Stroke(width = w, cap = StrokeCap.Round, join = StrokeJoin.Round)

/**
 * Every call gets round caps and the default blend mode.
 */
private fun line(d: DrawScope, c: Color, w: Float, x1: Float, y1: Float, x2: Float, y2: Float) =
    d.drawLine(c, Offset(x1, y1), Offset(x2, y2), w, StrokeCap.Round)

// Thumb-up outline in a 0..1 unit box (scaled by s), origin top-left, y flipped for thumbs-down.
private fun drawThumb(d: DrawScope, s: Float, c: Color, w: Float, fill: Boolean, down: Boolean) {
    // For thumbs-down each unit y is mirrored. For example, v = 0.82 maps to 0.18s instead of
    // 0.82s.
    fun y(v: Float) = if (down) s * (1f - v) else s * v
    val hand = Path().apply {
        moveTo(s * 0.34f, y(0.82f))
        lineTo(s * 0.74f, y(0.82f))
        quadraticTo(s * 0.88f, y(0.80f), s * 0.86f, y(0.66f))
        lineTo(s * 0.80f, y(0.42f))
        quadraticTo(s * 0.76f, y(0.30f), s * 0.64f, y(0.30f))
        lineTo(s * 0.52f, y(0.30f))
        lineTo(s * 0.56f, y(0.16f))
        quadraticTo(s * 0.56f, y(0.10f), s * 0.48f, y(0.10f))
        quadraticTo(s * 0.40f, y(0.12f), s * 0.36f, y(0.24f))
        lineTo(s * 0.34f, y(0.48f))
        close()
    }
    // Cuff: small rectangle at the left of the hand.
    val block = Rect(Offset(s * 0.10f, y(if (down) 0.82f else 0.46f)), Size(s * 0.16f, s * 0.36f))
    // The filled variant paints both shapes solid. The outline variant strokes both with the same
    // width, so the two shapes always match.
    if (fill) {
        d.drawPath(hand, c)
        d.drawRect(c, block.topLeft, block.size)
    } else {
        d.drawPath(hand, c, style = stroke(w * 0.85f))
        d.drawRect(c, block.topLeft, block.size, style = stroke(w * 0.85f))
    }
}

/**
 * The head's centre sits one radius below `top`, so the head touches `top`. The shoulders are a
 * filled, closed curve spanning cx ± 0.17s·scale, ending 0.40s·scale below `top`. Both shapes are
 * filled and are scaled only by `scale`, not by stroke width.
 */
private fun drawPersonBust(d: DrawScope, s: Float, c: Color, cx: Float, top: Float, scale: Float) {
    d.drawCircle(c, radius = s * 0.09f * scale, center = Offset(cx, top + s * 0.09f * scale))
    d.drawPath(
        Path().apply {
            moveTo(cx - s * 0.17f * scale, top + s * 0.40f * scale)
            quadraticTo(cx, top + s * 0.14f * scale, cx + s * 0.17f * scale, top + s * 0.40f * scale)
            close()
        },
        c,
    )
}
