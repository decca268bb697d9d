/*
 * Draws one of ten ink-wash emblems for a day-master stem (tree, vine, sun, lamp, mountain, field,
 * sword, jade disc, river, drizzle) around a ground origin, with every size taken from the scale
 * k. The colours come from the palette of an InkPainter built once from the term index and phase,
 * and most base colours pass through tone so that they pick up the palette's night and dusk tints.
 * drawFigure is the only entry point: it saves the canvas, moves to the origin, mirrors the figure
 * if asked, works out a sway value, draws the foot shadow and then hands off to one private
 * routine. Routines that change blur or the transform undo those changes in finally blocks, so the
 * caller's InkCtx state survives even if drawing throws.
 */
package com.belnorel.app.feature.tools.moodjournal.painting

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import com.belnorel.app.feature.biography.ink.pt
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.InkPainter
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkRadial
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.feature.today.scene.inkRoundRectPath
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * 心情日记水墨人物：按日主天干画对应意象（树/藤/日/灯/山/田/剑/玉/河/雨），
 * 随风摆动幅度由 windLevel 决定。
 */
public class MoodFigureInkPainter(
    private val width: Float,
    private val height: Float,
    phase: Double,
    private val termIndex: Int,
    private val windLevel: Double,
) {
    /**
     * Built once per instance, so phase, term index and size stay fixed for its lifetime, while
     * the time t changes on every drawFigure call.
     */
    private val p = InkPainter(SeasonSceneSpec(), termIndex, 1, width, height, phase)
    /**
     * This getter reads p.pal on every access, so palette changes inside p show up without a
     * cached copy here.
     */
    private val pal: InkPalette get() = p.pal

    /** 统一色调：混入夜色与暮色；背景人物再向纸色褪 0.2。 */
    private fun tone(hex: String, isSilhouette: Boolean = false): InkRGB {
        // The first mix uses half the palette's night weight and the second uses 12% of its dusk
        // weight. For example, night 1.0 and dusk 0.5 give mix weights 0.5 and 0.06.
        var c = InkRGB(hex).mix(InkRGB("3B4560"), pal.night * 0.5).mix(InkRGB("E9A68A"), pal.dusk * 0.12)
        // This fade is applied after the tints, so back figures come out paler than front ones
        // under any palette.
        if (isSilhouette) c = c.mix(pal.paper, 0.2)
        return c
    }

    /**
     * 以 (x, base) 为原点、k 为尺寸画一个人物；[flip] 时水平镜像。
     * 画布状态（save/blur/blend）在结束时复原。
     */
    public fun drawFigure(ctx: InkCtx, dayMaster: String, x: Float, base: Float, k: Float, back: Boolean, flip: Boolean, t: Double) {
        // blurSigma and blend live on ctx rather than in the canvas save stack, so they are put
        // back by hand next to canvas.restore.
        val oldBlur = ctx.blurSigma
        val oldBlend = ctx.blend
        ctx.canvas.save()
        try {
            ctx.translate(x, base)
            // The mirror wraps every routine, so flipping also reverses the sign of the horizontal
            // sway.
            val sx = if (flip) -1f else 1f
            ctx.scale(sx, 1f)
            // 每个天干有各自的相位，摆幅随风力增大
            val sway = (windLevel + 0.5) * sin(0.9 * t + abs(dayMaster.hashCode() % 97) * 0.37)
            val swayF = sway.toFloat()

            // The foot is drawn first so that the emblem paints over it, and back doubles as the
            // silhouette flag for every routine.
            drawFoot(ctx, k, back)
            // Any unlisted string, including an empty one, falls back to the mountain, just like
            // 戊. Only the tree, field, sword, jade and vine routines use the sway value.
            when (dayMaster) {
                "甲" -> drawTree(ctx, k, t, swayF, back)
                "丙" -> drawSun(ctx, k, t, back)
                "丁" -> drawLamp(ctx, k, t, back)
                "戊" -> drawMountain(ctx, k, t, back)
                "己" -> drawField(ctx, k, t, swayF, back)
                "庚" -> drawSword(ctx, k, t, swayF, back)
                "辛" -> drawJade(ctx, k, t, swayF, back)
                "壬" -> drawRiver(ctx, k, t, back)
                "癸" -> drawDrizzle(ctx, k, t, back)
                "乙" -> drawVine(ctx, k, t, swayF, back)
                else -> drawMountain(ctx, k, t, back)
            }
        } finally {
            // This restore runs even when a routine throws, so a failed figure cannot leave a
            // translation or mirror on the caller's canvas.
            ctx.canvas.restore()
            ctx.blurSigma = oldBlur
            ctx.blend = oldBlend
        }
    }

    /** 脚下淡影与地线。 */
    private fun drawFoot(g: InkCtx, k: Float, isSilhouette: Boolean) {
        // The shadow ellipse sits one unit below the base line. Back figures pass 0.1 to c instead
        // of 0.15.
        g.fill(p.ellipse(Offset(0f, 1f), 0.34f * k, 0.05f * k), pal.ink.c(if (isSilhouette) 0.1 else 0.15))
        p.brush(g, listOf(pt(-0.3, 0.004, k), pt(0, 0.02, k), pt(0.3, 0.004, k)), 0.5f, 0.5f, pal.ink.c(0.3), 0.9f)
    }

    // ── 甲：树
    private fun drawTree(g: InkCtx, k: Float, t: Double, sway: Float, s: Boolean) {
        val trunk = tone("6E5A46", s); val leafA = tone("7FAF7A", s).mix(pal.green, 0.5); val leafB = tone("4F8A5E", s).mix(pal.green, 0.4)
        // The trunk is drawn before the crown block so the foliage covers its top at -0.58. The
        // trunk itself stays put while the crown moves.
        p.brush(g, listOf(pt(0.01, 0, k), pt(-0.035, -0.18, k), pt(0.03, -0.38, k), pt(0.005, -0.58, k)), k * 0.1f, 0.03f * k, trunk.c(0.95), 0.18f)
        p.brush(g, listOf(pt(0.045, 0, k), pt(0.0, -0.18, k), pt(0.06, -0.36, k)), 0.03f * k, k * 0.01f, pal.ink.c(0.28))
        p.brush(g, listOf(pt(-0.02, -0.3, k), pt(-0.11, -0.38, k), pt(-0.21, -0.43, k)), k * 0.035f, k * 0.008f, trunk.c(0.9))
        p.brush(g, listOf(pt(0.03, -0.38, k), pt(0.12, -0.46, k), pt(0.21, -0.52, k)), 0.03f * k, k * 0.008f, trunk.c(0.9))
        // 树冠整体随风平移
        val oldB = g.blurSigma; val oldL = g.blend; g.canvas.save()
        try {
            g.translate(sway * k * 0.012f, 0f)
            // Each triple is (x, y, size) as a fraction of k. The index i seeds the scatter of
            // small leaves around that cluster.
            for ((i, b) in listOf(Triple(-0.21f, -0.5f, 0.15f), Triple(0.21f, -0.58f, 0.14f), Triple(0.0f, -0.7f, 0.17f), Triple(-0.08f, -0.58f, 0.14f), Triple(0.1f, -0.5f, 0.12f)).withIndex()) {
                val cx = b.first * k; val cy = b.second * k; val fo = b.third * k
                g.fill(p.ellipse(Offset(cx, cy), fo * 1.15f, fo * 0.82f), leafA.c(0.55))
                g.fill(p.ellipse(Offset(cx + fo * 0.1f, cy + 0.18f * fo), fo * 0.9f, fo * 0.55f), leafB.c(0.38))
                for (d in 0 until 7) {
                    // The seed is i * 10 + d. It stays unique across all 5 × 7 leaves because d
                    // never reaches 10. Both ellipse radii use channel 302, so each leaf's width
                    // and height grow together.
                    val seed = i * 10 + d
                    val ang = p.fixed(seed, 300) * PI.toFloat() * 2
                    val rr = (p.fixed(seed, 301) * 0.8f + 0.3f) * fo
                    val leafPos = Offset(cx + cos(ang) * rr, cy + sin(ang) * rr * 0.7f)
                    g.fill(p.ellipse(leafPos, p.fixed(seed, 302) * 1.6f + 1.6f, p.fixed(seed, 302) + 1.1f, ang), leafB.mix(pal.ink, 0.25).c(0.55))
                }
            }
            // This stroke is drawn inside the translated block, so it moves with the crown rather
            // than with the trunk.
            p.brush(g, listOf(pt(-0.16, -0.6, k), pt(0, -0.64, k), pt(0.16, -0.66, k)), 0.4f, 0.4f, pal.ink.c(0.14), 1.5f)
        } finally { g.canvas.restore(); g.blurSigma = oldB; g.blend = oldL }
    }

    // ── 乙：藤
    private fun drawVine(g: InkCtx, k: Float, t: Double, sway: Float, s: Boolean) {
        // The blossom colour skips tone, so night and dusk do not tint it, and it is not faded for
        // back figures.
        val stem = tone("5E8A56", s).mix(pal.green, 0.3); val leaf = tone("7DB070", s).mix(pal.green, 0.4); val blossom = InkRGB("EDA5AE").mix(pal.accent, 0.5)
        val ob = g.blurSigma; val ol = g.blend; g.canvas.save()
        try {
            // The shift covers everything the vine routine draws, stake and flowers included. It
            // uses 0.01k per unit of sway, slightly less than the tree crown's 0.012k.
            g.translate(sway * k * 0.01f, 0f)
            val stemPts = listOf(pt(0.0, 0, k), pt(-0.11, -0.2, k), pt(0.08, -0.4, k), pt(-0.06, -0.6, k), pt(0.07, -0.8, k))
            // This separate stake to the right is drawn before the stem, so the stem crosses over
            // it.
            p.brush(g, listOf(pt(0.14, 0, k), pt(0.13, -0.5, k), pt(0.15, -0.74, k)), 0.014f * k, 0.008f * k, tone("8E7A5A", s).c(0.8))
            p.brush(g, stemPts, k * 0.03f, 0.008f * k, stem.c(0.95), 0.2f)
            // Each triple is (x, y, angle). The angle is the leaf's base rotation before the wind
            // wobble is added.
            for ((i, lp) in listOf(Triple(-0.1f, -0.16f, -2.6f), Triple(0.04f, -0.28f, -0.4f), Triple(0.08f, -0.4f, -0.5f), Triple(-0.06f, -0.5f, -2.7f), Triple(-0.05f, -0.6f, -2.5f), Triple(0.05f, -0.7f, -0.5f), Triple(0.06f, -0.78f, -0.9f)).withIndex()) {
                // The index i offsets each leaf's phase by i radians. The amplitude is 0.07 ×
                // (windLevel + 0.5), so windLevel 0.5 gives a swing of ±0.07.
                val wob = (sin(1.3 * t + i) * 0.07 * (windLevel + 0.5)).toFloat()
                p.leaf(g, pt(lp.first, lp.second, k), lp.third + wob, k * 0.13f, k * 0.045f, leaf.c(0.9), pal.ink.c(0.28))
            }
            // 卷须
            val tendrilStart = pt(0.07, -0.4, k)
            val c1 = pt(0.13, -0.38, k); val c2 = pt(0.17, -0.42, k); val end = pt(0.15, -0.46, k)
            val vine = Path().apply { moveTo(tendrilStart.x, tendrilStart.y); cubicTo(c1.x, c1.y, c2.x, c2.y, end.x, end.y) }
            g.stroke(vine, stem.c(0.7), 0.7f)
            // 花朵自下而上逐渐变小
            for ((bi, bp) in listOf(Pair(-0.13, -0.4), Pair(0.1, -0.56), Pair(-0.02, -0.74), Pair(0.04, -0.86)).withIndex()) p.blossom(g, pt(bp.first, bp.second, k), k * (0.034f - bi * 0.003f), blossom)
        } finally { g.canvas.restore(); g.blurSigma = ob; g.blend = ol }
    }

    // ── 丙：日
    private fun drawSun(g: InkCtx, k: Float, t: Double, s: Boolean) {
        // The core colour skips tone and shifts toward a second warm colour by the full dusk
        // weight. The disc is centred at -0.5k with radius 0.19k.
        val core = InkRGB("E4573A").mix(InkRGB("E9783F"), pal.dusk); val O = pt(0, -0.5, k); val r = k * 0.19f
        // This factor pulses between 0.7 and 1.0 and scales only the blurred halo.
        val rays = sin(1.3 * t) * 0.15 + 0.85
        val ob = g.blurSigma
        g.blurSigma = 10f
        try {
            // The halo has twice the disc's radius and is drawn first, so the rays and disc sit on
            // top of it.
            g.fill(p.circle(O, 2f * r), core.c(rays * 0.22))
        } finally { g.blurSigma = ob }
        // The whole ray ring turns slowly, at 0.05 rad per unit of t.
        val spin = t * 0.05
        val cnt = 14
        for (i in 0 until cnt) {
            val ang = (spin + i * PI * 2 / cnt).toFloat()
            val inner = 1.3f * r
            // The rays start at 1.3r, clear of the disc, and alternate in length. Even rays end at
            // 1.85r and odd rays at 1.6r. Back figures pass 0.34 instead of 0.5.
            val len = (if (i % 2 == 0) 1.85f else 1.6f) * r
            p.brush(g, listOf(Offset(O.x + cos(ang) * inner, O.y + sin(ang) * inner), Offset(O.x + cos(ang) * len, O.y + sin(ang) * len)), 0.026f * k, 0.004f * k, core.c(if (s) 0.34 else 0.5))
        }
        g.fill(p.circle(O, r), core.c(0.92))
        // A highlight is placed up and to the left of the centre, over the core and under the
        // outline drawn next.
        g.fill(p.circle(Offset(O.x - 0.2f * r, O.y - 0.22f * r), 0.6f * r), InkRGB("FFD9B5").c(0.22)) // 高光
        g.stroke(p.circle(O, r), pal.ink.c(0.16), 0.6f)
        // 日前横云
        val ob2 = g.blurSigma; g.blurSigma = 6f
        try {
            g.fill(p.ellipse(pt(0, -0.2, k), k * 0.42f, k * 0.07f), pal.paper.c(0.92))
            g.fill(p.ellipse(pt(-0.18, -0.12, k), k * 0.26f, k * 0.05f), pal.paper.c(0.8))
        } finally { g.blurSigma = ob2 }
        p.brush(g, listOf(pt(-0.34, -0.215, k), pt(-0.1, -0.235, k), pt(0.15, -0.22, k), pt(0.36, -0.205, k)), 0.5f, 0.5f, pal.ink.c(0.1), 1.6f)
    }

    // ── 丁：灯
    private fun drawLamp(g: InkCtx, k: Float, t: Double, s: Boolean) {
        val tier = tone("9A9A9E", s).mix(pal.mountain, 0.18)
        // The product of two sines stays within ±1, so flick stays between 0.6 and 1.0.
        val flick = sin(7.1 * t) * 0.2 * sin(3.3 * t + 1) + 0.8
        val flame = InkRGB("F08A3C")
        val ob = g.blurSigma
        g.blurSigma = 12f
        try {
            // The glow weight grows with night: 0.16 × flick when night is 0 and 0.42 × flick when
            // night is 1.
            g.fill(p.circle(pt(0, -0.38, k), 0.34f * k), flame.c((pal.night * 0.26 + 0.16) * flick))
        } finally { g.blurSigma = ob }
        // The base slab is 0.26k wide, centred on x = 0. It spans y from -0.05k down to the base
        // line.
        val bx = k * -0.13f; val by = k * -0.05f; val bw = 0.26f * k; val bh = k * 0.05f
        g.fill(inkRoundRectPath(Rect(bx, by, bw + bx, by + bh), 1.5f), tier.c(0.95))
        g.stroke(inkRoundRectPath(Rect(bx, by, bw + bx, by + bh), 1.5f), pal.ink.c(0.4), 0.7f)
        // pillar builds a new path on each call because it is used twice, once to fill and once to
        // stroke. The pillar tapers slightly from -0.05k up to -0.27k.
        fun pillar(): Path {
            val a = pt(-0.035, -0.05, k); val b = pt(-0.03, -0.27, k); val c = pt(0.03, -0.27, k); val d = pt(0.035, -0.05, k)
            return Path().apply { moveTo(a.x, a.y); lineTo(b.x, b.y); lineTo(c.x, c.y); lineTo(d.x, d.y); close() }
        }
        g.fill(pillar(), tier.mix(pal.ink, 0.1).c(0.95)); g.stroke(pillar(), pal.ink.c(0.4), 0.7f)
        val rx = -0.1f * k; val ry = -0.46f * k
        // The lamp box runs from -0.46k to -0.27k, so its bottom meets the pillar top exactly.
        val box = Rect(rx, ry, k * 0.2f + rx, 0.19f * k + ry)
        g.fill(inkRectPath(box), tier.c(0.95))
        val rim = 0.035f * k
        // The glass is inset by rim on all four sides.
        val glass = Rect(box.left + rim, box.top + rim, box.right - rim, box.bottom - rim)
        g.fill(inkRectPath(glass), inkLinear(listOf(InkRGB("FFE2A0").c(0.98), flame.c(0.95)), Offset(0f, glass.top), Offset(0f, glass.bottom)))
        g.stroke(inkRectPath(box), pal.ink.c(0.45), 0.8f)
        g.stroke(inkRectPath(glass), pal.ink.c(0.3), 0.5f)
        // 烛焰随时间左右晃动
        val flicker = sin(5.2 * t).toFloat() * 0.8f
        val topInset = 0.012f * k
        // Example: with k = 100 and flick = 1, the bulge is 0.085 × 100 × 0.2 = 1.7.
        val bulge = (0.085f * k * flick).toFloat() * 0.2f
        val flame2 = Path().apply {
            // The two quadratic arcs use control points bh (0.05k) to either side of the flicker
            // line, which sets the flame's width. The flame ends 0.004k above the glass bottom.
            moveTo(flicker, glass.top + topInset)
            quadraticTo(flicker + bh, glass.center.y + bulge, flicker, glass.bottom - 0.004f * k)
            quadraticTo(flicker - bh, glass.center.y + bulge, flicker, glass.top + topInset)
        }
        g.fill(flame2, InkRGB("E4573A").c(0.92))
        // knobR is reused below as the radius of the roof-top finial.
        val knobR = k * 0.016f
        g.fill(p.ellipse(Offset(flicker, glass.center.y + 0.02f * k), knobR, k * 0.03f), InkRGB("FFE9A8").c(0.95))
        // The roof starts at the box top (-0.46k), and its curve rises to -0.58k. The finial at
        // -0.595k sits just above that peak.
        fun roof(): Path {
            val a = pt(-0.17, -0.46, k); val b = pt(-0.12, -0.5, k); val c = pt(0, -0.58, k); val d = pt(0.12, -0.5, k); val e = pt(0.17, -0.46, k)
            return Path().apply { moveTo(a.x, a.y); quadraticTo(b.x, b.y, c.x, c.y); quadraticTo(d.x, d.y, e.x, e.y); close() }
        }
        g.fill(roof(), tier.mix(pal.ink, 0.3).c(0.97)); g.stroke(roof(), pal.ink.c(0.45), 0.8f)
        g.fill(p.circle(pt(0, -0.595, k), knobR), tier.mix(pal.ink, 0.3).c(1.0))
    }

    // ── 戊：山
    private fun drawMountain(g: InkCtx, k: Float, t: Double, s: Boolean) {
        // hero is true only when termIndex ≤ 1 or termIndex ≥ 19, and it alone turns on the snow
        // cap. Indices 2 to 18 get no snow.
        val m = tone("7E9C8C", s).mix(pal.mountain, 0.55); val hero = !(termIndex < 19 && termIndex > 1)
        // These helpers pass k-relative values through pt before each path operation, so the
        // outlines below can be written as fractions of k.
        fun mv(path: Path, x: Double, y: Double) { val a = pt(x, y, k); path.moveTo(a.x, a.y) }
        fun ln(path: Path, x: Double, y: Double) { val a = pt(x, y, k); path.lineTo(a.x, a.y) }
        fun q(path: Path, x1: Double, y1: Double, x2: Double, y2: Double) { val a = pt(x1, y1, k); val b = pt(x2, y2, k); path.quadraticTo(a.x, a.y, b.x, b.y) }
        // 主峰
        val peak = Path()
        mv(peak, -0.46, 0.0)
        q(peak, -0.4, -0.12, -0.26, -0.26)
        q(peak, -0.17, -0.46, -0.06, -0.74)
        q(peak, 0.0, -0.66, 0.06, -0.56)
        q(peak, 0.11, -0.64, 0.17, -0.64)
        q(peak, 0.26, -0.5, 0.3, -0.3)
        q(peak, 0.38, -0.12, 0.46, 0.0)
        peak.close()
        // The vertical gradient runs from the summit down to the base, darkest at the top and
        // palest at the foot.
        g.fill(peak, inkLinear(listOf(m.mix(pal.ink, 0.22).c(0.95), m.c(0.82), m.mix(pal.paper, 0.4).c(0.5)), pt(0, -0.74, k), pt(0, 0, k)))
        // 背光面
        val faceIn = Path()
        mv(faceIn, -0.06, -0.74)
        q(faceIn, 0.0, -0.66, 0.06, -0.56)
        q(faceIn, 0.11, -0.64, 0.17, -0.64)
        q(faceIn, 0.26, -0.5, 0.3, -0.3)
        q(faceIn, 0.38, -0.12, 0.46, 0.0)
        ln(faceIn, 0.04, 0.0)
        q(faceIn, 0.02, -0.38, -0.06, -0.74)
        faceIn.close()
        g.fill(faceIn, pal.ink.c(0.14))
        // 皴笔
        for (c in listOf(
            listOf(pt(-0.1, -0.62, k), pt(-0.15, -0.46, k), pt(-0.22, -0.3, k)),
            listOf(pt(-0.04, -0.55, k), pt(-0.07, -0.38, k), pt(-0.1, -0.18, k)),
            listOf(pt(0.02, -0.5, k), pt(0.08, -0.32, k), pt(0.14, -0.14, k)),
            listOf(pt(0.18, -0.52, k), pt(0.22, -0.38, k), pt(0.28, -0.22, k)),
            listOf(pt(-0.3, -0.18, k), pt(-0.34, -0.1, k), pt(-0.4, -0.04, k)),
        )) p.brush(g, c, k * 0.014f, k * 0.002f, pal.ink.c(0.28), 0.5f)
        // 峰顶积雪
        if (hero) {
            // The snow cap hugs the summit between x = -0.14 and x = 0.04. It uses plain white, so
            // neither tone nor the back flag changes it.
            val snow = Path()
            mv(snow, -0.14, -0.58)
            q(snow, -0.11, -0.66, -0.06, -0.74)
            q(snow, 0.0, -0.66, 0.04, -0.58)
            q(snow, 0.0, -0.55, -0.04, -0.54)
            q(snow, -0.09, -0.56, -0.14, -0.58)
            g.fill(snow, Color.White.copy(alpha = 0.85f))
        }
        // 苔点
        for (i in 0 until 10) {
            // Each of the ten moss dots reads seed channels 310 to 312. The radius is the third
            // value plus 0.8 in raw units, so the dots do not grow with k.
            val dx = (p.fixed(i, 310) * 0.6f + -0.3f) * k
            val dy = -(p.fixed(i, 311) * 0.18f + 0.04f) * k
            g.fill(p.circle(Offset(dx, dy), p.fixed(i, 312) + 0.8f), pal.ink.c(0.4))
        }
        // 山脚云气
        val ob = g.blurSigma; g.blurSigma = 5f
        try {
            g.fill(p.ellipse(pt(0, -0.02, k), k * 0.5f, k * 0.05f), pal.paper.c(0.85))
        } finally { g.blurSigma = ob }
        // 山脚小树
        p.brush(g, listOf(pt(-0.4, 0.0, k), pt(-0.405, -0.09, k)), k * 0.014f, k * 0.006f, pal.ink.c(0.6))
        // The three foliage ellipses sit over the trunk top and narrow upward, with half-widths of
        // 0.06k, 0.045k and 0.03k.
        for ((dy, w) in listOf(Pair(-0.1, 0.06), Pair(-0.14, 0.045), Pair(-0.18, 0.03))) {
            g.fill(p.ellipse(pt(-0.405, dy, k), k * w.toFloat(), k * 0.018f), tone("4F7E5C", s).c(0.85))
        }
    }

    // ── 己：田
    private fun drawField(g: InkCtx, k: Float, t: Double, sway: Float, s: Boolean) {
        val crop = tone("A9C77E", s).mix(pal.green, 0.4); val soil = tone("D3B66A", s).mix(pal.ground, 0.3); val water = tone("A9CBDB", s)
        // The terraces stack from y = -0.34 (i = 0, at the back) down to 0 (i = 4, at the front).
        // For example, i = 1 gives y0 = -0.272, y1 = -0.204, zb ≈ 0.334 and zf ≈ 0.368.
        val terraces = 5
        for (i in 0 until terraces) {
            val t0 = i.toFloat() / terraces; val t1 = (i + 1).toFloat() / terraces
            val y0 = t0 * 0.34f + -0.34f; val y1 = 0.34f * t1 + -0.34f
            val zb = t0 * 0.17f + 0.3f; val zf = t1 * 0.17f + 0.3f // 每层梯田的后/前半宽
            // The middle points raise the centre of each curved edge by 0.01 to form the quadratic
            // control points.
            val a = pt(-zb, y0, k); val b = pt(0, y0 - 0.01f, k); val c = pt(zb, y0, k)
            val d = pt(zf, y1, k); val e = pt(0, y1 - 0.01f, k); val f = pt(-zf, y1, k)
            val poly = Path().apply { moveTo(a.x, a.y); quadraticTo(b.x, b.y, c.x, c.y); lineTo(d.x, d.y); quadraticTo(e.x, e.y, f.x, f.y); close() }
            // Row 1 is always water. Rows 0, 2 and 4 are crops, and row 3 is soil.
            g.fill(poly, (if (i == 1) water else if (i % 2 == 0) crop else soil).c(0.82))
            g.stroke(poly, pal.ink.c(0.28), 0.7f)
            if (i == 1) {
                // Only the water row gets this white glint, which spans half of the back
                // half-width on each side.
                p.brush(g, listOf(pt(-zb * 0.5f, y0 + 0.035f, k), pt(0, y0 + 0.04f, k), pt(zb * 0.5f, y0 + 0.034f, k)), 0.4f, 0.4f, Color.White.copy(alpha = 0.7f), 2.0f)
            } else {
                // 一行禾苗，随风偏斜
                val puffs = i * 2 + 7
                for (pidx in 0 until puffs) {
                    // The sprouts are spaced evenly across ±0.9 of the row's average half-width,
                    // scaled by k.
                    val px = ((pidx + 0.5f) * 1.8f / puffs + -0.9f) * (zb + zf) / 2 * k
                    val pyF = (y0 + y1) / 2 * k + 1.5f
                    // The lean is 0.8 × sway plus a per-sprout offset between -0.5 and the seed
                    // value minus 0.5. The seed pidx + i × 20 stays unique because pidx never
                    // exceeds 14.
                    val lean = 0.8f * sway + (p.fixed(pidx + i * 20, 320) - 0.5f)
                    // Sprouts are 3 raw units tall plus 0.012k per row index, so rows nearer the
                    // front grow taller.
                    p.brush(g, listOf(Offset(px, pyF), Offset(px + lean, pyF - 3 - 0.012f * k * i.toFloat())), 1.2f, 0.2f, tone("6E9A55", s).mix(pal.green, 0.3).c(0.85))
                }
            }
        }
        // 田头小屋
        g.fill(inkRectPath(-0.41000003f * k, -0.35000002f * k, 0.1f * k, 0.06f * k), tone("D8C9A4", s).c(0.95))
        fun thatch(x: Float, y: Float): Path {
            val a = pt(x - 0.075f, y - 0.045f, k); val b = pt(x, y - 0.115f, k); val c = pt(x + 0.075f, y - 0.045f, k)
            return Path().apply { moveTo(a.x, a.y); lineTo(b.x, b.y); lineTo(c.x, c.y); close() }
        }
        // thatch builds a new triangle on each call so that the fill and the stroke each get their
        // own path.
        g.fill(thatch(-0.36f, -0.3f), tone("A5895A", s).c(0.95)); g.stroke(thatch(-0.36f, -0.3f), pal.ink.c(0.4), 0.7f)
        val doorH = k * 0.035f
        g.fill(inkRectPath(-0.372f * k, -0.33f * k, 0.024f * k, doorH), pal.ink.c(0.6)) // 门
        // 田边小树
        p.brush(g, listOf(pt(0.38, -0.3, k), pt(0.385, -0.4, k)), k * 0.014f, k * 0.008f, pal.ink.c(0.6))
        // The crown height reuses doorH, which is 0.035k.
        g.fill(p.ellipse(pt(0.385, -0.43, k), k * 0.05f, doorH), tone("7FAF7A", s).mix(pal.green, 0.5).c(0.8))
    }

    // ── 庚：剑
    private fun drawSword(g: InkCtx, k: Float, t: Double, sway: Float, s: Boolean) {
        // The tassel colour skips tone, so it keeps full colour at night and on back figures.
        val steel = tone("9CA8B4", s); val steelDk = tone("8A8A8E", s).mix(pal.mountain, 0.2); val copper = tone("A98A52", s); val incarn = InkRGB("D2432F")
        // The blade runs from 0 to 0.4k below the moved origin, so its lower end reaches -0.12k in
        // figure space.
        fun blade(): Path {
            val bq = pt(-0.03, 0.0, k); val bl = pt(-0.03, 0.4, k); val bb = pt(0.03, 0.4, k); val bb2 = pt(0.03, 0.0, k)
            return Path().apply { moveTo(bq.x, bq.y); lineTo(bl.x, bl.y); lineTo(bb.x, bb.y); lineTo(bb2.x, bb2.y); close() }
        }
        val ob = g.blurSigma; val ol = g.blend; g.canvas.save()
        try {
            // The sword is raised by 0.52k, then tilted by -0.05 rad plus 0.004 × sway. For
            // example, sway 1.5 gives -0.044 rad.
            g.translate(0f, -0.52f * k); g.rotateRadians(sway * 0.004 + -0.05)
            // The gradient runs across the blade's width, pale on the left and darker on the
            // right.
            val steelGrad = inkLinear(listOf(InkRGB("E9EEF2").c(0.97), steel.c(0.95), steel.mix(pal.ink, 0.35).c(0.97)), pt(-0.03, 0, k), pt(0.03, 0, k))
            g.fill(blade(), steelGrad)
            g.stroke(blade(), pal.ink.c(0.5), 0.8f)
            val fb = pt(0.0, 0.03, k); val ff = pt(0.0, 0.4, k)
            val fuller = Path().apply { moveTo(fb.x, fb.y); lineTo(ff.x, ff.y) }
            g.stroke(fuller, pal.ink.c(0.22), 0.6f)
            // 剑身偶尔闪过的寒光
            val blin = max(0.0, sin(t * 0.7 + 1.2))
            if (blin > 0.85) { g.fill(p.ellipse(pt(-0.012, ((blin - 0.85) / 0.15).toFloat() * 0.26f + 0.05f, k), k * 0.01f, k * 0.035f), Color.White.copy(alpha = 0.9f)) }
            p.brush(g, listOf(pt(-0.12, 0.0, k), pt(0.0, -0.008, k), pt(0.12, 0.0, k)), 0.032f * k, 0.032f * k, copper.c(0.97), 0.3f) // 护手
            p.brush(g, listOf(pt(0.0, -0.01, k), pt(0.0, -0.15, k)), 0.034f * k, 0.034f * k, tone("4E4036", s).c(0.97)) // 剑柄
            // The four grip wraps sit 0.03k apart from -0.03k to -0.12k, and each one slants up by
            // 0.01k toward the right.
            for (i in 0 until 4) { val v = (-0.03f - i * 0.03f) * k; g.stroke(Path().apply { moveTo(-0.017f * k, v); lineTo(0.017f * k, v - k * 0.01f) }, InkRGB("D8C79A").c(0.6), 0.7f) } // 缠柄
            g.fill(p.circle(pt(0.0, -0.17, k), 0.024f * k), copper.c(0.97))
            // 剑穗随风摆动
            val tas = (sin(1.6 * t) * 0.02 * (windLevel + 0.7)).toFloat()
            // The offset grows along the cord: tas at the middle, 2 × tas at the knot and 2.6 ×
            // tas at the fringe tip. The lower end therefore swings furthest.
            val tassel = listOf(pt(0.024, -0.17, k), pt(0.06f + tas, -0.1f, k), pt(2 * tas + 0.07f, -0.02f, k))
            p.brush(g, tassel, 0.014f * k, 0.02f * k, incarn.c(0.92))
            p.brush(g, listOf(tassel[2], pt(tas * 2.6f + 0.07f, 0.08f, k)), 0.028f * k, 0.002f * k, incarn.c(0.85))
        } finally { g.canvas.restore(); g.blurSigma = ob; g.blend = ol }
        // 剑座
        val s0 = pt(-0.26, 0.0, k)
        val s1 = pt(-0.24, -0.09, k); val s2 = pt(-0.12, -0.13, k)
        val s3 = pt(0.0, -0.17, k); val s4 = pt(0.12, -0.12, k)
        val s5 = pt(0.25, -0.08, k); val s6 = pt(0.27, 0.0, k)
        val scabbard = Path().apply { moveTo(s0.x, s0.y); quadraticTo(s1.x, s1.y, s2.x, s2.y); quadraticTo(s3.x, s3.y, s4.x, s4.y); quadraticTo(s5.x, s5.y, s6.x, s6.y); close() }
        g.fill(scabbard, inkLinear(listOf(steelDk.c(0.97), steelDk.mix(pal.ink, 0.25).c(0.97)), pt(-0.1, -0.15, k), pt(0.12, 0, k)))
        g.stroke(scabbard, pal.ink.c(0.4), 0.8f); p.brush(g, listOf(pt(-0.1, -0.08, k), pt(-0.02, -0.04, k), pt(0.08, -0.07, k)), k * 0.01f, k * 0.002f, pal.ink.c(0.3))
    }

    // ── 辛：玉璧
    private fun drawJade(g: InkCtx, k: Float, t: Double, sway: Float, s: Boolean) {
        val jade = tone("A9D7BE", s); val jadeDk = tone("6FAF92", s); val wood = tone("7A6049", s)
        // The ring is centred at -0.46k, with outer radius 0.25k and inner radius 0.085k. glow
        // pulses between 0.2 and 1.0 and only scales the blurred halo.
        val O = pt(0, -0.46, k); val ro = k * 0.25f; val ri = 0.085f * k; val glow = sin(1.1 * t) * 0.4 + 0.6
        val ob = g.blurSigma; g.blurSigma = 9f
        try {
            g.fill(p.circle(O, 1.3f * ro), jade.c(glow * 0.28))
        } finally { g.blurSigma = ob }
        // 木架
        val standW = 0.03f * k; val standTip = 0.014f * k
        // The two legs end at -0.22k, just above the ring's lowest point at -0.21k, so the ring
        // overlaps them.
        p.brush(g, listOf(pt(-0.12, 0.0, k), pt(-0.06, -0.12, k), pt(-0.02, -0.22, k)), standW, standTip, wood.c(0.95))
        p.brush(g, listOf(pt(0.12, 0.0, k), pt(0.06, -0.12, k), pt(0.02, -0.22, k)), standW, standTip, wood.c(0.95))
        val bowl = Path().apply { addOval(Rect(O.x - ro, O.y - ro, O.x + ro, O.y + ro)); addOval(Rect(O.x - ri, O.y - ri, O.x + ri, O.y + ri)) }
        g.fill(bowl, inkRadial(listOf(InkRGB("E4F4EA").c(0.96), jade.c(0.92), jadeDk.c(0.92)), Offset(O.x - 0.3f * ro, O.y - 0.35f * ro), 1.2f * ro, 0.1f * ro), true)
        g.stroke(p.circle(O, ro), pal.ink.c(0.42), 0.9f)
        g.stroke(p.circle(O, ri), pal.ink.c(0.42), 0.9f)
        g.stroke(p.circle(O, 0.84f * ro), jadeDk.mix(pal.ink, 0.2).c(0.4), 0.5f)
        // 谷纹圆点
        for (di in 0 until 18) { val w = (ro + ri) / 2; val ang = (di * PI * 2 / 18).toFloat(); g.fill(p.circle(Offset(O.x + cos(ang) * w, O.y + sin(ang) * w), 0.9f), jadeDk.mix(pal.ink, 0.25).c(0.5)) }
        val hr = ro * 0.9f
        // Compose angles are in degrees, clockwise from 3 o'clock, so a 55° sweep starting at 200°
        // places the shine on the upper left of the ring.
        val shine = Path().apply { arcTo(Rect(O.x - hr, O.y - hr, O.x + hr, O.y + hr), 200f, 55f, true) }
        g.stroke(shine, Color.White.copy(alpha = 0.75f), 2.2f, StrokeCap.Round)
        val incarn = InkRGB("D2432F")
        // Unlike the sword's tassel, this offset is sway × 0.01k, already in canvas units.
        val tas = sway * 0.01f * k
        val cordW = k * 0.01f
        // A short cord runs up from the ring's top, while the bead and the tassel hang from its
        // bottom.
        p.brush(g, listOf(Offset(O.x, O.y - ro), Offset(O.x, O.y - ro - 0.07f * k)), cordW, cordW, incarn.c(0.9))
        g.fill(p.circle(Offset(O.x, O.y + ro + 0.012f * k), 0.016f * k), incarn.c(0.95))
        p.brush(g, listOf(Offset(O.x, O.y + ro + 0.02f * k), Offset(O.x + tas, O.y + ro + 0.09f * k), Offset(O.x + tas * 1.8f, O.y + ro + 0.14f * k)), k * 0.022f, k * 0.002f, incarn.c(0.88)) // 穗子
    }

    // ── 壬：河
    private fun drawRiver(g: InkCtx, k: Float, t: Double, s: Boolean) {
        val lightBlue = tone("A8D0E2", s); val darkBlue = tone("6FA6C6", s)
        val riverA = listOf(pt(-0.02, -0.74, k), pt(-0.17, -0.56, k), pt(0.02, -0.38, k), pt(-0.2, -0.18, k), pt(-0.36, 0.0, k))
        val riverB = listOf(pt(0.06, -0.74, k), pt(0.0, -0.56, k), pt(0.22, -0.38, k), pt(0.14, -0.18, k), pt(0.4, 0.0, k))
        // left and right are both produced with the same count, and the code below pairs their
        // points by index.
        val left = p.smoothPoints(riverA, 10)
        val right = p.smoothPoints(riverB, 10)
        // 左岸顺序、右岸逆序围成河面
        val water = Path()
        water.moveTo(left[0].x, left[0].y)
        for (o in left.drop(1)) water.lineTo(o.x, o.y)
        for (o in right.reversed()) water.lineTo(o.x, o.y)
        water.close()
        g.fill(water, inkLinear(listOf(lightBlue.mix(pal.paper, 0.5).c(0.55), lightBlue.c(0.85), darkBlue.c(0.92)), pt(0, -0.72, k), pt(0, 0, k)))
        val bankW = k * 0.02f
        p.brush(g, riverA, 0.5f, bankW, pal.ink.c(0.3), 0.3f)
        p.brush(g, riverB, 0.5f, bankW, pal.ink.c(0.3), 0.3f)
        // Each centre and width comes from left[i] and right[i], so these values are only
        // meaningful while both lists line up index by index.
        val count = min(left.size, right.size)
        val centers = (0 until count).map { Offset((left[it].x + right[it].x) / 2, (left[it].y + right[it].y) / 2) }
        val widths = (0 until count).map { abs(right[it].x - left[it].x) }
        // 顺流而下的波纹
        for (i in 0 until 6) {
            // Each ripple finishes one trip every 10 units of t, and the six ripples are staggered
            // by one sixth of that trip.
            val ph = (0.1 * t + i / 6.0) % 1.0
            // The index is capped at count - 2. For example, with count = 20, ph = 0.5 gives idx =
            // 9.
            val idx = min(((count - 1) * ph).toInt(), count - 2)
            val c = centers[idx]
            val len = widths[idx] * (p.fixed(i, 330) * 0.25f + 0.3f)
            val off = (p.fixed(i, 331) - 0.5f) * widths[idx] * 0.4f
            // fade is 0 at both ends of the trip and reaches its peak halfway, so ripples appear
            // and vanish gently.
            val fade = sin(ph * PI)
            val half = len / 2
            p.brush(g, listOf(Offset(c.x + off - half, c.y), Offset(c.x + off, c.y - 1.2f), Offset(c.x + off + half, c.y)), 0.4f, 0.4f, Color.White.copy(alpha = (fade * 0.7).toFloat()), 3.0f)
        }
        // 岸边水草
        for ((rx, ry) in listOf(Pair(-0.18, -0.3), Pair(0.28, -0.12), Pair(-0.3, -0.06))) {
            for (j in 0 until 3) {
                val dx = (j - 1) * 0.012
                p.brush(g, listOf(pt(rx + dx, ry, k), pt(rx + 2 * dx, ry - 0.07, k), pt(rx + dx * 3 + 0.01, ry - 0.12, k)), 1.2f, 0.2f, tone("7A9C6A", s).mix(pal.green, 0.3).c(0.75))
            }
        }
        // The rock's height reuses bankW, which is 0.02k.
        g.fill(p.ellipse(pt(0.12, -0.3, k), k * 0.035f, bankW), pal.ink.c(0.35)) // 河石
        val obF = g.blurSigma; g.blurSigma = 6f
        try {
            // The blurred mist covers the river's source near -0.72k.
            g.fill(p.ellipse(pt(0, -0.72, k), k * 0.14f, k * 0.05f), pal.paper.c(0.85))
        } finally { g.blurSigma = obF }
    }

    // ── 癸：细雨
    private fun drawDrizzle(g: InkCtx, k: Float, t: Double, s: Boolean) {
        val cloudCold = tone("A3AEC0", s)
        val cloudMist = tone("7D8AA2", s)
        val ob = g.blurSigma
        g.blurSigma = 5f
        // cloudW is declared outside try because the puddle below reuses it as its half-width.
        val cloudW = k * 0.3f
        try {
            val cloudH = k * 0.09f
            g.fill(p.ellipse(pt(0, -0.64, k), cloudW, cloudH), cloudCold.c(0.85))
            g.fill(p.ellipse(pt(-0.14, -0.7, k), k * 0.16f, cloudH), cloudCold.c(0.8))
            g.fill(p.ellipse(pt(0.12, -0.72, k), k * 0.17f, k * 0.1f), cloudCold.c(0.8))
            g.fill(p.ellipse(pt(0.02, -0.6, k), 0.26f * k, 0.05f * k), cloudMist.c(0.55))
        } finally { g.blurSigma = ob }
        // 雨丝：自云底落到地面，中段最浓
        val top = k * -0.56f
        val span = k * 0.56f
        for (dr in 0 until 16) {
            // Each drop has its own speed, 0.22 plus 0.16 times seed 340, and its own start offset
            // from seed 341. The sum wraps modulo 1.
            val ph = ((p.fixed(dr, 340) * 0.16 + 0.22) * t + p.fixed(dr, 341)) % 1.0
            val xd = (p.fixed(dr, 342) * 0.52f + -0.26f) * k
            val y0 = ph.toFloat() * span + top
            val len = (p.fixed(dr, 343) * 0.04f + 0.06f) * k
            // The weight is 0.2 at ph 0 and peaks at about 0.95 near ph 0.46. Once ph reaches 0.83
            // the clamp holds it at 0.2 + 0.75 × sin(0.9π) ≈ 0.43.
            val a = sin(min(ph * 1.2, 1.0) * PI * 0.9) * 0.75 + 0.2
            // Each streak slants left by 0.14 of its length.
            val drop = Path().apply { moveTo(xd, y0); lineTo(xd - 0.14f * len, y0 + len) }
            g.stroke(drop, cloudMist.mix(pal.ink, 0.3).c(a), 1.0f)
        }
        // 地面水洼与涟漪
        g.fill(p.ellipse(pt(0, -0.01, k), cloudW, k * 0.045f), tone("A8CCE0", s).c(0.55))
        for (i in 0 until 3) {
            // Each ripple repeats every 2 units of t, and the three are staggered by a third. The
            // radius grows from 0.02k to 0.11k while the weight (1 - ph) × 0.22 fades to 0.
            val ph = (0.5 * t + i / 3.0) % 1.0
            val r = (ph.toFloat() * 0.09f + 0.02f) * k
            g.stroke(p.ellipse(Offset((i - 1) * 0.13f * k, -0.01f * k), r, r * 0.3f), pal.ink.c((1 - ph) * 0.22), 0.7f)
        }
        for (i in 0 until 4) {
            // The four grass blades stand at x = -0.3k to -0.18k and lean left by 1 and then 3 raw
            // units as they rise.
            val gx = (i * 0.04f + -0.3f) * k
            p.brush(g, listOf(Offset(gx, 0f), Offset(gx - 1, -0.05f * k), Offset(gx - 3, -0.09f * k)), 1.2f, 0.2f, tone("6E9A62", s).mix(pal.green, 0.3).c(0.75))
        }
    }
}
