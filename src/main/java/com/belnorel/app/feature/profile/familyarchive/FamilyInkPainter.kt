/*
 * Paints a family scene as an ink picture in two passes: drawBackdrop lays down the still sky,
 * clouds, stars, distant scenery and ground band, and drawLive draws the animated layer for time t
 * over it. Both passes take sizes and settings from d and colours from the palette of p, a
 * SeasonInkPainter built from d, while most primitives (brush, ellipse, circle, fixed) come from
 * p. Figures, bonds and the deer are each drawn in their own translated frame, and canvas state,
 * blur and blend are put back in finally blocks. Figure shapes are sized by the figure width k,
 * with y growing negative upward from the base.
 */
package com.belnorel.app.feature.profile.familyarchive

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import com.belnorel.app.feature.profile.FamilyInkData
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.season.scene.SeasonInkPainter
import com.belnorel.app.feature.season.scene.white
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.InkPainter
import com.belnorel.app.feature.today.scene.TodayInkDeer
import com.belnorel.app.feature.today.scene.inkEllipsePath
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkRadial
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.feature.today.scene.inkRoundRectPath
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.cos
import kotlin.math.sin

/**
 * 家族水墨画绘制：静止的背景层（天色、云、星、远山、地面带）与逐帧层
 * （人物剪影、关系纽带、鹿、空位、残影、薄雾）。
 */
class FamilyInkPainter(val d: FamilyInkData) {

    /** 鹿用的默认场景渲染器（首次使用时才建）。 */
    private val deerPainter: InkPainter by lazy {
        // Built only on first access from drawDeer, with a default SeasonSceneSpec, d's term index
        // and size, and the phase already held by p. p is set during construction, so it is always
        // ready when this runs.
        InkPainter(SeasonSceneSpec(), d.termIndex, 1, d.width, d.height, p.phase)
    }

    /**
     * Weather becomes Fog only when d.fog is above 0.72, so 0.8 gives Fog and 0.72 gives Clear.
     * The second spec argument is true when at least one figure has dayMaster "丙".
     */
    val p = SeasonInkPainter(
        SeasonSceneSpec(
            if (d.fog > 0.72) SeasonSceneSpec.Weather.Fog else SeasonSceneSpec.Weather.Clear,
            d.figures.any { it.dayMaster == "丙" },
        ),
        d.termIndex, 1, d.width, d.height, d.phase,
    )

    /**
     * Read through p on each access, so colours follow whatever palette p holds at that moment.
     */
    private val pal: InkPalette get() = p.pal

    /** 人物配色：按夜色、黄昏调暗调暖；后排再混入纸色 0.2。 */
    private fun tone(hex: String, back: Boolean = false): InkRGB {
        // The base colour is mixed toward a dark shade by half of pal.night, then toward a warm
        // shade by 12% of pal.dusk. With night 0 and dusk 0, both mix weights are zero.
        val base = InkRGB(hex).mix(InkRGB("3B4560"), pal.night * 0.5)
            .mix(InkRGB("E9A68A"), pal.dusk * 0.12)
        // Back-row figures get a further 0.2 mix toward paper so they read as farther away.
        return if (back) base.mix(pal.paper, 0.2) else base
    }

    /** (x, y) 按 k 缩放成 Offset。 */
    private fun scaledPoint(x: Float, y: Float, k: Float): Offset = Offset(x * k, y * k)

    /** [scaledPoint] 的 Double 版本。 */
    private fun scaledPointD(x: Double, y: Double, k: Float): Offset =
        Offset(x.toFloat() * k, y.toFloat() * k)

    /** a→b 的单段开放路径。 */
    private fun line(a: Offset, b: Offset): Path =
        Path().apply {
            moveTo(a.x, a.y)
            lineTo(b.x, b.y)
        }

    private fun rectPath(x: Float, y: Float, w: Float, h: Float): Path = inkRectPath(x, y, w, h)

    /** 矩形内接椭圆路径。 */
    private fun ellipseIn(x: Float, y: Float, w: Float, h: Float): Path =
        inkEllipsePath(x + w / 2f, y + h / 2f, w / 2f, h / 2f)

    /**
     * These private Offset overloads let the path-building code below pass points straight from
     * scaledPoint and scaledPointD.
     */
    private fun Path.moveTo(o: Offset) {
        moveTo(o.x, o.y)
    }

    private fun Path.lineTo(o: Offset) {
        lineTo(o.x, o.y)
    }

    private fun Path.quadTo(c: Offset, e: Offset) {
        quadraticTo(c.x, c.y, e.x, e.y)
    }

    // ── 静止层 ───

    fun drawBackdrop(ctx: InkCtx) {
        val w = d.width
        val h = d.height
        val bankY = p.lakeTop
        // The paper fill reaches one pixel past the bottom edge, and every later layer is painted
        // over it in order.
        ctx.fill(rectPath(0f, 0f, w, h + 1f), pal.paper.color)
        // 天色渐变
        ctx.fill(
            rectPath(0f, 0f, w, bankY + 2f),
            inkLinear(
                listOf(pal.skyTop.color, pal.skyMid.color, pal.paper.color),
                Offset.Zero, Offset(0f, bankY),
            ),
        )
        // 三朵柔边云
        val oldBlur = ctx.blurSigma
        // The blur applies to each cloud fill and is put back in finally, so a throwing fill
        // cannot leave later strokes blurred.
        ctx.blurSigma = 14f
        try {
            for (i in 0..2) {
                // Before jitter, cloud i sits at 16%, 50% or 84% of the width. (p.rnd(i, 1) - 0.5)
                // * 70 moves it sideways, and a value of 0.5 leaves it at that base.
                val cx = w * (0.16f + i * 0.34f) + (p.rnd(i, 1) - 0.5f) * 70f
                val cy = h * (0.13f + p.rnd(i, 2) * 0.09f)
                // The ellipse starts 80 px left of cx and is 160 px wide plus 60 times p.rnd(i,
                // 3), so wider clouds grow to the right of cx. The value passed to c rises with
                // pal.dayness above a 0.22 floor.
                ctx.fill(
                    ellipseIn(
                        cx - 80, cy - 13,
                        160 + p.rnd(i, 3) * 60, 26f,
                    ),
                    pal.paper.c(pal.dayness * 0.2 + 0.22),
                )
            }
        } finally {
            ctx.blurSigma = oldBlur
        }
        // 夜间星点
        if (pal.night > 0.3) {
            // Stars are drawn only once pal.night passes 0.3. Their vertical spread is limited to
            // 0.75 of the lake top, and their strength scales with pal.night.
            for (i in 0 until 30) {
                val x = p.fixed(i, 1) * w
                val y = p.fixed(i, 2) * bankY * 0.75f
                val a = pal.night * (p.fixed(i, 3) * 0.5 + 0.35)
                ctx.fill(
                    p.circle(Offset(x, y), p.fixed(i, 4) * 0.9f + 0.5f),
                    white(a),
                )
            }
        }
        // Order matters here. drawCelestial and drawMountains paint over the sky, drawBank paints
        // over the mountains' foot, and drawGrain comes last so it covers the whole backdrop.
        p.drawCelestial(ctx)
        p.drawMountains(ctx)
        drawBank(ctx)
        p.drawGrain(ctx)
    }

    /** 岸线高度：湖面下 0.05h，叠两层正弦起伏。 */
    fun bankTop(x: Float): Float {
        val h = d.height
        // a runs from 0 at the left edge to π at the right, so the two sine terms give the same
        // shoreline every time for a given size.
        val a = x / d.width * 3.141592653589793
        // Example at x = 0: sin(1.1) ≈ 0.891 gives 0.0107h and sin(0) gives 0, so the bank sits
        // about 0.0607h below the lake top. drawBank samples this for the ground outline, grass,
        // grains and stream, so they all follow one line.
        return p.lakeTop + 0.05f * h +
            sinf(1.7 * a + 1.1) * h * 0.012f +
            sinf(a * 4.3) * h * 0.004f
    }

