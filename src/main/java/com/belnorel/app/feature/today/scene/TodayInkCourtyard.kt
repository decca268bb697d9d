/*
 * Paints a static ink-wash courtyard scene on a 360 by 640 design canvas, varied by season base,
 * solar term index, dim level and a compact flag. drawStatic is the one public drawing entry: it
 * calls sky, painter mountains, far trees, ground, four buildings, ground detail, seasonal
 * dressing and painter grain in back-to-front order, so each later call covers earlier ones.
 * Drawing goes through an InkCtx whose blurSigma and blend are shared mutable state, so blurred
 * fills save the previous sigma, set their own and restore it in a finally block. A single snow
 * level, chosen from the base, gates caps, drifts, pot snow and icicles at several thresholds.
 */
package com.belnorel.app.feature.today.scene

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin

/**
 * Holds one scene's key (base, termIndex, dim, compact) plus its painter and colour caches. The
 * dim argument is multiplied by 20, passed through swiftRound and divided by 20, so only the
 * 0.05-step value is stored. equals and hashCode read that stored value, so two dims that round to
 * the same step give equal objects.
 */
class TodayInkCourtyard(
    val base: TodaySceneBase,
    val termIndex: Int,
    dim: Double,
    val compact: Boolean = false,
) {
    // dim 取整到 0.05 档
    val dim: Double = swiftRound(dim * 20) / 20

    // 冬季落雪 → Snow（深冬 deep），其余 → Clear
    val p = InkPainter(
        SeasonSceneSpec(
            when (base) {
                // Only the two winter bases get snow weather, and only WinterDeep passes true. The
                // painter is also built with termIndex, the companion's designW, designH and
                // morning constants, and the literal 1.
                TodaySceneBase.Winter -> SeasonSceneSpec.Weather.Snow(false)
                TodaySceneBase.WinterDeep -> SeasonSceneSpec.Weather.Snow(true)
                else -> SeasonSceneSpec.Weather.Clear
            },
        ),
        termIndex,
        1,
        designW,
        designH,
        morning,
    )

    // 材色（按季节与调色板懒算一次）
    val pal: InkPalette get() = p.pal
    /**
     * painter is the same object as p; both names appear below and can be used interchangeably.
     */
    private val painter: InkPainter get() = p
    /**
     * Read from the palette on each access rather than cached, so it always follows p.pal.
     */
    private val ink get() = pal.ink
    /**
     * Snow level per base: Winter 0.62, WinterDeep 1.0, SpringEarly 0.2, everything else 0. Later
     * tests cut in at 0.05 (caps on all three), 0.3 (wall tint, both winters), 0.4 (pot snow, both
     * winters), 0.5 (ground cover, both winters) and 0.9 (icicles, WinterDeep only).
     */
    val snow: Double get() = when (base) {
        TodaySceneBase.Winter -> 0.62
        TodaySceneBase.WinterDeep -> 1.0
        TodaySceneBase.SpringEarly -> 0.2
        else -> 0.0
    }
    /**
     * True for both summer bases; it is read only when drawGroundDetail picks the stroke colour
     * for the ground cover.
     */
    private val isSummer: Boolean get() = base == TodaySceneBase.Summer || base == TodaySceneBase.SummerEarly
    /**
     * True for both autumn bases; it is read only in drawPot, where it picks the gold tuft shape
     * and the larger tuft radius.
     */
    private val isAutumn: Boolean get() = base == TodaySceneBase.Autumn || base == TodaySceneBase.AutumnEarly

    /**
     * Lazy, so it is mixed once on first use from the palette of the already-built painter. When
     * snow is above 0.3 the wash weight rises from 0.03 to 0.10.
     */
    private val wallCol by lazy { InkRGB("F7F1E3").mix(pal.paper, 0.28).mix(pal.wash, if (snow > 0.3) 0.10 else 0.03) }
    /**
     * Wall shade takes six percent of the mountain tone normally and 18 percent under winter snow.
     */
    private val wallShade by lazy { InkRGB("D5C8AF").mix(pal.mountain, if (snow > 0.3) 0.18 else 0.06) }
    private val roofCol by lazy { InkRGB("4B4741").mix(pal.mountain, 0.14) }
    /**
     * The wood, snow and glow colours below are fixed values that do not depend on the palette or
     * the season.
     */
    private val woodCol = InkRGB("7B4F37")
    private val woodDeep = InkRGB("46291D")
    private val stoneCol by lazy { InkRGB("D9D2C2").mix(pal.wash, 0.08) }
    private val snowCol = InkRGB("FBFCFD")
    private val snowShade = InkRGB("B3C0D3")
    private val glowCol = InkRGB("F7CE80")
    private val glowDeep = InkRGB("E8964A")
    /**
     * Bottom tone of the ground gradient: 16 percent ground for both winters, 14 for SpringEarly,
     * 20 otherwise. The companion's groundBottom repeats these same weights.
     */
    private val groundBottomRGB get() = pal.paper.mix(pal.ground, when (base) { TodaySceneBase.Winter, TodaySceneBase.WinterDeep -> 0.16; TodaySceneBase.SpringEarly -> 0.14; else -> 0.2 })

    /**
     * Equality uses only the four constructor-derived fields; the painter and the lazy colours
     * follow from them.
     */
    override fun equals(other: Any?): Boolean {
        return other is TodayInkCourtyard && other.base == base && other.termIndex == termIndex &&
            other.dim == dim && other.compact == compact
    }

    /**
     * Combines the same four fields with a factor of 31, so equal objects produce equal hashes.
     */
    override fun hashCode(): Int {
        return ((base.hashCode() * 31 + termIndex) * 31 + dim.hashCode()) * 31 + compact.hashCode()
    }

    /**
     * Takes any Number so Int, Float and Double literals can be mixed freely in coordinates.
     */
    private fun pt(x: Number, y: Number) = Offset(x.toFloat(), y.toFloat())

    private fun rect(x: Number, y: Number, w: Number, h: Number): Path {
        return inkRectPath(x.toFloat(), y.toFloat(), w.toFloat(), h.toFloat())
    }

    private fun poly(pts: List<Offset>): Path {
        return inkPolyPath(pts)
    }

    /**
     * Linear interpolation that does not clamp t: 0 gives a, 1 gives b, and 0.5 gives the midpoint
     * used for stroke bends.
     */
    private fun lerp(a: Offset, b: Offset, t: Float): Offset {
        return Offset(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t)
    }

    /**
     * Ellipse through the painter with rotation defaulting to 0; every argument is converted to
     * Float first.
     */
    private fun el(c: Offset, rx: Number, ry: Number, rot: Number = 0f): Path {
        return p.ellipse(c, rx.toFloat(), ry.toFloat(), rot.toFloat())
    }

    private fun circ(c: Offset, r: Number): Path {
        return p.circle(c, r.toFloat())
    }

    private fun F(v: Number): Float = v.toFloat()

    /**
     * Draws a three-point brush stroke from a to b with start width w0 and end width w1. The
     * colour defaults to the palette ink, and alpha is passed to the colour's c call.
     */
    private fun line(ctx: InkCtx, a: Offset, b: Offset, w0: Float = 1f, w1: Float = 0.5f, alpha: Double = 0.5, color: InkRGB? = null) {
        val c = color ?: ink
        val pc = lerp(a, b, 0.5f)
        // 中点沿法线微偏，让笔触略带弧度
        val dx = (-(b.y - a.y)).toFloat(); val dy = (b.x - a.x).toFloat()
        // The perpendicular of (b minus a) is normalised. The 0.001 floor avoids division by zero
        // when a equals b.
        val n = max(hypot(dx, dy), 0.001f)
        // The middle point is pushed 0.35 units along the normal. For a = (0,0) and b = (10,0),
        // the normal is (0,10) with length 10, so the middle becomes (5, 0.35).
        p.brush(ctx, listOf(a, Offset(pc.x + dx / n * 0.35f, pc.y + dy / n * 0.35f), b), w0, w1, c.c(alpha))
    }

    /**
     * Strokes a path with round caps and joins. Alpha defaults to 0.42, width to 0.8 and colour to
     * ink.
     */
    private fun outline(ctx: InkCtx, path: Path, alpha: Double = 0.42, lw: Float = 0.8f, color: InkRGB? = null) {
        ctx.stroke(path, (color ?: ink).c(alpha), lw, StrokeCap.Round, StrokeJoin.Round)
    }

    /**
     * Vertical gradient from top at y0 to bottom at y1, with x fixed at 0. For example, vGrad(a,
     * b, 330, 500) fades a into b between y 330 and 500.
     */
    private fun vGrad(top: InkRGB, bottom: InkRGB, y0: Number, y1: Number, ta: Double = 1.0, ba: Double = 1.0) =
        inkLinear(listOf(top.c(ta), bottom.c(ba)), pt(0, y0), pt(0, y1))

    /**
     * Back-to-front order matters: the buildings must follow the ground and precede
     * drawGroundDetail and drawDressing, whose shadows and scatter are painted over the building
     * feet.
     */
    fun drawStatic(ctx: InkCtx) {
        drawSky(ctx)
        p.drawMountains(ctx)
        drawFarTrees(ctx)
        drawGround(ctx)
        // In compact mode the four buildings are drawn into one offscreen layer whose paint alpha
        // is compactBuildingOpacity (0.12). The whole group therefore fades together instead of
        // each overlap adding up.
        if (compact) {
            // 紧凑模式：建筑整层以 compactBuildingOpacity 的不透明度绘制
            val sigma = ctx.blurSigma
            val blend = ctx.blend
            // The ±100000 bounds make the layer cover everything the buildings draw, including
            // parts past the 360 by 640 canvas.
            ctx.canvas.saveLayer(Rect(-100000f, -100000f, 100000f, 100000f),
                Paint().apply { alpha = compactBuildingOpacity.toFloat() })
            try {
                drawRightWall(ctx); drawMidWalls(ctx); drawPavilion(ctx); drawLeftHouse(ctx)
            } finally {
                // restore must pair with saveLayer even if a draw call throws; blur and blend are
                // reset as well, since the building calls change them.
                ctx.canvas.restore()
                ctx.blurSigma = sigma
                ctx.blend = blend
            }
        } else {
            // Right wall first, then mid walls, pavilion and left house, so the pavilion overlaps
            // the pier and the mid wall.
            drawRightWall(ctx); drawMidWalls(ctx); drawPavilion(ctx); drawLeftHouse(ctx)
        }
        drawGroundDetail(ctx)
        drawDressing(ctx)
        p.drawGrain(ctx)
    }


    /**
     * Paints the paper base, a sky gradient, blurred warm horizon glows, the sun and, for later
     * terms, a moon.
     */
    private fun drawSky(ctx: InkCtx) {
        // Height 641 covers the full 640 design height.
        ctx.fill(rect(0, 0, 360, 641), pal.paper.color)
        // The gradient runs from skyTop through skyMid to paper between y 0 and 330, so the top
        // 340-pixel band blends into the paper near its bottom.
        ctx.fill(rect(0, 0, 360, 340), inkLinear(listOf(pal.skyTop.color,
            pal.skyMid.color, pal.paper.color), Offset.Zero, pt(0, 330)))

        val blurSigma = ctx.blurSigma
        // A heavy sigma of 26 turns the two ellipses into soft haze; the previous sigma is
        // restored in finally so later fills stay sharp.
        ctx.blurSigma = 26f
        try {
            ctx.fill(el(pt(70, 322), 170, 42), InkRGB("F6CFA4").c(0.4))
            ctx.fill(el(pt(300, 310), 120, 26), InkRGB("F6D9BC").c(0.28))
        } finally {
            ctx.blurSigma = blurSigma
        }

        // The sun hue slides between two reds by pal.dusk.
        val sunCol = InkRGB("E4573A").mix(InkRGB("E9783F"), pal.dusk)
        // Dimming fades the sun: dim 0 gives sunO 1, dim 0.5 gives 0.64, dim 1 gives 0.28. The
        // halo, disk and highlight values passed to c are all multiplied by it.
        val sunO = 1 - dim * 0.72
        val sun = pt(238, 168f)
        val sunBlurSigma = ctx.blurSigma
        ctx.blurSigma = 12f
        try {
            ctx.fill(circ(sun, 40f), sunCol.c(0.2 * sunO))
        } finally {
            ctx.blurSigma = sunBlurSigma
        }
        // Disk of radius 19 at full 0.88 times sunO, drawn unblurred over the radius-40 blurred
        // halo.
        ctx.fill(circ(sun, 19f), sunCol.c(0.88 * sunO))
        // Small highlight shifted 3.5 left and 4 up from the sun centre.
        ctx.fill(circ(pt(sun.x - 3.5f, sun.y - 4), 12), InkRGB("FFD9B5").c(sunO * 0.18))

        // Moon for the later half of the terms
        if (termIndex >= 12) {
            // Drawn only when termIndex is 12 or more: a blurred radius-24 glow, a radius-12 disk
            // and two small darker spots offset from the centre.
            val mC = pt(92, 150);
            val moonBlurSigma = ctx.blurSigma
            ctx.blurSigma = 8f
            try {
                ctx.fill(circ(mC, 24), InkRGB("F4F0E1").c(0.22))
            } finally {
                ctx.blurSigma = moonBlurSigma
            }
            ctx.fill(circ(mC, 12), InkRGB("F4F0E1").c(0.74));
            ctx.fill(circ(pt(mC.x - 3f, mC.y - 2), 3), InkRGB("B9B6C4").c(0.25))
            ctx.fill(circ(pt(mC.x + 3f, mC.y + 3f), 2), InkRGB("B9B6C4").c(0.22))
        }
    }

    /**
     * Two rows of blurred blobs in a lightened mountain tone sit behind the courtyard at sigma 3.
     */
    private fun drawFarTrees(ctx: InkCtx) {
        val farF = pal.mountain.mix(pal.paper, 0.35)
        val blurSigma = ctx.blurSigma
        ctx.blurSigma = 3f
        try {
            repeat(9) { junIndex ->
                val junX = 234 + junIndex * 17f + p.fixed(junIndex, 90) * 6
                // Nine blobs start at x 234 and step 17, so the last one starts at 370, past the
                // right edge. Radius, height and extra x offset come from painter.fixed with seeds
                // 90, 91 and 92.
                val juR = 11 + p.fixed(junIndex, 91) * 9
                val juY = 306 - p.fixed(junIndex, 92) * 8
                ctx.fill(el(pt(junX, juY), juR, juR * 0.72f),
                    farF.c(0.34))
            }
            // Four smaller blobs at x 96, 116, 136 and 156 near y 352, jittered by seed 93.
            repeat(4) { borderIndex ->
                val borderX = 96 + borderIndex * 20f
                val borderY = 352 - p.fixed(borderIndex,
                    93) * 6
                ctx.fill(el(pt(borderX, borderY), 12, 8),
                    farF.c(0.26))
            }
        } finally {
            ctx.blurSigma = blurSigma
        }
    }

    /**
     * Ground band from y 468 to the canvas bottom, tinted toward snow colours as snow rises.
     */
    private fun drawGround(ctx: InkCtx) {
        // More snow uses less paper (0.35 instead of 0.5), then mixes toward a snow tone by snow
        // times 0.85. WinterDeep therefore gets 85 percent of that snow tone.
        val dirt = pal.ground.mix(pal.paper, if (snow > 0.3) 0.35 else 0.5)
            .mix(snowShade.mix(snowCol, 0.5), snow * 0.85)
        val deep = groundBottomRGB.mix(pal.ground, 0.25).mix(snowCol,
            snow * 0.6)
        // Stops over the 176-high rect: transparent at 468, opaque from 7 percent (about y 480),
        // deep by 55 percent, and the ground bottom at 644. This gives a soft horizon instead of a
        // hard edge.
        ctx.fill(rect(0, 468, 360, 176), inkLinearStops(listOf(
            0f to dirt.c(0.0), 0.07f to dirt.c(1.0),
            0.55f to deep.c(1.0), 1f to groundBottomRGB.c(1.0),
        ), pt(0, 468), pt(0, 644)))
        // A paper haze strip from 462 to 500 peaks at 0.42 at its middle (y 481), softening the
        // seam where buildings meet the ground.
        ctx.fill(rect(0, 462, 360, 38), inkLinear(listOf(pal.paper.c(0.0),
            pal.paper.c(0.42), pal.paper.c(0.0)),
            pt(0, 462), pt(0, 500)))
    }

    // Fills a roof slope and draws tile rows from ridge to eave, with drip dots along the eave.
    private fun tileSlope(ctx: InkCtx, rA: Offset, rB: Offset, eA: Offset,
        eB: Offset, n: Int, seed: Int) {
        // The fill gradient spans from the highest ridge y to the lowest eave y, so the slope
        // lightens toward the ridge whichever end is higher.
        val eMY = maxOf(eA.y, eB.y); val rMY = minOf(rA.y, rB.y)
        ctx.fill(poly(listOf(rA, rB, eB, eA)), vGrad(roofCol.mix(pal.paper,
            0.16), roofCol, rMY, eMY))
        // n+1 lines run from points on the ridge to matching points on the eave at fractions 0,
        // 1/n, …, 1, including both end edges. n must be at least 1, since it is divided by.
        repeat(n + 1) { rowIndex ->
            val rF = rowIndex.toFloat() / n.toFloat();
            // start lies on the ridge and end on the eave at the same fraction, so each line
            // crosses the slope.
            val start = lerp(rA, rB, rF);
            val end = lerp(eA, eB, rF)
            val mid = lerp(start, end, 0.5f);
            // Each line bends sideways at its middle by up to ±0.4, driven by painter.fixed for
            // the row and seed.
            val dip = (p.fixed(rowIndex, seed) - 0.5f) * 0.8f
            p.brush(ctx, listOf(start, Offset(mid.x + dip, mid.y),
                end), 0.5f, 0.9f, InkRGB("1F1C19").c(0.34))
            // Light lines sit half a step past each row and are skipped after the last row, so
            // none falls outside the slope. For n = 22 that is 22 lines between 23 rows.
            if (rowIndex < n) {
                val shadeF = rF + (0.5f / n.toFloat());
                line(ctx, lerp(rA, rB, shadeF), lerp(eA, eB, shadeF), 0.4f,
                    0.5f, 0.1, InkRGB("F4EEE0"))
            }
        }
        // Twice as many drip dots as rows, centred in equal slots along the eave: n = 22 gives 44
        // dots, the first at fraction 0.5/44.
        val dotCount = n * 2
        repeat(dotCount) { dotI -> ctx.fill(el(lerp(eA, eB, (dotI + 0.5f) /
            dotCount), 1.6, 1.3), InkRGB("201D1A").c(0.62)) }
    }

    /**
     * Heavy ridge stroke whose two ends flick up by lift above the endpoints, pinned just inside
     * them at a 6-unit inset.
     */
    private fun ridgeLine(ctx: InkCtx, a: Offset, b: Offset, lift: Float = 3.2f, thick: Float = 3.4f) {
        val mid = lerp(a, b, 0.5f);
        val pts = listOf(pt(a.x - 2f, a.y - lift), pt(a.x + 6f, a.y + 0.3f),
            mid, pt(b.x - 6f, b.y + 0.3f), pt(b.x + 2f, b.y - lift))
        // The trailing brush argument is thick divided by the 1.1 used for both widths.
        p.brush(ctx, pts, 1.1f, 1.1f, InkRGB("1F1C19").c(0.78), thick / 1.1f)
    }

    // Scalloped band of snow along a roof edge, outlined underneath with the shade colour.
    private fun snowCap(ctx: InkCtx, a: Offset, b: Offset, thick: Float, drop: Float = 0f) {
        // Does nothing when snow is 0.05 or less, so only Winter, WinterDeep and SpringEarly draw
        // caps.
        if (snow <= 0.05) return
        // Band depth is thick scaled by snow: thick 6 with Winter's 0.62 gives 3.72.
        val amt = thick * snow.toFloat(); val top = ArrayList<Offset>(); val bottom = ArrayList<Offset>()
        // Fifteen samples at fractions i/14 cover both ends of the edge exactly.
        repeat(15) { snowIndex ->
            val snowF = snowIndex.toFloat() / 14f; val basePt = lerp(a, b, snowF)
            val scallop = (p.fixed(snowIndex, 61) - 0.5f) * 1.6f
            top += pt(basePt.x, basePt.y - 0.6f + drop)
            // The lower edge sags by (0.55 + 0.45 sin(πf)) times amt, plus scallop jitter of up to
            // ±0.8. With amt 3.72 that is about 2.05 at the ends and 3.72 at the middle.
            bottom += pt(basePt.x, basePt.y + drop + (sin(snowF * 3.1415927f) * 0.45f + 0.55f) * amt + scallop)
        }
        // The upper points followed by the reversed lower points make one closed outline of the
        // band.
        ctx.fill(poly(top + bottom.reversed()), snowCol.c(0.96))
        // Only the lower edge is stroked, giving the shaded rim under the snow.
        val path = Path()
        path.moveTo(bottom[0].x, bottom[0].y)
        for (ptIndex in 1 until bottom.size) path.lineTo(bottom[ptIndex].x, bottom[ptIndex].y)
        ctx.stroke(path, snowShade.c(0.55), 0.9f)
    }

    // ── right face ────────────────────────────────────────────────────────────
    // Damp plaster wall: weathering, low roof, round gate, step, drum stones and lattice window.
    private fun drawRightWall(ctx: InkCtx) {
        // The round gate is centred at (289, 433); midX is reused for the light pool inside it.
        val midX = 289
        val mouthCy = 433
        val mouth = pt(midX, mouthCy)
        // face fill
        ctx.fill(
            poly(
                listOf(
                    pt(240, 336),
                    pt(372, 319),
                    pt(372, 500),
                    pt(240, 500),
                ),
            ),
            vGrad(wallCol, wallCol.mix(wallShade, 0.55), 330, 500),
        )
        // damp weathering — soft blushes
        val fogA = ctx.blurSigma; ctx.blurSigma = 6f
        // Seven blurred blushes scattered over x 250–360 and y 340–460, with size from seeds 72
        // and 73; sigma is restored in finally.
        try { for (k in 0 until 7) {
            ctx.fill(
                el(pt(250 + painter.fixed(k, 70) * 110, 340 + painter.fixed(k, 71) * 120), 14 + painter.fixed(k, 72) * 16, 5 + painter.fixed(k, 73) * 6),
                wallShade.c(0.16),
            )
        } } finally { ctx.blurSigma = fogA }
        // weathering streaks
        for (i in 0 until 16) {
            // Sixteen faint streaks spaced 8.4 apart from y 346, so the last starts near 472, just
            // above the toe stone band at 478.
            val y = 346 + i * 8.4f + painter.fixed(i, 74) * 3
            val x = 244 + painter.fixed(i, 75) * 60
            line(ctx, pt(x, y), pt(x + 24 + painter.fixed(i, 76) * 50, y + (painter.fixed(i, 77) - 0.5f) * 1.2f), 0.3f, 0.6f, 0.10, color = wallShade)
        }
        // left vault edge
        line(ctx, pt(240, 336), pt(240, 498), 1.0f, 0.8f, 0.32)
        // toe stone band across the face foot
        ctx.fill(
            poly(
                listOf(
                    pt(240, 478),
                    pt(372, 478),
                    pt(372, 500),
                    pt(240, 500),
                ),
            ),
            vGrad(stoneCol, stoneCol.mix(wallShade, 0.60), 478, 500),
        )
        line(ctx, pt(240, 478), pt(372, 478), 0.9f, 0.6f, 0.28)

        // ── low roof pitch ──
        val rl = pt(238, 322)
        // The roof quad's eave edge runs from (238,336) to (372,320) and matches the top edge of
        // the face below it.
        val rr = pt(372, 305)
        val rlb = pt(238, 336)
        val rrb = pt(372, 320)
        ctx.fill(
            poly(listOf(rl, rr, rrb, rlb)),
            vGrad(roofCol.mix(pal.paper, 0.22), roofCol, 305, 336),
        )
        // shingle courses
        for (i in 0 until 24) {
            // Twenty-four course lines at slot centres (i+0.5)/24 join matching points on the
            // ridge and the eave.
            val t = (i + 0.5f) / 24
            line(ctx, lerp(rl, rr, t), lerp(rlb, rrb, t), 0.4f, 0.5f, 0.28, color = InkRGB("1F1C19"))
        }
        // shingle ends along the eave
        for (i in 0 until 24) {
            // This local p is the eave point and shadows the painter property p inside the loop.
            val p = lerp(rlb, rrb, (i + 0.5f) / 24)
            ctx.fill(
                el(pt(p.x, p.y + 0.8f), 1.5, 1.2),
                InkRGB("201D1A").c(0.55),
            )
        }
        // snow cap along the roof ridge
        snowCap(ctx, rl, rr, 6f)

        // eave shadow under the roof
        ctx.fill(
            poly(listOf(pt(240, 336), pt(372, 320), pt(372, 332), pt(240, 348))),
            vGrad(ink.mix(wallShade, 0.40), wallCol, 330, 348, 0.2, 0.0),
        )

        // round gate: the view through it is painted clipped to the opening
        val gate = el(mouth, 44f, 60f)
        // Blur and blend are saved because the clipped block changes blur, and the finally block
        // puts both back with the canvas.
        val blurSave = ctx.blurSigma
        val blendSave = ctx.blend
        // Canvas save pairs with restore in finally, so the gate clip never leaks into later
        // drawing.
        ctx.canvas.save()
        try {
            // Everything until restore is clipped to the 44 by 60 gate ellipse, so the view
            // through the gate is painted inside the wall.
            ctx.clip(gate)
            ctx.fill(
                rect(240, 360, 100, 150),
                vGrad(pal.skyMid.mix(pal.paper, 0.55), pal.paper.mix(pal.ground, 0.22), 372, 498),
            )
            // A distant wall, its cap and fourteen uprights 5.2 apart, seen through the gate.
            ctx.fill(rect(258, 446, 70, 52), wallCol.mix(pal.paper, 0.3).c(0.8))
            ctx.fill(rect(256, 440, 74, 7), roofCol.mix(pal.paper, 0.5).c(0.55))
            for (i in 0 until 14) {
                val x = 258 + i * 5.2f
                line(ctx, pt(x, 441), pt(x, 446), 0.4f, 0.4f, 0.2)
            }
            // blurred greenery behind the gate
            val greenBlur = ctx.blurSigma; ctx.blurSigma = 5f
            try {
                // Two blurred green blobs behind the gate at sigma 5.
                ctx.fill(
                    el(pt(300, 418), 20, 14),
                    pal.green.mix(pal.paper, 0.45).c(0.55),
                )
                ctx.fill(
                    el(pt(276, 424), 14, 10),
                    pal.green.mix(pal.paper, 0.5).c(0.45),
                )
            } finally { ctx.blurSigma = greenBlur }
            // inner shadow of the opening
            ctx.stroke(gate, ink.c(0.2), 8f)
            // light pooling on the ground inside the gate
            val groundBlur = ctx.blurSigma; ctx.blurSigma = 5f
            try {
                ctx.fill(
                    el(pt(midX, 492), 42, 9),
                    pal.paper.c(0.62),
                )
            } finally { ctx.blurSigma = groundBlur }
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = blurSave
            ctx.blend = blendSave
        }

        // stone frame ring around the gate
        val rim = 9f
        // The ring is 9 units wider than the gate on each radius (53 by 69), so the frame is the
        // band between the two ellipses.
        val ring = el(mouth, rim + 44f, rim + 60f)
        val frame = Path()
        frame.addPath(ring)
        frame.addPath(gate)
        // Ring and gate are added into one path and filled with the third fill argument set to
        // true.
        ctx.fill(frame, stoneCol.mix(wallShade, 0.12).c(0.97), true)
        outline(ctx, ring, 0.42, 0.9f)
        outline(ctx, gate, 0.5, 1.0f)
        // radial joints between the frame stones
        for (i in 0 until 18) {
            // Eighteen joints at 20-degree steps, offset by 0.2 rad, each running from just
            // outside the gate (44.5, 60.5) to inside the ring (52.5, 68.5).
            val a = i.toFloat() / 18 * 3.1415927f * 2 + 0.2f
            line(
                ctx,
                pt(mouth.x + cos(a) * 44.5f, mouth.y + sin(a) * 60.5f),
                pt(mouth.x + cos(a) * 52.5f, mouth.y + sin(a) * 68.5f),
                0.5f,
                0.4f,
                0.22,
            )
        }
        // snow resting on the upper arc of the frame
        if (snow > 0.05) {
            // The angle factor runs from 1.12 to 1.88 times π. There sin is negative, which in
            // y-down coordinates is the upper arc.
            val cap = ArrayList<Offset>()
            for (i in 0 until 17) {
                // For i = 0 the factor is 1.12, and for i = 16 it is 1.12 + 0.76 = 1.88, so 17
                // points span the arc. Radii 52 and 68 sit just inside the outer ring.
                val a = (i * 0.76f / 16 + 1.12f) * 3.1415927f
                cap.add(pt(mouth.x + cos(a) * (44f + 8f), mouth.y + sin(a) * (60f + 8f)))
            }
            // Cap width grows with snow: 2.48 for Winter and 4 for WinterDeep; dividing by 1.2
            // matches the two brush widths.
            val capWidth = snow.toFloat() * 4f
            painter.brush(ctx, cap, 1.2f, 1.2f, snowCol.c(0.95), capWidth / 1.2f)
        }
        // threshold step
        ctx.fill(
            poly(listOf(pt(258, 486), pt(322, 486), pt(326, 499), pt(254, 499))),
            vGrad(stoneCol, stoneCol.mix(wallShade, 0.55), 486, 499),
        )
        // The same step quad is rebuilt for its outline.
        outline(ctx, poly(listOf(pt(258, 486), pt(322, 486), pt(326, 499), pt(254, 499))), 0.32, 0.7f)
        // The left stone is drawn at 0.82 scale and the right at full size.
        drawDrumStone(ctx, pt(250, 498), 0.82f)
        drawDrumStone(ctx, pt(334, 498), 1.0f)
        // faint winding trail leading in through the gate
        val trail = ArrayList<Offset>()
        for (i in 0 until 10) {
            // t runs 0..1 over ten points. The path climbs from y 486 to 416, and its sideways
            // wobble widens from 2.4 to 8.4 units.
            val t = i / 9f
            trail.add(pt(292 + sin(5.2f * t) * 6 * (0.4f + t), 486 - t * 70))
        }
        // The brush width grows from 0.6 at the step to 3.2 toward the gate.
        painter.brush(ctx, trail, 0.6f, 3.2f, pal.paper.mix(ink, 0.12).c(0.34), 0.2f)
        // This window rect spans x 349–379, so part of it lies past the 360 design width.
        drawLatticeWindow(ctx, Rect(349f, 374f, 379f, 424f), 3, 4)
    }

    /** Drum-shaped stone with a carved ring; gets a snow crest along its arched top. */
    private fun drawDrumStone(ctx: InkCtx, c: Offset, s: Float) {
        // The profile has straight sides up to c.y−9s and two quadratics meeting at the top
        // c.y−17s; s scales every offset.
        val path = Path()
        path.moveTo(c.x - 13 * s, c.y)
        path.lineTo(c.x - 13 * s, c.y - 9 * s)
        path.quadraticTo(c.x - 12 * s, c.y - 17 * s, c.x, c.y - 17 * s)
        path.quadraticTo(c.x + 12 * s, c.y - 17 * s, c.x + 13 * s, c.y - 9 * s)
        path.lineTo(c.x + 13 * s, c.y)
        path.close()
        ctx.fill(path, vGrad(stoneCol.mix(pal.paper, 0.2), stoneCol.mix(ink, 0.3), c.y - 17 * s, c.y))
        outline(ctx, path, 0.45, 0.8f)
        // The carved ring is centred at half the 17s height with radius 4.4s.
        ctx.stroke(circ(pt(c.x, c.y - 8.5f * s), 4.4f * s), ink.c(0.3), 0.7f)
        if (snow > 0.05) {
            // 11 points following the arch of the top
            val pts = ArrayList<Offset>()
            // The loop runs i = 0..10 inclusive, breaking after 10, so eleven points are added.
            var i = 0
            while (true) {
                val fr = i / 10f
                // The points follow the arch: at fr 0.5 the y is c.y−9s−8s−0.6, just above the top
                // c.y−17s. At fr 0 and 1 the sine term is 0.
                pts.add(pt(c.x - 12 * s + 24 * fr * s, c.y - 9 * s - sin(fr * PI.toFloat()) * 8 * s - 0.6f))
                if (i == 10) break
                i++
            }
            // Crest width is snow times 3.2, divided by the 0.8 brush widths.
            painter.brush(ctx, pts, 0.8f, 0.8f, snowCol.c(0.95), snow.toFloat() * 3.2f / 0.8f)
        }
    }

    /** Glowing lattice window with a stone sill below it. */
    private fun drawLatticeWindow(ctx: InkCtx, r: Rect, cols: Int, rows: Int) {
        // Glow gradient across the rect height at 0.92, with a 1.5 corner radius.
        val path = inkRoundRectPath(r, 1.5f)
        ctx.fill(path, vGrad(glowCol.mix(glowDeep, 0.15), glowDeep.mix(woodCol, 0.15), r.top, r.bottom, 0.92, 0.92))
        // Interior bars only: cols 3 gives verticals at 1/3 and 2/3, and rows 4 gives three
        // horizontal bars.
        for (i in 1 until cols) {
            val x = r.left + r.width * i / cols
            line(ctx, pt(x, r.top), pt(x, r.bottom), 1.5f, 1.5f, 0.88, woodDeep)
        }
        for (i in 1 until rows) {
            val y = r.top + r.height * i / rows
            line(ctx, pt(r.left, y), pt(r.right, y), 1.2f, 1.2f, 0.82, woodDeep)
        }
        // A thick dark frame first, then a thin lighter stroke on top of it.
        ctx.stroke(path, woodDeep.c(0.92), 2.4f)
        ctx.stroke(path, woodCol.c(0.5), 0.8f)
        ctx.fill(rect(r.left - 3, r.bottom + 0.5f, r.width + 6, 3), stoneCol.mix(wallShade, 0.3).c(0.95))
        line(ctx, pt(r.left - 3, r.bottom + 3.5f), pt(r.right + 3, r.bottom + 3.5f), 0.7f, 0.5f, 0.3)
    }

    /** Middle walls: a short wall with a roof cap and a gate pier with a tiled cap, stone base and soft glow. */
    private fun drawMidWalls(ctx: InkCtx) {
        // The short wall spans x 70–112 and y 380–472; its cap rect at 372 overhangs by 2 on each
        // side.
        ctx.fill(
            poly(listOf(pt(70, 380), pt(112, 380), pt(112, 472), pt(70, 472))),
            vGrad(wallCol.mix(wallShade, 0.12), wallCol.mix(wallShade, 0.6), 380, 472),
        )
        ctx.fill(rect(68, 372, 46, 9), vGrad(roofCol.mix(pal.paper, 0.2), roofCol, 372, 381))
        // The snow cap follows the top of the cap rect.
        snowCap(ctx, pt(68, 372), pt(114, 372), 5.0f)
        line(ctx, pt(70, 381), pt(112, 381), 0.8f, 0.5f, 0.3)

        // The pier spans x 214–244 and y 358–492. It is drawn before the pavilion, so the pavilion
        // covers its left part.
        val pier = poly(listOf(pt(214, 358), pt(244, 358), pt(244, 492), pt(214, 492)))
        ctx.fill(pier, vGrad(wallCol, wallCol.mix(wallShade, 0.5), 358, 492))
        ctx.fill(rect(211, 350, 36, 9), vGrad(roofCol.mix(pal.paper, 0.2), roofCol, 350, 359))
        // tile grooves on the cap
        for (i in 0 until 9) {
            // Nine grooves at x 214 + 4i reach 246, inside the 211–247 cap rect.
            val x = 213 + i * 4.0f + 1
            line(ctx, pt(x, 351), pt(x, 358), 0.4f, 0.5f, 0.28, InkRGB("1F1C19"))
        }
        snowCap(ctx, pt(211, 350), pt(247, 350), 5.0f)
        ctx.fill(rect(214, 474, 30, 18), vGrad(stoneCol, stoneCol.mix(wallShade, 0.6), 474, 492))
        line(ctx, pt(214, 474), pt(244, 474), 0.8f, 0.5f, 0.28)
        outline(ctx, pier, 0.18, 0.6f)

        // blurred foliage glow above the pier; blur is restored afterwards
        val blurSigma = ctx.blurSigma
        // A soft green glow of sigma 4 above the pier cap; the previous sigma returns in finally.
        ctx.blurSigma = 4.0f
        try {
            ctx.fill(el(pt(228, 346), 16, 9), pal.green.mix(pal.paper, 0.5).c(0.42))
        } finally {
            ctx.blurSigma = blurSigma
        }
    }

    // ── 正面凉亭（抬梁＋灯室＋灰瓦山墙＋门槛＋景石） ────────
    private fun drawPavilion(ctx: InkCtx) {
        // ── 四柱抬梁 ──
        // 后檐柱（b≈334）
        ctx.fill(poly(listOf(pt(196, 334), pt(236, 328), pt(236, 380), pt(196, 380))),
            vGrad(wallCol, wallCol.mix(wallShade, .3), 330, 380))
        // 穿插厚枋（b≈364）
        ctx.fill(rect(98, 364, 136, 12), vGrad(woodCol.mix(woodDeep, .35), woodDeep, 364, 376))
        // 柱头科（斗栱呼应）
        for (i in 0 until 12) {
            // Twelve blocks 11.4 apart from x 102; the last starts at 227.4 and ends at 233.9,
            // inside the beam's right end at 234.
            val x = 102f + i * 11.4f
            ctx.fill(rect(x, 366, 6.5, 8), woodCol.mix(pal.paper, .12).c(.88))
            line(ctx, pt(x, 366), pt(x, 374), .5f, .5f, .45)
        }
        // 地覆枋
        line(ctx, pt(98, 376), pt(234, 376), 1f, .7f, .55)

        // 吊脚前廊柱（x≈105,b 376–456；x≈188）
        ctx.fill(rect(105, 376, 13, 80), vGrad(wallCol, wallCol.mix(wallShade, .4), 376, 456))
        // Front posts at x 105 and 188, each 13 wide and hanging 80 below the beam; dark lines
        // mark their inner edges.
        ctx.fill(rect(188, 376, 13, 80), vGrad(wallCol, wallCol.mix(wallShade, .4), 376, 456))
        line(ctx, pt(118, 376), pt(118, 456), .8f, .6f, .28)
        line(ctx, pt(188, 376), pt(188, 456), .8f, .6f, .28)

        // 墙板（x 201、x 92）
        ctx.fill(rect(201, 376, 14, 82), vGrad(wallCol.mix(wallShade, .1), wallCol.mix(wallShade, .55), 376, 458))
        // The left panel starts lower, at 392, than the right one at 376.
        ctx.fill(rect(92, 392, 14, 66), vGrad(wallCol.mix(wallShade, .1), wallCol.mix(wallShade, .55), 392, 458))

        // ── 灯室（暖光窗）──
        val win = Rect(120f, 378f, 190f, 454f)
        // The warm window interior is filled first over the whole rect; the figure and furniture
        // are then painted clipped to it.
        ctx.fill(
            inkRectPath(win),
            vGrad(InkRGB("FBE3B0"), glowDeep.mix(InkRGB("D77C3C"), .30), win.top, win.bottom),
        )
        // 裁剪到窗内绘制，结束后恢复画布、模糊与混合模式
        val blurSigma = ctx.blurSigma
        val blend = ctx.blend
        // Canvas save is paired with restore in finally; blur and blend are restored alongside it.
        ctx.canvas.save()
        try {
            // Clipping to the window rect keeps the figure, desk and shelf from spilling past it.
            ctx.clip(inkRectPath(win))
            // 剪影：人 + 书
            ctx.fill(rect(143, 392, 26, 62), InkRGB("FFF1CE").c(.85))
            ctx.fill(inkRoundRectPath(Rect(145f, 396f, 167f, 454f), 10f), vGrad(InkRGB("FFF6DC"), InkRGB("F2C77F"), 396, 454, .95, .9))
            ctx.fill(rect(130, 438, 56, 18), woodDeep.mix(glowDeep, .25).c(.55)) // 书桌
            // 灯架
            ctx.fill(rect(134, 432, 30, 3.5), woodDeep.c(.78))
            ctx.fill(rect(134, 435, 2.5, 14), woodDeep.c(.72))
            ctx.fill(rect(160, 435, 2.5, 14), woodDeep.c(.72))
            // 书架
            ctx.fill(rect(172, 398, 10, 28), woodDeep.mix(InkRGB("E9C27A"), .55).c(.48))
            ctx.fill(circ(pt(137, 414), 2.2), InkRGB("E4573A").c(.8)) // 暖颜雏形
            // 窗棂
            ctx.fill(rect(120, 378, 70, 12), vGrad(woodDeep, woodDeep, 378, 390, .42, 0.0))
        } finally {
            // Restore runs even if a fill throws, so the clip is always removed.
            ctx.canvas.restore()
            ctx.blurSigma = blurSigma
            ctx.blend = blend
        }

        // 两根擎柱（披红带金）
        for ((x, w) in listOf(120f to 12f, 178f to 12f)) {
            // Two columns 12 wide at x 120 and 178 stand over the window edges.
            ctx.fill(rect(x, 378, w, 76), vGrad(woodCol, woodDeep.mix(woodCol, .3), 378, 454, .95, .95))
            // 金边 + 中脊
            for (i in 1..6) { val yy = 378f + i * 76f / 7f; line(ctx, pt(x, yy), pt(x + w, yy), .6f, .6f, .5, InkRGB("E9C27A")) }
            // A centre stroke runs down each column. The loop above puts six bands at 378 +
            // i·76/7, splitting the 76 height into seven parts.
            line(ctx, pt(x + w / 2, 378), pt(x + w / 2, 454), .6f, .6f, .5, InkRGB("E9C27A"))
        }
        // 隔扇门边框（亮门心，景深亮处）
        ctx.stroke(inkRectPath(win), woodDeep.c(.9), 2.2f)
        // 门槛
        ctx.fill(rect(118, 374, 74, 5), woodDeep.c(.92))

        // ── 灰瓦山墙 ──
        tileSlope(ctx, pt(130, 323), pt(220, 314), pt(90, 356), pt(240, 358), n = 22, seed = 40)
        // 山墙腋边线（瓦边 ink）
        line(ctx, pt(130, 323), pt(90, 354), 1.6f, 1.1f, .75, InkRGB("1F1C19"))
        // The right edge line runs from the ridge end down to the eave at x 240, meeting the tile
        // slope edge.
        line(ctx, pt(220, 314), pt(240, 356), 1.6f, 1.1f, .75, InkRGB("1F1C19"))
        // 博缝（歇山破风）
        p.brush(ctx, listOf(pt(86, 349), pt(100, 358), pt(166, 365), pt(232, 361), pt(246, 351)),
            1f, 1f, InkRGB("1F1C19").c(.66), 2.2f)
        // The ridge stroke uses the slope's ridge points with a slightly higher lift and thickness
        // than the defaults.
        ridgeLine(ctx, pt(130, 323), pt(220, 314), lift = 3.4f, thick = 3.6f)
        // 雪线带（瓦脊 + 两道坡面）
        snowCap(ctx, pt(132, 324), pt(220, 316), 8f)
        // The middle band is dropped 4 units so it sits on the slope rather than on the ridge.
        snowCap(ctx, pt(116, 336), pt(200, 336), 3f, drop = 4f)
        snowCap(ctx, pt(100, 350), pt(236, 354), 3f, 0f)

        // ── 景石 ──
        val stones = listOf(floatArrayOf(116f, 460f, 60f, 7f), floatArrayOf(112f, 467f, 68f, 8f), floatArrayOf(108f, 475f, 76f, 9f))
        // Each entry is x, y, width, height. The slabs get lower and wider (60, 68, 76) and step 4
        // left, forming a stepped base.
        for (s in stones) {
            // The array is turned into left, top, right and bottom.
            val r = Rect(s[0], s[1], s[0] + s[2], s[1] + s[3])
            ctx.fill(inkRectPath(r), vGrad(stoneCol.mix(pal.paper, .2), stoneCol.mix(wallShade, .45), r.top, r.bottom))
            line(ctx, pt(r.left, r.top), pt(r.right, r.top), .8f, .6f, .26, InkRGB("FFFFFF"))
            line(ctx, pt(r.left, r.bottom), pt(r.right, r.bottom), .9f, .6f, .32)
        }
        // 石下模糊阴影
        val savedBlur = ctx.blurSigma
        // One soft shadow of sigma 3 under all three slabs.
        ctx.blurSigma = 3f
        try {
            ctx.fill(el(pt(146, 486), 46, 4.5), ink.c(.18))
        } finally {
            ctx.blurSigma = savedBlur
        }

        // 雪昼顶石
        if (snow > .05) for (s in stones) {
            // Snow strokes along each slab top, with alpha following snow times 0.94 so deeper
            // snow is more opaque.
            p.brush(ctx, listOf(pt(s[0] + 2, s[1] + .6f), pt(s[0] + s[2] / 2, s[1] + .2f),
                pt(s[0] + s[2] - 2, s[1] + .6f)), 2f, 2f, snowCol.c(snow * .94), .8f)
        }

        // ── 陶器 ×2 ──
        drawPot(ctx, pt(96, 462), 1f)
        // The second pot sits 4 lower than the first; their different x values also give them
        // different seeds.
        drawPot(ctx, pt(194, 466), 1f)
    }

    // The small pot on the stand + its blossoming shrub.
    private fun drawPot(ctx: InkCtx, c: Offset, s: Float) {
        // Shrub colours, tuft count and flowering style are chosen per base and assigned once in
        // the when below.
        val shrubHi: InkRGB
        val shrubLo: InkRGB
        val n: Int
        val open: Boolean
        // This when has no else and assigns vals, so it must cover every base; a new base value
        // needs its own branch here.
        when (base) {
            TodaySceneBase.Winter, TodaySceneBase.WinterDeep -> {
                shrubHi = if (base === TodaySceneBase.Winter) InkRGB("D8584A") else InkRGB("D14A3E")
                shrubLo = InkRGB("5E7A62")
                n = if (base === TodaySceneBase.Winter) 9 else 13
                open = true
            }
            TodaySceneBase.SpringEarly -> {
                shrubHi = InkRGB("F4C6CD")
                shrubLo = pal.green.mix(InkRGB("3F6B4A"), 0.35)
                n = 6
                open = false
            }
            TodaySceneBase.Spring -> {
                shrubHi = InkRGB("F0A1B0")
                shrubLo = pal.green.mix(InkRGB("3F6B4A"), 0.35)
                n = 12
                open = false
            }
            TodaySceneBase.SummerEarly -> {
                shrubHi = InkRGB("F2B8C6")
                shrubLo = pal.green.mix(InkRGB("3F6B4A"), 0.35)
                n = 7
                open = false
            }
            TodaySceneBase.Summer -> {
                shrubHi = InkRGB("E58AA2")
                shrubLo = pal.green.mix(InkRGB("3F6B4A"), 0.35)
                n = 10
                open = false
            }
            TodaySceneBase.AutumnEarly -> {
                shrubHi = InkRGB("F0CE62")
                shrubLo = pal.green.mix(InkRGB("3F6B4A"), 0.35)
                n = 10
                open = false
            }
            TodaySceneBase.Autumn -> {
                shrubHi = InkRGB("F2C94C")
                shrubLo = pal.green.mix(InkRGB("3F6B4A"), 0.35)
                n = 15
                open = false
            }
        }
        // The pot's integer x becomes the painter.fixed seed, so the pots at 96 and 194 get
        // different shrub shapes.
        val sd = c.x.toInt()
        // Pot body (tapered terracotta).
        run {
            // A tapered body 26s wide at the top and 18s at the foot, with curved flanks, filled
            // with a vertical gradient.
            val pot = Path()
            pot.moveTo(c.x - 13 * s, c.y - 15 * s)
            pot.lineTo(c.x + 13 * s, c.y - 15 * s)
            pot.quadraticTo(c.x + 12 * s, c.y - 6 * s, c.x + 9 * s, c.y)
            pot.lineTo(c.x - 9 * s, c.y)
            pot.quadraticTo(c.x - 12 * s, c.y - 6 * s, c.x - 13 * s, c.y - 15 * s)
            ctx.fill(pot, vGrad(InkRGB("9A6A4F"), InkRGB("6A4535"), c.y - 15 * s, c.y))
            outline(ctx, pot, 0.5, 0.8f)
        }
        // Pot rim
        ctx.fill(rect(c.x - 14.5f * s, c.y - 17 * s, 29 * s, 4 * s),
            InkRGB("7F5640").c(0.97))
        // Sparse twig-and-leaf scribble (deterministic fixed-noise).
        run {
            val stem = shrubLo
            // Nine leaves from sx −4 to 4 fan 0.28 rad apart around straight up. Their lengths
            // vary by index with the pot seed.
            for (i in 0..8) {
                val sx = (i - 4).toFloat()
                val ang = -1.5707964f + sx * 0.28f
                val len = (12 + painter.fixed(i, sd) * 8) * s
                val p1 = pt(c.x + sx * 1.2f * s, c.y - 16 * s)
                painter.leaf(ctx, p1, ang, len * 0.9f, 3.2f * s, stem.c(0.92))
            }
        }
        // Blossom tufts on the tips (or the fruit).
        for (i in 0 until n) {
            // The tip angle spreads about ±1.1 rad around straight up (seed sd+3); the distance is
            // 8 to 22 units times s (seed sd+4).
            val a = -1.5707964f + (painter.fixed(i, sd + 3) - 0.5f) * 2.2f
            val rr = (8 + painter.fixed(i, sd + 4) * 14) * s
            val tip = pt(c.x + cos(a) * rr, c.y - 17 * s + sin(a) * rr * 0.9f)
            // Only the winter branches set open: round dots with a small highlight. Other bases
            // draw tufts.
            if (open) {
                ctx.fill(circ(tip, 1.9f * s), shrubHi.c(0.96))
                ctx.fill(
                    circ(pt(tip.x - 0.5f, tip.y - 0.6f), 0.6f * s),
                    InkRGB("FFE5DA").c(0.8),
                )
            } else {
                // Autumn tufts use radius 3.7 and others 2.6, both times s.
                val rb: Float = (if (isAutumn) 3.7f else 2.6f) * s
                if (isAutumn) {
                    // a little gold leaf-tuft pom on the tip
                    for (k in 0 until 8) {
                        // Eight petals at 45-degree steps around the tip, each rotated to its own
                        // angle, with a darker centre dot.
                        val ka = k / 8f * 3.1415927f * 2
                        ctx.fill(
                            el(
                                pt(tip.x + cos(ka) * rb * 0.55f, tip.y + sin(ka) * rb * 0.55f),
                                0.62f * rb, 0.26f * rb, ka,
                            ),
                            shrubHi.c(0.95),
                        )
                    }
                    ctx.fill(circ(tip, rb * 0.32f), InkRGB("D9922F").c(0.95))
                } else {
                    painter.blossom(ctx, tip, rb, shrubHi)
                }
            }
        }
        // The pot top gets snow only above 0.4, so Winter and WinterDeep have it and SpringEarly
        // does not.
        if (snow > 0.4) {
            ctx.fill(
                el(pt(c.x, c.y - 17.5f * s), 11 * s, 2.4f * s),
                snowCol.c(snow * 0.92),
            )
        }
    }

    // Height of the roof ridge line at x.
    private fun roofTopY(x: Float): Float =
        (max(x + 6, 0f) / 128f).toDouble().pow(0.92).toFloat() * 56f + 205f

    // Height of the roof eave line at x.
    private fun roofEaveY(x: Float): Float = max(x, 0f) / 122f * 10f + 266f

    // Draws the house on the left edge of the courtyard: wall, plinth, lattice window,
    // snowy roof, a small hanging board and a red lantern.
    private fun drawLeftHouse(ctx: InkCtx) {
        // The house starts 2 units off the left edge and is 86 wide, so its right edge is at x 84.
        val hx = -2
        val hw = 86
        // main wall
        ctx.fill(
            rect(hx, 330f, hw, 150),
            vGrad(wallCol.mix(wallShade, 0.25), wallCol.mix(wallShade, 0.5), 330f, 480)
        )
        // dark timber band across the top of the wall
        val bandH = 30f
        // Alpha fades from 0.46 at y 330 to 0 over 30 units, darkening the top of the wall.
        ctx.fill(
            rect(hx, 330f, hw, 30),
            vGrad(woodDeep, woodDeep, 330f, 330f + bandH, 0.46, 0.0)
        )

        // stone foundation / plinth band
        ctx.fill(
            poly(listOf(pt(hx - 2, 462), pt(hx + hw, 462), pt(hx + hw + 4, 492), pt(hx - 2, 492))),
            vGrad(stoneCol.mix(pal.paper, 0.15), stoneCol.mix(wallShade, 0.55), 462, 492)
        )
        // The plinth top line and its slanted right edge, which widens by 4 toward the bottom.
        line(ctx, pt(hx - 2, 462), pt(hx + hw, 462), 0.9f, 0.6f, 0.3)
        line(ctx, pt(hx + hw, 462), pt(hx + hw + 4, 492), 0.9f, 0.6f, 0.22)
        // snow residue along the plinth's ledge
        snowCap(ctx, pt(hx - 2, 462), pt(hx + hw, 462), 5f)

        // little stone step at the right foot
        ctx.fill(
            poly(listOf(pt(hx + hw - 20, 498), pt(hx + hw + 10, 498), pt(hx + hw + 14, 516), pt(hx + hw - 24, 516))),
            vGrad(stoneCol.mix(pal.paper, 0.1), stoneCol.mix(ink, 0.25), 498, 516)
        )
        outline(ctx, poly(listOf(pt(hx + hw - 20, 498), pt(hx + hw + 10, 498), pt(hx + hw + 14, 516), pt(hx + hw - 24, 516))), 0.4, 0.8f)
        snowCap(ctx, pt(hx + hw - 20, 498), pt(hx + hw + 10, 498), 5f)

        // ── outer corner pier at the left edge ──
        ctx.fill(
            rect(hx, 300, 14, 164),
            vGrad(wallCol, wallCol.mix(wallShade, 0.4), 300, 464)
        )
        // The corner pier runs from 300 to 464, starting above the main wall's 330 top.
        line(ctx, pt(hx + 14, 302), pt(hx + 14, 462), 1f, 0.6f, 0.3)

        // ── the lattice window on the house body ──
        drawLatticeWindow(ctx, Rect(hx + 16f, 394f, hx + 58f, 450f), 3, 4)

        // soft shadow under the window sill
        val prev = ctx.blurSigma
        // A soft shadow of sigma 3 under the window sill; prev is restored in finally.
        ctx.blurSigma = 3f
        try {
            ctx.fill(el(pt(36, 458), 26, 3), ink.c(0.12))
        } finally {
            ctx.blurSigma = prev
        }

        // wall weathering streaks
        for (i in 0 until 12) {
            // Twelve faint streaks 10.5 apart from y 338, offset within x 14–38 before their
            // length.
            val ry = 338 + i * 10.5f + painter.fixed(i, 84) * 3
            val rx = hx + 16 + painter.fixed(i, 85) * 24
            line(ctx, pt(rx, ry), pt(rx + 18 + painter.fixed(i, 86) * 30, ry + (painter.fixed(i, 87) - 0.5f)), 0.3f, 0.6f, 0.12, wallShade)
        }
        // shadow lines along the wall's right edge and the pier's edge
        line(ctx, pt(hx + hw, 336), pt(hx + hw, 462), 1f, 0.8f, 0.34)
        line(ctx, pt(hx + 14, 330), pt(hx + 14, 462), 1.2f, 0.9f, 0.38)

        // soft blurred shade at the wall's foot and along its left side
        val prevBlur = ctx.blurSigma
        ctx.blurSigma = 4f
        try {
            // Two blurred shade ellipses at sigma 4: one at the wall foot and one tall one along
            // the left pier.
            ctx.fill(el(pt(hx + 50, 455), 40, 9), wallShade.c(0.34))
            ctx.fill(el(pt(hx + 8, 440), 8, 40), wallShade.c(0.3))
        } finally {
            ctx.blurSigma = prevBlur
        }

        // ── vertical joints and a course line in the plinth ──
        for (bx in listOf(22f, 44f, 66f)) {
            // Three slightly slanted joints cut the plinth into four blocks, with one course line
            // at y 477.
            line(ctx, pt(bx, 463), pt(bx + 1, 491), 0.6f, 0.5f, 0.2)
        }
        line(ctx, pt(hx - 2, 477), pt(hw, 477), 0.5f, 0.5f, 0.16)

        // ── wooden eave board below the roof ──
        ctx.fill(
            poly(listOf(pt(hx - 2, 296), pt(hx + hw + 36, 280), pt(hx + hw + 36, 296), pt(hx - 2, 316))),
            vGrad(woodCol.mix(woodDeep, 0.3), woodDeep, 280, 316)
        )

        // short tan strokes hanging along the eave
        for (i in 0 until 22) {
            // Twenty-two strokes 5.8 apart from x 0 to 121.8, each hanging about 12 below the
            // eave. The eave is 266 + x·10/122, so it is 266 at x 0 and about 276 at x 121.8.
            val rx = i * 5.8f
            val ry = roofEaveY(rx)
            line(ctx, pt(rx, ry + 1), pt(rx + 1.2f, ry + 12 + rx / 120 * 0), 0.7f, 0.6f, 0.5, InkRGB("D8B48A"))
        }

        // ── the roof ──
        // sampled along the ridge line and the eave line from x = -6 over 130 units
        val leftX = -6f
        // The roof is sampled from x −6 over 130 units. The ridge height is
        // (max(x+6,0)/128)^0.92·56 + 205, which gives 205 at x −6 and 261 at x 122.
        val roofW = 130f
        val tops = ArrayList<Offset>(); val eaves = ArrayList<Offset>()
        // Twenty-six intervals give 27 samples 5 apart, from x −6 to 124.
        val cols = 26
        for (c in 0..cols) {
            val gx = c.toFloat() / cols * roofW + leftX
            tops.add(pt(gx, roofTopY(gx)))
            eaves.add(pt(gx, roofEaveY(gx)))
        }
        // outline: along the ridge, a curl at the right end, then back along the eave
        val rp = Path().apply {
            // The outline follows the ridge samples left to right.
            moveTo(tops[0].x, tops[0].y)
            for (c in 1..cols) lineTo(tops[c].x, tops[c].y)
            // A curl from the last ridge point up to (128, 262) closes the right end before the
            // path returns along the eave.
            quadraticTo(130f, 272f, 128f, 262f)
            // The eave samples are walked from right to left so the outline closes as one loop.
            for (c in eaves.indices.reversed()) lineTo(eaves[c].x, eaves[c].y)
            close()
        }
        // The gradient is diagonal, from (0,205) to (120,276), unlike the vertical vGrad used
        // elsewhere.
        ctx.fill(rp, inkLinear(listOf(roofCol.mix(pal.paper, 0.2).c(1.0), roofCol.c(1.0)),
            pt(0, 205), pt(120, 276)))
        // tile-row lines, each a fixed fraction of the way from the ridge to the eave
        for (r in 1..10) {
            // Ten tile rows at fractions 1/11 through 10/11 of the way from ridge to eave; each
            // row has eleven samples 13 apart.
            val f = r / 11f
            val row = ArrayList<Offset>()
            for (c in 0..10) {
                val gx = c.toFloat() / 10 * roofW + leftX
                row.add(pt(gx, roofTopY(gx) + f * (roofEaveY(gx) - roofTopY(gx))))
            }
            painter.brush(ctx, row, 0.5f, 0.8f, InkRGB("1F1C19").c(0.3))
        }
        // ── tile ends along the eave ──
        for (i in 0 until 30) {
            // Thirty tile ends 4.4 apart, from x −4 to 123.6, sitting half a unit above the eave
            // line.
            val tx = -4f + i * 4.4f
            val ty = roofEaveY(tx) - 0.5f
            ctx.fill(el(pt(tx, ty), 1.8, 1.5), InkRGB("201D1A").c(0.66))
        }
        run {
            // The highlight samples span 128 rather than 130 and sit 1.5 below the ridge.
            val rRow = ArrayList<Offset>()
            for (c in 0..10) {
                val gx = c.toFloat() / 10 * 128 + leftX
                rRow.add(pt(gx, roofTopY(gx) + 1.5f))
            }
            painter.brush(ctx, rRow, 1f, 2f, InkRGB("F4EEE0").c(0.26), 0.4f)  // ridge tile highlight
        }

        // dark stroke along the roof's curled right end
        painter.brush(ctx, listOf(pt(104, 270), pt(116, 270), pt(124, 262), pt(128, 252)),
            2.4f, 0.8f, InkRGB("1F1C19").c(0.78))

        // ── piled snow (积雪) ──
        // a blanket over the roof whose lower edge sags by a sine swell plus a little jitter
        if (snow > 0.05) {
            val span = 130f
            // Pile depth is 11 times snow: 6.82 for Winter and 11 for WinterDeep.
            val cap = 11f * snow.toFloat()                         // pile depth
            // The sag is (0.5 + 0.5 sin(0.9πf))·cap with f = x/130, plus ±0.9 jitter. For cap 11
            // it is 5.5 at x 0 and about 10.9 at x 65.
            fun settle(p: Offset): Offset {
                val f = max(p.x, 0f) / span
                return pt(p.x, p.y + (0.5f + 0.5f * sin(f * PI.toFloat() * 0.9f)) * cap
                    + (painter.fixed(p.x.toInt(), 77) - 0.5f) * 1.8f)
            }
            val under = tops.map { settle(it) }
            // The top edge is lifted 0.8 above the ridge, then the sagged samples are appended in
            // reverse to close the blanket.
            val capPoly = tops.map { pt(it.x, it.y - 0.8f) }.toMutableList().apply { addAll(under.reversed()) }
            ctx.fill(poly(capPoly), snowCol.c(0.97))
            // short drift strokes across the slope
            for (i in 0 until 7) {
                // Seven drift strokes 17 apart from x 4 start half a pile below the ridge and grow
                // 12·snow long.
                val wx = 4 + i * 17f
                val ty = roofTopY(wx) + cap * 0.5f
                line(ctx, pt(wx, ty), pt(wx + 3, roofTopY(wx) + cap * 0.5f + 12f * snow.toFloat()), 1.4f, 0.4f,
                    0.5 * snow, snowCol)
            }
            // faint cool shelf under the settled under-edge
            painter.brush(ctx,
                under.map { pt(it.x, it.y + 0.3f) },
                0.9f, 0.9f, snowShade.c(0.55))
            // icicles hanging from the eave under heavy snow
            if (snow > 0.9) {
                // Nine icicles 12.5 apart from x 6; each hangs 5 to 13 units below the eave. They
                // appear only above snow 0.9, so only for WinterDeep.
                for (i in 0 until 9) {
                    val ex = 6 + i * 12.5f
                    val g = 5 + painter.fixed(i, 78) * 8
                    // A narrow triangle 2.6 wide at the eave, ending in a point.
                    ctx.fill(poly(listOf(pt(ex - 1.3f, roofEaveY(ex) + 0.5f), pt(ex + 1.3f, roofEaveY(ex) + 0.5f),
                        pt(ex, roofEaveY(ex) + g))), InkRGB("EAF3FA").c(0.9))
                    line(ctx, pt(ex, roofEaveY(ex) + 1), pt(ex, roofEaveY(ex) + g), 0.4f, 0.2f, 0.35, snowShade)
                }
            }
        }

        // ridge stroke at the roof's upper left
        ridgeLine(ctx, pt(hx - 4, 265 - 62), pt(hx + 36, 282 - 62), 0f, 2.4f)

        // small rounded wooden board with four light squares, hung from a short cord
        run {
            // A board from x 3 to 18 and y 296 to 348 holds four light squares 10 apart and hangs
            // from a cord starting at 285.
            val db = inkRoundRectPath(Rect(3f, 296f, 18f, 348f), 1.5f)
            ctx.fill(db, vGrad(woodCol, woodDeep, 296, 348))
            ctx.stroke(db, ink.c(0.7), 0.9f)
            for (i in 0 until 4) ctx.fill(rect(8, 304 + i * 10f, 5, 5), InkRGB("F0DDB5").c(0.75))
            line(ctx, pt(10.5f, 285), pt(10.5f, 296), 0.6f, 0.6f, 0.7)
            // This cord starts at 290 and ends at 322, the lantern's top.
            line(ctx, pt(73, 290), pt(73, 322), 0.7f, 0.7f, 0.55)          // lantern cord
        }

        // ── red lantern with gold caps and light bands ──
        ctx.fill(rect(66, 322, 14, 40), InkRGB("C94438").c(0.95))
        // The gold caps are 16 wide, one unit wider than the 14-wide lantern on each side, and sit
        // at its top and bottom.
        ctx.fill(rect(65, 320, 16, 3), InkRGB("E2B352").c(0.95))
        ctx.fill(rect(65, 361, 16, 3), InkRGB("E2B352").c(0.95))
        ctx.stroke(rect(66, 322, 14, 40), ink.c(0.45), 0.7f)
        // Four light bands 8 apart inside the lantern body.
        for (i in 0 until 4) ctx.fill(rect(70, 328 + i * 8f, 6, 2.4), InkRGB("F6D9A0").c(0.8))
    }

    /**
     * Round flat stone centred at (191, 548): a blurred shadow, a dark side band, a gradient top,
     * rings, ticks, marks, a centre mark and a snow rim.
     */
    private fun drawStone(ctx: InkCtx) {
      val c = pt(191, 548)
      val rx = 66f
      val ry = 17.5f
      val h = 8f

      val blurSigma = ctx.blurSigma
      ctx.blurSigma = 4f
      try {
        // The shadow is offset (2, 5) and scaled slightly larger; the blur returns in finally.
        ctx.fill(el(pt(c.x + 2, c.y + 5), rx * 1.02f, ry * 1.05f), ink.c(0.22))
      } finally {
        ctx.blurSigma = blurSigma
      }

      // The side is an ellipse shifted 6 down plus a quad 8 high, both in the darker stone tone,
      // giving the slab its thickness under the top.
      val sideL = listOf(pt(c.x - rx, c.y), pt(c.x + rx, c.y), pt(c.x + rx - 1f, c.y + h), pt(c.x - rx + 1f, c.y + h))
      val sh = stoneCol.mix(ink, 0.32)
      ctx.fill(el(pt(c.x, c.y + 6), rx, ry), sh.c(1.0))
      ctx.fill(poly(sideL), sh.c(1.0))

      // The top ellipse is filled with a diagonal gradient from upper left to lower right, then
      // outlined.
      val top = el(c, rx, ry)
      ctx.fill(top, inkLinear(listOf(stoneCol.mix(pal.paper, 0.35).c(1.0), stoneCol.mix(wallShade, 0.35).c(1.0)),
          pt(c.x - rx, c.y - ry), pt(c.x + rx, c.y + ry)))
      outline(ctx, top, 0.55, 1.0f)

      // Three rings at 0.9, 0.64 and 0.3 of the radii, getting fainter and thinner inward.
      for ((frac, a, w) in listOf(Triple(0.9f, 0.4, 0.9f), Triple(0.64f, 0.38, 0.8f), Triple(0.3f, 0.34, 0.7f))) {
        ctx.stroke(el(c, rx * frac, ry * frac), ink.c(a), w)
      }
      for (i in 0 until 24) {
        val t = i / 24f * PI.toFloat() * 2f
        val p1 = pt(c.x + cos(t) * rx * 0.9f, c.y + sin(t) * ry * 0.9f)
        // Every third tick reaches inward to 0.74 and the rest to 0.82, all starting from 0.9.
        val inner = if (i % 3 == 0) 0.74f else 0.82f
        val p2 = pt(c.x + cos(t) * rx * inner, c.y + sin(t) * ry * inner)
        line(ctx, p1, p2, 0.7f, 0.5f, 0.4)
      }
      // Eight directions offset by 0.3926991 rad, each with two marks at 0.46 and 0.54 of the
      // radii, rotated by 0.2 times their angle.
      for (i in 0 until 8) {
        val t = i / 8f * PI.toFloat() * 2f + 0.3926991f
        for (r in 0 until 2) {
          val rad = 0.46f + r * 0.08f
          ctx.fill(el(pt(c.x + cos(t) * rx * rad, c.y + sin(t) * ry * rad), 2.6, 0.9, 0.2f * t), ink.c(0.36))
        }
      }
      ctx.fill(el(c, 3.6, 1.5), InkRGB("D2432F").c(0.78))

      if (snow > 0.05) {
        val pts = ArrayList<Offset>()
        val span = 0.9f
        val from = 1.05f
        // Twenty-one points from 1.05π to 1.95π trace the far (upper) rim; the +1 lifts the curve
        // onto the top surface.
        for (i in 0 until 21) {
          val t = (from + i * span / 20f) * PI.toFloat()
          pts.add(pt(c.x + cos(t) * rx * 0.98f, c.y + sin(t) * ry * 0.98f + 1f))
        }
        painter.brush(ctx, pts, 1.4f, 1.4f, snowCol.c(0.96), snow.toFloat() * 2.8f / 1.4f)
      }
    }

    /**
     * Blurred contact shadows under the buildings, 64 short ground strokes, then the stone.
     */
    private fun drawGroundDetail(ctx: InkCtx) {
      val blurSigma = ctx.blurSigma
      ctx.blurSigma = 5f
      try {
        // Three sigma-5 shadows under the pavilion, the right gate and the left house; the blur is
        // restored afterward.
        ctx.fill(el(pt(120, 494), 130, 8), ink.c(0.14))
        ctx.fill(el(pt(300, 502), 78, 6), ink.c(0.14))
        ctx.fill(el(pt(42, 497), 54, 6), ink.c(0.16))
      } finally {
        ctx.blurSigma = blurSigma
      }
      // Summer is checked first and then snow over 0.5, so the snow colour applies to both winters
      // and SpringEarly falls through to ground.
      val cover = when {
        isSummer -> pal.green.mix(ink, 0.35)
        snow > 0.5 -> snowShade.mix(ink, 0.10)
        else -> pal.ground.mix(ink, 0.38)
      }
      // Snowy ground doubles the base alpha from 0.15 to 0.30.
      val alphaBase = if (snow > 0.5) 0.30 else 0.15
      for (i in 0 until 64) {
        // The power 1.15 pushes values in 0..1 toward 0, crowding strokes nearer the horizon at y
        // 500.
        val t = painter.fixed(i, 51).toDouble().pow(1.15).toFloat()
        val y = 500f + t * 140f
        // x spans −10 to 370, so strokes can start off either edge.
        val x = painter.fixed(i, 52) * 380 - 10
        // Length grows with depth: at y 640 with fixed 0.5 it is 8 + 36 = 44, and at y 500 it is
        // always 8.
        val len = 8f + (y - 500f) / 140f * 36f * (painter.fixed(i, 53) + 0.5f)
        val lift = (painter.fixed(i, 54) - 0.5f) * 2f
        val curve = listOf(pt(x, y), pt(x + len * 0.5f, y + lift), pt(x + len, y + lift * 0.6f))
        val aa = cover.c((painter.fixed(i, 55) + 0.5) * alphaBase)
        // The end width goes from 1.1 at the horizon to 2.1 at the bottom.
        painter.brush(ctx, curve, 0.3f, 1.1f + (y - 500f) / 140f, aa)
      }
      // The stone is drawn after the strokes so it sits on top of them.
      drawStone(ctx)
    }

    // A ginkgo leaf shape (fan).
    private fun ginkgo(
        ctx: InkCtx,
        c: Offset,
        s: Float,
        rot: Float,
        col: InkRGB,
    ) {
      // The rotation's cosine and sine are computed once and shared by both coordinate helpers.
      val cos = cos(rot).toDouble().toFloat()
      val sin = sin(rot).toDouble().toFloat()
      // Rotates a local point by rot and then shifts it to c; the leaf is built in local space
      // with the stem at the origin.
      fun tx(lx: Float, ly: Float) = c.x + lx * cos - ly * sin
      fun ty(lx: Float, ly: Float) = c.y + lx * sin + ly * cos
      val path = Path().apply {
        // Three quadratics go from the stem out to the left tip, over the fan edge at −1.5s, to
        // the right tip and back to the stem.
        moveTo(tx(0f, 0f), ty(0f, 0f))
        quadraticTo(tx(-s * 0.55f, -s * 0.2f), ty(-s * 0.55f, -s * 0.2f), tx(-s, -s * 1.05f), ty(-s, -s * 1.05f))
        quadraticTo(tx(0f, -s * 1.5f), ty(0f, -s * 1.5f), tx(s, -s * 1.05f), ty(s, -s * 1.05f))
        quadraticTo(tx(s * 0.55f, -s * 0.2f), ty(s * 0.55f, -s * 0.2f), tx(0f, 0f), ty(0f, 0f))
      }
      ctx.fill(path, col.c(0.92))
      ctx.stroke(path, col.mix(InkRGB("6B4A1F"), 0.5).c(0.38), 0.4f)
    }

    // Grass tuft.
    private fun tuft(ctx: InkCtx, c: Offset, s: Float, col: InkRGB, blades: Int = 5) {
      // Blades fan from c. Height is (0.7 + up to 0.5)·s, keyed by c.x + i, so tufts at different
      // x differ.
      for (i in 0 until blades) {
        val hgt = (painter.fixed(c.x.toInt() + i, 110) * 0.5f + 0.7f) * s
        // Lean is centred on the middle blade: for 5 blades it is −0.68, −0.34, 0, 0.34 and 0.68
        // rad from vertical.
        val lean = (i - (blades - 1) / 2f) * 0.34f
        val ang = -PI.toFloat() / 2f + lean
        val p = pt(c.x + cos(ang) * hgt, c.y + sin(ang) * hgt)
        // The middle point is nudged sideways up to ±0.75 so blades bend slightly.
        val mid = pt((c.x + p.x) / 2f + (painter.fixed(i, 111) - 0.5f) * 1.5f, (c.y + p.y) / 2f)
        painter.brush(ctx, listOf(c, mid, p), 1.1f, 0.2f, col.c(0.85))
      }
    }

    // Seasonal ground dressing: snow, puddles, grass tufts, flowers, lotus vat, wheat and fallen leaves.
    private fun drawDressing(ctx: InkCtx) {
        // One branch per season base paints snow, puddles, tufts, flowers, leaves, a lotus vat or
        // wheat. All of it lands in the ground band below y 490.
        val g = pal.ground
        when (base) {
            // Winter snow ground is drawn at depth 0.7 and WinterDeep at 1.0; the lower depth also
            // adds the faded ground patches.
            TodaySceneBase.Winter -> drawSnowGround(ctx, 0.7)
            TodaySceneBase.WinterDeep -> drawSnowGround(ctx, 1.0)
            TodaySceneBase.SpringEarly -> {
                // Four puddles given as x, y, rx, ry and unpacked by destructuring the FloatArray.
                listOf(floatArrayOf(48f, 548f, 34f, 6f), floatArrayOf(246f, 524f, 26f, 5f),
                    floatArrayOf(214f, 592f, 40f, 8f), floatArrayOf(64f, 604f, 30f, 6f)).forEach { (cx, cy, rx, ry) ->
                    ctx.fill(el(pt(cx, cy), rx, ry), pal.skyMid.mix(InkRGB("8FA3B6"), 0.35).c(0.55))
                    // The highlight sits up and left at half the width and 30 percent of the
                    // height.
                    ctx.fill(el(pt(cx - rx * 0.2f, cy - ry * 0.25f), rx * 0.5f, ry * 0.3f), InkRGB("FFFFFF").c(0.45))
                    ctx.stroke(el(pt(cx, cy), rx, ry), ink.c(0.22), 0.6f)
                }
                // Three leftover snow patches, each with a shade ellipse 1 unit lower drawn first.
                listOf(floatArrayOf(300f, 556f, 30f, 7f), floatArrayOf(20f, 520f, 20f, 4f), floatArrayOf(130f, 524f, 22f, 4f)).forEach { (cx, cy, rx, ry) ->
                    ctx.fill(el(pt(cx, cy + 1f), rx, ry), snowShade.c(0.5))
                    ctx.fill(el(pt(cx, cy), rx, ry), snowCol.c(0.96))
                }
                // Fourteen three-blade tufts scattered over x 14–344 and y 506–626.
                repeat(14) { i ->
                    val cx = 14 + painter.fixed(i, 120) * 330; val cy = 506 + painter.fixed(i, 121) * 120
                    tuft(ctx, pt(cx, cy), 5f, pal.green.mix(InkRGB("B5B38A"), 0.45), 3)
                }
            }
            TodaySceneBase.Spring -> {
                // Tuft size grows with depth, from 4 at y 500 to 10 at y 636.
                repeat(46) { i ->
                    val cx = 6 + painter.fixed(i, 130) * 350; val cy = 500 + painter.fixed(i, 131) * 136
                    tuft(ctx, pt(cx, cy), (cy - 500) / 136f * 6 + 4, pal.green.mix(g, 0.2))
                }
                // Twenty-six flowers in the left strip, x 6 to 78.
                repeat(26) { i ->
                    val cx = 6 + painter.fixed(i, 132) * 72; val wy = 490 + painter.fixed(i, 133) * 16
                    line(ctx, pt(cx, wy), pt(cx, wy - 8 - painter.fixed(i, 134) * 6), 0.7f, 0.4f, 0.6, pal.green)
                    // The head uses the same seed-134 value as the stem, so it sits one unit above
                    // the stem tip.
                    ctx.fill(circ(pt(cx, wy - 9 - painter.fixed(i, 134) * 6), 1.5), InkRGB("F2CC4A").c(0.95))
                }
                // Forty-two petals, each 1.8 to 2.8 wide and rotated by up to 3 rad.
                repeat(42) { i ->
                    val cx = painter.fixed(i, 135) * 360; val cy = 500 + painter.fixed(i, 136) * 140
                    ctx.fill(el(pt(cx, cy), painter.fixed(i, 137) + 1.8f, 1.0, painter.fixed(i, 138) * 3),
                        InkRGB("F3B6C0").c(0.9))
                }
            }
            TodaySceneBase.SummerEarly -> {
                // Fifty-two tufts growing from 4.5 to 11.5 down the band.
                repeat(52) { i ->
                    val cx = 6 + painter.fixed(i, 140) * 350; val cy = 500 + painter.fixed(i, 141) * 136
                    tuft(ctx, pt(cx, cy), 4.5f + (cy - 500) / 136f * 7, pal.green.mix(InkRGB("3B6A4A"), 0.2))
                }
                // Blurred patches; the previous blur is restored afterwards.
                val blurSigma = ctx.blurSigma
                // Ten sigma-2.5 green patches along y 498–504; the blur returns in finally.
                ctx.blurSigma = 2.5f
                try {
                    repeat(10) { i ->
                        ctx.fill(el(pt(20 + painter.fixed(i, 142) * 320, 498 + painter.fixed(i, 143) * 6),
                            9, 2.4), pal.green.c(0.5))
                    }
                } finally {
                    ctx.blurSigma = blurSigma
                }
                // Two puddles without highlights.
                listOf(floatArrayOf(268f, 560f, 30f, 6f), floatArrayOf(84f, 596f, 36f, 7f)).forEach { (cx, cy, rx, ry) ->
                    ctx.fill(el(pt(cx, cy), rx, ry), pal.skyMid.mix(InkRGB("8FA3B6"), 0.3).c(0.5))
                    ctx.stroke(el(pt(cx, cy), rx, ry), ink.c(0.2), 0.6f)
                }
                // The vat at (36, 560) has no bloom in SummerEarly.
                drawLotusVat(ctx, pt(36, 560), false)
            }
            TodaySceneBase.Summer -> {
                // Sixty-four six-blade tufts, 5 near the horizon up to 13 at the bottom.
                repeat(64) { i ->
                    val cx = 4 + painter.fixed(i, 150) * 354; val cy = 498 + painter.fixed(i, 151) * 140
                    tuft(ctx, pt(cx, cy), 5f + (cy - 498) / 140f * 8, pal.green.mix(InkRGB("2F6B45"), 0.15), 6)
                }
                // Blurred patches; the previous blur is restored afterwards.
                val blurSigma = ctx.blurSigma
                ctx.blurSigma = 6f
                try {
                    repeat(6) { i ->
                        ctx.fill(el(pt(280 + painter.fixed(i, 152) * 70, 520 + painter.fixed(i, 153) * 70),
                            16, 5), pal.green.mix(ink, 0.5).c(0.14))
                    }
                } finally {
                    ctx.blurSigma = blurSigma
                }
                // The same vat with its flower added for full summer.
                drawLotusVat(ctx, pt(36, 560), true)
            }
            TodaySceneBase.AutumnEarly -> {
                // Forty four-blade tufts, then sixty small dots scattered over the whole band.
                repeat(40) { i ->
                    val cx = 6 + painter.fixed(i, 160) * 350; val cy = 500 + painter.fixed(i, 161) * 136
                    tuft(ctx, pt(cx, cy), 4f + (cy - 500) / 136f * 6, InkRGB("A9A864").mix(g, 0.25), 4)
                }
                repeat(60) { i ->
                    val cx = painter.fixed(i, 162) * 360; val cy = 500 + painter.fixed(i, 163) * 140
                    ctx.fill(circ(pt(cx, cy), 0.9f + painter.fixed(i, 164) * 0.7f), InkRGB("E8B93E").c(0.88))
                }
                // Two wheat sheaves 12 apart near the right edge.
                drawWheat(ctx, pt(336, 508)); drawWheat(ctx, pt(348, 512))
            }
            TodaySceneBase.Autumn -> {
                // Sixteen small three-blade tufts at a fixed size of 4.
                repeat(16) { i ->
                    val cx = 10 + painter.fixed(i, 170) * 340; val cy = 504 + painter.fixed(i, 171) * 120
                    tuft(ctx, pt(cx, cy), 4f, InkRGB("A99A5E").mix(g, 0.3), 3)
                }
                repeat(64) { i ->
                    val cx = painter.fixed(i, 172) * 362
                    // The power 0.9 leans these leaves slightly toward the bottom, unlike the
                    // strokes in drawGroundDetail.
                    val t = painter.fixed(i, 173).toDouble().pow(0.9).toFloat()
                    val cy = 498 + t * 142
                    // Leaf scale goes from 0.7 at y 498 to 1.7 at y 640.
                    val s = 0.7f + (cy - 498) / 142f * 1.0f
                    // Maple leaves are chosen when the seed-174 value is above 0.78; otherwise a
                    // ginkgo is drawn.
                    val isMaple = painter.fixed(i, 174) > 0.78f
                    val col = if (isMaple) InkRGB("C4573A").mix(InkRGB("B13E2E"), painter.fixed(i, 175).toDouble())
                    else InkRGB("E2B445").mix(InkRGB("D79C34"), painter.fixed(i, 175).toDouble())
                    if (isMaple) {
                        painter.leaf(ctx, pt(cx, cy), painter.fixed(i, 176) * 6.28f, 6 * s, 2.8f * s,
                            col.c(0.92), InkRGB("7C2A1E").c(0.5))
                    } else {
                        // The ginkgo gets the same random rotation seed as the maple branch, 6.28
                        // times the seed-176 value.
                        ginkgo(ctx, pt(cx, cy), 3.6f * s, painter.fixed(i, 176) * 6.28f, col)
                    }
                }
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    // Small objects
    // ─────────────────────────────────────────────────────────────────────

    /** Wheat sheaf at [c]. */
    private fun drawWheat(ctx: InkCtx, c: Offset) {
        // Seven stalks fan 0.12 rad apart around straight up, each 26 long.
        for (i in 0 until 7) {
            val ang = -Math.PI / 2 + (i - 3) * 0.12
            val len = 26f
            val tip = pt(c.x + cos(ang).toFloat() * len, c.y + sin(ang).toFloat() * len)
            line(ctx, c, tip, 0.9f, 0.5f, 0.9, InkRGB("C9A04A"))
            for (e in 0 until 5) {
                // Five grain pairs from the tip back toward the base, stepping 0.07 of the stalk,
                // so they cover the top 28 percent.
                val p = lerp(tip, c, e * 0.07f)
                ctx.fill(el(pt(p.x + 1.4f, p.y), 1.1, 2.2, 0.4), InkRGB("E2B955").c(0.95))
                ctx.fill(el(pt(p.x - 1.4f, p.y), 1.1, 2.2, -0.4), InkRGB("E2B955").c(0.95))
            }
        }
        // A short tie stroke across the sheaf, 4 to 5 above its base.
        painter.brush(
            ctx,
            listOf(pt(c.x - 5, c.y - 5), pt(c.x, c.y - 4), pt(c.x + 5, c.y - 5)),
            1.6f, 1.6f, InkRGB("8A6A3A").c(0.85),
        )
    }

    /** Lotus vat; bloom appends a flower on a stem. */
    private fun drawLotusVat(ctx: InkCtx, c: Offset, bloom: Boolean) {
        // A sigma-3 shadow offset (4, 3) under the vat; the blur is restored in finally.
        val sB = ctx.blurSigma
        ctx.blurSigma = 3f
        try {
            ctx.fill(el(pt(c.x + 4, c.y + 3), 30, 5), ink.c(0.20))
        } finally {
            ctx.blurSigma = sB
        }

        // The body runs from a 52-wide mouth at c.y−24 to a 44-wide foot at c.y+2, with bulging
        // quadratic sides.
        val vat = Path().apply {
            moveTo(c.x - 26, c.y - 24)
            quadraticTo(c.x - 31, c.y - 10, c.x - 22, c.y + 2)
            lineTo(c.x + 22, c.y + 2)
            quadraticTo(c.x + 31, c.y - 10, c.x + 26, c.y - 24)
            close()
        }
        ctx.fill(vat, vGrad(InkRGB("8FB3B4"), InkRGB("4E7C84"), c.y - 24, c.y + 2))
        outline(ctx, vat, 0.5, 0.9f)
        // The dark rim ellipse at the mouth is filled and then outlined.
        ctx.fill(el(pt(c.x, c.y - 24), 27, 4.6), InkRGB("476F76").c(0.95))
        ctx.stroke(el(pt(c.x, c.y - 24), 27, 4.6), ink.c(0.5), 0.9f)

        // Three decorative rings on the body, 14 apart and centred on the vat.
        for (i in 0 until 3) ctx.stroke(el(pt(c.x - 14 + i * 14, c.y - 11), 4.2, 3.6), InkRGB("DCEBEC").c(0.6), 0.8f)

        // Each pad is given as x offset, y offset and radius, flattened to 0.42 and tilted
        // (i−1)·0.12, so the middle pad is level.
        listOf(Triple(-10f, -32f, 13f), Triple(9f, -37f, 11f), Triple(0f, -27f, 9f)).forEachIndexed { i, lf ->
            val p = pt(c.x + lf.first, c.y + lf.second); val r = lf.third
            ctx.fill(el(p, r, r * 0.42f, (i - 1) * 0.12f), pal.green.mix(InkRGB("2F6B45"), 0.45).c(0.95))
            ctx.stroke(el(p, r, r * 0.42f, (i - 1) * 0.12f), ink.c(0.3), 0.6f)
            // Six veins at 60-degree steps, using the same 0.9 and 0.38 flattening as the pad
            // ellipse.
            for (s in 0 until 6) {
                val a = Math.PI * s / 6 * 2
                line(ctx, p, pt(p.x + cos(a).toFloat() * r * 0.9f, p.y + sin(a).toFloat() * r * 0.38f), 0.5f, 0.3f, 0.25, InkRGB("DDF0DA"))
            }
        }

        // The stem rises from c.y−28 to a tip at c.y−46.
        if (bloom) {
            val tip = pt(c.x + 3, c.y - 46)
            line(ctx, pt(c.x + 3, c.y - 28), tip, 1.2f, 0.8f, 0.7, pal.green.mix(ink, 0.3))
            for (i in 0 until 7) {
                // Seven petals fan 0.34 rad apart around straight up; the path is built twice,
                // once for the fill and once for the outline.
                val a = -Math.PI.toFloat() / 2 + (i - 3) * 0.34f
                ctx.fill(painter.leafPath(tip, a, 10f, 3.4f), InkRGB("F4B5C4").c(0.96))
                ctx.stroke(painter.leafPath(tip, a, 10f, 3.4f), InkRGB("B24A63").c(0.28), 0.4f)
            }
            ctx.fill(circ(tip, 1.6), InkRGB("E8B93E").c(0.95))
        }
    }

    /**
     * Snowdrift band. [depth] 0..1 ~ how much snow covers ground. Multi-tone,
     * dark-to-light shadow.
     */
    private fun drawSnowGround(ctx: InkCtx, depth: Double) {
        // Snow for the band from y 500 to 644, where depth scales most alphas and heights.
        val band = rect(0, 500, 360, 144)
        // The first two stops scale with depth, while the last stop stays at 0.08.
        ctx.fill(band, inkLinear(listOf(snowShade.c(0.16 * depth), snowCol.c(0.30 * depth), snowCol.c(0.08)), pt(0, 500), pt(0, 644)))

        // fringe band — brush flicks along the top
        for (band in 0 until 9) {
            // Nine rows about 15 apart from 508, each jittered by up to 6. Inside this loop, band
            // is the row index, not the path above.
            val y0 = 508 + band * 15 + painter.fixed(band, 180) * 6
            // Thirteen points 31 apart from x −10 to 362, waving ±3.2·depth.
            val pts = (0..12).map { i -> pt(-10 + i * 31f, y0 + (kotlin.math.sin(i * 0.9 + painter.fixed(band, 181) * 6).toFloat()) * 3.2f * depth.toFloat()) }
            // A wide shade stroke with a narrower light stroke 1.4 above it.
            painter.brush(ctx, pts, 0.3f, 0.3f, snowShade.c(0.34 * depth), 5f)
            painter.brush(ctx, pts.map { pt(it.x, it.y - 1.4f) }, 0.3f, 0.3f, snowCol.c(0.7 * depth), 2.4f)
        }

        // drifts
        listOf(Triple(24f, 44f, 11f), Triple(304f, 54f, 12f), Triple(262f, 30f, 7f), Triple(96f, 28f, 7f)).forEach { (cx, w, h) ->
            val hh = h * depth.toFloat()
            // The control point is 2·hh above the base, so the quadratic hump peaks at hh,
            // matching the gradient range 500−hh..500. For example, h 11 at depth 0.7 gives a peak
            // of 7.7.
            val drift = Path().apply { moveTo(cx - w, 500f); quadraticTo(cx, 500 - hh * 2, cx + w, 500f); close() }
            ctx.fill(drift, vGrad(snowCol, snowShade.mix(snowCol, 0.4), 500 - hh, 500))
            ctx.stroke(drift, snowShade.c(0.5), 0.7f)
        }

        // poking objects (faded) + grass
        for (i in 0 until 12) {
            // Twelve brownish tufts poke through the snow.
            val x = 10 + painter.fixed(i, 182) * 340f; val y = 512 + painter.fixed(i, 183) * 110f
            tuft(ctx, pt(x, y), 5f, InkRGB("8F7C5E"), 3)
        }
        // The faded patches appear only below depth 0.9, so for Winter at 0.7 and not WinterDeep.
        if (depth < 0.9) listOf(floatArrayOf(78f, 566f, 16f, 3.4f), floatArrayOf(292f, 584f, 18f, 3.6f), floatArrayOf(150f, 612f, 22f, 4f)).forEach { r ->
            ctx.fill(el(pt(r[0], r[1]), r[2], r[3]), InkRGB("B8A88A").c(0.5))
        }
    }

    /**
     * Scene constants, plus colour helpers that other code can call without building a scene.
     */
    companion object {
        const val designW = 360f
        const val designH = 640f

        /**
         * morning is passed both to the painter constructor and to the palettes in skyTop and
         * groundBottom.
         */
        const val morning = 0.27

        /**
         * These match the literal numbers drawSky uses (168, 40, 19), but drawSky does not read
         * them, so changing one does not move the other.
         */
        const val sunCenterY = 168f
        const val sunHaloRadius = 40f
        const val sunDiskRadius = 19f

        /**
         * The layer alpha for compact drawStatic: the whole building group is drawn at 12 percent.
         */
        const val compactBuildingOpacity = 0.12

        /** 天空顶色（早间调色板）。 */
        fun skyTop(termIndex: Int): Color {
            // Builds a fresh palette for the term at morning and returns its skyTop colour.
            return InkPalette(termIndex, morning).skyTop.color
        }

        /** 地面底色（早间调色板）。 */
        fun groundBottom(base: TodaySceneBase, termIndex: Int): Color {
            // Repeats the weights of groundBottomRGB. The local named snow holds the mix weight:
            // 0.16 for both winters, 0.14 for SpringEarly, 0.20 otherwise.
            val pal = InkPalette(termIndex, morning)
            val snow = when (base) {
                TodaySceneBase.Winter, TodaySceneBase.WinterDeep -> 0.16; TodaySceneBase.SpringEarly -> 0.14; else -> 0.20
            }
            return pal.paper.mix(pal.ground, snow).color
        }
    }
}
