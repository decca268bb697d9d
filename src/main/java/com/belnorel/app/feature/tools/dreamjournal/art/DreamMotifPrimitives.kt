package com.belnorel.app.feature.tools.dreamjournal.art

import android.graphics.Paint
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.asComposePath
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.season.scene.SeasonInkPainter
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Shared path and tone primitives for the dream motifs. Pure path shapes
 * reuse the season ink painter's helpers; the recurring context-dependent
 * idioms (wash under a stroke, fill plus lighter core, the chevron) live here.
 */

// Painter used only for path building, on a 100x100 viewport.
private val painter = SeasonInkPainter(SeasonSceneSpec(), 0, 1, 100f, 100f, 0.5)

/** Muted grey dream tone. */
val dreamTertiaryTone = DreamTone(InkRGB("9A959C"), 0.7, 0.25)

// ── vec helpers ─────────────────────────────────────────────────────────────

fun P(x: Double, y: Double) = Offset(x.toFloat(), y.toFloat())

/** Builds a path through a [DreamPathBuilder]. */
fun path(build: (DreamPathBuilder) -> Unit): Path {
    val builder = DreamPathBuilder()
    build(builder)
    return builder.path
}

/** Turns coordinate pairs into offsets. */
fun pts(vararg a: Pair<Double, Double>): List<Offset> = a.map { P(it.first, it.second) }

/** Straight polyline through the points, optionally closed. */
fun poly(a: List<Offset>, closed: Boolean = false): Path = Path().apply {
    // An empty list gives an empty path.
    val first = a.firstOrNull() ?: return@apply
    moveTo(first.x, first.y)
    for (p in a.drop(1)) lineTo(p.x, p.y)
    if (closed) close()
}

/** Polyline through the points after smoothing them with the painter. */
fun curve(a: List<Offset>, closed: Boolean = false): Path =
    poly(painter.smoothPoints(a, 8), closed)

/** Points on an elliptical arc from `a0` to `a1` degrees, `n` steps. */
fun arcPts(cx: Double, cy: Double, rx: Double, ry: Double, a0: Double, a1: Double, n: Double = 28.0): List<Offset> {
    val steps = n.toInt()
    val points = ArrayList<Offset>()
    // Gives steps + 1 points, including both end angles. With y pointing down, increasing degrees
    // turn clockwise on screen.
    for (i in 0..steps) {
        val t = (a0 + (a1 - a0) * i / steps) * PI / 180.0
        points.add(P(cx + cos(t) * rx, cy + sin(t) * ry))
    }
    return points
}

/** Rounded rectangle. */
fun rect(x: Double, y: Double, w: Double, h: Double, r: Double): Path = Path().apply {
    addRoundRect(RoundRect(Rect(x.toFloat(), y.toFloat(), (x + w).toFloat(), (y + h).toFloat()), CornerRadius(r.toFloat())))
}

/** Circle at (x, y). */
fun ring(x: Double, y: Double, r: Double): Path = painter.circle(P(x, y), r.toFloat())

/** Closed ellipse, optionally rotated. */
fun ellipse(c: Offset, rx: Double, ry: Double, rot: Double = 0.0): Path =
    painter.ellipse(c, rx.toFloat(), ry.toFloat(), rot.toFloat())

/** Closed circle path. */
fun circle(c: Offset, r: Double): Path = painter.circle(c, r.toFloat())

// ── shapes ──────────────────────────────────────────────────────────────────

/** Four-pointed sparkle built from quad curves pinched at `waist`. */
fun star4(cx: Double, cy: Double, d: Double, waist: Double = 0.16): Path {
    // The control points sit at (±w, ±w) around the center, so a smaller waist gives thinner arms.
    // Example: d=10 gives w=1.6.
    val w = d * waist
    return path { q ->
        q.move(P(cx, cy - d))
        q.addQuadCurve(P(cx + d, cy), P(cx + w, cy - w))
        q.addQuadCurve(P(cx, cy + d), P(cx + w, cy + w))
        q.addQuadCurve(P(cx - d, cy), P(cx - w, cy + w))
        q.addQuadCurve(P(cx, cy - d), P(cx - w, cy - w))
        q.closeSubpath()
    }
}