    /**
     * Paints, in order, a soft band over the lake edge, the ground fill, a shore stroke, shadow
     * patches, scrub strokes, grains, grass and the optional stream. Each later item lies over the
     * earlier ones.
     */
    private fun drawBank(ctx: InkCtx) {
        val w = d.width
        val h = d.height
        val bankY = p.lakeTop
        // 湖岸交界处的纸色淡带
        val blendW = 0.05f * h
        ctx.fill(
            rectPath(0f, bankY - blendW, w, 0.1f * h),
            inkLinear(
                listOf(
                    pal.paper.c(0.0), pal.paper.c(0.7), pal.paper.c(0.0),
                ),
                Offset(0f, bankY - blendW), Offset(0f, bankY + blendW),
            ),
        )
        // 地面带
        ctx.fill(
            Path().apply {
                // The outline starts 4 px left of and below the canvas, follows bankTop every 6 px
                // and closes below the bottom right, so no canvas edge shows a gap.
                moveTo(-4f, h + 4f)
                var x = -4f
                while (x <= w + 4f) {
                    lineTo(x, bankTop(x))
                    x += 6f
                }
                lineTo(w + 4f, h + 4f)
                close()
            },
            inkLinear(
                listOf(
                    pal.ground.c(0.62), pal.ground.c(0.92),
                    pal.ground.mix(pal.paper, 0.2).c(0.98),
                ),
                Offset(0f, bankY), Offset(0f, h),
            ),
        )
        // 岸线淡墨
        val edge = ArrayList<Offset>()
        // The shore stroke samples bankTop in steps of one eighth of the width, half a pixel
        // lower.
        var ex = 0f
        while (ex <= w) {
            edge.add(Offset(ex, bankTop(ex) + 0.5f))
            ex += w / 8
        }
        p.brush(ctx, edge, 1.2f, 0.6f, pal.ink.c(0.16), 0.5f)
        // 坡面淡影
        val oldBlur = ctx.blurSigma
        ctx.blurSigma = 10f
        try {
            for (i in 0 until 5) {
                // Five blurred patches sit near 10%, 30%, 50%, 70% and 90% of the width, each
                // moved by (p.fixed(i, 60) - 0.5) * 30 px.
                val cx = w * (0.1f + i * 0.2f) + (p.fixed(i, 60) - 0.5f) * 30f
                val cy = h * (0.62f + p.fixed(i, 61) * 0.14f)
                ctx.fill(
                    p.ellipse(
                        Offset(cx, cy),
                        50 + 40 * p.fixed(i, 62), 9 + 6 * p.fixed(i, 63),
                    ),
                    pal.ground.mix(pal.ink, 0.22).c(0.2),
                )
            }
        } finally {
            ctx.blurSigma = oldBlur
        }
        // 地面擦笔 16 道
        for (i in 0 until 16) {
            // Each scrub stroke starts at least 8 px under the bank line, plus a p.fixed share of
            // 0.2h. With p.fixed(i, 66) = 0.5, gh = 28, so the stroke spans 28 px and its middle
            // point dips 1.5 px or more.
            val x = w * p.fixed(i, 64)
            val y = bankTop(x) + 8 + h * 0.2f * p.fixed(i, 65)
            val gh = 14 + 28 * p.fixed(i, 66)
            val gs = listOf(
                Offset(x, y),
                Offset(x + gh * 0.5f, y + 1.5f + 2 * p.fixed(i, 67)),
                Offset(x + gh, y + 0.5f),
            )
            p.brush(ctx, gs, 1.4f, 0.3f, pal.ground.mix(pal.ink, 0.35).c(0.14), 0.4f)
        }
        // 沙粒 30
        for (i in 0 until 30) {
            val x = w * p.fixed(i, 68)
            val y = bankTop(x) + 2 + h * 0.28f * p.fixed(i, 69)
            ctx.fill(
                p.circle(Offset(x, y), 0.6f + 0.8f * p.fixed(i, 70)),
                pal.ink.c(0.22),
            )
        }
        // 草丛，数量随 grass 增加，每丛三叶
        val n = (4 + 16 * d.grass).toInt()
        for (i in 0 until n) {
            val x = w * (0.02f + 0.96f * p.fixed(i, 71))
            val baseY = bankTop(x) + 6 + h * 0.22f * p.fixed(i, 72)
            val bh = 6 + 7 * p.fixed(i, 73)
            for (k in 0 until 3) {
                // The three blades of a clump stand 2.6 px apart and lean −2.4, 0 and +2.4 px at
                // the tip. A shared tilt from p.fixed(i, 74) is added, so each clump fans outward.
                val lean = (k - 1f) * 2.4f + (p.fixed(i, 74) - 0.5f) * 2f
                val gs = listOf(
                    Offset(x + (k - 1) * 2.6f, baseY),
                    Offset(x + (k - 1) * 2.6f + lean * 0.4f, baseY - bh * 0.55f),
                    Offset(x + (k - 1) * 2.6f + lean, baseY - bh),
                )
                p.brush(ctx, gs, 1.2f, 0.2f, pal.green.mix(pal.ink, 0.12).c(0.62))
            }
        }
        // 溪流（water > 0.3 时）
        if (d.water > 0.3) {
            val px = w * 0.64f
            val py = bankTop(px) + 4f
            val pl = 3 + 11 * d.water.toFloat()
            // The control points wind from just under the bank at 64% of the width down to 99% of
            // the height.
            val g1 = listOf(
                Offset(px, py), Offset(px + 14f, py + 0.1f * h), Offset(px - 6, py + 0.22f * h), Offset(px + 12, h * 0.99f),
            )
            p.brush(ctx, g1, 0.3f * pl, pl * 1.5f, pal.wash.mix(InkRGB("8FBAD4"), 0.5).c(0.6), 0.2f)
            // A thin, faint ink pass over the same points outlines the coloured wash.
            p.brush(ctx, g1, 0.5f, 0.9f, pal.ink.c(0.16))
        }
    }

    // ── 每帧层 ───

    fun drawLive(ctx: InkCtx, t: Double) {
        val w = d.width
        val h = d.height
        // Splitting the figures on back lets the bonds be painted between the two rows.
        val back = d.figures.filter { it.back }
        val front = d.figures.filter { !it.back }
        drawDriftMist(ctx, t, p.lakeTop - 0.015f * h, 0.28 + d.fog * 0.4)
        // 后排人物 → 纽带 → 前排人物
        for (f in back) drawFigure(ctx, f, t)
        for (b in d.bonds) drawBond(ctx, b, t)
        for (f in front) drawFigure(ctx, f, t)
        // A deer width of zero or less skips the deer.
        if (d.deer.w > 0f) drawDeer(ctx, d.deer, t)
        for (e in d.empties) drawEmpty(ctx, e, t)
        d.ghost?.let { drawGhost(ctx, it) }
        // The lower band runs on a scaled, shifted clock, so its drift does not move in step with
        // the upper band.
        drawDriftMist(ctx, t * 1.2 + 40, 0.7f * h, d.fog * 0.5 + 0.1)
        // 全画面暖色罩
        ctx.fill(
            rectPath(0f, 0f, w, h),
            InkRGB("E9794F").c(d.warmth * 0.05 * pal.dayness + 0.035),
        )
    }

    /** 两条随时间左右漂移的柔边雾带。 */
    private fun drawDriftMist(ctx: InkCtx, t: Double, y: Float, a: Double) {
        val w = d.width
        val h = d.height
        // The drift swings ±18 px with a period of 2π / 0.11 ≈ 57 time units.
        val drift = sinf(0.11 * t) * 18
        val oldBlur = ctx.blurSigma
        ctx.blurSigma = 9f
        try {
            // Band 0 follows the drift, and band 1 moves the other way at 0.8 times and lies 0.05h
            // lower. Each ellipse is w + 120 wide from x = −60, so it overhangs both edges by 60
            // px before its offsets.
            for (i in 0..1) {
                ctx.fill(
                    ellipseIn(-60f + ((p.fixed(i, 40) - 0.5f) * w * 0.3f + (if (i == 0) 1f else -0.8f) * drift),
                        y - 0.03f * h + i * h * 0.05f,
                        120f + w, 0.06f * h),
                    pal.paper.c(min(a, 0.9) * (if (i == 0) 1.0 else 0.7)),
                )
            }
        } finally {
            ctx.blurSigma = oldBlur
        }
    }

    // ── 人物：按日主选图案 ──

    internal fun drawFigure(ctx: InkCtx, f: FamilyInkData.Figure, t: Double) {
        val oldBlur = ctx.blurSigma
        val oldBlend = ctx.blend
        // save pairs with the restore in finally, so the translate, the mirror and any blur or
        // blend a figure drawer sets are undone even on failure.
        ctx.canvas.save()
        try {
            ctx.translate(f.x, f.base)
            // The translate comes first, so a flipped figure is mirrored around its own base
            // point.
            ctx.scale(if (f.flip) -1f else 1f, 1f)
            // Every shape inside the figure drawers is given in multiples of k, the figure width,
            // with negative y above the base.
            val k = f.w
            // 每人固定相位，避免同步摇摆
            val ph = abs(f.id.hashCode() % 97) * 0.37
            // The amplitude is d.wind + 0.5, so even at zero wind, figures swing ±0.5 before each
            // drawer's own scaling.
            val sway = (sin(0.9 * t + ph) * (d.wind + 0.5)).toFloat()
            drawFoot(ctx, k, f.back)
            // Each of the ten stems maps to one motif, and any other value falls back to the
            // mountain.
            when (f.dayMaster) {
                "甲" -> drawTree(ctx, k, sway, f.back)
                "乙" -> drawVine(ctx, k, t, sway, f.back)
                "丙" -> drawSun(ctx, k, t, f.back)
                "丁" -> drawLamp(ctx, k, t, f.back)
                "戊" -> drawMountain(ctx, k, f.back)
                "己" -> drawField(ctx, k, sway, f.back)
                "庚" -> drawSword(ctx, k, t, sway, f.back)
                "辛" -> drawJade(ctx, k, t, sway, f.back)
                "壬" -> drawRiver(ctx, k, t, f.back)
                "癸" -> drawDrizzle(ctx, k, t, f.back)
                else -> drawMountain(ctx, k, f.back)
            }
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = oldBlur
            ctx.blend = oldBlend
        }
    }

