/*
 * Drawing helpers that turn point lists into android Path shapes and fill or stroke them through
 * an InkContext. brushPath runs the points through smoothPoints, offsets every smoothed point
 * along its normal by a tapering half-width, and joins the two offset edges into one closed
 * outline. ellipse, circle and leafPath build shapes with InkPath helpers or
 * rotatedThenTranslated, and leaf and blossom layer fills and strokes of those shapes. fixed gives
 * repeatable pseudo-random values from an index.
 */
package com.belnorel.app.ink

import android.graphics.Path
import androidx.compose.ui.graphics.Color
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/** 通用成图辅助。 */
object InkPen {
    /** 以 sin 哈希由下标造确定噪声。 */
    fun fixed(i: Int, salt: Int = 0): Double {
        val s = sin(i * 12.9898 + salt * 78.233) * 43758.5453
        // Keeping only the fractional part puts the result in [0, 1) even when s is negative, and
        // the same i and salt always give the same value.
        return s - floor(s)
    }

    /** Catmull–Rom 插值：每段取 [per] 个点，末尾补最后一点。 */
    fun smoothPoints(p: List<InkPoint>, per: Int = 8): List<InkPoint> {
        // Two or fewer points come back unchanged; brushPath then adds its own midpoint for two
        // points and returns an empty Path for fewer.
        if (p.size <= 2) return p
        val out = ArrayList<InkPoint>()
        for (i in 0 until p.size - 1) {
            // Neighbour indices are clamped, so the first and last segments reuse their endpoint
            // as the outer control point.
            val p0 = p[max(i - 1, 0)]
            val p1 = p[i]
            val p2 = p[i + 1]
            val p3 = p[min(i + 2, p.size - 1)]
            // t runs from 0 to (per-1)/per, so each segment emits p1 but never p2; 3 points with
            // per 8 give 2*8 samples plus the last point, 17 in all.
            for (s in 0 until per) {
                val t = s.toDouble() / per
                val t2 = t * t
                val t3 = t2 * t
                val x = 0.5 * ((2 * p1.x) + (-p0.x + p2.x) * t + (2 * p0.x - 5 * p1.x + 4 * p2.x - p3.x) * t2 + (-p0.x + 3 * p1.x - 3 * p2.x + p3.x) * t3)
                val y = 0.5 * ((2 * p1.y) + (-p0.y + p2.y) * t + (2 * p0.y - 5 * p1.y + 4 * p2.y - p3.y) * t2 + (-p0.y + 3 * p1.y - 3 * p2.y + p3.y) * t3)
                out.add(InkPoint(x, y))
            }
        }
        // Without this the curve would stop one sample short of the final input point.
        out.add(p[p.size - 1])
        return out
    }

    /** 沿折线宽度由 [w0] 渐变到 [w1] 的笔触色带；[swell] 为膨胀系数。 */
    fun brushPath(pts: List<InkPoint>, w0: Double, w1: Double, swell: Double = 0.0, per: Int = 8): Path {
        var s = smoothPoints(pts, per)
        // A two-point stroke gets a midpoint so the taper has three samples.
        if (s.size == 2) s = listOf(pts[0], InkPoint((pts[0].x + pts[1].x) / 2, (pts[0].y + pts[1].y) / 2), pts[1])
        if (s.size <= 1) return Path()
        val L = ArrayList<InkPoint>()
        val R = ArrayList<InkPoint>()
        for (i in s.indices) {
            // u is 0 at the first sample and 1 at the last, driving both the taper and the swell.
            val u = i.toDouble() / (s.size - 1)
            val a = s[max(i - 1, 0)]
            val b = s[min(i + 1, s.size - 1)]
            var tx = b.x - a.x
            var ty = b.y - a.y
            // The floor on the length stops a division by zero when neighbouring samples coincide.
            val tl = max(hypot(tx, ty), 1e-3)
            tx /= tl
            ty /= tl
            // Example: w0 4, w1 2, swell 0.5 at u 0.5 gives (3 * 1.5) / 2 = 2.25; the sin term is
            // zero at both ends, so the swell only widens the middle.
            val hw = (w0 + (w1 - w0) * u) * (1 + sin(u * Math.PI) * swell) / 2
            // The unit tangent turned a quarter turn and scaled by hw, so L and R lie hw on either
            // side of the sample.
            val nx = ty * hw
            val ny = -tx * hw
            L.add(InkPoint(s[i].x - nx, s[i].y - ny))
            R.add(InkPoint(s[i].x + nx, s[i].y + ny))
        }
        val c = Path()
        c.moveTo(L[0].x.toFloat(), L[0].y.toFloat())
        for (i in 1 until L.size) c.lineTo(L[i].x.toFloat(), L[i].y.toFloat())
        // R is walked backwards so the outline goes down one edge and back up the other as a
        // single loop.
        for (i in R.indices.reversed()) c.lineTo(R[i].x.toFloat(), R[i].y.toFloat())
        c.close()
        return c
    }

