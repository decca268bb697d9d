/*
 * Builds Compose paths and gradient brushes for the ink scene. The ellipse is made of four cubic
 * Bezier quarter-arcs, rotated about its centre, and the circle reuses it. The rect, round-rect
 * and polygon builders each fill a fresh Path. The linear and radial brushes space their colors
 * evenly through evenStops, and the radial brush squeezes them into its start-to-end band. Every
 * brush then passes its stops through inkStops.
 */
package com.belnorel.app.feature.today.scene

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import kotlin.math.max

/**
 * Ellipse/circle/rect/roundRect/poly path builders and the even-stop /
 * 6-segment interpolated-stop linear & radial brush builders.
 *
 * A rotated ellipse is built from four cubic Bezier segments.
 * inkStops() subdivides every gradient segment into 6 sub-segments with
 * premultiplied (alpha-multiplied) color interpolation whenever any stop
 * is translucent.
 */

private const val KAPPA = 0.5522848f

internal fun inkEllipsePath(cx: Float, cy: Float, rx: Float, ry: Float, rot: Float = 0f): Path {
    val cos = kotlin.math.cos(rot)
    val sin = kotlin.math.sin(rot)
    // Rotates the local point (a, b) by rot radians and shifts it to (cx, cy).
    fun tx(a: Float, b: Float) = cx + a * cos - b * sin
    fun ty(a: Float, b: Float) = cy + a * sin + b * cos
    // Each control point sits this far along the tangent from its arc's end point.
    val kx = KAPPA * rx
    val ky = KAPPA * ry
    val p = Path()
    // The arcs run counter-clockwise in local terms: (rx,0) to (0,ry) to (-rx,0) to (0,-ry) and
    // back.
    p.moveTo(tx(rx, 0f), ty(rx, 0f))
    p.cubicTo(tx(rx, ky), ty(rx, ky), tx(kx, ry), ty(kx, ry), tx(0f, ry), ty(0f, ry))
    p.cubicTo(tx(-kx, ry), ty(-kx, ry), tx(-rx, ky), ty(-rx, ky), tx(-rx, 0f), ty(-rx, 0f))
    p.cubicTo(tx(-rx, -ky), ty(-rx, -ky), tx(-kx, -ry), ty(-kx, -ry), tx(0f, -ry), ty(0f, -ry))
    p.cubicTo(tx(kx, -ry), ty(kx, -ry), tx(rx, -ky), ty(rx, -ky), tx(rx, 0f), ty(rx, 0f))
    p.close()
    return p
}

internal fun inkCirclePath(cx: Float, cy: Float, r: Float): Path = inkEllipsePath(cx, cy, r, r)

internal fun inkRectPath(x: Float, y: Float, w: Float, h: Float): Path {
    val p = Path(); p.addRect(androidx.compose.ui.geometry.Rect(x, y, x + w, y + h)); return p
}

internal fun inkRectPath(r: androidx.compose.ui.geometry.Rect): Path {
    val p = Path(); p.addRect(r); return p
}

internal fun inkRoundRectPath(r: androidx.compose.ui.geometry.Rect, radius: Float): Path {
    val p = Path(); p.addRoundRect(androidx.compose.ui.geometry.RoundRect(r, androidx.compose.ui.geometry.CornerRadius(radius, radius))); return p
}

internal fun inkPolyPath(pts: List<Offset>): Path {
    val p = Path()
    // An empty list gives an empty path.
    if (pts.isEmpty()) return p
    p.moveTo(pts.first().x, pts.first().y)
    for (i in 1 until pts.size) p.lineTo(pts[i].x, pts[i].y)
    p.close()
    return p
}

/** If any stop is translucent, split every segment into 6 premultiplied-interpolated sub-stops. */
internal fun inkStops(stops: List<Pair<Float, Color>>): Array<Pair<Float, Color>> {
    // When every stop is near-opaque, the stops are returned unchanged.
    if (stops.none { it.second.alpha < 0.999f }) return stops.toTypedArray()
    val out = ArrayList<Pair<Float, Color>>()
    for (s in 0 until stops.size - 1) {
        val (pos0, c0) = stops[s]
        val (pos1, c1) = stops[s + 1]
        // Only the first segment adds its start stop. Each k=6 stop is the end of one segment and
        // the start of the next, so n stops become 1+6(n-1).
        if (s == 0) out.add(pos0 to c0)
        for (k in 1..6) {
            val t = k / 6f
            val a = c0.alpha + (c1.alpha - c0.alpha) * t
            // Channels are blended weighted by alpha. Red (1,0,0,1) fading to a fully transparent
            // color gives r=(1-0.5)/0.5=1 at t=0.5, so the tint stays red instead of darkening.
            // Near zero alpha, c0's channels are kept, or c1's at the last sub-stop.
            val r = if (a > 1e-5f) (c0.red * c0.alpha + (c1.red * c1.alpha - c0.red * c0.alpha) * t) / a else (if (k == 6) c1.red else c0.red)
            val g = if (a > 1e-5f) (c0.green * c0.alpha + (c1.green * c1.alpha - c0.green * c0.alpha) * t) / a else (if (k == 6) c1.green else c0.green)
            val b = if (a > 1e-5f) (c0.blue * c0.alpha + (c1.blue * c1.alpha - c0.blue * c0.alpha) * t) / a else (if (k == 6) c1.blue else c0.blue)
            out.add((pos0 + (pos1 - pos0) * t) to Color(r, g, b, if (a > 1e-5f) a else 0f))
        }
    }
    return out.toTypedArray()
}

private fun evenStops(colors: List<Color>): List<Pair<Float, Color>> {
    // A single color is doubled so the gradient still has two stops.
    if (colors.size == 1) return listOf(0f to colors[0], 1f to colors[0])
    // Three colors land at positions 0, 0.5 and 1.
    return colors.mapIndexed { i, c -> (i.toFloat() / (colors.size - 1)) to c }
}

internal fun inkLinear(colors: List<Color>, start: Offset, end: Offset): Brush =
    Brush.linearGradient(colorStops = *inkStops(evenStops(colors)), start = start, end = end)

internal fun inkLinearStops(stops: List<Pair<Float, Color>>, start: Offset, end: Offset): Brush =
    Brush.linearGradient(colorStops = *inkStops(stops), start = start, end = end)

/** Radial centered at (center x,y), [startRadius.. endRadius] in px. */
internal fun inkRadial(
    colors: List<Color>,
    center: Offset,
    endRadius: Float,
    startRadius: Float = 0f,
): Brush {
    val stops = evenStops(colors)
    val merged = if (startRadius > 0f && endRadius > startRadius) {
        // With startRadius 20 and endRadius 80, t0=0.25, so stops at 0, 0.5 and 1 move to 0.25,
        // 0.625 and 1. The added stop at 0 keeps the first color flat inside the start radius.
        val t0 = startRadius / endRadius
        listOf(0f to stops.first().second) + stops.map { (pos, c) -> (t0 + (1 - t0) * pos) to c }
    } else {
        stops
    }
    // The clamp keeps the radius positive when endRadius is zero or negative.
    return Brush.radialGradient(colorStops = *inkStops(merged), center = center, radius = max(endRadius, 0.001f))
}

/** Unit size (1 x 1) for gradients. */
internal val GradientSize = Size(1f, 1f)