/** Bezier heart on the 100x100 grid, moved to (cx, cy) at scale `s`. */
fun heartPath(cx: Double = 50.0, cy: Double = 57.0, s: Double = 1.0): Path {
    val h = path { q ->
        q.move(P(50.0, 84.0))
        q.addCurve(P(14.0, 42.0), P(32.0, 70.0), P(14.0, 58.0))
        q.addCurve(P(50.0, 36.0), P(14.0, 22.0), P(42.0, 24.0))
        q.addCurve(P(86.0, 42.0), P(58.0, 24.0), P(86.0, 22.0))
        q.addCurve(P(50.0, 84.0), P(86.0, 58.0), P(68.0, 70.0))
        q.closeSubpath()
    }
    // Applied right to left: (50, 57) is moved to the origin, scaled, then placed at (cx, cy), so
    // the defaults leave the path unchanged. Example: s=0.5 puts (50, 84) at (cx, cy + 13.5).
    h.transform(Matrix().apply { translate(cx.toFloat(), cy.toFloat()); scale(s.toFloat(), s.toFloat()); translate(-50f, -57f) })
    return h
}

/**
 * Crescent: the disk at `o` (radius `d`) minus the disk at `i` (radius `r`).
 * Both circles are sampled as 40-step arcs between their intersection
 * points and joined into one closed polygon.
 */
fun crescent(o: Offset, d: Double, i: Offset, r: Double): Path {
    val dx = (i.x - o.x).toDouble()
    val dy = (i.y - o.y).toDouble()
    // The centers must differ, because dist divides a, ux and uy.
    val dist = sqrt(dx * dx + dy * dy)
    val a = (d * d - r * r + dist * dist) / (2 * dist)
    // Clamped at zero when the circles do not cross, so p1 equals p2 and both arcs become full
    // circles.
    val h = sqrt(max(d * d - a * a, 0.0))
    val ux = dx / dist
    val uy = dy / dist
    val px = o.x + a * ux
    val py = o.y + a * uy
    val p1 = P(px - h * uy, py + h * ux)
    val p2 = P(px + h * uy, py - h * ux)

    val a1 = crescentAng(p1, o)
    val a2 = crescentAng(p2, o)
    var keepA = crescentSample(o, d, a1, crescentUp(a1, a2))
    // The first arc runs counterclockwise from p1 to p2 on the outer circle. If its midpoint
    // (index 20 of 41) lies inside the inner disk, it is the wrong side, so the other arc is
    // sampled and reversed to keep the p1 to p2 direction.
    if (crescentDist(keepA[keepA.size / 2], i) <= r) keepA = crescentSample(o, d, a2, crescentUp(a2, a1)).reversed()
    val b1 = crescentAng(p1, i)
    val b2 = crescentAng(p2, i)
    var keepB = crescentSample(i, r, b2, crescentUp(b2, b1))
    // The inner arc runs from p2 back to p1 and must lie inside the outer disk, which closes the
    // ring. Example: d=10, r=8, dist=6 gives a=6 and h=8.
    if (crescentDist(keepB[keepB.size / 2], o) >= d) keepB = crescentSample(i, r, b1, crescentUp(b1, b2)).reversed()

    return poly(keepA + keepB, closed = true)
}

private fun crescentAng(a: Offset, b: Offset) = atan2((a.y - b.y).toDouble(), (a.x - b.x).toDouble())
private fun crescentSample(c: Offset, r: Double, from: Double, to: Double) =
    List(41) { i -> val a = from + (to - from) * i / 40; P(c.x + cos(a) * r, c.y + sin(a) * r) }
private fun crescentDist(a: Offset, b: Offset) = hypot((a.x - b.x).toDouble(), (a.y - b.y).toDouble())
/**
 * Lifts `to` above `from` so sampling always goes by increasing angle over (0, 2π]; equal angles
 * give a full turn.
 */
private fun crescentUp(from: Double, to: Double) = if (to > from) to else to + PI * 2.0

// ── tone helpers ────────────────────────────────────────────────────────────

/** Translucent, slightly blurred and offset copy of `path` in the tone's
 *  wash color (or `col`) at washAlpha * `a`. Does nothing when the tone
 *  has no wash. */
fun wash(c: InkCtx, t: DreamTone, path: Path, a: Double = 0.58, col: InkRGB? = null, blur: Double = 2.2) {
    if (t.washAlpha <= 0.0) return
    val color = col ?: t.wash
    // Blend is saved as well as sigma, since the fill may change it; both are restored even if the
    // fill throws.
    val savedSigma = c.blurSigma
    val savedBlend = c.blend
    c.canvas.save()
    try {
        // Shifts the wash down and right of the ink.
        c.translate(1.6f, 2.0f)
        val baseSigma = c.blurSigma
        c.blurSigma = blur.toFloat()
        try {
            // Example: washAlpha 0.25 with the default a gives alpha 0.145.
            c.fill(path, color.c(t.washAlpha * a))
        } finally {
            c.blurSigma = baseSigma
        }
    } finally {
        c.canvas.restore()
        c.blurSigma = savedSigma
        c.blend = savedBlend
    }
}

