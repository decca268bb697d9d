package com.belnorel.app.ink

import android.graphics.Path
import kotlin.math.PI

object InkIconArt {
    // # palette
    private val ink = InkRGB("2B2723")
    private val vermilion = InkRGB("C2453A")
    private val paper = InkRGB("F4EEE1")

    // brush
    private fun line(c: InkContext, pts: List<InkPoint>, w0: Number, w1: Number? = null, a: Number = 0.85, col: InkRGB = ink, swell: Number = 0.25) =
        InkPen.brush(c, pts, w0.toDouble(), (w1 ?: w0).toDouble(), col.c(a.toDouble()), swell.toDouble())
    private fun fill(c: InkContext, path: Path, col: InkRGB, a: Number = 0.92) =
        c.fill(path, col.c(a.toDouble()))
    private fun outline(c: InkContext, path: Path, a: Number = 0.72, lw: Number = 1.3, col: InkRGB = ink) =
        c.stroke(path, col.c(a.toDouble()), lw.toDouble(), true)
    /**
     * The fill goes first so the outline lands on top of it.
     */
    private fun body(c: InkContext, path: Path, col: InkRGB, a: Number = 0.95, line: Number = 0.7, lw: Number = 1.3) { fill(c, path, col, a); outline(c, path, line, lw) }
    private fun ell(cx: Number, cy: Number, rx: Number, ry: Number, rot: Number = 0) = InkPenFacade.ellipse(pt(cx, cy), rx, ry, rot)
    private fun rr(x: Number, y: Number, w: Number, h: Number, r: Number = 3) = InkPath.roundedRect(x.toDouble(), y.toDouble(), w.toDouble(), h.toDouble(), r.toDouble())
    private fun dot(c: InkContext, x: Number, y: Number, r: Number, col: InkRGB, a: Number = 0.95) = c.fill(InkPenFacade.circle(pt(x, y), r), col.c(a.toDouble()))
    /**
     * Rotates about (50, 50), the centre of the 100-unit canvas.
     */
    private fun spin(c: InkContext, deg: Number) { c.translateBy(50.0, 50.0); c.rotateDegrees(deg.toDouble()); c.translateBy(-50.0, -50.0) }
    private fun arcPts(cx: Number, cy: Number, r: Number, a0: Number, a1: Number, n: Int): List<InkPoint> =
        (0..n).map {
            // Degrees become radians. The result has n + 1 points including both ends, and n = 0
            // gives a NaN point. For example, angles 0 to 90 with n = 2 give 0°, 45° and 90°.
            val t = (a0.toDouble() + (a1.toDouble() - a0.toDouble()) * it / n) * PI / 180
            InkPoint(cx.toDouble() + r.toDouble() * kotlin.math.cos(t), cy.toDouble() + r.toDouble() * kotlin.math.sin(t))
        }
    private fun wisp(c: InkContext, x: Number, y: Number, h: Number, a: Number = 0.3) =
        line(c, pl(x.toDouble(), y.toDouble(), x.toDouble() - 4, y.toDouble() - 0.35 * h.toDouble(),
            x.toDouble() + 4, y.toDouble() - 0.7 * h.toDouble(), x.toDouble() - 1, y.toDouble() - h.toDouble()),
            1.6, 3.4, a, swell = 0.1)

    // ── the icon frame ────────────────────────────────────────────────────
    fun draw(c: InkContext, kind: InkIconKind, bare: Boolean) {
        // The border is inset by half its 1.2 stroke width, so the stroke covers 0 to 1.2 and
        // stays inside the square: 100 − 2 × 0.6 = 98.8, with the corner radius eased from 28 to
        // 27.5 to match.
        val d = 0.6
        if (!bare) {
            val sq = rr(0, 0, 100, 100, 28)
            c.fillLinearGradient(sq,
                listOf(InkRGB("FAF6EC").c(), InkRGB("F0E9DA").c()), pt(0, 0), pt(100, 100))
            c.drawLayer {
                // The clip keeps the blurred halos inside the rounded corners.
                it.clip(sq)
                it.addBlur(9)
                it.fill(InkPenFacade.circle(pt(58, 62), 36), kind.halo.c(0.62))
                it.fill(InkPenFacade.circle(pt(26, 26), 22), kind.halo.mix(paper, 0.5).c(0.4))
            }
            repeat(26) { i -> // a speckle of ink dust
                c.fill(InkPenFacade.ellipse(pt(InkPenFacade.fixed(i, 5) * 100.0, InkPenFacade.fixed(i, 6) * 100.0), InkPenFacade.fixed(i, 7) + 0.6, 0.3), ink.c(InkPenFacade.fixed(i, 8) * 0.05 + 0.05))
            }
        }
        c.drawLayer {
            // Bare icons draw their subject unclipped.
            if (!bare) it.clip(rr(0, 0, 100, 100, 28))
            drawSubject(it, kind)
        }
        if (!bare) c.stroke(rr(d, d, 98.8, 98.8, 27.5), ink.c(0.14), 1.2)
    }
}
