package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.belnorel.app.shared.SFSymbolRegistry
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Hand-drawn `DrawScope` painters for the SF Symbol names used by the
 * direction-compass feature, registered once with [SFSymbolRegistry].
 *
 * - `scope`       -> ring with four cardinal ticks and a centre dot
 * - `arrow.counterclockwise` -> open arc with an arrow head
 * - `seal`        -> wavy circular outline
 */
object CompassSymbols {

    /**
     * Synchronized makes the check-and-set of registered atomic, so painters are registered once
     * even with concurrent callers.
     */
    @Synchronized
    fun ensureRegistered() {
        if (registered) return
        registered = true
        painters.forEach { (name, painter) -> SFSymbolRegistry.register(name, painter) }
    }
    private var registered = false

    /**
     * Lookup table by symbol name. Each painter gets the icon size, the
     * colour and the stroke width.
     */
    private val painters: Map<String, DrawScope.(Float, Color, Float) -> Unit> = mapOf(
        "scope" to { iconSize, color, strokeWidth -> drawScope(iconSize, color, strokeWidth) },
        "arrow.counterclockwise" to
            { iconSize, color, strokeWidth -> drawArrowCounterclockwise(iconSize, color, strokeWidth) },
        "seal" to { iconSize, color, strokeWidth -> drawSeal(iconSize, color, strokeWidth) },
        "square.split.bottomrightquarter" to
            { iconSize, color, strokeWidth -> drawHomeQuad(iconSize, color, strokeWidth) },
        "text.book.closed" to
            { iconSize, color, strokeWidth -> drawTextBook(iconSize, color, strokeWidth) },
        "plus" to
            { iconSize, color, strokeWidth -> drawPlus(iconSize, color, strokeWidth) },
    )

    /**
     * Seal: closed circular outline with ten shallow waves along its edge.
     */
    private fun DrawScope.drawSeal(iconSize: Float, color: Color, stroke: Float) {
        val s = iconSize
        // 96 segments; the radius varies with cos(10a).
        val path = Path()
        val sides = 96
        // The range is inclusive: i = 96 repeats the first point (a = 2π), so the outline meets
        // itself before close().
        for (i in 0..sides) {
            val a = (2 * PI * i) / sides
            // The radius swings between 0.355s and 0.445s, inside the half-size 0.5s. At s = 24
            // that is 8.52 to 10.68.
            val radius = (0.4f + 0.045f * cos(10 * a).toFloat()) * s
            val cx = s / 2f + radius * cos(a).toFloat()
            val cy = s / 2f + radius * sin(a).toFloat()
            if (i == 0) path.moveTo(cx, cy) else path.lineTo(cx, cy)
        }
        path.close()
        drawPath(path = path, color = color, style = stroke(stroke))
    }

    /**
     * Scope: ring with four cardinal ticks and a centre dot.
     */
    private fun DrawScope.drawScope(iconSize: Float, color: Color, stroke: Float) {
        val s = iconSize
        val c = s / 2f
        // Outer ring.
        drawCircle(color = color, radius = s * 0.3f, center = Offset(c, c), style = stroke(stroke))
        // Cardinal long ticks.
        drawLine(color, Offset(c, s * 0.06f), Offset(c, s * 0.26f), stroke, StrokeCap.Round)
        // Each tick spans 0.06s–0.26s from its edge, so it crosses the ring at 0.2s and reaches
        // 0.06s inside it.
        drawLine(color, Offset(c, s * 0.74f), Offset(c, s * 0.94f), stroke, StrokeCap.Round)
        drawLine(color, Offset(s * 0.06f, c), Offset(s * 0.26f, c), stroke, StrokeCap.Round)
        drawLine(color, Offset(s * 0.74f, c), Offset(s * 0.94f, c), stroke, StrokeCap.Round)
        // Small interior dot.
        drawCircle(color = color, radius = stroke * 0.55f, center = Offset(c, c))
    }

