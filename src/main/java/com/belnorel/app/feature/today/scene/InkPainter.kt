/*
 * Builds and draws the pieces of an ink-style landscape from a season spec, the canvas size and a
 * phase. Each draw method builds a Path here and fills or strokes it on the given InkCtx.
 * smoothPoints feeds brushPath, and ridgeY feeds ridgePath, the moss dots and the lake reflection.
 * rnd mixes in seed, so its values change with termIndex and hou, while fixed ignores the seed and
 * repeats for every scene. drawMountains changes ctx.blurSigma while it draws and restores it even
 * if the fill throws.
 */
package com.belnorel.app.feature.today.scene

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path

import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.sin

/** 画法原语 / 确定性伪随机 / 简易刻痕刷 */
class InkPainter(
    val spec: SeasonSceneSpec,
    val termIndex: Int,
    val hou: Int,
    val w: Float,
    val h: Float,
    phase: Double,
) {
    /** 阶段量化到 1/400 */
    val phase: Double = swiftRound(phase * 400.0) / 400.0
    /**
     * `this.phase` is the quantized property, so the palette uses the rounded phase, not the raw
     * constructor argument.
     */
    val pal = InkPalette(termIndex, this.phase)
    /**
     * Example: termIndex 5 and hou 2 give seed 17.
     */
    val seed: Int get() = termIndex * 3 + hou
    /**
     * The lake surface sits at half height: mountains are drawn above it and their reflection
     * below it.
     */
    val lakeTop: Float get() = h * 0.5f
    val hasSnow: Boolean get() = spec.weather is SeasonSceneSpec.Weather.Snow

    fun rnd(i: Int, salt: Int = 0): Float {
        // Sine hash: the fraction of a large multiple of a sine lies in [0, 1), and floor keeps
        // negative values positive, so -3.25 becomes 0.75.
        val x = sin(i * 12.9898 + salt * 78.233 + seed * 3.17) * 43758.5453
        return (x - floor(x)).toFloat()
    }

    fun fixed(i: Int, salt: Int = 0): Float {
        // Same hash as rnd but with no seed, so grain and moss dots land in the same places in
        // every scene.
        val x = sin(i * 12.9898 + salt * 78.233) * 43758.5453
        return (x - floor(x)).toFloat()
    }

    /**
     * Catmull-Rom interpolation that repeats the end points as neighbours; 4 points with per 8
     * yield 3*8+1 = 25 points, and lists of 0 to 2 points are returned unchanged.
     */
    fun smoothPoints(p: List<Offset>, per: Int = 8): List<Offset> {
        if (p.size <= 2) return p
        val out = mutableListOf<Offset>()
        for (i in 0 until p.size - 1) {
            val p0 = p[maxOf(i - 1, 0)]
            val p1 = p[i]
            val p2 = p[i + 1]
            val p3 = p[minOf(i + 2, p.size - 1)]
            for (t in 0 until per) {
                // u runs from 0 to (per-1)/per, and u = 0 reproduces p1, so the last input point
                // is appended separately after the loop.
                val u = t.toDouble() / per
                val u2 = u * u
                val u3 = u2 * u
                fun ax(a: Float, b: Float, c: Float, d: Float) =
                    (2.0 * b + (-a + c) * u + (2.0 * a - 5.0 * b + 4.0 * c - d) * u2
                            + (-a + 3.0 * b - 3.0 * c + d) * u3) * 0.5
                out.add(Offset(ax(p0.x, p1.x, p2.x, p3.x).toFloat(),
                               ax(p0.y, p1.y, p2.y, p3.y).toFloat()))
            }
        }
        out.add(p[p.size - 1])
        return out
    }

    fun brushPath(pts: List<Offset>, w0: Float, w1: Float, swell: Float = 0f, per: Int = 8): Path {
        var sp = smoothPoints(pts, per)
        // Only a 2-point input comes back as 2 points, so a midpoint is inserted to give the taper
        // a middle sample.
        if (sp.size == 2) {
            sp = listOf(pts[0], Offset((pts[0].x + pts[1].x) / 2f, (pts[0].y + pts[1].y) / 2f), pts[1])
        }
        // An empty or single-point list yields an empty Path.
        if (sp.size <= 1) return Path()
        val left = ArrayList<Offset>(sp.size)
        val right = ArrayList<Offset>(sp.size)
        val n = sp.size
        for (i in 0 until n) {
            val t = i.toDouble() / (n - 1)
            val a = sp[maxOf(i - 1, 0)]
            val b = sp[minOf(i + 1, n - 1)]
            // The tangent is a central difference of the neighbours and becomes one-sided at both
            // ends.
            val dx = (b.x - a.x).toDouble(); val dy = (b.y - a.y).toDouble()
            val len = hypot(dx, dy)
            // The floor stops division by zero when neighbouring points coincide.
            val pw = if (len > 0.001) len else 0.001
            // Width goes linearly from w0 to w1 and swells most at t = 0.5: w0 2, w1 4 and swell
            // 0.5 give 3 * 1.5 = 4.5 there.
            val wd = (w0 + (w1 - w0) * t) * (1.0 + swell * sin(t * PI))
            val ww = wd / 2.0
            // Each side is offset by half the width along the unit normal (-dy, dx)/len.
            left.add(Offset((sp[i].x - dy / pw * ww).toFloat(), (sp[i].y + dx / pw * ww).toFloat()))
            right.add(Offset((sp[i].x + dy / pw * ww).toFloat(), (sp[i].y - dx / pw * ww).toFloat()))
        }
        val path = Path()
        path.moveTo(left[0].x, left[0].y)
        for (l in 1 until left.size) path.lineTo(left[l].x, left[l].y)
        // The right edge is walked backwards so both edges form one closed outline.
        for (r in right.indices.reversed()) path.lineTo(right[r].x, right[r].y)
        path.close()
        return path
    }

    fun brush(ctx: InkCtx, pts: List<Offset>, w0: Float, w1: Float, color: Color, swell: Float = 0f) {
        ctx.fill(brushPath(pts, w0, w1, swell), color)
    }

    fun ellipse(c: Offset, rx: Float, ry: Float, rot: Float = 0f): Path =
        inkEllipsePath(c.x, c.y, rx, ry, rot)

    fun circle(c: Offset, r: Float): Path = inkCirclePath(c.x, c.y, r)

    /**
     * u runs along the leaf axis and v across it; each point is rotated by angle and moved to at.
     * With the controls at 45% of the length and ±wid, the blade is widest at about wid/2.
     */
    fun leafPath(at: Offset, angle: Float, len: Float, wid: Float): Path {
        val ca = cos(angle.toDouble()).toFloat(); val sa = sin(angle.toDouble()).toFloat()
        fun tx(u: Float, v: Float) = at.x + u * ca - v * sa
        fun ty(u: Float, v: Float) = at.y + u * sa + v * ca
        val path = Path()
        path.moveTo(tx(0f, 0f), ty(0f, 0f))
        path.quadraticTo(tx(len * 0.45f, -wid), ty(len * 0.45f, -wid), tx(len, 0f), ty(len, 0f))
        path.quadraticTo(tx(len * 0.45f, wid), ty(len * 0.45f, wid), tx(0f, 0f), ty(0f, 0f))
        return path
    }

    fun leaf(ctx: InkCtx, at: Offset, angle: Float, len: Float, wid: Float, color: Color, vein: Color? = null) {
        ctx.fill(leafPath(at, angle, len, wid), color)
        if (vein != null) {
            val p = Path()
            p.moveTo(at.x, at.y)
            // The vein runs 90% of the leaf length along the same angle.
            p.lineTo(at.x + cos(angle.toDouble()).toFloat() * len * 0.9f,
                     at.y + sin(angle.toDouble()).toFloat() * len * 0.9f)
            ctx.stroke(p, vein, 0.5f)
        }
    }

    fun blossom(ctx: InkCtx, at: Offset, r: Float, color: InkRGB) {
        // The rotation comes from the position, so blossoms differ from one another without using
        // random draws.
        val rot = at.x * 0.13f + at.y * 0.07f
        for (k in 0 until 5) {
            // Five petals 72° apart, each centred at 0.85r with radius 0.72r around a centre disc
            // of 0.3r.
            val a = k * 2 * PI / 5 + rot
            val c = Offset(at.x + cos(a).toFloat() * r * 0.85f, at.y + sin(a).toFloat() * r * 0.85f)
            ctx.fill(circle(c, r * 0.72f), color.c(0.96))
            ctx.stroke(circle(c, r * 0.72f), color.mix(InkRGB("7A3B4A"), 0.35).c(0.22), 0.4f)
        }
        ctx.fill(circle(at, r * 0.3f), color.mix(InkRGB("A8485C"), 0.6).c(0.95))
    }

    /** 远山脊线（带噪声），三层共用 */
    fun ridgeY(layer: Int, x: Float): Float {
        val ph = termIndex * 1.37 + layer * 2.3
        // layer must be 0 to 2; across the width, t spans 1.5π, 2.1π or 2.9π.
        val t = x.toDouble() / w * PI * doubleArrayOf(1.5, 2.1, 2.9)[layer]
        // The weights 0.6, 0.3 and 0.1 add up to 1, so the sum is in [-1, 1] and maps to [0, 1].
        val n = (sin(t + ph) * 0.6 + sin(2.3 * t + 1.7 * ph) * 0.3 + sin(t * 5.1 + ph * 0.6) * 0.1) * 0.5 + 0.5
        // A slow envelope between 0.44 and 1 scales the noise, and the result is clamped to [0,
        // 1].
        val a = minOf(maxOf((sin(x.toDouble() / w * PI * 0.9 + termIndex * 0.9 + layer) * 0.28 + 0.72) * n, 0.0), 1.0)
        // The factor a*0.88+0.12 keeps every peak at least 12% of the layer's maximum height. With
        // h 800 and a = 1, layer 0 peaks at 400 - 216 = 184.
        return (lakeTop - h * floatArrayOf(0.27f, 0.20f, 0.125f)[layer] * (a * 0.88 + 0.12)).toFloat()
    }

    fun ridgePath(layer: Int): Path {
        val path = Path()
        // The shape starts 10 px past each side and 1 px below the lake so the edges stay covered,
        // and it samples the ridge every 5 px.
        path.moveTo(-10f, lakeTop + 1f)
        var x = -10f
        while (x <= w + 10) { path.lineTo(x, ridgeY(layer, x)); x += 5f }
        path.lineTo(w + 10, lakeTop + 1f)
        path.close()
        return path
    }

    /** 三层远山 + 苔点 + 湖面倒影 */
    fun drawMountains(ctx: InkCtx, mossDots: Boolean = true, reflection: Boolean = true) {
        val alphas = doubleArrayOf(0.46, 0.64, 0.86)
        val heights = floatArrayOf(0.27f, 0.20f, 0.125f)
        // Frost appears from term 18 onward, or in any term when it snows.
        val frostyLine = termIndex >= 18 || hasSnow
        for (i in 0 until 3) {
            val ridge = ridgePath(i)
            val topY = lakeTop - h * heights[i]
            ctx.fill(ridge, inkLinear(
                listOf(pal.mountain.c(alphas[i]), pal.mountain.c(alphas[i] * 0.35), pal.mountain.c(0.0)),
                Offset(0f, topY), Offset(0f, lakeTop)))
            if (frostyLine) {
                val snowA = if (hasSnow) 0.62f else 0.24f
                ctx.fill(ridge, inkLinear(listOf(Color.White.copy(alpha = snowA), Color.White.copy(alpha = 0f)),
                    Offset(0f, topY), Offset(0f, topY + h * heights[i] * 0.5f)))
            }
            // Paper-coloured mist covers each layer's base and is shorter and fainter on the
            // nearest layer.
            val fade = h * heights[i] * (if (i == 2) 0.5f else 0.7f)
            ctx.fill(inkRectPath(0f, lakeTop - fade, w, 1 + fade), inkLinear(
                listOf(pal.paper.c(0.0), pal.paper.c(if (i == 2) 0.45 else 0.72)),
                Offset(0f, lakeTop - fade), Offset(0f, lakeTop)))
        }
        val dots = if (mossDots) 26 else 0
        for (i in 0 until dots) {
            val x = fixed(i, 5) * w
            ctx.fill(circle(Offset(x, ridgeY(2, x) + 1 + fixed(i, 6) * h * 0.03f), 0.7f + fixed(i, 7) * 0.9f),
                pal.mountain.mix(pal.ink, 0.55).c(0.4))
        }
        if (!reflection) return
        // 近山倒影：沿湖面翻转，模糊绘制后恢复原模糊值
        val inv = Path()
        // Mirrored with y' = 2*lakeTop - y, so the base line lakeTop+1 lands at lakeTop-1.
        inv.moveTo(-10f, 2 * lakeTop - (lakeTop + 1))
        var x = -10f
        while (x <= w + 10) { inv.lineTo(x, 2 * lakeTop - ridgeY(2, x)); x += 5f }
        inv.lineTo(w + 10, 2 * lakeTop - (lakeTop + 1))
        inv.close()
        val blurSigma = ctx.blurSigma
        ctx.blurSigma = 2.5f
        try {
            ctx.fill(inv, inkLinear(listOf(pal.mountain.c(0.22), pal.mountain.c(0.0)),
                Offset(0f, lakeTop), Offset(0f, lakeTop + h * 0.12f)))
        } finally {
            ctx.blurSigma = blurSigma
        }
    }

    fun drawGrain(ctx: InkCtx) {
        // 240 specks sized 0.5 to 1.4 with alpha 0.035 to 0.075, then 10 short strokes in the top
        // 55% of the height.
        for (i in 0 until 240) {
            val x = fixed(i, 26) * w; val y = fixed(i, 27) * h
            val s = 0.5f + fixed(i, 28) * 0.9f
            ctx.fill(inkRectPath(x, y, s, s), pal.ink.c(0.035 + fixed(i, 29) * 0.04))
        }
        for (i in 0 until 10) {
            val x = fixed(i, 30) * w; val y = fixed(i, 31) * h * 0.55f
            val p = Path(); p.moveTo(x, y)
            p.lineTo(x + 5f + fixed(i, 32) * 9f, y + (fixed(i, 33) - 0.5f) * 5f)
            ctx.stroke(p, pal.ink.c(0.05), 0.4f)
        }
    }
}
