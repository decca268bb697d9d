/*
 * Draws a fixed set of line-art icons with Compose DrawScope calls and registers each one with
 * SFSymbolRegistry under its symbol name. Each painter gets a side length s, a colour c and a
 * stroke width w, and places every point as a fraction of s, so the shape scales with its box.
 * Call ensureRegistered before these names are looked up in the registry. Later calls return at
 * once. Outlined shapes share the round-cap, round-join stroke from st.
 */
package com.belnorel.app.feature.profile

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.belnorel.app.shared.SFSymbolRegistry

/**
 * SF Symbol painters for the profile feature, registered with
 * SFSymbolRegistry on first use.
 */
object ProfileSymbols {
    private var registered = false

    @Synchronized
    fun ensureRegistered() {
        if (registered) return
        registered = true
        painters.forEach { (name, draw) ->
            SFSymbolRegistry.register(name, draw)
        }
    }

    /**
     * Rounded joins and caps make stroked paths and outlines match the rounded ends of the
     * drawLine calls.
     */
    private fun DrawScope.st(w: Float) = Stroke(width = w, cap = StrokeCap.Round, join = StrokeJoin.Round)

    /**
     * Each lambda takes (s, c, w) as size, colour and stroke width. With s = 24, for example, the
     * plus arms run from 3.36 to 20.64.
     */
    private val painters: Map<String, DrawScope.(Float, Color, Float) -> Unit> = mapOf(
        "plus" to { s, c, w ->
            drawLine(c, Offset(s * 0.5f, s * 0.14f), Offset(s * 0.5f, s * 0.86f), w, StrokeCap.Round)
            drawLine(c, Offset(s * 0.14f, s * 0.5f), Offset(s * 0.86f, s * 0.5f), w, StrokeCap.Round)
        },
        "play.fill" to { s, c, w ->
            drawPath(Path().apply {
                // The triangle is filled rather than stroked, so w plays no part in this symbol.
                moveTo(s * 0.22f, s * 0.12f); lineTo(s * 0.86f, s * 0.5f); lineTo(s * 0.22f, s * 0.88f); close()
            }, c)
        },
        "waveform" to { s, c, w ->
            // Five rounded vertical bars, each centred on the midline.
            val xs = listOf(0.12f, 0.31f, 0.50f, 0.69f, 0.88f)
            // Each h is a bar's height as a fraction of s, and the bar spans 0.5 ± h/2. With h =
            // 0.82 and s = 24, the tallest bar runs from 2.16 to 21.84.
            val hs = listOf(0.18f, 0.50f, 0.82f, 0.42f, 0.20f)
            xs.zip(hs).forEach { (x, h) ->
                val cx = s * x
                drawLine(c, Offset(cx, s * (0.5f - h / 2)), Offset(cx, s * (0.5f + h / 2)), w, StrokeCap.Round)
            }
        },
        "square.and.pencil" to { s, c, w ->
            val path = Path().apply {
                // The path is left open between its first point (0.58, 0.14) and its last (0.86,
                // 0.44), so the box's upper-right corner stays empty for the pencil stroke.
                moveTo(s * 0.58f, s * 0.14f)
                lineTo(s * 0.22f, s * 0.14f)
                quadraticTo(s * 0.10f, s * 0.14f, s * 0.10f, s * 0.26f)
                lineTo(s * 0.10f, s * 0.78f)
                quadraticTo(s * 0.10f, s * 0.90f, s * 0.22f, s * 0.90f)
                lineTo(s * 0.74f, s * 0.90f)
                quadraticTo(s * 0.86f, s * 0.90f, s * 0.86f, s * 0.78f)
                lineTo(s * 0.86f, s * 0.44f)
            }
            drawPath(path, c, style = st(w))
            // The pencil is drawn at 1.6 times the stroke width so it stands out from the box
            // outline.
            drawLine(c, Offset(s * 0.82f, s * 0.10f), Offset(s * 0.44f, s * 0.5f), w * 1.6f, StrokeCap.Round)
        },
        "hand.raised" to { s, c, w ->
            // A palm with fingers — open hand.
            drawRoundRect(c, Offset(s * 0.26f, s * 0.44f), Size(s * 0.48f, s * 0.44f), CornerRadius(s * 0.16f), style = st(w))
            // Each pair gives a finger's x position and its top. A finger runs from y = 0.46, just
            // inside the palm's top edge at 0.44, up to h + 0.04. For x = 0.46, the top lands at
            // 0.12·s.
            listOf(0.34f to 0.14f, 0.46f to 0.08f, 0.58f to 0.10f, 0.70f to 0.20f).forEach { (x, h) ->
                drawLine(c, Offset(s * x, s * 0.46f), Offset(s * x, s * (h + 0.04f)), w, StrokeCap.Round)
            }
        },
        "questionmark.circle" to { s, c, w ->
            drawCircle(c, s * 0.42f, Offset(s * 0.5f, s * 0.5f), style = st(w))
            val q = Path().apply {
                moveTo(s * 0.38f, s * 0.40f)
                // The first curve forms the hook between x 0.38 and 0.62. The second bends back to
                // end the stem at the centre, at y 0.62.
                cubicTo(s * 0.38f, s * 0.24f, s * 0.62f, s * 0.24f, s * 0.62f, s * 0.40f)
                cubicTo(s * 0.62f, s * 0.5f, s * 0.5f, s * 0.5f, s * 0.5f, s * 0.62f)
            }
            drawPath(q, c, style = st(w))
            // The dot's radius follows the stroke width, not s, so it keeps its weight relative to
            // the lines.
            drawCircle(c, w * 0.6f, Offset(s * 0.5f, s * 0.74f))
        },
        "info.circle" to { s, c, w ->
            drawCircle(c, s * 0.42f, Offset(s * 0.5f, s * 0.5f), style = st(w))
            drawLine(c, Offset(s * 0.5f, s * 0.46f), Offset(s * 0.5f, s * 0.72f), w, StrokeCap.Round)
            drawCircle(c, w * 0.6f, Offset(s * 0.5f, s * 0.3f))
        },
        "textformat" to { s, c, w ->
            // Letter "A" beside a small "T".
            drawLine(c, Offset(s * 0.10f, s * 0.78f), Offset(s * 0.36f, s * 0.20f), w, StrokeCap.Round)
            // Both legs of the A meet at the apex (0.36, 0.20), and the crossbar sits at y 0.58.
            drawLine(c, Offset(s * 0.36f, s * 0.20f), Offset(s * 0.62f, s * 0.78f), w, StrokeCap.Round)
            drawLine(c, Offset(s * 0.20f, s * 0.58f), Offset(s * 0.52f, s * 0.58f), w, StrokeCap.Round)
            drawLine(c, Offset(s * 0.68f, s * 0.44f), Offset(s * 0.90f, s * 0.44f), w, StrokeCap.Round)
            // The T's stem at x 0.79 is the midpoint of its top bar, which spans 0.68 to 0.90.
            drawLine(c, Offset(s * 0.79f, s * 0.44f), Offset(s * 0.79f, s * 0.78f), w, StrokeCap.Round)
        },
        "person.crop.circle.badge.plus" to { s, c, w ->
            // Head + body + plus badge.
            drawCircle(c, s * 0.36f, Offset(s * 0.44f, s * 0.5f), style = st(w))
            drawCircle(c, s * 0.1f, Offset(s * 0.44f, s * 0.4f), style = st(w))
            drawPath(Path().apply {
                moveTo(s * 0.24f, s * 0.7f)
                // The control point (0.44, 0.5) arches the shoulders under the head, whose centre
                // shares the same x.
                quadraticTo(s * 0.44f, s * 0.5f, s * 0.64f, s * 0.7f)
            }, c, style = st(w))
            // These two lines form a plus centred at (0.82, 0.22), with arms reaching 0.12·s to
            // each side.
            drawLine(c, Offset(s * 0.82f, s * 0.1f), Offset(s * 0.82f, s * 0.34f), w, StrokeCap.Round)
            drawLine(c, Offset(s * 0.7f, s * 0.22f), Offset(s * 0.94f, s * 0.22f), w, StrokeCap.Round)
        },
        "rectangle.portrait.and.arrow.right" to { s, c, w ->
            // Door with exit arrow.
            val door = Path().apply {
                // The door outline is open on its right side. The arrow starts at x 0.4, inside
                // the door, and points out through that gap.
                moveTo(s * 0.46f, s * 0.12f)
                lineTo(s * 0.2f, s * 0.12f)
                lineTo(s * 0.2f, s * 0.88f)
                lineTo(s * 0.46f, s * 0.88f)
            }
            drawPath(door, c, style = st(w))
            drawLine(c, Offset(s * 0.4f, s * 0.5f), Offset(s * 0.9f, s * 0.5f), w, StrokeCap.Round)
            // Both arrowhead strokes end at the shaft's tip (0.9, 0.5).
            drawLine(c, Offset(s * 0.74f, s * 0.34f), Offset(s * 0.9f, s * 0.5f), w, StrokeCap.Round)
            drawLine(c, Offset(s * 0.74f, s * 0.66f), Offset(s * 0.9f, s * 0.5f), w, StrokeCap.Round)
        },
        "arrow.up.right" to { s, c, w ->
            drawLine(c, Offset(s * 0.22f, s * 0.78f), Offset(s * 0.78f, s * 0.22f), w, StrokeCap.Round)
            drawLine(c, Offset(s * 0.34f, s * 0.22f), Offset(s * 0.78f, s * 0.22f), w, StrokeCap.Round)
            drawLine(c, Offset(s * 0.78f, s * 0.22f), Offset(s * 0.78f, s * 0.66f), w, StrokeCap.Round)
        },
        // A filled disc with the exclamation mark cleared out of it.
        "exclamationmark.circle.fill" to { s, c, w ->
            drawCircle(c, s * 0.5f, Offset(s * 0.5f, s * 0.5f))
            // With BlendMode.Clear the colour has no visible effect. The stroke clears the pixels
            // it covers, including those of the disc just drawn.
            drawLine(Color.Black, Offset(s * 0.5f, s * 0.26f), Offset(s * 0.5f, s * 0.56f),
                w * 1.1f, StrokeCap.Round, blendMode = BlendMode.Clear)
            // The cleared dot is slightly larger than the 0.6·w dots of the outlined symbols.
            drawCircle(Color.Black, w * 0.62f, Offset(s * 0.5f, s * 0.74f), blendMode = BlendMode.Clear)
        },
    )
}