    /** 脚下阴影与一道短墨线。 */
    private fun drawFoot(g: InkCtx, k: Float, back: Boolean) {
        // Back-row figures get a lighter ground shadow, 0.1 against 0.15.
        g.fill(
            p.ellipse(Offset(0f, 1f), 0.34f * k, 0.05f * k),
            pal.ink.c(if (back) 0.1 else 0.15),
        )
        p.brush(
            g, listOf(scaledPointD(-0.3, 0.004, k), scaledPointD(0.0, 0.02, k), scaledPointD(0.3, 0.004, k)),
            0.5f, 0.5f, pal.ink.c(0.3), 0.9f,
        )
    }

    /** 甲：树。 */
    private fun drawTree(g: InkCtx, k: Float, s: Float, back: Boolean) {
        // The trunk and both branches are drawn before the crown's translate, so only the crown
        // sways.
        val trunk = tone("6E5A46", back)
        val leaf = tone("7FAF7A", back).mix(pal.green, 0.5)
        val leafDeep = tone("4F8A5E", back).mix(pal.green, 0.4)
        val tr = listOf(
            scaledPointD(0.01, 0.0, k), scaledPointD(-0.035, -0.18, k), scaledPointD(0.03, -0.38, k), scaledPointD(0.005, -0.58, k),
        )
        p.brush(g, tr, k * 0.1f, k * 0.03f, trunk.c(0.95), 0.18f)
        p.brush(g, listOf(scaledPointD(0.045, 0.0, k), scaledPointD(0.0, -0.18, k), scaledPointD(0.06, -0.36, k)), k * 0.03f, k * 0.01f, pal.ink.c(0.28))
        // 枝杈
        p.brush(g, listOf(scaledPointD(-0.02, -0.3, k), scaledPointD(-0.11, -0.38, k), scaledPointD(-0.21, -0.43, k)), k * 0.035f, k * 0.008f, trunk.c(0.9))
        p.brush(g, listOf(scaledPointD(0.03, -0.38, k), scaledPointD(0.12, -0.46, k), scaledPointD(0.21, -0.52, k)), k * 0.03f, k * 0.008f, trunk.c(0.9))
        // 树冠随风平移
        val oldBlur = g.blurSigma
        val oldBlend = g.blend
        g.canvas.save()
        try {
            // The crown shifts sideways by s * 0.012k; with s = 1 and k = 100, that is 1.2 px.
            g.translate(s * k * 0.012f, 0f)
            // Each Triple is a leaf cluster's centre (x, y) and its radius, all in units of k.
            val ends = listOf(
                Triple(-0.21f, -0.5f, 0.15f), Triple(0.21f, -0.58f, 0.14f),
                Triple(0f, -0.7f, 0.17f), Triple(-0.08f, -0.58f, 0.14f), Triple(0.1f, -0.5f, 0.12f),
            )
            for ((i, e) in ends.withIndex()) {
                val cx = e.first * k
                val cy = e.second * k
                val r = e.third * k
                g.fill(p.ellipse(Offset(cx, cy), r * 1.15f, r * 0.82f), leaf.c(0.55))
                g.fill(p.ellipse(Offset(r * 0.1f + cx, cy + 0.18f * r), r * 0.9f, r * 0.55f), leafDeep.c(0.38))
                // 叶点
                for (s2 in 0 until 7) {
                    // seed = i * 10 + s2, with s2 below 7, never repeats across the five clusters,
                    // so every leaf dot gets its own p.fixed values.
                    val seed = i * 10 + s2
                    val ang = p.fixed(seed, 300) * 3.1415927f * 2
                    val dist = (p.fixed(seed, 301) * 0.8f + 0.3f) * r
                    // Dots lie on a ring squeezed to 0.7 vertically, at 0.3r plus a p.fixed share
                    // of 0.8r from the cluster centre. Each ellipse is rotated by its own angle.
                    val dp = Offset(cosf(ang.toDouble()) * dist + cx, cy + sinf(ang.toDouble()) * dist * 0.7f)
                    g.fill(p.ellipse(dp, p.fixed(seed, 302) * 1.6f + 1.6f, p.fixed(seed, 302) + 1.1f, ang), leafDeep.mix(pal.ink, 0.25).c(0.55))
                }
            }
            p.brush(g, listOf(scaledPointD(-0.16, -0.6, k), scaledPointD(0.0, -0.64, k), scaledPointD(0.16, -0.66, k)), 0.4f, 0.4f, pal.ink.c(0.14), 1.5f)
        } finally {
            g.canvas.restore()
            g.blurSigma = oldBlur
            g.blend = oldBlend
        }
    }

    /** 乙：藤与花。 */
    private fun drawVine(g: InkCtx, k: Float, t: Double, s: Float, back: Boolean) {
        val vd = tone("5E8A56", back).mix(pal.green, 0.3)
        val vl = tone("7DB070", back).mix(pal.green, 0.4)
        val flw = InkRGB("EDA5AE").mix(pal.accent, 0.5)
        val oldBlur = g.blurSigma
        val oldBlend = g.blend
        g.canvas.save()
        try {
            // Unlike the tree, the whole vine, trellis included, shifts with s, by 0.01k per unit.
            g.translate(s * k * 0.01f, 0f)
            val stem = listOf(
                scaledPointD(0.0, 0.0, k), scaledPointD(-0.11, -0.2, k), scaledPointD(0.08, -0.4, k),
                scaledPointD(-0.06, -0.6, k), scaledPointD(0.07, -0.8, k),
            )
            // 支架
            val lshaftPath = listOf(scaledPointD(0.14, 0.0, k), scaledPointD(0.13, -0.5, k), scaledPointD(0.15, -0.74, k))
            p.brush(g, lshaftPath, 0.014f * k, 0.008f * k, tone("8E7A5A", back).c(0.8))
            p.brush(g, stem, k * 0.03f, 0.008f * k, vd.c(0.95), 0.2f)
            // Each Triple gives a leaf position (x, y) in units of k and a base angle passed to
            // p.leaf.
            for ((i, lf) in listOf(
                Triple(-0.1f, -0.16f, -2.6f), Triple(0.04f, -0.28f, -0.4f), Triple(0.08f, -0.4f, -0.5f),
                Triple(-0.06f, -0.5f, -2.7f), Triple(-0.05f, -0.6f, -2.5f), Triple(0.05f, -0.7f, -0.5f),
                Triple(0.06f, -0.78f, -0.9f),
            ).withIndex()) {
                // Adding the index i to the phase staggers the leaves. The swing scales with
                // d.wind + 0.5, so at zero wind it is 0.07 × 0.5 = 0.035.
                val sw = sinf(1.3 * t + i) * 0.07f * (d.wind.toFloat() + 0.5f)
                p.leaf(g, scaledPoint(lf.first, lf.second, k), lf.third + sw, k * 0.13f, k * 0.045f, vl.c(0.9), pal.ink.c(0.28))
            }
            // 卷须
            val vs = Path().apply {
                moveTo(scaledPointD(0.07, -0.4, k))
                val c1 = scaledPointD(0.13, -0.38, k)
                val c2 = scaledPointD(0.17, -0.42, k)
                val e = scaledPointD(0.15, -0.46, k)
                cubicTo(c1.x, c1.y, c2.x, c2.y, e.x, e.y)
            }
            g.stroke(vs, vd.c(0.7), 0.7f)
            for ((i, bp) in listOf(Pair(-0.13, -0.4), Pair(0.1, -0.56), Pair(-0.02, -0.74), Pair(0.04, -0.86)).withIndex()) {
                // Blossom size shrinks by 0.003k per step: 0.034k, 0.031k, 0.028k and 0.025k in
                // list order.
                p.blossom(g, scaledPointD(bp.first, bp.second, k), k * (0.034f - i * 0.003f), flw)
            }
        } finally {
            g.canvas.restore()
            g.blurSigma = oldBlur
            g.blend = oldBlend
        }
    }

