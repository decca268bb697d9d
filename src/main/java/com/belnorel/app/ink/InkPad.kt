/*
 * Maps a 100-unit-wide design space onto a pixel canvas and paints ink-and-paper shapes through
 * the context g. The init block fixes the scale u and the offsets ox/oy once, and P, PP and tp all
 * apply the same mapping, pixel = offset + design * u. Geometry helpers build Paths in design
 * units, and every paint primitive passes them through tp before handing them to g. The scene
 * builders layer washes, brushes and sketched strokes, and their scatter positions come from rn,
 * indexed by loop counter plus seed and a fixed second argument for each purpose.
 */
package com.belnorel.app.ink

import android.graphics.Matrix
import android.graphics.Path
import androidx.compose.ui.graphics.Color
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

/**
 * Sketchpad in design units (100 wide) over an [InkContext].
 * Design-unit methods map through [u]/[ox]/[oy]; raw pixel helpers work directly.
 */
class InkPad(
    ctx: InkContext, val width: Double, val height: Double,
    fit: Boolean, val transparent: Boolean = false, designHeight: Double = 200.0,
    scalePropY: Boolean = false,
) {
    /**
     * It is a var because clipped swaps in a clipped copy and restores the original afterwards,
     * and every paint call reads g when it runs.
     */
    var g = ctx
    val W = 100.0
    /**
     * H is the design height: 100 in fit mode, otherwise designHeight. paper uses it to spread its
     * flecks over the full design area.
     */
    val H: Double
    val pen = InkAudioKit.pen
    val ink = InkAudioKit.ink
    /**
     * u is pixels per design unit. ox and oy are the pixel position of the design origin and go
     * negative on an axis that overflows the canvas.
     */
    val u: Double
    val ox: Double
    val oy: Double

    init {
        if (fit) {
            // The 100-unit square covers the longer side and the shorter side is cropped. With 400
            // x 300 pixels, u = 4, ox = 0 and oy = (300 - 400) / 2 = -50. A prop (scalePropY) is
            // scaled to the height instead, so it shows from top to bottom, centred across.
            val s = (if (scalePropY) height else maxOf(width, height)) / 100.0
            u = s; ox = (width - 100 * s) / 2; oy = (height - 100 * s) / 2; H = 100.0
        } else {
            // Cover fit: the larger of the two scales wins, so one axis overflows and is centred
            // with a negative offset. With width 300, height 800 and designHeight 200, s = max(3,
            // 4) = 4, ox = (300 - 400) / 2 = -50 and oy = 0.
            val s = maxOf(width / 100.0, height / designHeight)
            u = s; ox = (width - 100 * s) / 2; oy = (height - designHeight * s) / 2; H = designHeight
        }
    }

    // coordinate mapping
    fun P(x: Number, y: Number) = InkPoint(ox + x.d * u, oy + y.d * u)
    /**
     * PP maps an existing point the same way P does. pt builds an unmapped design point for
     * helpers such as rad and lin, which map it themselves.
     */
    fun PP(p: InkPoint) = InkPoint(ox + p.x * u, oy + p.y * u)
    fun pt(x: Number, y: Number) = InkPoint(x.d, y.d)

    /**
     * Scales first and then translates, so design (10, 20) with u = 4, ox = 0 and oy = -50 lands
     * at pixel (40, 30). The transform works on a new Path built from p, and the caller's path is
     * passed to the constructor and not transformed itself.
     */
    fun tp(p: Path): Path {
        val m = Matrix().apply { setScale(u.toFloat(), u.toFloat()); postTranslate(ox.toFloat(), oy.toFloat()) }
        return Path(p).also { it.transform(m) }
    }

    // paint primitives
    fun fill(p: Path, c: Color) = g.fill(tp(p), c)
    fun fill(p: Path, c: InkRGB, a: Number = 1.0) = g.fill(tp(p), c.c(a.d))
    /**
     * Only the path is transformed here, because Linear and Radial shades built through lin and
     * rad already hold pixel coordinates.
     */
    fun fillS(p: Path, s: InkShade) {
        val pp = tp(p)
        when (s) {
            is InkShade.Solid -> g.fill(pp, s.color)
            is InkShade.Linear -> g.fillLinearGradient(pp, s.cols, s.a, s.b)
            is InkShade.Radial -> g.fillRadialGradient(pp, s.cols, s.c, s.r)
        }
    }
    /**
     * The stroke width lw is in design units and is multiplied by u to get pixels.
     */
    fun line(p: Path, c: Color, lw: Number) = g.stroke(tp(p), c, lw.d * u, true)
    fun line(p: Path, c: InkRGB, a: Number, lw: Number) = line(p, c.c(a.d), lw)

    /** Soft-edged wash: a blurred fill drawn in its own layer. */
    fun wash(p: Path, c: InkRGB, a: Number, blur: Number) {
        // The blur radius is also in design units and is converted to pixels, so softness scales
        // with the canvas.
        g.drawLayer { l -> l.addBlur(blur.d * u); l.fill(tp(p), c.c(a.d)) }
    }

    fun lin(cols: List<Color>, a: InkPoint, b: InkPoint): InkShade = InkShade.Linear(cols, PP(a), PP(b))
    /**
     * The radius is scaled by u so the gradient stays in step with a path transformed by tp.
     */
    fun rad(cols: List<Color>, c: InkPoint, r: Number): InkShade = InkShade.Radial(cols, PP(c), r.d * u)

    /** Run body clipped to path's pixel geometry. */
    fun clipped(p: Path, body: () -> Unit) {
        // The clip is applied to a copy, so once body returns, g goes back to the unclipped
        // context.
        val saved = g; g = saved.copy()
        g.clip(tp(p)); body(); g = saved
    }

    // geometry helpers (design-unit → Path)
    fun rn(i: Int, s: Int = 0) = pen.fixed(i, s)
    fun ell(cx: Number, cy: Number, rx: Number, ry: Number, rot: Number = 0.0) =
        pen.ellipse(InkPoint(cx.d, cy.d), rx.d, ry.d, rot.d)
    /**
     * A positive r selects the rounded rectangle. Zero or a negative r gives square corners.
     */
    fun rect(x: Number, y: Number, w: Number, h: Number, r: Number = 0.0): Path =
        if (r.d > 0) InkPath.roundedRect(x.d, y.d, w.d, h.d, r.d) else InkPath.rect(x.d, y.d, w.d, h.d)
    /**
     * An empty list yields an empty Path, and a single point yields only a moveTo and close.
     */
    fun poly(pts: List<InkPoint>): Path = Path().apply {
        val first = pts.firstOrNull() ?: return@apply
        moveTo(first.x.toFloat(), first.y.toFloat())
        for (i in 1 until pts.size) lineTo(pts[i].x.toFloat(), pts[i].y.toFloat())
        close()
    }

    // organic blob — closed smoothed outline from vertices
    fun blobPts(pts: List<InkPoint>): List<InkPoint> {
        // Lists of two points or fewer come back unchanged. Otherwise the last vertex is prepended
        // and the first two are appended, so smoothing sees neighbours across the seam. The slice
        // skips the first six samples and ends at (n + 1) * 6 + 1, clamped by min to what
        // smoothPoints returned. With four vertices the slice is subList(6, min(size, 31)).
        if (pts.size <= 2) return pts
        val ext = listOf(pts[pts.size - 1]) + pts + listOf(pts[0], pts[1])
        val steps = 6
        val sm = pen.smoothPoints(ext, steps)
        return sm.subList(steps, min(sm.size, (pts.size + 1) * steps + 1))
    }

    /**
     * Slices the smoothed points the same way as blobPts, then joins them with straight segments
     * into a closed outline. Two or fewer vertices fall back to poly.
     */
    fun blob(pts: List<InkPoint>): Path {
        if (pts.size <= 2) return poly(pts)
        val ext = listOf(pts[pts.size - 1]) + pts + listOf(pts[0], pts[1])
        val steps = 6
        val sm = pen.smoothPoints(ext, steps)
        val slice = sm.subList(steps, min(sm.size, (pts.size + 1) * steps + 1))
        return Path().apply {
            moveTo(slice[0].x.toFloat(), slice[0].y.toFloat())
            for (i in 1 until slice.size) lineTo(slice[i].x.toFloat(), slice[i].y.toFloat())
            close()
        }
    }

    // strokes (variable-width); computed in design units, painted via tp
    fun brush(pts: List<InkPoint>, w0: Number, w1: Number, c: Color, swell: Number = 0.3) =
        g.fill(tp(pen.brushPath(pts, w0.d, w1.d, swell.d)), c)
    fun brush(pts: List<InkPoint>, w0: Number, w1: Number, c: InkRGB, a: Number, swell: Number = 0.3) =
        brush(pts, w0, w1, c.c(a.d), swell)

    /**
     * Samples 11 points from angle from to angle to, in radians, on an ellipse rotated by rot
     * about its centre. With rx = 10, ry = 5, from = 0, to = π and rot = 0, the points run from
     * (cx + 10, cy) to (cx - 10, cy).
     */
    fun arcBrush(cx: Number, cy: Number, rx: Number, ry: Number, from: Number, to: Number,
                 w0: Number, w1: Number, c: InkRGB, a: Number, swell: Number = 0.5, rot: Number = 0.0) {
        val n = 10
        val pts = (0..n).map { i ->
            val t = from.d + (to.d - from.d) * i / n
            val px = rx.d * cos(t); val py = ry.d * sin(t)
            InkPoint(cx.d + px * cos(rot.d) - py * sin(rot.d), cy.d + px * sin(rot.d) + py * cos(rot.d))
        }
        brush(pts, w0, w1, c, a, swell)
    }

    fun dot(x: Number, y: Number, r: Number, c: InkRGB, a: Number) = fill(ell(x, y, r, r), c, a)

    /**
     * The vein is drawn only when a colour is given. It is a straight line from the base along
     * angle for 90% of len, 0.28 units wide.
     */
    fun leaf(at: InkPoint, angle: Number, len: Number, wid: Number, c: Color, vein: Color? = null) {
        g.fill(tp(pen.leafPath(at, angle.d, len.d, wid.d)), c)
        vein?.let {
            val tip = Path().apply {
                moveTo(at.x.toFloat(), at.y.toFloat())
                lineTo((at.x + cos(angle.d) * len.d * 0.9).toFloat(), (at.y + sin(angle.d) * len.d * 0.9).toFloat())
            }
            line(tip, it, 0.28)
        }
    }

    // — Scene builders —

    /** Paper sheet — the substrate every painting lives on. */
    fun paper(top: String = "F6F1E6", bottom: String = "ECE3D0", seed: Int = 0, grain: Double = 1.0) {
        // A transparent pad skips the paper entirely, so nothing underneath is covered.
        if (transparent) return
        // The sheet is built in pixels, so the gradients go straight to g without tp.
        val sheet = InkPath.rect(0.0, 0.0, width, height)
        // warm off-white tint + soft vignette at corners
        g.fillLinearGradient(sheet,
            listOf(InkRGB(top).color, InkRGB(bottom).color), InkPoint(0.0, 0.0), InkPoint(width * 0.3, height))
        // Both radius arguments are in pixels, taken from the canvas diagonal and the shorter
        // side.
        g.fillRadialGradient(sheet, listOf(Color.Transparent, ink.c(0.07 * grain)),
            InkPoint(width / 2, height / 2), hypot(width, height) * 0.62, min(width, height) * 0.45)
        // darker paper flecks
        for (i in 0 until 5) {
            // The blotches are placed in design units through W and H, and wash maps them. The
            // radius is 16 plus 26 * rn, and the x radius is stretched by 1.3.
            val fx = rn(i + seed, 141) * W
            val fy = rn(i + seed, 142) * H
            val fr = 16 + rn(i + seed, 143) * 26
            wash(ell(fx, fy, fr * 1.3, fr), if (i % 2 == 0) InkRGB("B79F7C") else InkRGB("8C8C88"),
                0.05 * grain, fr * 0.5)
        }
        // short texture strokes
        val flecks = (34 * grain).toInt()
        // The count is truncated from 34 * grain, so grain 0.5 gives 17 strokes and grain 0 gives
        // none.
        for (i in 0 until flecks) {
            val i2 = i + seed
            // Positions are in pixels and the length is converted with u, because these strokes go
            // directly to g.
            val px = rn(i2, 71) * width; val py = rn(i2, 72) * height
            val len = (4 + rn(i2, 73) * 10) * u
            val ang = (rn(i2, 74) - 0.5) * 1.6
            g.stroke(Path().apply {
                moveTo(px.toFloat(), py.toFloat())
                // The control point is pushed 1.2u to the right of the stroke's midpoint, which
                // bends each stroke slightly.
                quadTo((px + cos(ang) * len * 0.5 + u * 1.2).toFloat(),
                       (py + sin(ang) * len * 0.5).toFloat(),
                       (px + cos(ang) * len).toFloat(), (py + sin(ang) * len).toFloat())
            }, ink.c(0.045), u * 0.35)
        }
        // ink specks
        val dots = (150 * grain).toInt()
        for (i in 0 until dots) {
            val i3 = i + seed
            val px = rn(i3, 75) * width; val py = rn(i3, 76) * height
            // The speck radius is in pixels, 0.18u plus up to 0.42u scaled by rn.
            val r = (rn(i3, 77) * 0.42 + 0.18) * u
            g.fill(InkPath.ellipseIn(px, py, r, r), ink.c(0.04 + rn(i3, 78) * 0.05))
        }
    }

    fun cloud(cx: Number, cy: Number, rx: Number, ry: Number, c: InkRGB, a: Number, rot: Number = 0.0) {
        // The blur is 0.55 of the smaller radius, so rx = 20 and ry = 10 give a blur of 5.5 units.
        wash(ell(cx, cy, rx, ry, rot), c, a, min(rx.d, ry.d) * 0.55)
    }

    /** Layered soft wash with a faint inked rim. */
    fun stain(cx: Number, cy: Number, rx: Number, ry: Number, c: InkRGB, a: Number, rot: Number = 0.0) {
        // Three passes are layered: an outer wash at 55% of a, an inner wash shifted up and left
        // at about two-thirds size and 60% of a, and a thin rim at 93% radius whose colour is
        // mixed with ink.
        wash(ell(cx, cy, rx, ry, rot), c, a.d * 0.55, min(rx.d, ry.d) * 0.28)
        wash(ell(cx.d - rx.d * 0.12, cy.d - ry.d * 0.1, rx.d * 0.66, ry.d * 0.62, rot), c, a.d * 0.6, min(rx.d, ry.d) * 0.3)
        line(ell(cx, cy, rx.d * 0.93, ry.d * 0.93, rot), c.mix(ink, 0.25), a.d * 0.28, 0.4)
    }

    fun shade(cx: Number, cy: Number, rx: Number, ry: Number, a: Number = 0.2, rot: Number = 0.0) {
        // The wash colour is fixed, so only size, alpha and rotation vary.
        wash(ell(cx, cy, rx, ry, rot), InkRGB("5A4A3A"), a, min(rx.d, ry.d) * 0.5)
    }

    fun lightBand(pts: List<InkPoint>, c: String = "FBEBC4", a: Number = 0.5, blur: Number = 3) {
        wash(poly(pts), InkRGB(c), a, blur)
    }

    /**
     * The gradient fades from alpha a at the centre to zero at radius r, and because the disc has
     * the same radius, the fade ends exactly at its edge.
     */
    fun glow(cx: Number, cy: Number, r: Number, c: String, a: Number) {
        val tint = InkRGB(c)
        fillS(ell(cx, cy, r, r), rad(
            listOf(tint.c(a.d), tint.c(a.d * 0.45), tint.c(0.0)),
            pt(cx, cy), r))
    }

    /**
     * 6.2832 is a full turn in radians. Each dot sits at distance r * (0.25 + 0.9 * rn) from the
     * centre, with its own radius and alpha.
     */
    fun splash(cx: Number, cy: Number, r: Number, count: Int, seed: Int, a: Number = 0.45) {
        for (i in 0 until count) {
            val i2 = i + seed
            val ang = rn(i2, 81) * 6.2832
            val dist = r.d * (0.25 + rn(i2, 82) * 0.9)
            val dr = 0.25 + rn(i2, 83) * 0.9
            dot(cx.d + cos(ang) * dist, cy.d + sin(ang) * dist, dr, ink, a.d * (0.5 + rn(i2, 84) * 0.5))
        }
    }

    /** Soft-edged fill: a blurred layer filled with the shade. */
    fun softFill(p: Path, s: InkShade, blur: Number = 0.45) {
        // Dispatches on the shade kind like fillS, but inside a layer blurred by blur design
        // units.
        g.drawLayer { l ->
            l.addBlur(blur.d * u)
            val pp = tp(p)
            when (s) {
                is InkShade.Solid -> l.fill(pp, s.color)
                is InkShade.Linear -> l.fillLinearGradient(pp, s.cols, s.a, s.b)
                is InkShade.Radial -> l.fillRadialGradient(pp, s.cols, s.c, s.r)
            }
        }
    }
    fun softFill(p: Path, c: InkRGB, a: Number, blur: Number = 0.45) = softFill(p, InkShade.Solid(c.c(a.d)), blur)

    /** Variable-width outline stroke. width(t) takes t∈0..1 and returns design-unit full width. */
    fun varStroke(pts: List<InkPoint>, width: (Double) -> Double): Path {
        // Smooths the points with 8 steps, and fewer than three samples gives an empty Path. At
        // each sample the tangent comes from its neighbours, clamped at the ends, and the normal
        // is scaled to half the width. One side is collected in offA and the other in offB, and
        // the outline runs forward along offA and back along offB.
        val sm = pen.smoothPoints(pts, 8); val n = sm.size
        if (n <= 2) return Path()
        val offA = mutableListOf<InkPoint>(); val offB = mutableListOf<InkPoint>()
        for (i in 0 until n) {
            val p0 = sm[max(i - 1, 0)]; val p1 = sm[min(i + 1, n - 1)]
            val dx = p1.x - p0.x; val dy = p1.y - p0.y
            // The 0.001 floor avoids dividing by zero when neighbouring samples coincide.
            val len = max(hypot(dx, dy), 0.001)
            // t runs evenly from 0 to 1 over the samples, so with n = 5 it takes the values 0,
            // 0.25, 0.5, 0.75 and 1.
            val half = width(i.toDouble() / (n - 1)) / 2
            val nx = -dy / len * half; val ny = dx / len * half
            offA.add(InkPoint(sm[i].x + nx, sm[i].y + ny))
            offB.add(InkPoint(sm[i].x - nx, sm[i].y - ny))
        }
        return Path().apply {
            moveTo(offA[0].x.toFloat(), offA[0].y.toFloat())
            for (i in 1 until offA.size) lineTo(offA[i].x.toFloat(), offA[i].y.toFloat())
            for (p in offB.asReversed()) lineTo(p.x.toFloat(), p.y.toFloat())
            close()
        }
    }

    /** Hand-inked look: variable-width stroke + a drifting second pass. */
    fun sketch(pts0: List<InkPoint>, w: Number, a: Number, seed: Int = 0, color: InkRGB? = null) {
        val c = color ?: ink
        // A two-point input gets its midpoint inserted so smoothing has an interior sample.
        val pts = if (pts0.size == 2) listOf(pts0[0],
            InkPoint((pts0[0].x + pts0[1].x) / 2, (pts0[0].y + pts0[1].y) / 2), pts0[1]) else pts0
        val s = seed * 1.7
        // sin(πt) is floored at 0.02 and raised to 0.55, so the ends reach about 0.41w and the
        // middle 1.25w before the wobble factor, which ranges from 0.46 to 1.10. The seed shifts
        // the wobble's phase.
        val main = varStroke(pts) { t ->
            w.d * (0.3 + 0.95 * sin(Math.PI * t).coerceAtLeast(0.02).pow(0.55)) *
                (0.78 + 0.22 * sin(9 * t + s) + 0.1 * sin(23 * t + s * 2))
        }
        g.fill(tp(main), c.c(a.d))
        // The second pass is offset by (0.18, 0.22) units, drawn thinner and at 55% of the alpha.
        val drift = pts.map { InkPoint(it.x + 0.18, it.y + 0.22) }
        val ghost = varStroke(drift) { t -> w.d * 0.28 * (0.4 + 0.6 * sin(Math.PI * t)) }
        g.fill(tp(ghost), c.c(a.d * 0.55))
    }

    /** Sketch the boundary of a shape, one stroke per edge. */
    fun edges(pts: List<InkPoint>, w: Number, a: Number, seed: Int = 0, color: InkRGB? = null, closed: Boolean = true) {
        val n = pts.size
        // A closed shape wraps the last point to the first through the modulo. An open one draws n
        // - 1 edges. No points, or a single open point, draws nothing.
        val count = if (closed) n else n - 1
        if (count <= 0) return
        // Each edge gets seed + 3i, so neighbouring edges wobble differently.
        for (i in 0 until count) {
            sketch(listOf(pts[i], InkPoint((pts[i].x + pts[(i + 1) % n].x) / 2,
                                           (pts[i].y + pts[(i + 1) % n].y) / 2), pts[(i + 1) % n]),
                w, a, seed + i * 3, color)
        }
    }

    /**
     * Uses the same ellipse sampling as arcBrush but takes 15 points, because sketch smooths them
     * into one pen-like stroke.
     */
    fun sketchArc(cx: Number, cy: Number, rx: Number, ry: Number, from: Number, to: Number,
                  w: Number, a: Number, seed: Int = 0, rot: Number = 0.0, color: InkRGB? = null) {
        val n = 14
        val pts = (0..n).map { i ->
            val t = from.d + (to.d - from.d) * i / n
            val px = rx.d * cos(t); val py = ry.d * sin(t)
            InkPoint(cx.d + px * cos(rot.d) - py * sin(rot.d), cy.d + px * sin(rot.d) + py * cos(rot.d))
        }
        sketch(pts, w, a, seed, color)
    }

    /**
     * bounds is in design units, like the washes it places, and clipped keeps every wash inside p.
     * Each radius is 0.16 to 0.38 times the smaller side of bounds.
     */
    fun mottle(p: Path, c: InkRGB, a: Number, count: Int = 5, seed: Int = 0, bounds: InkRect) {
        clipped(p) {
            for (i in 0 until count) {
                val i2 = i + seed
                val mx = bounds.minX + bounds.width * rn(i2, 131)
                val my = bounds.minY + bounds.height * rn(i2, 132)
                val r = (0.16 + rn(i2, 133) * 0.22) * min(bounds.width, bounds.height)
                wash(ell(mx, my, r * 1.3, r), c, a.d * (0.5 + rn(i2, 134) * 0.7), r * 0.6)
            }
        }
    }

    /** Classical black-ink splash (mo-ye): a dark wet blot that bleeds soft at its rim + stray spatters. */
    fun inkBlot(cx: Number, cy: Number, r: Number, seed: Int = 0, a: Number = 0.4) {
        // Nine vertices are spread around a circle with jittered radii, stretched 1.15 across and
        // 0.8 down, and smoothed by blob. The body gets a blurred wash and a softer fill. A darker
        // seven-vertex core is shifted left by 0.1 rad and rotated 0.4 rad. Last, nine spatters
        // are scattered within 1.3 rad, using seed + 5.
        val x = cx.d; val y = cy.d; val rad = r.d; val op = a.d
        val black = InkRGB("5C5A58")
        val n = 9
        val raw = (0 until n).map { i ->
            val ang = i.toDouble() / n * 6.2832
            val rr = rad * (0.62 + rn(i + seed, 151) * 0.55)
            InkPoint(x + cos(ang) * rr * 1.15, y + sin(ang) * rr * 0.8)
        }
        val body = blob(raw)
        wash(body, black, op * 0.55, rad * 0.3)            // wet darkness
        softFill(body, black, op * 0.55, rad * 0.1)        // soft bleeding rim
        val core = (0 until 7).map { i ->                 // darkest core
            val ang = i.toDouble() / 7 * 6.2832 + 0.4
            val rr = rad * (0.28 + rn(i + seed, 152) * 0.3)
            InkPoint(x - rad * 0.1 + cos(ang) * rr, y + sin(ang) * rr * 0.8)
        }
        softFill(blob(core), InkRGB("2F2D2B"), op * 0.8, rad * 0.08)
        splash(x, y, rad * 1.3, 9, seed + 5, op * 1.1)    // stray ink spatters
    }

    /** Vermilion seal stamp with three light glyph strokes. */
    fun seal(x: Number, y: Number, s: Number, a: Number = 0.78) {
        val cx = x.d; val cy = y.d; val size = s.d; val op = a.d
        val red = InkAudioKit.vermilion
        val rr = size / 2
        // The box is size wide and 1.12 size tall, starting half a size above and left of the
        // centre, so it reaches 0.62 size below the centre.
        softFill(rect(cx - rr, cy - rr, size, size * 1.12, size * 0.1), red, op * 0.82, 0.15)
        val light = InkRGB("F3EDE0")
        val w = size * 0.07
        // The three light strokes start 0.1 or 0.09 size wide and narrow to 0.07 size at their far
        // ends.
        brush(listOf(pt(cx - size * 0.22, cy - size * 0.2), pt(cx + size * 0.2, cy - size * 0.16)), size * 0.1, w, light, 0.55)
        brush(listOf(pt(cx, cy - size * 0.3), pt(cx - size * 0.02, cy + size * 0.32)), size * 0.09, w, light, 0.55)
        brush(listOf(pt(cx - size * 0.22, cy + size * 0.12), pt(cx + size * 0.22, cy + size * 0.2)), size * 0.09, w, light, 0.5)
    }

    companion object {
        val white = InkRGB("FBF8F0")
    }
}
