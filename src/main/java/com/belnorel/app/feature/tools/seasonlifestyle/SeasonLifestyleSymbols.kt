/*
 * Draws a fixed set of named icons with Compose `DrawScope` calls and registers each with
 * `SFSymbolRegistry` under its name. Every painter is a lambda taking a box size `s`, a tint and a
 * base stroke width `w`. All coordinates are fractions of `s`, so each icon scales with its box.
 * The painters share three helpers: `st` for round-ended strokes, `scallop` for the seal outline,
 * and `check` for the tick mark. `ensureRegistered` hands the map to the registry once per
 * process.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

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

import kotlin.math.cos
import kotlin.math.sin

/** SF Symbols needed by season lifestyle, drawn with Compose Canvas. See [SFSymbolRegistry] for the contract. */
object SeasonLifestyleSymbols {

    /**
     * Set before the registry calls run, so a repeated call to `ensureRegistered` returns without
     * registering the entries twice.
     */
    private var registered = false

    fun ensureRegistered() {
        if (registered) return
        registered = true
        painters.forEach { (name, paint) -> SFSymbolRegistry.register(name, paint) }
    }

    /**
     * Map from symbol name to painter; the lambda parameters are, in order, the box side `s`, the
     * tint and the base stroke width `w`.
     */
    private val painters: Map<String, DrawScope.(Float, Color, Float) -> Unit> = mapOf(
        "doc.on.doc" to { s, tint, w ->
            val lw = w * 0.85f
            // Front sheet, spanning x 0.30–0.88 and y 0.08–0.72 of the box.
            drawRoundRect(
                color = tint,
                topLeft = Offset(0.30f * s, 0.08f * s),
                size = Size(0.58f * s, 0.64f * s),
                cornerRadius = CornerRadius(0.10f * s),
                style = st(lw),
            )
            // Only the left and bottom edges of the rear sheet are traced, as an open path with a
            // rounded corner at (0.20, 0.92). This makes it read as lying behind the front sheet.
            val back = Path().apply {
                moveTo(0.20f * s, 0.30f * s)
                lineTo(0.20f * s, 0.84f * s)
                quadraticTo(0.20f * s, 0.92f * s, 0.28f * s, 0.92f * s)
                lineTo(0.62f * s, 0.92f * s)
            }
            drawPath(back, tint, style = st(lw))
        },

        "seal" to { s, tint, w ->
            drawPath(scallop(0.94f * s).apply { translate(androidx.compose.ui.geometry.Offset(0.03f * s, 0.03f * s)) }, tint, style = st(0.80f * w))
        },
        "checkmark.seal" to { s, tint, w ->
            drawPath(scallop(0.94f * s).apply { translate(androidx.compose.ui.geometry.Offset(0.03f * s, 0.03f * s)) }, tint, style = st(0.80f * w))
            check(s, tint, w)
        },
        "checkmark.seal.fill" to { s, tint, w ->
            drawPath(scallop(0.94f * s).apply { translate(androidx.compose.ui.geometry.Offset(0.03f * s, 0.03f * s)) }, tint)
            // The `Clear` blend erases the seal's fill under the tick stroke rather than painting
            // over it, so the tick shows as a cut-out; the tint passed here is therefore
            // irrelevant.
            check(s, Color.Transparent, w, BlendMode.Clear)
        },

        "eye" to { s, tint, w ->
            val lw = w * 0.85f
            val eye = Path().apply {
                moveTo(0.06f * s, 0.50f * s)
                quadraticTo(0.50f * s, 0.10f * s, 0.94f * s, 0.50f * s)
                quadraticTo(0.50f * s, 0.90f * s, 0.06f * s, 0.50f * s)
            }
            drawPath(eye, tint, style = st(lw))
            drawCircle(tint, 0.13f * s, Offset(0.50f * s, 0.50f * s))
        },

        "house.circle" to { s, tint, w ->
            val lw = w * 0.80f
            // The radius is shrunk by 0.4w, which is half the 0.8w stroke width, so the outer edge
            // of the stroke stays inside the s×s box.
            drawCircle(tint, 0.50f * s - 0.4f * w, Offset(s / 2f, s / 2f), style = st(lw))
            val house = Path().apply {
                moveTo(0.30f * s, 0.52f * s)
                lineTo(0.50f * s, 0.34f * s)
                lineTo(0.70f * s, 0.52f * s)
                // `moveTo` starts a second subpath for the walls and floor, leaving the roof as an
                // open chevron.
                moveTo(0.36f * s, 0.50f * s); lineTo(0.36f * s, 0.68f * s)
                lineTo(0.64f * s, 0.68f * s); lineTo(0.64f * s, 0.50f * s)
            }
            drawPath(house, tint, style = st(lw))
        },

        "arrow.uturn.backward" to { s, tint, w ->
            val arrow = Path().apply {
                moveTo(0.78f * s, 0.86f * s)
                lineTo(0.78f * s, 0.40f * s)
                quadraticTo(0.78f * s, 0.18f * s, 0.52f * s, 0.18f * s)
                quadraticTo(0.26f * s, 0.18f * s, 0.26f * s, 0.40f * s)
                lineTo(0.26f * s, 0.52f * s)
            }
            drawPath(arrow, tint, style = st(w))
            val head = Path().apply {
                // The arrowhead apex at y 0.60 sits just below the shaft's end at y 0.52, so the
                // tip extends past the stroke.
                moveTo(0.10f * s, 0.42f * s); lineTo(0.26f * s, 0.60f * s); lineTo(0.42f * s, 0.42f * s)
            }
            drawPath(head, tint, style = st(w))
        },
    )

    fun DrawScope.st(w: Float) = Stroke(w, cap = StrokeCap.Round, join = StrokeJoin.Round)

    /** Closed outline with ten rounded lobes, inscribed in an [s]×[s] square. */
    fun scallop(s: Float): Path {
        val p = Path()
        // Samples 121 points from angle 0 to 2π; the first and last points coincide, and `close`
        // seals the outline.
        for (i in 0..120) {
            val a = i.toDouble() / 120 * 2 * Math.PI
            val half = 0.5f * s
            // The radius swings between 0.85 and 1.0 of `half`, giving ten lobes. For example,
            // with s = 100 it ranges from 42.5 to 50.
            val r = (cos(10 * a) * 0.075 + 0.925).toFloat() * half
            val x = cos(a).toFloat() * r + half
            val y = half + r * sin(a).toFloat()
            if (i == 0) p.moveTo(x, y) else p.lineTo(x, y)
        }
        p.close()
        return p
    }

    /**
     * Draws the tick with `SrcOver` by default; callers pass `BlendMode.Clear` to punch it out of
     * a fill.
     */
    private fun DrawScope.check(s: Float, tint: Color, w: Float, blend: BlendMode = BlendMode.SrcOver) {
        val check = Path().apply {
            moveTo(0.31f * s, 0.52f * s); lineTo(0.44f * s, 0.65f * s); lineTo(0.70f * s, 0.36f * s)
        }
        drawPath(check, tint, style = st(w), blendMode = blend)
    }
}