    /** 丙：太阳。 */
    private fun drawSun(g: InkCtx, k: Float, t: Double, back: Boolean) {
        // The sun colour does not go through tone, so its hue depends only on pal.dusk; back only
        // lowers the ray strength.
        val s = InkRGB("E4573A").mix(InkRGB("E9783F"), pal.dusk)
        val cen = scaledPointD(0.0, -0.5, k)
        val r = k * 0.19f
        // breath swings between 0.7 and 1.0.
        val breath = sin(1.3 * t) * 0.15 + 0.85
        // 外晕
        val oldBlur = g.blurSigma
        g.blurSigma = 10f
        try {
            // The halo radius is twice the disc's, at breath × 0.22, so between 0.154 and 0.22.
            g.fill(p.circle(cen, 2f * r), s.c(breath * 0.22))
        } finally {
            g.blurSigma = oldBlur
        }
        // 14 道光芒，长短交替，随时间缓转
        val ang0 = t * 0.05
        for (i in 0 until 14) {
            // The rays are 2π/14 ≈ 0.449 rad apart and start at 1.3r. Even indices reach 1.85r and
            // odd ones 1.6r, and ang0 turns the whole set at 0.05 rad per time unit.
            val ang = ang0 + i * 3.141592653589793 * 2 / 14
            val r0 = 1.3f * r
            val rr = (if (i % 2 == 0) 1.85f else 1.6f) * r
            val a = Offset(cen.x + cosf(ang) * r0, cen.y + sinf(ang) * r0)
            val b = Offset(cen.x + cosf(ang) * rr, cen.y + sinf(ang) * rr)
            p.brush(g, listOf(a, b), 0.026f * k, 0.004f * k, s.c(if (back) 0.34 else 0.5))
        }
        // The disc is filled after the rays so it covers their inner ends; a small offset
        // highlight and a faint outline follow.
        g.fill(p.circle(cen, r), s.c(0.92))
        g.fill(p.circle(Offset(cen.x - 0.2f * r, cen.y - 0.22f * r), 0.6f * r), InkRGB("FFD9B5").c(0.22))
        g.stroke(p.circle(cen, r), pal.ink.c(0.16), 0.6f)
        // 云带
        val oldBlur2 = g.blurSigma
        g.blurSigma = 6f
        try {
            // These blurred paper ellipses and the thin ink line after them form a cloud band
            // below the disc, which spans −0.69k to −0.31k.
            g.fill(p.ellipse(scaledPointD(0.0, -0.2, k), k * 0.42f, k * 0.07f), pal.paper.c(0.92))
            g.fill(p.ellipse(scaledPointD(-0.18, -0.12, k), k * 0.26f, k * 0.05f), pal.paper.c(0.8))
        } finally {
            g.blurSigma = oldBlur2
        }
        p.brush(g, listOf(scaledPointD(-0.34, -0.215, k), scaledPointD(-0.1, -0.235, k), scaledPointD(0.15, -0.22, k), scaledPointD(0.36, -0.205, k)), 0.5f, 0.5f, pal.ink.c(0.1), 1.6f)
    }

    /** 丁：灯。 */
    private fun drawLamp(g: InkCtx, k: Float, t: Double, back: Boolean) {
        val lm = tone("9A9A9E", back).mix(pal.mountain, 0.18)
        // The product of the two sines stays within ±0.2, so flick varies between 0.6 and 1.0.
        val flick = (sin(7.1 * t) * 0.2 * sin(3.3 * t + 1) + 0.8).toFloat()   // 两频相乘的闪烁
        val flame = InkRGB("F08A3C")
        // 灯晕
        val oldBlur = g.blurSigma
        g.blurSigma = 12f
        try {
            // The glow strength is (pal.night × 0.26 + 0.16) × flick. Full night with flick 1
            // gives 0.42; day with flick 0.6 gives 0.096.
            g.fill(p.circle(scaledPointD(0.0, -0.38, k), 0.34f * k), flame.c((pal.night * 0.26 + 0.16) * flick))
        } finally {
            g.blurSigma = oldBlur
        }
        // The lamp stacks from the ground up: a base from −0.05k to 0, a tapered stem to −0.27k, a
        // housing from −0.46k to −0.27k resting on the stem, and a roof peaking at −0.58k.
        val baseL = -0.13f * k
        val baseT = -0.05f * k
        val baseH = k * 0.05f
        val shade = inkRoundRectPath(Rect(baseL, baseT, 0.26f * k + baseL, baseT + baseH), 1.5f)
        g.fill(shade, lm.c(0.95)); g.stroke(shade, pal.ink.c(0.4), 0.7f)
        val stem = Path().apply {
            moveTo(scaledPointD(-0.035, -0.05, k)); lineTo(scaledPointD(-0.03, -0.27, k)); lineTo(scaledPointD(0.03, -0.27, k)); lineTo(scaledPointD(0.035, -0.05, k)); close()
        }
        g.fill(stem, lm.mix(pal.ink, 0.1).c(0.95)); g.stroke(stem, pal.ink.c(0.4), 0.7f)
        val hhL = -0.1f * k
        val hhT = -0.46f * k
        val hh = Rect(hhL, hhT, k * 0.2f + hhL, 0.19f * k + hhT)
        g.fill(inkRectPath(hh), lm.c(0.95))
        val inset = 0.035f * k
        // The glass is the housing shrunk by 0.035k on every side. With k = 100, the housing is 20
        // × 19 px and the glass 13 × 12 px.
        val gl = Rect(hh.left + inset, hh.top + inset, hh.right - inset, hh.bottom - inset)
        g.fill(inkRectPath(gl), inkLinear(listOf(InkRGB("FFE2A0").c(0.98), flame.c(0.95)), Offset(0f, gl.top), Offset(0f, gl.bottom)))
        g.stroke(inkRectPath(hh), pal.ink.c(0.45), 0.8f); g.stroke(inkRectPath(gl), pal.ink.c(0.3), 0.5f)
        // 火焰
        val jit = sinf(5.2 * t) * 0.8f
        val mid = (gl.top + gl.bottom) / 2
        val tip = 0.012f * k
        // The flame's widest point sits below the glass centre by 0.017k × flick, so it stretches
        // further down as flick rises.
        val bulge = 0.085f * k * flick * 0.2f + mid
        val fl = Path().apply {
            // Two quadratic curves go down one side and back up the other, bowing out by baseH
            // (0.05k) on each side of jit.
            moveTo(jit, gl.top + tip)
            quadraticTo(jit + baseH, bulge, jit, gl.bottom - 0.004f * k)
            quadraticTo(jit - baseH, bulge, jit, gl.top + tip)
        }
        g.fill(fl, InkRGB("E4573A").c(0.92))
        val core = k * 0.016f
        g.fill(p.ellipse(Offset(jit, mid + 0.02f * k), core, k * 0.03f), InkRGB("FFE9A8").c(0.95))
        // 灯顶
        val shd = Path().apply {
            moveTo(scaledPointD(-0.17, -0.46, k)); quadTo(scaledPointD(-0.12, -0.5, k), scaledPointD(0.0, -0.58, k))
            quadTo(scaledPointD(0.12, -0.5, k), scaledPointD(0.17, -0.46, k)); close()
        }
        g.fill(shd, lm.mix(pal.ink, 0.3).c(0.97)); g.stroke(shd, pal.ink.c(0.45), 0.8f)
        g.fill(p.circle(scaledPointD(0.0, -0.595, k), core), lm.mix(pal.ink, 0.3).c(1.0))
    }

