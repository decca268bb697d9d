/*
 * Draws a set of symbol glyphs with Compose Canvas primitives and makes them available both
 * directly and through SFSymbolRegistry. Each painter takes a draw scope, the side length s, a
 * colour and a stroke width, and gives every coordinate as a fraction of s, so a glyph scales with
 * its box. AskSymbol picks a painter by name and derives the stroke width from the font weight.
 * registerAskSymbols copies the same painters into the shared registry. Helpers such as bubble,
 * pin and spark are shared by several entries.
 */
package com.belnorel.app.feature.ask

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import com.belnorel.app.feature.ask.chat.askChatSymbolPainters
import com.belnorel.app.shared.SFSymbolIcon
import com.belnorel.app.shared.SFSymbolRegistry

/**
 * Keys are symbol names; each lambda receives (scope, side s, colour, stroke width w).
 */
private val askSymbols: Map<String, (DrawScope, Float, Color, Float) -> Unit> = mapOf(
    "arrow.up" to { d, s, c, w ->
        // Arrow: shaft + stroked chevron
        d.drawLine(c, Offset(s * .5f, s * .88f), Offset(s * .5f, s * .14f), strokeWidth = w, cap = StrokeCap.Round)
        // The chevron's apex (.5s, .14s) is the shaft's top end, so both meet; at s = 24 that
        // point is (12, 3.36).
        val h = Path().apply { moveTo(s * .2f, s * .46f); lineTo(s * .5f, s * .14f); lineTo(s * .8f, s * .46f) }
        d.drawPath(h, c, style = askStroke(d, w))
    },
    "bookmark" to { d, s, c, w -> d.drawPath(bookmarkPath(s), c, style = askStroke(d, w * .9f)) },
    "bookmark.fill" to { d, s, c, _ -> d.drawPath(bookmarkPath(s), c) },
    "sparkles" to { d, s, c, _ ->
        // Big 4-point star + two smaller ones.
        spark(d, s * .40f, s * .60f, s * .34f, c)
        // The two smaller stars sit to the right, above and below, with radii .17s and .11s
        // against the main star's .34s.
        spark(d, s * .76f, s * .26f, s * .17f, c)
        spark(d, s * .80f, s * .78f, s * .11f, c)
    },
    "bubble.left" to { d, s, c, w -> bubble(d, s, c, w) },
    "text.bubble" to { d, s, c, w ->
        bubble(d, s, c, w)
        // The text lines lie inside the bubble body, which spans y .16s to .72s; the second line
        // ends earlier to look like ragged text.
        d.drawLine(c, Offset(s * .28f, s * .36f), Offset(s * .72f, s * .36f), strokeWidth = w * .8f, cap = StrokeCap.Round)
        d.drawLine(c, Offset(s * .28f, s * .52f), Offset(s * .58f, s * .52f), strokeWidth = w * .8f, cap = StrokeCap.Round)
    },
    "wifi.exclamationmark" to { d, s, c, w ->
        // Disconnected Wi-Fi: two quarter arcs + a dot below.
        val sw = askStroke(d, w * .9f)
        // Both arcs are centred on the dot at (.5s, .72s); a 90° sweep starting at 225° covers the
        // upper quadrant, as Compose measures angles clockwise from 3 o'clock.
        for (f in listOf(.46f, .31f)) {
            val r = s * f
            d.drawArc(c, 225f, 90f, false,
                topLeft = Offset(s * .5f - r, s * .72f - r), size = Size(r * 2, r * 2), style = sw)
        }
        d.drawCircle(c, .7f * w, Offset(s * .5f, s * .72f))
    },
    "magnifyingglass" to { d, s, c, w ->
        d.drawCircle(c, s * .28f, Offset(s * .42f, s * .42f), style = Stroke(w))
        // The handle starts just outside the ring: the ring's 45° point is at .42 + .28 × 0.707 ≈
        // .618s.
        d.drawLine(c, Offset(s * .63f, s * .63f), Offset(s * .88f, s * .88f), strokeWidth = w, cap = StrokeCap.Round)
    },
    "xmark.circle.fill" to { d, s, c, w ->
        d.drawCircle(c, s * .5f, Offset(s / 2, s / 2))
        // BlendMode.Clear erases the disc's pixels along each stroke. This only stays within the
        // glyph because AskSymbol draws ".fill" names on an offscreen layer.
        d.drawLine(Color.Transparent, Offset(s * .34f, s * .34f), Offset(s * .66f, s * .66f),
            strokeWidth = w, cap = StrokeCap.Round, blendMode = BlendMode.Clear)
        d.drawLine(Color.Transparent, Offset(s * .66f, s * .34f), Offset(s * .34f, s * .66f),
            strokeWidth = w, cap = StrokeCap.Round, blendMode = BlendMode.Clear)
    },
    "ellipsis" to { d, s, c, w ->
        for (f in listOf(.18f, .5f, .82f)) {
            // The dot radius follows the stroke width rather than s, so heavier weights give
            // larger dots.
            d.drawCircle(c, .75f * w, Offset(s * f, s * .5f))
        }
    },
    "pin" to { d, s, c, w -> pin(d, s, c, w, filled = false, slash = false) },
    "pin.fill" to { d, s, c, w -> pin(d, s, c, w, filled = true, slash = false) },
    "pin.slash" to { d, s, c, w -> pin(d, s, c, w, filled = false, slash = true) },
    "doc.text" to { d, s, c, w ->
        d.drawRoundRect(c, Offset(s * .18f, s * .08f), Size(s * .64f, s * .84f),
            CornerRadius(s * .10f), style = askStroke(d, w * .9f))
        // The lines sit at y = .34s, .51s and .68s; the last one is shorter, ending at .50s.
        for (i in 0..2) {
            val y = s * (.34f + i * .17f)
            d.drawLine(c, Offset(s * .34f, y), Offset(s * if (i < 2) .66f else .50f, y), strokeWidth = w * .8f, cap = StrokeCap.Round)
        }
    },
    "chevron.compact.up" to { d, s, c, w ->
        d.drawPath(Path().apply { moveTo(s * .1f, s * .6f); lineTo(s * .5f, s * .4f); lineTo(s * .9f, s * .6f) },
            c, style = askStroke(d, w))
    }
)

