/*
 * Adds three line-art icons to the shared symbol registry on demand. Each is drawn by a lambda
 * that takes the icon size, colour and line width, and places every shape at fractions of that
 * size. Names the registry already holds are left as they are.
 */
package com.belnorel.app.feature.tools.poetry

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.belnorel.app.shared.SFSymbolRegistry

/** 诗词赏析专用符号补丁。 */
object PoetrySymbols {
    /**
     * Once true, later ensureRegistered calls return at once without touching the registry.
     */
    private var registered = false

    fun ensureRegistered() {
        if (registered) return
        registered = true
        add("arrow.clockwise") { s, c, lw ->
            val stroke = Stroke(lw, cap = StrokeCap.Round, join = StrokeJoin.Round)
            // Compose measures angles clockwise from three o'clock, so a start of -60 with a sweep
            // of 300 leaves a 60-degree gap centred at the top for the arrowhead; with s = 24 the
            // box spans 3.36 to 20.64.
            drawArc(c, startAngle = -60f, sweepAngle = 300f, useCenter = false,
                topLeft = Offset(s * 0.14f, s * 0.14f), size = Size(s * 0.72f, s * 0.72f), style = stroke)
            val head = Path().apply {
                moveTo(s * 0.52f, s * 0.04f); lineTo(s * 0.70f, s * 0.19f); lineTo(s * 0.50f, s * 0.30f)
            }
            drawPath(head, c, style = stroke)
        }
        add("checkmark.seal") { s, c, lw ->
            val stroke = Stroke(lw, cap = StrokeCap.Round, join = StrokeJoin.Round)
            drawCircle(c, radius = s * 0.42f, center = Offset(s / 2, s / 2), style = stroke)
            drawPath(Path().apply { moveTo(s*0.32f,s*0.52f); lineTo(s*0.45f,s*0.65f); lineTo(s*0.69f,s*0.38f) }, c, style = stroke)
        }
        add("person.crop.circle.badge.plus") { s, c, lw ->
            val stroke = Stroke(lw, cap = StrokeCap.Round, join = StrokeJoin.Round)
            // The outer ring sits left of and below centre, which leaves the top-right corner free
            // for the plus badge.
            drawCircle(c, radius = s * 0.40f, center = Offset(s * 0.46f, s * 0.54f), style = stroke)
            drawCircle(c, radius = s * 0.11f, center = Offset(s * 0.46f, s * 0.44f), style = stroke)
            drawArc(c, 200f, 140f, false, topLeft = Offset(s * 0.27f, s * 0.58f), size = Size(s * 0.38f, s * 0.30f), style = stroke)
            // These two strokes form a plus centred at (0.80s, 0.18s), with each arm 0.20s long.
            drawLine(c, Offset(s * 0.80f, s * 0.08f), Offset(s * 0.80f, s * 0.28f), lw, StrokeCap.Round)
            drawLine(c, Offset(s * 0.70f, s * 0.18f), Offset(s * 0.90f, s * 0.18f), lw, StrokeCap.Round)
        }
    }

    /**
     * A name that already has a painter keeps it, so this never overrides an existing symbol.
     */
    private fun add(name: String, draw: DrawScope.(Float, Color, Float) -> Unit) {
        if (SFSymbolRegistry.painter(name) == null) SFSymbolRegistry.register(name, draw)
    }
}