    /** 戊：山。 */
    private fun drawMountain(g: InkCtx, k: Float, back: Boolean) {
        val me = tone("7E9C8C", back).mix(pal.mountain, 0.55)
        // cold holds when d.termIndex is 1 or below, or 19 or above. termIndex 0 or 20 draws the
        // cap; 10 does not.
        val cold = !(d.termIndex < 19 && d.termIndex > 1)   // 冬季山顶积雪
        // The outline runs from the left foot at −0.46k over the main peak at (−0.06k, −0.74k) and
        // a lower right shoulder to the right foot at 0.46k.
        val body = Path().apply {
            moveTo(scaledPointD(-0.46, 0.0, k))
            quadTo(scaledPointD(-0.4, -0.12, k), scaledPointD(-0.26, -0.26, k))
            quadTo(scaledPointD(-0.17, -0.46, k), scaledPointD(-0.06, -0.74, k))
            quadTo(scaledPointD(0.0, -0.66, k), scaledPointD(0.06, -0.56, k))
            quadTo(scaledPointD(0.11, -0.64, k), scaledPointD(0.17, -0.64, k))
            quadTo(scaledPointD(0.26, -0.5, k), scaledPointD(0.3, -0.3, k))
            quadTo(scaledPointD(0.38, -0.12, k), scaledPointD(0.46, 0.0, k))
            close()
        }
        g.fill(body, inkLinear(listOf(me.mix(pal.ink, 0.22).c(0.95), me.c(0.82), me.mix(pal.paper, 0.4).c(0.5)), scaledPointD(0.0, -0.74, k), scaledPointD(0.0, 0.0, k)))
        // The shade retraces the right half of the outline from the peak, then returns to the peak
        // through a curve near the centre, so only the right flank darkens.
        val shade = Path().apply {
            moveTo(scaledPointD(-0.06, -0.74, k)); quadTo(scaledPointD(0.0, -0.66, k), scaledPointD(0.06, -0.56, k))
            quadTo(scaledPointD(0.11, -0.64, k), scaledPointD(0.17, -0.64, k)); quadTo(scaledPointD(0.26, -0.5, k), scaledPointD(0.3, -0.3, k))
            quadTo(scaledPointD(0.38, -0.12, k), scaledPointD(0.46, 0.0, k)); lineTo(scaledPointD(0.04, 0.0, k)); quadTo(scaledPointD(0.02, -0.38, k), scaledPointD(-0.06, -0.74, k)); close()
        }
        g.fill(shade, pal.ink.c(0.14))
        for (rg in listOf(listOf(scaledPointD(-0.1, -0.62, k), scaledPointD(-0.15, -0.46, k), scaledPointD(-0.22, -0.3, k)), listOf(scaledPointD(-0.04, -0.55, k), scaledPointD(-0.07, -0.38, k), scaledPointD(-0.1, -0.18, k)), listOf(scaledPointD(0.02, -0.5, k), scaledPointD(0.08, -0.32, k), scaledPointD(0.14, -0.14, k)), listOf(scaledPointD(0.18, -0.52, k), scaledPointD(0.22, -0.38, k), scaledPointD(0.28, -0.22, k)), listOf(scaledPointD(-0.3, -0.18, k), scaledPointD(-0.34, -0.1, k), scaledPointD(-0.4, -0.04, k)))) {
            // The five ridge strokes taper from k × 0.014 to k × 0.002.
            p.brush(g, rg, k * 0.014f, k * 0.002f, pal.ink.c(0.28), 0.5f)
        }
        if (cold) {
            // The snow cap hugs the peak from −0.74k down to about −0.54k.
            val capP = Path().apply {
                moveTo(scaledPointD(-0.14, -0.58, k)); quadTo(scaledPointD(-0.11, -0.66, k), scaledPointD(-0.06, -0.74, k))
                quadTo(scaledPointD(0.0, -0.66, k), scaledPointD(0.04, -0.58, k)); quadTo(scaledPointD(0.0, -0.55, k), scaledPointD(-0.04, -0.54, k)); quadTo(scaledPointD(-0.09, -0.56, k), scaledPointD(-0.14, -0.58, k))
            }
            g.fill(capP, white(0.85))
        }
        for (i in 0 until 10) {   // 皴点
            // The dot radius is p.fixed(i, 312) + 0.8 in pixels, not in k, so dots keep their size
            // on large and small mountains.
            val x = (p.fixed(i, 310) * 0.6f + -0.3f) * k; val y = -(p.fixed(i, 311) * 0.18f + 0.04f) * k
            g.fill(p.circle(Offset(x, y), p.fixed(i, 312) + 0.8f), pal.ink.c(0.4))
        }
        // 山脚雾
        val oldBlur = g.blurSigma
        g.blurSigma = 5f
        try {
            g.fill(p.ellipse(scaledPointD(0.0, -0.02, k), k * 0.5f, k * 0.05f), pal.paper.c(0.85))
        } finally {
            g.blurSigma = oldBlur
        }
        // 小树
        p.brush(g, listOf(scaledPointD(-0.4, 0.0, k), scaledPointD(-0.405, -0.09, k)), k * 0.014f, k * 0.006f, pal.ink.c(0.6))
        g.fill(p.ellipse(scaledPointD(-0.405, -0.1, k), k * 0.06f, k * 0.018f), tone("4F7E5C", back).c(0.85))
        g.fill(p.ellipse(scaledPointD(-0.405, -0.14, k), k * 0.045f, k * 0.018f), tone("4F7E5C", back).c(0.85))
        g.fill(p.ellipse(scaledPointD(-0.405, -0.18, k), k * 0.03f, k * 0.018f), tone("4F7E5C", back).c(0.85))
    }

    /** 己：田。 */
    private fun drawField(g: InkCtx, k: Float, s: Float, back: Boolean) {
        val a = tone("A9C77E", back).mix(pal.green, 0.4)
        val b = tone("D3B66A", back).mix(pal.ground, 0.3)
        val riceFill = tone("A9CBDB", back)   // 水田
        for (i in 0 until 5) {
            val fi = i.toFloat()
            // Band i covers y from −0.34 + 0.068i to −0.34 + 0.068(i + 1) in units of k. Its
            // half-width grows from 0.3 + 0.034i to 0.3 + 0.034(i + 1), so band 0 is the highest
            // and narrowest and band 4 ends at the base.
            val f0 = fi / 5f; val f1 = (i + 1) / 5f
            val y0 = f0 * 0.34f + -0.34f; val y1 = 0.34f * f1 + -0.34f
            val w0 = f0 * 0.17f + 0.3f; val w1 = f1 * 0.17f + 0.3f
            val band = Path().apply {
                moveTo(scaledPoint(-w0, y0, k)); quadTo(scaledPoint(0f, y0 - 0.01f, k), scaledPoint(w0, y0, k))
                lineTo(scaledPoint(w1, y1, k)); quadTo(scaledPoint(0f, y1 - 0.01f, k), scaledPoint(-w1, y1, k)); close()
            }
            // Band 1 is the flooded paddy. The other bands use a on even indices and b on odd
            // ones.
            val col = if (i == 1) riceFill else (if (i % 2 == 0) a else b)
            g.fill(band, col.c(0.82)); g.stroke(band, pal.ink.c(0.28), 0.7f)
            if (i == 1) {
                p.brush(g, listOf(scaledPoint(-w0 * 0.5f, y0 + 0.035f, k), scaledPoint(0f, y0 + 0.04f, k), scaledPoint(w0 * 0.5f, y0 + 0.034f, k)), 0.4f, 0.4f, white(0.7), 2f)
            } else {
                // Planted bands get 2i + 7 sprouts: 7, 11, 13 and 15 for bands 0, 2, 3 and 4.
                val ngx = i * 2 + 7
                for (g2 in 0 until ngx) {
                    // (g2 + 0.5) × 1.8 / ngx − 0.9 centres the sprouts in equal slots across ±0.9
                    // of the band's mean half-width. With ngx = 7, the first sits at −0.771.
                    val x = ((g2 + 0.5f) * 1.8f / ngx + -0.9f) * (w0 + w1) / 2f * k; val y = (y0 + y1) / 2f * k + 1.5f
                    // Sprouts lean by 0.8 × s plus a per-sprout offset. g2 + i * 20 stays distinct
                    // across bands because g2 never exceeds 14.
                    val sw2 = 0.8f * s + (p.fixed(g2 + i * 20, 320) - 0.5f)
                    // Sprout height is 3 px plus 0.012k per band index, so lower bands have taller
                    // sprouts.
                    p.brush(g, listOf(Offset(x, y), Offset(x + sw2, y - 3 - 0.012f * k * fi)), 1.2f, 0.2f, tone("6E9A55", back).mix(pal.green, 0.3).c(0.85))
                }
            }
        }
        // 小屋
        g.fill(rectPath(-0.41000003f * k, -0.35000002f * k, 0.1f * k, 0.06f * k), tone("D8C9A4", back).c(0.95))
        val fl = Path().apply { moveTo(scaledPoint(-0.435f, -0.34500003f, k)); lineTo(scaledPoint(-0.36f, -0.41500002f, k)); lineTo(scaledPoint(-0.28500003f, -0.34500003f, k)); close() }
        g.fill(fl, tone("A5895A", back).c(0.95)); g.stroke(fl, pal.ink.c(0.4), 0.7f)
        val doorH = k * 0.035f
        g.fill(rectPath(-0.372f * k, -0.33f * k, 0.024f * k, doorH), pal.ink.c(0.6))
        // 小树
        p.brush(g, listOf(scaledPointD(0.38, -0.3, k), scaledPointD(0.385, -0.4, k)), k * 0.014f, k * 0.008f, pal.ink.c(0.6))
        // doorH doubles as the vertical radius of the tree crown.
        g.fill(p.ellipse(scaledPointD(0.385, -0.43, k), k * 0.05f, doorH), tone("7FAF7A", back).mix(pal.green, 0.5).c(0.8))
    }