/** Wash under the stroked outline of `path` at width `w`. */
fun washStroke(c: InkCtx, t: DreamTone, path: Path, w: Double, a: Double = 0.5, blur: Double = 2.2) {
    // This skips building the outline when wash would draw nothing anyway.
    if (t.washAlpha <= 0.0) return
    // The default gives washAlpha times 0.35.
    wash(c, t, strokedOutline(path, w.toFloat()), a = a * 0.7, blur = blur)
}

/** Filled outline of `path` stroked at `width` with round caps and joins. */
fun strokedOutline(path: Path, width: Float): Path {
    val outline = android.graphics.Path()
    val paint = Paint()
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = width
    paint.strokeCap = Paint.Cap.ROUND
    paint.strokeJoin = Paint.Join.ROUND
    paint.isAntiAlias = true
    // Converts the stroke into a fillable area, so wash can fill and blur it like a shape.
    paint.getFillPath(path.asAndroidPath(), outline)
    return outline.asComposePath()
}

/** Round-capped stroke; heavy strokes on washed tones also get a lighter
 *  core stroke on top. */
fun pen(c: InkCtx, t: DreamTone, path: Path, w: Double, a: Double = 0.88) {
    c.stroke(path, t.line.c(a), w.toFloat(), StrokeCap.Round, StrokeJoin.Round)
    // The core is 36% of the width at 42% of the alpha.
    if (w >= 3.4 && t.washAlpha > 0.0) {
        c.stroke(path, t.core.c(a * 0.42), (w * 0.36).toFloat(), StrokeCap.Round, StrokeJoin.Round)
    }
}

/** Tapered brush ribbon along `a` from width `w0` to `w1`; washed tones
 *  also get a thinner core ribbon on top. */
fun brush(c: InkCtx, t: DreamTone, a: List<Offset>, w0: Double, w1: Double, al: Double = 0.9, swell: Double = 0.2) {
    c.fill(painter.brushPath(a, w0.toFloat(), w1.toFloat(), swell.toFloat()), t.line.c(al))
    if (t.washAlpha > 0.0) {
        c.fill(
            painter.brushPath(a, (w0 * 0.34).toFloat(), max(w1 * 0.34, 0.6).toFloat(), swell.toFloat()),
            t.core.c(al * 0.34),
        )
    }
}

/** Filled circle in the tone's line color. */
fun dot(c: InkCtx, t: DreamTone, x: Double, y: Double, r: Double, a: Double = 0.9) {
    c.fill(painter.circle(P(x, y), r.toFloat()), t.line.c(a))
}

/** Fills `path` in the line color and, when `edge` > 0, traces it in the
 *  core color. */
fun solid(c: InkCtx, t: DreamTone, path: Path, a: Double = 0.9, edge: Double = 1.6) {
    c.fill(path, t.line.c(a))
    // The edge alpha is fixed at 0.5 whatever `a` is.
    if (edge > 0.0) c.stroke(path, t.core.c(0.5), edge.toFloat(), StrokeCap.Round, StrokeJoin.Round)
}

/** Flat fill in `col`; skipped when the tone has no wash. */
fun tint(c: InkCtx, t: DreamTone, path: Path, col: InkRGB, a: Double) {
    if (t.washAlpha <= 0.0) return
    c.fill(path, col.c(a))
}

/**
 * Brush chevron pointing down, or flipped vertically when `up` is true.
 */
fun chevron(c: InkCtx, t: DreamTone, up: Boolean) {
    val savedSigma = c.blurSigma
    val savedBlend = c.blend
    c.canvas.save()
    try {
        if (up) {
            // This maps y to 100 - y on the 100 grid, so the apex at 65 lands at 35.
            c.translate(0f, 100f)
            c.scale(1f, -1f)
        }
        val apex = P(50.0, 65.0)
        // washed outline under the brush strokes
        val chev = poly(listOf(P(21.0, 36.0), apex, P(79.0, 36.0)))
        washStroke(c, t, chev, w = 15.0, a = 0.5)
        // one tapered arm on each side, widest at the apex
        val crisp = 0.04
        brush(c, t, pts(21.0 to 35.0, 36.0 to 50.0, 50.0 to 65.0), 6.4, 10.4, al = 0.92, swell = crisp)
        brush(c, t, pts(50.0 to 65.0, 65.0 to 50.0, 79.0 to 35.0), 10.4, 6.0, al = 0.92, swell = crisp)
        // apex point
        dot(c, t, 50.0, 64.0, 5.0)
        // end points
        dot(c, t, 21.0, 35.0, 3.2)
        dot(c, t, 79.0, 35.0, 3.0)
    } finally {
        c.canvas.restore()
        c.blurSigma = savedSigma
        c.blend = savedBlend
    }
}
