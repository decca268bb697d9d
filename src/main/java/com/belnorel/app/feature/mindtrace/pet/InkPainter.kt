/*
 * Draws an ink-wash landscape onto a PetCtx: a sun or moon, three mountain ridges with a blurred
 * lake reflection, and paper grain, plus helpers for strokes, leaves and blossoms. The constructor
 * quantizes the phase and builds one palette from the term index and that quantized phase, and
 * every drawing method takes its colours from it. Two sine-hash functions supply noise. rnd mixes
 * in seed, while fixed does not, so grain and ridge specks keep their places across terms. Shapes
 * are built as PPath values and then filled or stroked through the caller's PetCtx.
 */
package com.belnorel.app.feature.mindtrace.pet

import android.graphics.Matrix
import androidx.compose.ui.graphics.Color
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.sin

/**
 * 水墨背景绘制：日月、远山与倒景、花叶、纸纹。
 */
class InkPainter(
    val termIndex: Int,
    val hou: Int,
    val w: Double,
    val h: Double,
    phase: Double,
) {
    /** phase 量化到 1/400 */
    val phase: Double = swiftRounded(phase * 400) / 400

    /**
     * Built from this.phase, the quantized value, so the palette and getCelestialPoint read the
     * same phase. The phase initializer runs first because it is declared above.
     */
    val pal = InkPalette(termIndex, this.phase)
    val seed: Int get() = termIndex * 3 + hou
    val lakeTop: Double get() = h * 0.5

    // ——— 噪声核 ———
    fun rnd(i: Int, salt: Int = 0): Double {
        // The fractional part of a large-amplitude sine gives a value in [0,1). seed ties it to
        // termIndex*3+hou.
        val v = sin(i * 12.9898 + salt * 78.233 + seed * 3.17) * 43758.5453
        return v - floor(v)
    }
    // 与节气无关的固定随机
    fun fixed(i: Int, salt: Int = 0): Double {
        val v = sin(i * 12.9898 + salt * 78.233) * 43758.5453
        return v - floor(v)
    }

    // Catmull-Rom 样条：把控制点平滑成折线，每段 per 个采样点
    fun smoothPoints(p: List<Pt>, per: Int = 8): List<Pt> {
        // Two or fewer points come back unchanged, so no smoothing happens.
        if (p.size <= 2) return p
        val out = ArrayList<Pt>()
        for (i in 0 until p.size - 1) {
            // At the ends the neighbour indices are clamped, which repeats the first or last point
            // as its own neighbour.
            val p0 = p[maxOf(i - 1, 0)]; val p1 = p[i]
            val p2 = p[i + 1]; val p3 = p[minOf(i + 2, p.size - 1)]
            for (j in 0 until per) {
                // t stops at (per-1)/per, so each segment's end is emitted once, as the next
                // segment's start. The final point is appended after the loop. With 4 points and
                // per=8 that gives 3*8+1=25 points.
                val t = j.toDouble() / per
                val t2 = t * t; val t3 = t2 * t
                out.add(Pt(0.5 * ((2 * p1.x) + (p2.x - p0.x) * t +
                    (2 * p0.x - 5 * p1.x + 4 * p2.x - p3.x) * t2 +
                    (3 * p1.x - p0.x - 3 * p2.x + p3.x) * t3),
                    0.5 * ((2 * p1.y) + (p2.y - p0.y) * t +
                    (2 * p0.y - 5 * p1.y + 4 * p2.y - p3.y) * t2 +
                    (3 * p1.y - p0.y - 3 * p2.y + p3.y) * t3)))
            }
        }
        out.add(p[p.size - 1])
        return out
    }

    // 淡墨笔触：沿路径法线两侧偏移形成轮廓（swell 控制笔身中段鼓起）
    fun brushPath(pts: List<Pt>, w0: Double, w1: Double,
                  swell: Double = 0.0, per: Int = 8): PPath {
        // A two-point stroke gets a midpoint so that f=0.5 exists and swell can widen the middle.
        val sp = if (pts.size == 2) listOf(pts[0], Pt((pts[0].x + pts[1].x) / 2,
            (pts[0].y + pts[1].y) / 2), pts[1]) else smoothPoints(pts, per)
        // Fewer than two samples return an empty path, which also keeps n-1 from being zero below.
        if (sp.size <= 1) return PPath()
        val L = ArrayList<Pt>(); val R = ArrayList<Pt>(); val n = sp.size
        for (i in 0 until n) {
            val f = i.toDouble() / (n - 1)               // 0..1 沿笔身
            // The tangent is a central difference, one-sided at the two ends.
            val a = sp[maxOf(i - 1, 0)]; val b = sp[minOf(i + 1, n - 1)]
            val dx = b.x - a.x; val dy = b.y - a.y
            // The 0.001 floor avoids dividing by zero when neighbouring samples coincide.
            val len = maxOf(hypot(dx, dy), 0.001)
            val bulge = 1 + sin(f * PI) * swell
            // Width runs linearly from w0 to w1 and is scaled by the bulge. For example, w0=4,
            // w1=2 and swell=0.5 at f=0.5 give bulge 1.5, width 3 and half-width 2.25.
            val wHalf = bulge * (w0 + (w1 - w0) * f) / 2
            val nx = -dy / len * wHalf; val ny = wHalf * (dx / len)
            L.add(Pt(sp[i].x + nx, sp[i].y + ny)); R.add(Pt(sp[i].x - nx, sp[i].y - ny))
        }
        // The outline runs along the left edge forward, then back along the right edge, and is
        // closed into one polygon.
        val path = PPath(); path.move(L[0]); L.drop(1).forEach { path.line(it) }
        for (q in R.reversed()) path.line(q); path.close()
        return path
    }

    fun brush(ctx: PetCtx, pts: List<Pt>, w0: Double, w1: Double, color: Color,
              swell: Double = 0.0) {
        ctx.fill(brushPath(pts, w0, w1, swell), color)
    }

    fun ellipse(c: Pt, rx: Double, ry: Double, rot: Double = 0.0): PPath {
        val path = ellipseIn(-rx, -ry, rx * 2, ry * 2)
        val m = Matrix()
        // Rotation about the origin comes before translation, so the ellipse turns about its own
        // centre. rot is in radians.
        m.postRotate(Math.toDegrees(rot).toFloat())
        m.postTranslate(c.x.toFloat(), c.y.toFloat())
        return path.applying(m)
    }

    fun circle(c: Pt, r: Double): PPath = ellipseIn(c.x - r, c.y - r, r * 2, r * 2)

    fun leafPath(at: Pt, angle: Double, len: Double, wid: Double): PPath {
        // The leaf is built at the origin pointing along +x, with its tip at len and control
        // points offset by ±wid at 45% of its length. It is then rotated and moved to at.
        val path = PPath(); path.move(PT_ZERO)
        path.quad(Pt(len, 0.0), Pt(len * 0.45, -wid))
        path.quad(PT_ZERO, Pt(len * 0.45, wid))
        val m = Matrix()
        m.postRotate(Math.toDegrees(angle).toFloat())
        m.postTranslate(at.x.toFloat(), at.y.toFloat())
        return path.applying(m)
    }

    fun leaf(ctx: PetCtx, at: Pt, angle: Double, len: Double, wid: Double, color: Color, vein: Color? = null) {
        ctx.fill(leafPath(at, angle, len, wid), color)
        if (vein != null) {
            val v = PPath(); v.move(at)
            v.line(Pt(at.x + cos(angle) * len * 0.9, at.y + sin(angle) * len * 0.9))
            ctx.stroke(v, vein, 0.5)
        }
    }

    fun blossom(ctx: PetCtx, at: Pt, r: Double, color: InkRGB) {
        // Rotation comes from position, so blossoms at different spots turn their petals
        // differently but repeatably.
        val rot = at.x * 0.13 + at.y * 0.07
        for (i in 0 until 5) {
            val a = i.toDouble() * 2 * PI / 5 + rot
            val p = Pt(at.x + cos(a) * r * 0.85, at.y + sin(a) * r * 0.85)
            ctx.fill(circle(p, 0.72 * r), color.c(0.96))
            ctx.stroke(circle(p, 0.72 * r), color.mix(InkRGB("7A3B4A"), 0.35).c(0.22), 0.4)
        }
        ctx.fill(circle(at, 0.3 * r), color.mix(InkRGB("A8485C"), 0.6).c(0.95))
    }

    /** 日月位置 */
    fun getCelestialPoint(): Pt {
        val ph = phase; val isDay = ph > 0.22 && ph < 0.8
        // During the day t spans 0.22..0.8. At night the phase wraps past 1 across a span of 0.42.
        // For example, ph=0.1 gives (1.1-0.8)/0.42≈0.71.
        val t = if (isDay) (ph - 0.22) / 0.58
                else ((ph + if (ph < 0.5) 1 else 0) - 0.8) / 0.42
        val x = w * (0.7 * t + 0.13)
        val hw = h * 0.47 - sin(t * PI) * h * 0.3
        // Without the clamp the height would reach 0.17h at t=0.5. The clamp keeps y at 0.3h or
        // lower, so the sun or moon never rises above 0.3h.
        return Pt(x, maxOf(h * 0.3, hw))
    }
    fun drawCelestial(ctx: PetCtx) {
        val ph = phase; val isDay = ph > 0.22 && ph < 0.8
        val pt = getCelestialPoint()
        val base = h * 0.072
        if (isDay) {
            val sun = InkRGB("E4573A").mix(InkRGB("E9783F"), pal.dusk)
            ctx.drawLayer {
                // The halo is drawn in its own layer so the blur affects only the halo.
                it.addBlur(12.0); it.fill(circle(pt, base * 2.1), sun.c(1.0 * 0.2))
            }
            ctx.fill(circle(pt, base), sun.c(0.88))
            ctx.fill(circle(Pt(pt.x - base * 0.18, pt.y - base * 0.2), base * 0.62),
                   InkRGB("FFD9B5").c(0.18))
        } else {
            ctx.drawLayer {
                it.addBlur(10.0); it.fill(circle(pt, base * 2.0), InkRGB("F4F0E1").c(1.0 * 0.16))
            }
            val moonR = base * 0.85
            ctx.fill(circle(pt, moonR), InkRGB("F4F0E1").c(0.92))
            // The three crater offsets and radii are in units of moonR.
            for ((dx, dy, r) in listOf(Triple(-0.25, -0.2, 0.22), Triple(0.2, 0.15, 0.16), Triple(-0.05, 0.35, 0.12))) {
                ctx.fill(circle(Pt(pt.x + dx * moonR, pt.y + dy * moonR),
                              r * moonR), InkRGB("B9B6C4").c(0.28))
            }
        }
    }

    // ——— 山 ———
    fun ridgeY(layer: Int, x: Double): Double {
        // layer must be 0..2. Layer 0 is the tallest.
        val amp = listOf(0.27, 0.2, 0.125)[layer]
        val freq = listOf(1.5, 2.1, 2.9)[layer]
        val ph = termIndex * 1.37 + layer * 2.3
        val t = x / w * PI
        // The octave weights 0.6, 0.3 and 0.1 sum to 1, so v stays in [0,1] here.
        var v = 0.5 + (0.6 * sin(t * freq + ph) + 0.3 * sin(t * freq * 2.3 + ph * 1.7) +
                       0.1 * sin(t * freq * 5.1 + ph * 0.6)) * 0.5
        val basin = sin(x / w * PI * 0.9 + termIndex * 0.9 + layer)
        // The basin factor lies in [0.44,1] and lowers some stretches of ridge. The result is
        // clamped back to [0,1].
        v = minOf(maxOf(v * (basin * 0.28 + 0.72), 0.0), 1.0)
        // Ridge height above lakeTop ranges from 0.12 to 1 times amp*h. For layer 0 with v=1,
        // y=lakeTop-0.27h.
        return lakeTop - h * amp * (0.12 + 0.88 * v)
    }

    fun ridgePath(layer: Int): PPath {
        // The path runs 10 units past each edge and 1 below lakeTop so no gaps show. It samples
        // every 5 units.
        val path = PPath(); path.move(Pt(-10.0, lakeTop + 1))
        var x = -10.0
        while (x <= w + 10) { path.line(Pt(x, ridgeY(layer, x))); x += 5 }
        path.line(Pt(w + 10, lakeTop + 1)); path.close()
        return path
    }

    fun drawMountains(ctx: PetCtx) {
        // heights repeats ridgeY's amp list, so each gradient starts at that layer's highest
        // possible ridge.
        val alphas = listOf(0.46, 0.64, 0.86); val heights = listOf(0.27, 0.2, 0.125)
        val snowy = termIndex >= 18
        for (layer in 0 until 3) {
            val path = ridgePath(layer); val top = lakeTop - h * heights[layer]
            ctx.fill(path, Shading.linear(listOf(
                pal.mountain.c(alphas[layer]), pal.mountain.c(alphas[layer] * 0.35),
                pal.mountain.c(0.0)), Pt(0.0, top), Pt(0.0, lakeTop)))
            if (snowy) ctx.fill(path, Shading.linear(
                listOf(Color.White.opacity(0.24), Color.White.opacity(0.0)),
                Pt(0.0, top), Pt(0.0, top + h * heights[layer] * 0.5)))
            // A paper-coloured haze rises from lakeTop to soften the ridge bases. Layer 2 gets a
            // shorter, fainter haze.
            val hz = heights[layer] * h * (if (layer == 2) 0.5 else 0.7)
            ctx.fill(rectPath(0.0, lakeTop - hz, w, hz + 1),
                Shading.linear(listOf(pal.paper.c(0.0),
                    pal.paper.c(if (layer == 2) 0.45 else 0.72)),
                    Pt(0.0, lakeTop - hz), Pt(0.0, lakeTop)))
        }
        for (i in 0 until 26) {
            val x = fixed(i, 5) * w
            // The specks sit just below the front ridge line, scattered down by up to 0.03h.
            val y = ridgeY(2, x) + 1 + fixed(i, 6) * h * 0.03
            ctx.fill(circle(Pt(x, y), fixed(i, 7) * 0.9 + 0.7), pal.mountain.mix(pal.ink, 0.55).c(0.4))
        }
        // 倒景：镜像远山 + 模糊
        val m = Matrix(); m.setTranslate(0f, (2 * lakeTop).toFloat()); m.preScale(1f, -1f)
        // The matrix maps y to 2*lakeTop-y, a mirror about the shoreline, because preScale applies
        // before the translation. Only layer 2 is reflected.
        val refl = ridgePath(2).applying(m)
        ctx.drawLayer {
            it.addBlur(2.5)
            it.fill(refl, Shading.linear(listOf(pal.mountain.c(0.22), pal.mountain.c(0.0)),
                Pt(0.0, lakeTop), Pt(0.0, lakeTop + h * 0.12)))
        }
    }

    fun drawGrain(ctx: PetCtx) {
        for (i in 0 until 240) {
            // The 240 grain squares have sides from 0.5 to 1.4 and alpha from 0.035 to 0.075.
            val s = fixed(i, 28) * 0.9 + 0.5
            ctx.fill(rectPath(fixed(i, 26) * w, fixed(i, 27) * h, s, s),
                   pal.ink.c(fixed(i, 29) * 0.04 + 0.035))
        }
        for (i in 0 until 10) {
            // The ten faint streaks stay in the top 55% of the height.
            val x = fixed(i, 30) * w; val y = fixed(i, 31) * h * 0.55
            val s = PPath(); s.move(Pt(x, y))
            s.line(Pt(x + 5 + fixed(i, 32) * 9, y + (fixed(i, 33) - 0.5) * 5))
            ctx.stroke(s, pal.ink.c(0.05), 0.4)
        }
    }

    companion object {
        /**
         * The palette is built from dayPhase as passed, without the quantization the constructor
         * applies.
         */
        fun topColor(termIndex: Int, dayPhase: Double): Color =
            InkPalette(termIndex, dayPhase).skyTop.color

        // 四舍五入，.5 远离零
        private fun swiftRounded(x: Double): Double {
            // This rounds half away from zero: 2.5 gives 3 and -2.5 gives -3. For example, phase
            // 0.12345 gives 49.38, which rounds to 49, so the stored phase is 0.1225.
            if (x < 0.0) return -floor(-x + 0.5)
            return floor(x + 0.5)
        }
    }
}