    /** 庚：插在石上的剑。 */
    private fun drawSword(g: InkCtx, k: Float, t: Double, s: Float, back: Boolean) {
        val bl = tone("9CA8B4", back); val gd = tone("8A8A8E", back).mix(pal.mountain, 0.2)
        val hl = tone("A98A52", back); val rd = InkRGB("D2432F")
        val tailW = k * 0.002f
        val oldBlur = g.blurSigma
        val oldBlend = g.blend
        g.canvas.save()
        try {
            // The blade frame is moved up to −0.52k and tilted by s × 0.004 − 0.05 rad, about
            // −2.9° at s = 0.
            g.translate(0f, -0.52f * k); g.rotateRadians(s * 0.004 + -0.05)
            // In this frame, positive y runs down toward the rock. The blade spans 0 to 0.4k, and
            // the guard, grip and pommel lie above 0.
            val blade = Path().apply { moveTo(scaledPointD(-0.03, 0.0, k)); lineTo(scaledPointD(-0.03, 0.4, k)); lineTo(scaledPointD(0.03, 0.4, k)); lineTo(scaledPointD(0.03, 0.0, k)); close() }
            g.fill(blade, inkLinear(listOf(InkRGB("E9EEF2").c(0.97), bl.c(0.95), bl.mix(pal.ink, 0.35).c(0.97)), scaledPointD(-0.03, 0.0, k), scaledPointD(0.03, 0.0, k)))
            g.stroke(blade, pal.ink.c(0.5), 0.8f)
            g.stroke(line(scaledPointD(0.0, 0.03, k), scaledPointD(0.0, 0.4, k)), pal.ink.c(0.22), 0.6f)
            // 剑身上滑过的闪光
            val glint = max(0.0, sin(0.7 * t + 1.2))
            if (glint > 0.85) {
                val yy = ((glint - 0.85) / 0.15).toFloat() * 0.26f + 0.05f
                g.fill(p.ellipse(scaledPoint(-0.012f, yy, k), k * 0.01f, k * 0.035f), white(0.9))
            }
            // 护手
            val guardW = k * 0.032f
            p.brush(g, listOf(scaledPointD(-0.12, 0.0, k), scaledPointD(0.0, -0.008, k), scaledPointD(0.12, 0.0, k)), guardW, guardW, hl.c(0.97), 0.3f)
            // 柄
            val gripW = k * 0.034f
            p.brush(g, listOf(scaledPointD(0.0, -0.01, k), scaledPointD(0.0, -0.15, k)), gripW, gripW, tone("4E4036", back).c(0.97))
            // Four slanted wraps cross the grip at −0.03k, −0.06k, −0.09k and −0.12k.
            for (u in 0 until 4) {
                val y = (-0.03f - u * 0.03f) * k
                g.stroke(line(Offset(-0.017f * k, y), Offset(0.017f * k, y - k * 0.01f)), InkRGB("D8C79A").c(0.6), 0.7f)
            }
            g.fill(p.circle(scaledPointD(0.0, -0.17, k), 0.024f * k), hl.c(0.97))
            // 剑穗随风
            val tw = sinf(1.6 * t) * 0.02f * (d.wind.toFloat() + 0.7f)
            val tassel = listOf(scaledPointD(0.024, -0.17, k), scaledPoint(0.06f + tw, -0.1f, k), scaledPoint(2 * tw + 0.07f, -0.02f, k))
            p.brush(g, tassel, 0.014f * k, k * 0.02f, rd.c(0.92))
            p.brush(g, listOf(tassel[2], scaledPoint(tw * 2.6f + 0.07f, 0.08f, k)), k * 0.028f, tailW, rd.c(0.85))
        } finally {
            g.canvas.restore()
            g.blurSigma = oldBlur
            g.blend = oldBlend
        }
        // 石座
        val rock = Path().apply {
            moveTo(scaledPointD(-0.26, 0.0, k))
            quadTo(scaledPointD(-0.24, -0.09, k), scaledPointD(-0.12, -0.13, k))
            quadTo(scaledPointD(0.0, -0.17, k), scaledPointD(0.12, -0.12, k))
            quadTo(scaledPointD(0.25, -0.08, k), scaledPointD(0.27, 0.0, k))
            close()
        }
        g.fill(rock, inkLinear(listOf(gd.c(0.97), gd.mix(pal.ink, 0.25).c(0.97)), scaledPointD(-0.1, -0.15, k), scaledPointD(0.12, 0.0, k)))
        g.stroke(rock, pal.ink.c(0.4), 0.8f)
        p.brush(g, listOf(scaledPointD(-0.1, -0.08, k), scaledPointD(-0.02, -0.04, k), scaledPointD(0.08, -0.07, k)), k * 0.01f, tailW, pal.ink.c(0.3))
    }

    /** 辛：玉璧。 */
    private fun drawJade(g: InkCtx, k: Float, t: Double, s: Float, back: Boolean) {
        val jadeLt = tone("A9D7BE", back); val jadeDp = tone("6FAF92", back)
        val clay = tone("7A6049", back)
        // green is the disc centre; ringR and holeR are the outer and inner radii, 0.25k and
        // 0.085k.
        val green = scaledPointD(0.0, -0.46, k); val ringR = k * 0.25f; val holeR = 0.085f * k
        // ga runs from 0.2 to 1.0, so the halo's ga × 0.28 pulses between 0.056 and 0.28.
        val ga = sin(1.1 * t) * 0.4 + 0.6
        // 玉晕
        val oldBlur = g.blurSigma
        g.blurSigma = 9f
        try {
            g.fill(p.circle(green, 1.3f * ringR), jadeLt.c(ga * 0.28))
        } finally {
            g.blurSigma = oldBlur
        }
        // 支架
        p.brush(g, listOf(scaledPointD(-0.12, 0.0, k), scaledPointD(-0.06, -0.12, k), scaledPointD(-0.02, -0.22, k)), 0.03f * k, 0.014f * k, clay.c(0.95))
        p.brush(g, listOf(scaledPointD(0.12, 0.0, k), scaledPointD(0.06, -0.12, k), scaledPointD(0.02, -0.22, k)), 0.03f * k, 0.014f * k, clay.c(0.95))
        // 外圆与内孔合成一条路径
        val ringPath = Path()
        ringPath.addPath(ellipseIn(green.x - ringR, green.y - ringR, ringR * 2, ringR * 2))
        ringPath.addPath(ellipseIn(green.x - holeR, green.y - holeR, holeR * 2, holeR * 2))
        g.fill(ringPath, inkRadial(listOf(InkRGB("E4F4EA").c(0.96), jadeLt.c(0.92), jadeDp.c(0.92)), Offset(green.x - 0.3f * ringR, green.y - 0.35f * ringR), 1.2f * ringR, 0.1f * ringR), true)
        g.stroke(p.circle(green, ringR), pal.ink.c(0.42), 0.9f)
        g.stroke(p.circle(green, holeR), pal.ink.c(0.42), 0.9f)
        g.stroke(p.circle(green, 0.84f * ringR), jadeDp.mix(pal.ink, 0.2).c(0.4), 0.5f)
        // 一圈 18 个小点
        for (u in 0 until 18) {
            // The 18 dots sit 20° apart on the radius halfway between the hole and the rim, (0.25
            // + 0.085) / 2 = 0.1675k.
            val ang = u * 3.141592653589793 * 2 / 18; val r0 = (ringR + holeR) / 2f
            g.fill(p.circle(Offset(green.x + cosf(ang) * r0, green.y + sinf(ang) * r0), 0.9f), jadeDp.mix(pal.ink, 0.25).c(0.5))
        }
        // 高光弧
        val hs = Path().apply { arcTo(Rect(green.x - ringR * 0.9f, green.y - ringR * 0.9f, green.x + ringR * 0.9f, green.y + ringR * 0.9f), 200f, 55f, true) }
        g.stroke(hs, white(0.75), 2.2f, StrokeCap.Round)
        // 红绳与穗
        val rd = InkRGB("D2432F")
        // Only the lower tassel swings with s, at 0.01k per unit; the cord above and the knot
        // below stay fixed.
        val sw = s * 0.01f * k
        val cordW = k * 0.01f
        p.brush(g, listOf(Offset(green.x, green.y - ringR), Offset(green.x, green.y - ringR - 0.07f * k)), cordW, cordW, rd.c(0.9))
        g.fill(p.circle(Offset(green.x, green.y + ringR + 0.012f * k), 0.016f * k), rd.c(0.95))
        p.brush(
            g,
            listOf(
                Offset(green.x, green.y + ringR + 0.02f * k),
                Offset(green.x + sw, green.y + ringR + 0.09f * k),
                Offset(green.x + sw * 1.8f, green.y + ringR + 0.14f * k),
            ),
            k * 0.022f, k * 0.002f, rd.c(0.88),
        )
    }

