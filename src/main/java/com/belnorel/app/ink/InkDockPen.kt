/*
 * Builds point lists for Bezier curves, bowed lines, elliptical arcs and polylines, which join
 * stitches into one stroke path. band turns an InkDockStroke into a closed strip, offsetting each
 * point along its local normal by a width that swells from the tips toward the middle, with seeded
 * wobble. ink fills three such strips plus round end caps at two opacities. dot and wash draw soft
 * two-layer blobs and blurred, offset fills through copies or layers of the InkContext.
 */
package com.belnorel.app.ink

import android.graphics.Path
import androidx.compose.ui.graphics.Color
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object InkDockPen {
    /**
     * Evaluates the cubic Bezier in Bernstein form at n+1 evenly spaced t values, so the first
     * point is a and the last is b.
     */
    fun cubic(a: InkPoint, c1: InkPoint, c2: InkPoint, b: InkPoint, n: Int = 20): List<InkPoint> =
        (0..n).map { i ->
            val t = i.toDouble() / n
            val u = 1.0 - t
            InkPoint(
                u * u * u * a.x + 3 * u * u * t * c1.x + 3 * u * t * t * c2.x + t * t * t * b.x,
                u * u * u * a.y + 3 * u * u * t * c1.y + 3 * u * t * t * c2.y + t * t * t * b.y,
            )
        }

    /**
     * Draws a quadratic Bezier whose control point sits 2*bow off the midpoint, so the curve's
     * peak sideways offset at t=0.5 equals bow.
     */
    fun line(a: InkPoint, b: InkPoint, bow: Double = 0.0, n: Int = 14): List<InkPoint> {
        val dx = b.x - a.x
        val dy = b.y - a.y
        // For coincident endpoints, dx and dy are 0 and the floor avoids dividing by zero, so the
        // control point falls on the midpoint.
        val len = sqrt(dx * dx + dy * dy).coerceAtLeast(0.001)
        // Control point pushed off the midpoint along the normal by the bow amount
        val c = InkPoint(
            (a.x + b.x) / 2.0 - dy / len * bow * 2.0,
            (a.y + b.y) / 2.0 + dx / len * bow * 2.0,
        )
        return (0..n).map { i ->
            val t = i.toDouble() / n
            val u = 1.0 - t
            InkPoint(u * u * a.x + 2 * u * t * c.x + t * t * b.x, u * u * a.y + 2 * u * t * c.y + t * t * b.y)
        }
    }

    /**
     * Angles are in radians and step linearly from from to to, giving n+1 points on an ellipse
     * with radii rx and ry.
     */
    fun arc(center: InkPoint, rx: Double, ry: Double, from: Double, to: Double, n: Int = 28): List<InkPoint> =
        (0..n).map { i ->
            val angle = from + (to - from) * (i.toDouble() / n)
            InkPoint(center.x + cos(angle) * rx, center.y + sin(angle) * ry)
        }

    /**
     * Each segment gets per points that include its start but not its end, and the final point is
     * added once. With 3 points and per=8, that makes 17 points.
     */
    fun poly(points: List<InkPoint>, per: Int = 8): List<InkPoint> {
        if (points.size <= 1) return points
        val out = mutableListOf<InkPoint>()
        for (i in 0 until points.size - 1) {
            val a = points[i]
            val b = points[i + 1]
            for (j in 0 until per) {
                val f = j.toDouble() / per
                out += InkPoint(a.x + (b.x - a.x) * f, a.y + (b.y - a.y) * f)
            }
        }
        out += points.last()
        return out
    }

    fun join(parts: List<List<InkPoint>>): List<InkPoint> {
        val pts = mutableListOf<InkPoint>()
        for (part in parts) {
            // Skip the first point of each following part, it repeats the previous end
            pts += if (pts.isEmpty()) part else part.drop(1)
        }
        return pts
    }

    fun p(x: Double, y: Double): InkPoint = InkPoint(x, y)

    // Builds a closed strip between offsets lo and hi (in stroke widths) along the stroke's normal
    fun band(s: InkDockStroke, scale: Double, lo: Double, hi: Double): Path {
        val pts = s.pts
        if (pts.size <= 1) return Path()
        // Holds the cumulative arc length up to each point, with dists[0] staying 0, so t below is
        // the fraction of length travelled.
        val dists = DoubleArray(pts.size)
        for (i in 1 until pts.size) {
            val dx = pts[i].x - pts[i - 1].x
            val dy = pts[i].y - pts[i - 1].y
            dists[i] = dists[i - 1] + sqrt(dx * dx + dy * dy)
        }
        val total = maxOf(0.001, dists.last())
        val top = ArrayList<InkPoint>(pts.size)
        val bottom = ArrayList<InkPoint>(pts.size)
        for (i in pts.indices) {
            val p = pts[i]
            // Uses a central difference for the tangent, falling back to one-sided differences at
            // the two ends.
            val prev = pts[max(0, i - 1)]
            val next = pts[min(pts.lastIndex, i + 1)]
            val dx = next.x - prev.x
            val dy = next.y - prev.y
            val len = max(0.0001, sqrt(dx * dx + dy * dy))
            // Rotates the tangent by 90 degrees to get a unit normal.
            val nx = -dy / len
            val ny = dx / len
            val t = dists[i] / total
            // A lean above 0 lowers the exponent, which moves the swell peak earlier. With lean=1
            // the exponent is 0.72, and the peak lands near t=0.38 instead of 0.5.
            val lean = 1.0 - (s.lean * 0.28)
            val swell = max(0.0, sin(PI * t.pow(lean)))
            // Pressure equals tip at both ends, where swell is 0, and reaches 1 at the peak.
            val pressure = s.tip + (1.0 - s.tip) * swell.pow(0.6)
            // The two sines keep the wiggle factor within 1 ± 0.105.
            val wiggle = 1.0 + sin(t * 9.1 + s.seed * 2.7) * 0.07 + sin(t * 21 + s.seed * 5.3) * 0.035
            val width = s.width * scale * pressure * wiggle
            // Shifts the whole cross-section sideways by up to 2.5% of the scaled width.
            val wave = s.width * 0.025 * scale * sin(t * 6.3 + s.seed * 1.9)
            val ox = p.x + nx * wave
            val oy = p.y + ny * wave
            val hx = nx * width
            val hy = ny * width
            top += InkPoint(ox + hx * lo, oy + hy * lo)
            bottom += InkPoint(ox + hx * hi, oy + hy * hi)
        }
        val path = Path()
        // Traces forward along the top edge, then back along the bottom edge, so the polygon
        // closes without crossing itself.
        path.moveTo(top[0].x.toFloat(), top[0].y.toFloat())
        for (i in 1 until top.size) path.lineTo(top[i].x.toFloat(), top[i].y.toFloat())
        for (i in bottom.indices.reversed()) path.lineTo(bottom[i].x.toFloat(), bottom[i].y.toFloat())
        path.close()
        return path
    }

    fun caps(s: InkDockStroke, scale: Double): Path {
        val path = Path()
        val first = s.pts.firstOrNull() ?: return path
        val last = s.pts.lastOrNull() ?: return path
        // Each end gets a disc of radius 0.42*tip*width, which matches the narrowed ends.
        val r = s.width * scale * s.tip * 0.42
        path.addPath(InkPath.ellipseIn(first.x - r, first.y - r, r * 2, r * 2))
        path.addPath(InkPath.ellipseIn(last.x - r, last.y - r, r * 2, r * 2))
        return path
    }

    fun ink(ctx: InkContext, s: InkDockStroke, scale: Double = 1.0) {
        val c = ctx.copy().apply { opacity = s.density.toFloat() }
        // The lips overlap the core by 0.04 width on each side, so no gap shows between the
        // differently shaded strips.
        val upperLip = band(s, scale, -0.50, -0.20)
        val lowerLip = band(s, scale, 0.20, 0.50)
        val core = band(s, scale, -0.24, 0.24)
        val lip = c.copy().apply { opacity = (s.density * 0.52).toFloat() }
        lip.fillForeground(upperLip)
        lip.fillForeground(lowerLip)
        c.fillForeground(core)
        lip.fillForeground(caps(s, scale))
    }

    fun dot(ctx: InkContext, center: InkPoint, r: Double, squash: Double = 0.92, tilt: Double = -0.3, density: Double = 1.0) {
        val c = ctx.copy()
        c.translateBy(center.x, center.y)
        c.rotate(tilt)
        // Draws an outer halo 1.28r at 30% of density, then a denser core 0.86r. Both are
        // flattened vertically by squash and rotated by tilt.
        c.copy().apply { opacity = (0.30 * density).toFloat() }.fillForeground(InkPath.ellipseIn(-r * 1.28, -r * 1.28 * squash, r * 2.56, r * 2.56 * squash))
        c.copy().apply { opacity = density.toFloat() }.fillForeground(InkPath.ellipseIn(-r * 0.86, -r * 0.86 * squash, r * 1.72, r * 1.72 * squash))
    }

    fun wash(ctx: InkContext, path: Path, color: Color, opacity: Double, offsetX: Double, offsetY: Double, blur: Double) {
        // Skips drawing when opacity is practically invisible.
        if (opacity <= 0.003) return
        ctx.drawLayer { cc ->
            cc.translateBy(offsetX, offsetY)
            cc.addBlur(blur)
            cc.opacity = opacity.toFloat()
            cc.fill(path, color)
        }
    }

    fun closed(pts: List<InkPoint>): Path = InkPath.closedPolyline(pts)
}