    fun brush(ctx: InkContext, pts: List<InkPoint>, w0: Double, w1: Double, color: Color, swell: Double = 0.0) {
        ctx.fill(brushPath(pts, w0, w1, swell), color)
    }

    /** 由中心 [c]、半轴 [rx],[ry]、角度 [rot] 成椭圆 Path（数据，供 fill/stroke）。 */
    fun ellipse(c: InkPoint, rx: Double, ry: Double, rot: Double = 0.0): Path =
        InkPath.ellipseIn(-rx, -ry, rx * 2, ry * 2).rotatedThenTranslated(rot, c.x, c.y)

    /** 由中心 [c]、半径 [r] 成圆 Path。 */
    fun circle(c: InkPoint, r: Double): Path =
        InkPath.ellipseIn(c.x - r, c.y - r, 2 * r, 2 * r)

    /** 沿 [angle] 走向、长 [len]、最宽 [wid] 的柳叶形（两抛物弧）Path。 */
    fun leafPath(at: InkPoint, angle: Double, len: Double, wid: Double): Path {
        val d = Path()
        d.moveTo(0f, 0f)
        d.quadTo((0.45 * len).toFloat(), (-wid).toFloat(), len.toFloat(), 0f)
        d.quadTo((0.45 * len).toFloat(), wid.toFloat(), 0f, 0f)
        return d.rotatedThenTranslated(angle, at.x, at.y)
    }

    /** 柳叶 + 淡叶脉：叶形 fill，可选中线 stroke。 */
    fun leaf(ctx: InkContext, at: InkPoint, angle: Double, len: Double, wid: Double, color: Color, vein: Color? = null) {
        ctx.fill(leafPath(at, angle, len, wid), color)
        if (vein != null) {
            val p = Path()
            p.moveTo(at.x.toFloat(), at.y.toFloat())
            // The vein runs along the same angle but stops at 90% of the length, short of the tip.
            p.lineTo((at.x + cos(angle) * len * 0.9).toFloat(), (at.y + sin(angle) * len * 0.9).toFloat())
            ctx.stroke(p, vein, 0.5)
        }
    }

    /** 五瓣小花 + 花心；花瓣起始角随位置而变。 */
    fun blossom(ctx: InkContext, at: InkPoint, r: Double, color: InkRGB) {
        // Tied to position, so blossoms at different spots turn differently while one spot always
        // draws the same.
        val phase = at.x * 0.13 + at.y * 0.07
        for (k in 0 until 5) {
            val ang = k.toDouble() * 2 * Math.PI / 5 + phase
            // Petal centres sit 0.85r out with radius 0.72r, so neighbouring petals overlap.
            val pc = InkPoint(at.x + cos(ang) * r * 0.85, at.y + sin(ang) * r * 0.85)
            ctx.fill(circle(pc, 0.72 * r), color.c(0.96))
            // The outline mixes the petal colour 35% toward a fixed tone and draws it at alpha
            // 0.22.
            ctx.stroke(circle(pc, 0.72 * r), color.mix(InkRGB("7A3B4A"), 0.35).c(0.22), 0.4)
        }
        // 花心色 = 花色 40% 与深朱 60% 调和
        ctx.fill(circle(at, 0.30 * r), color.mix(InkRGB("A8485C"), 0.60).c(0.95))
    }
}