    /** 壬：河。 */
    private fun drawRiver(g: InkCtx, k: Float, t: Double, back: Boolean) {
        val wt = tone("A8D0E2", back); val wd = tone("6FA6C6", back)
        // lp and rp are the left and right banks. They nearly meet at the top (−0.02k and 0.06k)
        // and spread to −0.36k and 0.4k at the base.
        val lp = listOf(
            scaledPointD(-0.02, -0.74, k), scaledPointD(-0.17, -0.56, k), scaledPointD(0.02, -0.38, k),
            scaledPointD(-0.2, -0.18, k), scaledPointD(-0.36, 0.0, k),
        )
        val rp = listOf(
            scaledPointD(0.06, -0.74, k), scaledPointD(0.0, -0.56, k), scaledPointD(0.22, -0.38, k),
            scaledPointD(0.14, -0.18, k), scaledPointD(0.4, 0.0, k),
        )
        val lsLeft = p.smoothPoints(lp, 10)
        val lsRight = p.smoothPoints(rp, 10)
        // The water shape runs down the smoothed left bank and back up the reversed right bank.
        g.fill(Path().apply {
            moveTo(lsLeft[0]); for (q in lsLeft.drop(1)) lineTo(q)
            for (q in lsRight.reversed()) lineTo(q); close()
        }, inkLinear(listOf(wt.mix(pal.paper, 0.5).c(0.55), wt.c(0.85), wd.c(0.92)), scaledPointD(0.0, -0.72, k), scaledPointD(0.0, 0.0, k)))
        // 两岸墨线
        val edgeW = k * 0.02f
        p.brush(g, lp, 0.5f, edgeW, pal.ink.c(0.3), 0.3f)
        p.brush(g, rp, 0.5f, edgeW, pal.ink.c(0.3), 0.3f)
        // 河心线与河宽，水花沿河心顺流而下
        val pairs = lsLeft.zip(lsRight)
        val mids = pairs.map { (a, b) -> Offset((a.x + b.x) / 2f, (a.y + b.y) / 2f) }
        val widths = pairs.map { (a, b) -> abs(b.x - a.x) }
        val n = mids.size
        for (i in 0 until 6) {
            // The six splashes share one cycle of 10 time units, spaced a sixth apart; i = 3 at t
            // = 0 gives tt = 0.5.
            val tt = (0.1 * t + i / 6.0) % 1.0
            // With n = 41 and tt = 0.5, idx = (40 × 0.5).toInt() = 20.
            val idx = min(((n - 1) * tt).toInt(), n - 2)
            val m = mids[idx]
            val sz = widths[idx] * (p.fixed(i, 330) * 0.25f + 0.3f)
            val off = (p.fixed(i, 331) - 0.5f) * widths[idx] * 0.4f
            // sin(tt × π) makes each splash fade in near the top and out near the base, peaking
            // halfway.
            val alpha = sin(tt * 3.141592653589793)
            val half = sz / 2
            p.brush(g, listOf(Offset(m.x + off - half, m.y), Offset(m.x + off, m.y - 1.2f), Offset(m.x + off + half, m.y)), 0.4f, 0.4f, white(alpha * 0.7), 3f)
        }
        // 岸边草丛
        for ((fx, fy) in listOf(Pair(-0.18f, -0.3f), Pair(0.28f, -0.12f), Pair(-0.3f, -0.06f))) {
            for (i in 0 until 3) {
                val o = (i - 1) * 0.012f
                p.brush(g, listOf(scaledPoint(fx + o, fy, k), scaledPoint(2 * o + fx, fy - 0.07f, k), scaledPoint(o * 3 + fx + 0.01f, fy - 0.12f, k)), 1.2f, 0.2f, tone("7A9C6A", back).mix(pal.green, 0.3).c(0.75))
            }
        }
        // 河中石
        g.fill(p.ellipse(scaledPointD(0.12, -0.3, k), k * 0.035f, edgeW), pal.ink.c(0.35))
        // 源头雾
        val oldBlur = g.blurSigma
        g.blurSigma = 6f
        try {
            g.fill(p.ellipse(scaledPointD(0.0, -0.72, k), k * 0.14f, k * 0.05f), pal.paper.c(0.85))
        } finally {
            g.blurSigma = oldBlur
        }
    }

    /** 癸：云与细雨。 */
    private fun drawDrizzle(g: InkCtx, k: Float, t: Double, back: Boolean) {
        val rn = tone("A3AEC0", back)
        val rnd = tone("7D8AA2", back)
        val cloudW = k * 0.3f
        // 云团
        val oldBlur = g.blurSigma
        g.blurSigma = 5f
        try {
            val cloudH = k * 0.09f
            // Four blurred ellipses around −0.64k build the cloud; the last, darker one forms its
            // underside.
            g.fill(p.ellipse(scaledPointD(0.0, -0.64, k), cloudW, cloudH), rn.c(0.85))
            g.fill(p.ellipse(scaledPointD(-0.14, -0.7, k), k * 0.16f, cloudH), rn.c(0.8))
            g.fill(p.ellipse(scaledPointD(0.12, -0.72, k), k * 0.17f, k * 0.1f), rn.c(0.8))
            g.fill(p.ellipse(scaledPointD(0.02, -0.6, k), 0.26f * k, 0.05f * k), rnd.c(0.55))
        } finally {
            g.blurSigma = oldBlur
        }
        // 16 道雨丝，各自速率循环下落
        val ytop = -0.56f * k; val span = k * 0.56f
        for (i in 0 until 16) {
            // Each streak cycles at 0.22 plus a p.fixed share of 0.16 cycles per time unit, with
            // its own start offset, so the streaks do not fall together.
            val tt = ((p.fixed(i, 340) * 0.16 + 0.22) * t + p.fixed(i, 341)) % 1.0
            val xc = (p.fixed(i, 342) * 0.52f + -0.26f) * k
            val y = tt.toFloat() * span + ytop
            val foot = (p.fixed(i, 343) * 0.04f + 0.06f) * k
            // The strength rises from 0.2 at the top to about 0.94 at tt ≈ 0.42, then eases to
            // 0.43 once tt passes 0.83.
            val a = sin(min(tt * 1.2, 1.0) * 3.141592653589793 * 0.9) * 0.75 + 0.2
            // Each streak slants left by 0.14 of its length.
            g.stroke(line(Offset(xc, y), Offset(xc - 0.14f * foot, y + foot)), rnd.mix(pal.ink, 0.3).c(a), 1f)
        }
        // 水洼
        g.fill(p.ellipse(scaledPointD(0.0, -0.01, k), cloudW, k * 0.045f), tone("A8CCE0", back).c(0.55))
        // 扩散的涟漪
        for (k2 in 0 until 3) {
            // Three ripples start a third of a cycle apart with a 2-time-unit period. They grow
            // from 0.02k to 0.11k radius while their strength falls from 0.22 to 0.
            val tt = (0.5 * t + k2 / 3.0) % 1.0
            val r2 = (tt.toFloat() * 0.09f + 0.02f) * k
            g.stroke(p.ellipse(Offset((k2 - 1) * 0.13f * k, -0.01f * k), r2, r2 * 0.3f), pal.ink.c((1 - tt) * 0.22), 0.7f)
        }
        // 草
        for (i in 0 until 4) {
            // Four grass strokes stand at −0.3k, −0.26k, −0.22k and −0.18k, bending left.
            val x = (i * 0.04f + -0.3f) * k
            p.brush(g, listOf(Offset(x, 0f), Offset(x - 1, -0.05f * k), Offset(x - 3, -0.09f * k)), 1.2f, 0.2f, tone("6E9A62", back).mix(pal.green, 0.3).c(0.75))
        }
    }

    // ── 关系纽带：裂谷 / 桥 / 雾 ───