internal fun askStroke(d: DrawScope, w: Float) =
    Stroke(width = w, cap = StrokeCap.Round, join = StrokeJoin.Round)

/** SF bookmark glyph: tall ribbon with a notched (V) bottom. */
internal fun bookmarkPath(s: Float) = Path().apply {
    moveTo(s * .26f, s * .10f); lineTo(s * .74f, s * .10f)
    // The two sides run down to .90s and meet at the notch at (.50s, .68s).
    lineTo(s * .74f, s * .90f); lineTo(s * .50f, s * .68f); lineTo(s * .26f, s * .90f)
    close()
}

/**
 * Each quadratic's control point is pulled toward the centre by k = .22r, which makes the sides
 * concave; with r = 10 the tips are 10 out and the controls sit at (±2.2, ±2.2).
 */
private fun spark(d: DrawScope, cx: Float, cy: Float, r: Float, c: Color) {
    val k = r * .22f
    val p = Path().apply {
        moveTo(cx, cy - r)
        quadraticTo(cx + k, cy - k, cx + r, cy)
        quadraticTo(cx + k, cy + k, cx, cy + r)
        quadraticTo(cx - k, cy + k, cx - r, cy)
        quadraticTo(cx - k, cy - k, cx, cy - r)
        close()
    }
    d.drawPath(p, c)
}

private fun bubble(d: DrawScope, s: Float, c: Color, w: Float) {
    val p = Path().apply {
        addRoundRect(RoundRect(s * .08f, s * .16f, s * .92f, s * .72f, CornerRadius(s * .22f)))
    }
    d.drawPath(p, c, style = askStroke(d, w * .9f))
    // The tail starts at y .70s, just above the body's bottom edge at .72s, so the open path joins
    // the outline.
    d.drawPath(Path().apply { moveTo(s * .26f, s * .70f); lineTo(s * .20f, s * .90f); lineTo(s * .44f, s * .72f) },
        c, style = askStroke(d, w * .9f))
}

private fun pin(d: DrawScope, s: Float, c: Color, w: Float, filled: Boolean, slash: Boolean) {
    val sw = askStroke(d, w * .85f)
    val head = Path().apply {
        addRoundRect(RoundRect(s * .30f, s * .08f, s * .70f, s * .44f, CornerRadius(s * .08f)))
    }
    d.drawPath(head, c, style = if (filled) Fill else sw)
    // The crossbar at .46s sits just below the head's bottom edge at .44s, and the needle runs
    // down from it to .92s.
    d.drawLine(c, Offset(s * .2f, s * .46f), Offset(s * .8f, s * .46f), strokeWidth = w, cap = StrokeCap.Round)
    d.drawLine(c, Offset(s * .5f, s * .46f), Offset(s * .5f, s * .92f), strokeWidth = w, cap = StrokeCap.Round)
    if (slash) d.drawLine(c, Offset(s * .14f, s * .90f), Offset(s * .86f, s * .10f), strokeWidth = w, cap = StrokeCap.Round)
}

/** Renders a symbol from the Ask and Ask chat painters, falling back to
 *  [SFSymbolIcon] for any other name. */
@Composable
fun AskSymbol(
    systemName: String,
    size: Dp,
    color: Color,
    modifier: Modifier = Modifier,
    weight: FontWeight = FontWeight.Normal,
) {
    // Ask painters are checked first, then the chat painters. A name found in neither falls back
    // to SFSymbolIcon.
    val painter = askSymbols[systemName] ?: askChatSymbolPainters()[systemName]
    if (painter == null) {
        SFSymbolIcon(systemName, size, color, modifier, weight); return
    }
    // .fill glyphs are drawn with Clear holes — render offscreen so the holes
    // don't punch through to the background.
    val fill = systemName.endsWith(".fill")
    Canvas(modifier.size(size).then(if (fill) Modifier.graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen } else Modifier)) {
        // Width is used as s, so this relies on the size modifier making the canvas square.
        val s = this.size.width
        painter(this, s, color, s * SFSymbolRegistry.strokeFactor(weight))
    }
}

fun registerAskSymbols() {
    for ((name, p) in askSymbols + askChatSymbolPainters()) {
        // A name that is already registered keeps its existing painter, so calling this repeatedly
        // or after other registrations replaces nothing.
        if (SFSymbolRegistry.painter(name) == null) SFSymbolRegistry.register(name, p)
    }
}