    /**
     * Counterclockwise arrow: open arc with a two-stroke arrow head at its end.
     */
    private fun DrawScope.drawArrowCounterclockwise(
        iconSize: Float,
        color: Color,
        stroke: Float,
    ) {
        val s = iconSize
        val cx = s * 0.5f
        val cy = s * 0.5f
        val radius = s * 0.34f
        val startDeg = -150f
        // Compose measures degrees from 3 o'clock, clockwise positive. -150° swept by -320° ends
        // at -470°, which is -110°, leaving a 40° gap.
        val sweepDeg = -320f
        val arcRect = androidx.compose.ui.geometry.Rect(
            offset = Offset(cx - radius, cy - radius),
            size = androidx.compose.ui.geometry.Size(2 * radius, 2 * radius),
        )
        val arc = Path()
        // forceMoveTo starts the contour at the arc's start instead of joining a line from the
        // path origin.
        arc.arcTo(arcRect, startDeg, sweepDeg, forceMoveTo = true)
        drawPath(path = arc, color = color, style = stroke(stroke))
        // End of the arc: -110° in radians.
        val endAngleRad = -1.9198621771937625
        val tipX = cx + cos(endAngleRad).toFloat() * radius
        val tipY = cy + radius * sin(endAngleRad).toFloat()
        // The sweep runs toward decreasing angles, so (sin, -cos) is the travel direction at the
        // tip. The barbs use its reverse.
        val tangentX = sin(endAngleRad).toFloat()
        val tangentY = -cos(endAngleRad).toFloat()
        val ah = s * 0.2f
        // Each barb points back along the tangent, turned by ±35°.
        for (sign in listOf(-1f, 1f)) {
            // 35° in radians.
            val side = 0.6108652381980153
            val d = sign * side
            val backX = -tangentX
            val backY = -tangentY
            // Standard 2D rotation of the back vector by d. With ah = 0.2s, each barb is 0.2s
            // long.
            val nx = cos(d).toFloat() * backX - sin(d).toFloat() * backY
            val ny = backX * sin(d).toFloat() + backY * cos(d).toFloat()
            drawLine(color, Offset(tipX, tipY), Offset(tipX + nx * ah, tipY + ny * ah), stroke, StrokeCap.Round)
        }
    }

    /** Closed book: outline, spine and two text lines. */
    private fun DrawScope.drawTextBook(iconSize: Float, color: Color, stroke: Float) {
        val s = iconSize
        // The outline spans y 0.1s–0.9s, and the spine uses the same ends so it meets the top and
        // bottom edges.
        val pad = s * 0.1f
        // Book outline.
        drawRoundRect(
            color = color,
            topLeft = Offset(s * 0.18f, pad),
            size = androidx.compose.ui.geometry.Size(s * 0.64f, s * 0.8f),
            cornerRadius = androidx.compose.ui.geometry.CornerRadius(pad),
            style = stroke(stroke),
        )
        // Spine.
        drawLine(color, Offset(s * 0.32f, pad), Offset(s * 0.32f, s * 0.9f), stroke, StrokeCap.Round)
        // Pages.
        drawLine(color, Offset(s * 0.46f, s * 0.34f), Offset(s * 0.68f, s * 0.34f), stroke, StrokeCap.Round)
        drawLine(color, Offset(s * 0.46f, s * 0.5f), Offset(s * 0.68f, s * 0.5f), stroke, StrokeCap.Round)
    }

    /** Plus sign. */
    private fun DrawScope.drawPlus(iconSize: Float, color: Color, stroke: Float) {
        val s = iconSize
        drawLine(color, Offset(s * 0.5f, s * 0.14f), Offset(s * 0.5f, s * 0.86f), stroke, StrokeCap.Round)
        drawLine(color, Offset(s * 0.14f, s * 0.5f), Offset(s * 0.86f, s * 0.5f), stroke, StrokeCap.Round)
    }

    /** Square split into quarters, bottom-right quarter filled. */
    private fun DrawScope.drawHomeQuad(iconSize: Float, color: Color, stroke: Float) {
        val s = iconSize
        val pad = s * 0.12f
        drawRoundRect(
            color = color,
            topLeft = Offset(pad, pad),
            size = androidx.compose.ui.geometry.Size(s - 2 * pad, s - 2 * pad),
            cornerRadius = androidx.compose.ui.geometry.CornerRadius(s * 0.16f),
            style = stroke(stroke),
        )
        drawLine(color, Offset(s * 0.5f, pad), Offset(s * 0.5f, s - pad), stroke, StrokeCap.Round)
        drawLine(color, Offset(pad, s * 0.5f), Offset(s - pad, s * 0.5f), stroke, StrokeCap.Round)
        // The filled quarter runs from the centre to the inner padding, 0.38s per side, e.g. 9.12
        // at s = 24.
        drawRect(color = color, topLeft = Offset(s * 0.5f, s * 0.5f), size = androidx.compose.ui.geometry.Size(s * 0.5f - pad, s * 0.5f - pad))
    }

    /**
     * Round joins smooth the seal's 96 short segments. In the painters, stroke(stroke) calls this
     * function because the Float parameter is not callable.
     */
    private fun stroke(w: Float): Stroke =
        Stroke(width = w, cap = StrokeCap.Round, join = StrokeJoin.Round)
}