    private fun drawBond(ctx: InkCtx, b: FamilyInkData.Bond, t: Double) {
        val k = b.k
        val oldBlur = ctx.blurSigma
        val oldBlend = ctx.blend
        ctx.canvas.save()
        try {
            // Bond shapes are centred at b.mid on b.baseY. The gorge, bridge and fog flags are
            // checked separately, so one bond can draw more than one of them.
            ctx.translate(b.mid, b.baseY)
            // Back-row bonds are drawn at 85% of the strength of front ones.
            val a = if (b.back) 0.85 else 1.0
            if (b.gorge) {
                // half is the full gorge width, since points run from −half/2 to +half/2. With gap
                // 200, width 400 and k 1, half = min(124, 72) = 72, so x spans −36 to 36.
                val half = min(b.gap * 0.62f, d.width * 0.18f) * k
                val depth = d.height * 0.055f * k
                val top = -depth * 0.5f
                val bot = 0.65f * depth
                val sag = 3f
                val nSteps = 9
                // 上下两缘，中间张开、两端收拢
                val up = ArrayList<Offset>()
                val lo = ArrayList<Offset>()
                for (i in 0..nSteps) {
                    val f = i.toFloat() / nSteps
                    val x = -half / 2 + half * f
                    // sin(πf) is 0 at both ends and 1 in the middle, so the rims meet at the ends
                    // and open widest at the centre. dy tilts the whole gorge by sag, ending 1.5
                    // px lower on the right.
                    val s2 = sinf((3.1415927f * f).toDouble())
                    val dy = (f - 0.5f) * sag
                    // The jitter is also scaled by s2, so the pinched ends stay on the tilt line.
                    up.add(Offset(x, top * s2 + (p.fixed(i, 350) - 0.5f) * depth * 0.35f * s2 + dy))
                    lo.add(Offset(x, bot * s2 + (p.fixed(i, 351) - 0.5f) * depth * 0.35f * s2 + dy))
                }
                val gpath = Path().apply {
                    moveTo(up[0]); for (q in up.drop(1)) lineTo(q)
                    for (q in lo.reversed()) lineTo(q); close()
                }
                val shadowY = -depth * 0.2f
                ctx.fill(
                    ellipseIn(-half * 0.56f, shadowY, 1.12f * half, 1.1f * depth),
                    pal.ink.c(a * 0.08),
                )
                ctx.fill(gpath, inkLinear(listOf(pal.ink.mix(InkRGB("6B5A48"), 0.45).c(0.78 * a), pal.ink.c(0.96 * a)), Offset(0f, top), Offset(0f, bot)))
                ctx.stroke(gpath, pal.ink.c(a * 0.6), 0.9f, StrokeCap.Butt, StrokeJoin.Round)
                // 上缘短笔
                for (i in 1 until 8 step 2) {
                    val q = up[i]
                    p.brush(ctx, listOf(Offset(q.x, q.y - 1.5f), Offset(q.x + 1.5f, q.y + sag)), 1.3f, 0.2f, pal.ink.c(a * 0.45))
                }
                // 谷底水线
                p.brush(ctx, listOf(Offset(-half * 0.3f, depth * 0.2f), Offset(0f, depth * 0.28f), Offset(half * 0.3f, depth * 0.18f)), 0.4f, 0.4f, InkRGB("8FB9D3").c(0.75 * a), 3f)
                val oldBlur2 = ctx.blurSigma
                ctx.blurSigma = 4f
                try {
                    ctx.fill(p.ellipse(Offset(0f, shadowY), half * 0.3f, depth * 0.28f), pal.paper.c(a * 0.4))
                } finally {
                    ctx.blurSigma = oldBlur2
                }
            }
            if (b.bridge) {
                // The span is gap × 0.62 clamped between 0.12 and 0.26 of the width, then scaled
                // by k. Width 400 with gap 50 gives max(31, 48) = 48.
                val span = min(max(b.gap * 0.62f, d.width * 0.12f), d.width * 0.26f) * k
                // rise = 0.22 × span is the arch's height at mid-span.
                val rise = span * 0.22f
                val wood = tone("A58762", b.back)
                ctx.fill(p.ellipse(Offset(0f, 4 * k), span * 0.5f, k * 2.5f), pal.ink.c(0.14 * a))   // 桥影
                val wdt = 0.06f * span
                p.brush(ctx, listOf(Offset(-span / 2, 0f), Offset(0f, -rise), Offset(span / 2, 0f)), wdt, wdt, wood.c(0.97 * a), 0.3f)
                // 桥洞
                ctx.stroke(Path().apply { moveTo(-span * 0.3f, 1f); quadraticTo(0f, 1.05f * -rise + wdt, span * 0.3f, 1f) }, pal.ink.c(0.34 * a), 0.9f)
                // 栏杆与立柱
                val railY = 0.08f * -span
                p.brush(ctx, listOf(Offset(-span * 0.42f, railY), Offset(0f, -rise - 0.11f * span), Offset(span * 0.42f, railY)), 1f, 1f, pal.ink.c(a * 0.6))
                // Posts at fr from −0.42 to 0.42 sit on the deck curve deckY = −4u(1 − u)·rise,
                // with u = fr + 0.5. deckY is −rise at the centre and about −0.294·rise at the
                // outer posts, where u = 0.08.
                for (fr in listOf(-0.42f, -0.21f, 0f, 0.21f, 0.42f)) {
                    val u = fr + 0.5f
                    val deckY = -4 * u * (1 - u) * rise
                    val x = fr * span
                    p.brush(ctx, listOf(Offset(x, deckY - 0.5f), Offset(x, deckY - span * 0.075f)), 1f, 0.8f, pal.ink.c(0.5 * a))
                }
            }
            if (b.fog) {
                // The fog span is gap × 0.9, capped at 0.3 of the width, times k. The two blurred
                // ellipses drift ±4 px in opposite directions.
                val span = min(b.gap * 0.9f, d.width * 0.3f) * k
                val drift = sinf(t * 0.4) * 4
                val oldBlur2 = ctx.blurSigma
                ctx.blurSigma = 7f
                try {
                    ctx.fill(p.ellipse(Offset(drift, -d.width * 0.04f * k), span * 0.5f, span * 0.15f), pal.paper.c(a * 0.9))
                    ctx.fill(p.ellipse(Offset(-drift, -d.width * 0.075f * k), span * 0.34f, span * 0.1f), pal.paper.c(a * 0.7))
                } finally {
                    ctx.blurSigma = oldBlur2
                }
            }
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = oldBlur
            ctx.blend = oldBlend
        }
    }

    // ── 鹿 ───

    private fun drawDeer(ctx: InkCtx, dr: FamilyInkData.Deer, t: Double) {
        // The deer box is dr.w wide and 0.78 times as tall when lying or 1.52 times when standing.
        val sz = Size(dr.w, dr.w * (if (dr.lying) 0.78f else 1.52f))
        val oldBlur = ctx.blurSigma
        val oldBlend = ctx.blend
        ctx.canvas.save()
        try {
            // The translate puts the box's top-left corner so the box is centred on dr.x and its
            // bottom sits 3 px below dr.base.
            ctx.translate(dr.x - sz.width / 2f, dr.base - sz.height + 3f)
            // 卧姿时缓慢摆头，并周期性眨眼
            val vane = if (dr.lying) sin(0.31 * t) + sin(0.83 * t + 1.0) * 0.5 else 0.0
            // A lying deer blinks while (t + 1.5) mod 5.7 is below 0.18; t = 4.2 gives 0 and a
            // blink. A standing deer gets 0 here.
            val blink = if (!dr.lying || !((t + 1.5) % 5.7 < 0.18)) 0.0 else 1.0
            TodayInkDeer.draw(ctx, deerPainter, sz, dr.lying, null, vane, blink, t)
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = oldBlur
            ctx.blend = oldBlend
        }
    }

    // ── 空位：带红十字的缺口圆 ───

    private fun drawEmpty(ctx: InkCtx, e: FamilyInkData.Empty, t: Double) {
        // pulse rises and falls between 0 and 1 and drives the shadow, halo, outline and cross
        // strength together.
        val pulse = (sin(1.4 * t) + 1) / 2
        // The circle centre is 0.42w above the base, and the radius is 0.3w.
        val o = Offset(e.x, e.base - e.w * 0.42f)
        val r = e.w * 0.3f
        ctx.fill(p.ellipse(Offset(e.x, e.base), e.w * 0.34f, e.w * 0.06f), pal.ink.c(0.05 * pulse + 0.1))
        val oldBlur = ctx.blurSigma
        ctx.blurSigma = 8f
        try {
            ctx.fill(p.circle(o, 1.1f * r), pal.paper.c(pulse * 0.25 + 0.35))
        } finally {
            ctx.blurSigma = oldBlur
        }
        // The 23 points cover angles −2.4 to 3.1 rad, leaving a 2π − 5.5 ≈ 0.78 rad gap left of
        // and slightly above the centre; y is squashed to 0.96.
        val tk = (0 until 23).map { i ->
            val ang = i / 22.0 * 5.5 + -2.4
            Offset(o.x + cosf(ang) * r, o.y + sinf(ang) * r * 0.96f)
        }
        p.brush(ctx, tk, 0.6f, 3.4f, pal.ink.c(pulse * 0.14 + 0.3), 0.2f)
        val rd = InkRGB("D2432F").c(pulse * 0.25 + 0.62)
        // The red cross has arms of 0.26r and sits 0.2r above the circle centre.
        val arm = r * 0.26f
        val lift = r * 0.2f
        p.brush(ctx, listOf(Offset(o.x - arm, o.y - lift), Offset(o.x + arm, o.y - lift)), 1.8f, 1.8f, rd, 0.3f)
        p.brush(ctx, listOf(Offset(o.x, o.y - lift - arm), Offset(o.x, o.y - lift + arm)), 1.8f, 1.8f, rd, 0.3f)
    }

    // ── 残影：沿抛物线的十个墨点 ───

    private fun drawGhost(ctx: InkCtx, gh: FamilyInkData.Ghost) {
        // f steps 0, 1/9, …, 1, so the first and last dots land on (gh.x0, gh.y) and (gh.x1,
        // gh.y).
        for (i in 0 until 10) {
            val f = i.toFloat() / 9f
            // The height is a parabola that would peak at gh.rise above gh.y for f = 0.5. The
            // nearest dots, at f = 4/9 and 5/9, reach 0.988 × gh.rise.
            val x = gh.x0 + (gh.x1 - gh.x0) * f; val y = gh.y - 4f * f * (1f - f) * gh.rise
            ctx.fill(p.circle(Offset(x, y), 1.2f), pal.ink.c(0.3))
        }
    }
}

/** Single-precision sine and cosine of an angle in radians. */
private fun sinf(x: Double): Float = sin(x).toFloat()

private fun cosf(x: Double): Float = cos(x).toFloat()
