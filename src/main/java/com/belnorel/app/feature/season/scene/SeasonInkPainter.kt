/*
 * Paints a seasonal ink-wash landscape onto an InkCtx from a SeasonSceneSpec, a term index, a hou
 * value, a canvas size and a day phase. drawBackdrop lays down paper, the sky gradient, blurred
 * wisps and night stars, then calls drawCelestial, drawMountains, drawLake (which ends in
 * drawWaterState), drawBank and drawGrain in that order, so each layer covers the ones before it.
 * drawMist and drawWeather are separate passes. Scatter comes from two hashes: rnd mixes in seed
 * and so changes with term and hou, while fixed ignores seed so stars, grain and cracks sit in the
 * same places in every scene. Flags such as needsBranch, lushKind and hasGroundHero are recomputed
 * from spec on every read.
 */
package com.belnorel.app.feature.season.scene

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import com.belnorel.app.design.hex
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.inkCirclePath
import com.belnorel.app.feature.today.scene.inkEllipsePath
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.feature.today.scene.swiftRound
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/** 以 (cx, cy) 为圆心、radius 为半径的圆弧路径。 */
fun arcPath(cx: Float, cy: Float, radius: Float, startDeg: Float, sweepDeg: Float): Path =
    Path().apply { arcTo(Rect(cx - radius, cy - radius, cx + radius, cy + radius), startDeg, sweepDeg, true) }

/** 给定不透明度的白色。 */
fun white(a: Double): Color = Color.White.copy(alpha = a.toFloat())

/** 内切于给定矩形的水墨椭圆路径。 */
fun inkEllipseInRect(x: Float, y: Float, width: Float, height: Float): Path {
    // Converts a top-left box into a centre and radii. A 160 × 26 box at (10, 20) becomes centre
    // (90, 33) with rx 80 and ry 13.
    val rx = width / 2f
    val ry = height / 2f
    return inkEllipsePath(x + rx, y + ry, rx, ry)
}

/** 圆角矩形路径。 */
fun roundRectPath(x: Float, y: Float, width: Float, height: Float, radius: Float): Path =
    Path().apply { addRoundRect(RoundRect(Rect(x, y, width + x, height + y), CornerRadius(radius, radius))) }

/**
 * Holds only constructor inputs and the derived palette. Every draw method writes to the InkCtx it
 * is given, and each one that changes blurSigma puts it back in a finally block, so no blur
 * setting leaks into the next layer.
 */
class SeasonInkPainter(
    val spec: SeasonSceneSpec,
    val termIndex: Int,
    val hou: Int,
    val w: Float,
    val h: Float,
    phase: Double,
) {
    /**
     * Snaps phase onto a grid of 1/400 steps using swiftRound before anything else reads it. The
     * palette on the next line is built from this snapped value, not from the raw argument.
     */
    val phase: Double = swiftRound(phase * 400) / 400
    /**
     * this.phase is required here, because a bare phase would refer to the unrounded constructor
     * parameter.
     */
    val pal = InkPalette(termIndex, this.phase)

    /**
     * termIndex 5 with hou 2 gives seed 17. Different pairs can collide: (0, 3) and (1, 0) both
     * give 3, and both then produce the same rnd values.
     */
    val seed: Int get() = termIndex * 3 + hou

    /**
     * Returns the fractional part of a large, scaled sine of index, salt and seed, giving a value
     * between 0 and 1 that repeats exactly for the same inputs. Different salts let one index
     * yield several unrelated values; drawBackdrop uses salts 1 to 3 per wisp.
     */
    fun rnd(i: Int, salt: Int = 0): Float {
        val v = kotlin.math.sin(i * 12.9898 + salt * 78.233 + seed * 3.17) * 43758.5453
        return (v - kotlin.math.floor(v)).toFloat()
    }

    /**
     * Same hash as rnd but without the seed term, so anything placed with it stays put for every
     * term and hou.
     */
    fun fixed(i: Int, salt: Int = 0): Float {
        val v = kotlin.math.sin(i * 12.9898 + salt * 78.233) * 43758.5453
        return (v - kotlin.math.floor(v)).toFloat()
    }

    /**
     * The comparison is strict, so a night value of exactly 0.5 counts as day.
     */
    val isNight get() = pal.night > 0.5

    /**
     * Horizon at half the canvas height. Sky, ridges, reflection, lake and water states are all
     * laid out relative to it.
     */
    val lakeTop: Float get() = h * 0.50f

    val hasSnow: Boolean get() = spec.weather is SeasonSceneSpec.Weather.Snow

    /**
     * Snow is matched with is because it is a class carrying data. Every weather listed here dims
     * the sun and moon to 0.28 in drawCelestial and suppresses the water glint in drawLake.
     */
    val isHeavySky: Boolean
        get() = when (spec.weather) {
            SeasonSceneSpec.Weather.Overcast,
            SeasonSceneSpec.Weather.Fog,
            is SeasonSceneSpec.Weather.Snow,
            SeasonSceneSpec.Weather.Rain,
            SeasonSceneSpec.Weather.Thunder,
            SeasonSceneSpec.Weather.Drizzle -> true
            else -> false
        }

    /**
     * The six branch flora always need a branch. Lush needs one when lushKind is Willow or
     * something perches, and any other flora needs one only when perchFauna holds.
     */
    val needsBranch: Boolean
        get() = when (spec.flora) {
            SeasonSceneSpec.Flora.Bare,
            SeasonSceneSpec.Flora.Sprout,
            is SeasonSceneSpec.Flora.Blossom,
            SeasonSceneSpec.Flora.YellowLeaves,
            SeasonSceneSpec.Flora.FallenLeaves,
            SeasonSceneSpec.Flora.Mulberry -> true
            // For example, termIndex 4 with hou 0 gives (4 + 0) % 3 = 1, which is Willow, so Lush
            // needs a branch even when there is no perching fauna.
            SeasonSceneSpec.Flora.Lush -> lushKind == LushKind.Willow || perchFauna
            else -> perchFauna
        }

    /** True when the scene has an animal or prop that sits on a branch. */
    val perchFauna: Boolean
        get() {
            // Fauna that rest on a branch. The list is rebuilt on every read of perchFauna.
            val perchers = listOf(
                SeasonSceneSpec.Fauna.Oriole,
                SeasonSceneSpec.Fauna.Doves,
                SeasonSceneSpec.Fauna.Shrike,
                SeasonSceneSpec.Fauna.Hoopoe,
                SeasonSceneSpec.Fauna.Magpie,
                SeasonSceneSpec.Fauna.Cicadas,
                SeasonSceneSpec.Fauna.CicadasSmall,
                SeasonSceneSpec.Fauna.Sparrows,
            )
            // A Nest or Berries prop also calls for a perch, even when none of the listed fauna
            // appear.
            return spec.fauna.any { it in perchers } ||
                spec.props.contains(SeasonSceneSpec.Prop.Nest) ||
                spec.props.contains(SeasonSceneSpec.Prop.Berries)
        }

    /**
     * Perching fauna force Willow so they have a branch to sit on. Otherwise (termIndex + hou) % 3
     * picks the kind: termIndex 7 with hou 1 gives 8 % 3 = 2, which is Bamboo. A negative sum
     * leaves a negative remainder, which also falls through to Bamboo.
     */
    val lushKind: LushKind
        get() {
            if (perchFauna) return LushKind.Willow
            return when ((termIndex + hou) % 3) {
                0 -> LushKind.Lotus
                1 -> LushKind.Willow
                else -> LushKind.Bamboo
            }
        }

    /**
     * A blossom is lilac only when the spec colour equals what hex("D9C6E6") returns; any other
     * colour, however close, is drawn as non-lilac.
     */
    val branchDeco: BranchDeco
        get() = when (val flora = spec.flora) {
            SeasonSceneSpec.Flora.Bare -> BranchDeco.Bare
            SeasonSceneSpec.Flora.Sprout -> BranchDeco.Buds
            is SeasonSceneSpec.Flora.Blossom -> BranchDeco.Blossom(flora.color == hex("D9C6E6"))
            SeasonSceneSpec.Flora.YellowLeaves -> BranchDeco.Yellow
            SeasonSceneSpec.Flora.FallenLeaves -> BranchDeco.Fallen
            SeasonSceneSpec.Flora.Mulberry -> BranchDeco.Mulberry
            // Lush always maps to Willow decoration, whatever lushKind picks.
            SeasonSceneSpec.Flora.Lush -> BranchDeco.Willow
            else -> when (termIndex / 6) {
                0 -> BranchDeco.Buds
                1 -> BranchDeco.Leaves
                2 -> BranchDeco.Yellow
                else -> BranchDeco.Bare
            }
        }

    /**
     * Unlike needsBranch, other flora never count here, even with perching fauna. Lush counts when
     * lushKind is Willow, which already covers the perching case.
     */
    val isBranchFlora: Boolean
        get() = when (spec.flora) {
            SeasonSceneSpec.Flora.Bare,
            SeasonSceneSpec.Flora.Sprout,
            is SeasonSceneSpec.Flora.Blossom,
            SeasonSceneSpec.Flora.YellowLeaves,
            SeasonSceneSpec.Flora.FallenLeaves,
            SeasonSceneSpec.Flora.Mulberry -> true
            SeasonSceneSpec.Flora.Lush -> lushKind == LushKind.Willow
            else -> false
        }

    /** Fractional pivot (x, y) of the swaying element. */
    val swayAnchor: Pair<Float, Float>
        get() = if (needsBranch && !hasGroundHero) 1.0f to 0.25f else 0.78f to 0.62f

    /**
     * Wind gives the widest sway (2.4) and snow or fog the narrowest (0.5). Snow is matched with
     * is because it carries data.
     */
    val swayDegrees: Double
        get() = when (spec.weather) {
            SeasonSceneSpec.Weather.Wind -> 2.4
            SeasonSceneSpec.Weather.Rain, SeasonSceneSpec.Weather.Thunder -> 1.4
            is SeasonSceneSpec.Weather.Snow, SeasonSceneSpec.Weather.Fog -> 0.5
            else -> 0.9
        }

    /**
     * The exact inverse of isBranchFlora for every flora: branch flora give false, Lush gives true
     * unless it is willow, and all other flora give true.
     */
    val hasGroundHero: Boolean
        get() = when (spec.flora) {
            SeasonSceneSpec.Flora.Bare,
            SeasonSceneSpec.Flora.Sprout,
            is SeasonSceneSpec.Flora.Blossom,
            SeasonSceneSpec.Flora.YellowLeaves,
            SeasonSceneSpec.Flora.FallenLeaves,
            SeasonSceneSpec.Flora.Mulberry -> false
            SeasonSceneSpec.Flora.Lush -> lushKind != LushKind.Willow
            else -> true
        }

    /**
     * Four named fauna count, as does a lying deer from spec.deerLying. The flag is read from spec
     * on each access.
     */
    val hasTallGroundAnimal: Boolean
        get() = spec.fauna.contains(SeasonSceneSpec.Fauna.Pheasant) ||
            spec.fauna.contains(SeasonSceneSpec.Fauna.Hens) ||
            spec.fauna.contains(SeasonSceneSpec.Fauna.Quail) ||
            spec.fauna.contains(SeasonSceneSpec.Fauna.Otter) ||
            spec.deerLying

    /** Height of the near bank at [x]: a smoothstep rise, then a slight slope at the right edge. */
    fun bankY(x: Float): Float {
        // t is x's position across the band from 0.3w to 0.7w, clamped to 0..1. With w = 400, x =
        // 200 gives t = (200 − 120) / 160 = 0.5.
        val t = min(max((x - 0.3f * w) / (w * 0.4f), 0f), 1f)
        val crest = 0.565f * h
        // The smoothstep t²(3 − 2t) lifts the bank from 1.04h, below the bottom edge, to the crest
        // at 0.565h. At t = 0.5 the smoothstep is 0.5, so y = 1.04h − 0.475h × 0.5 = 0.8025h.
        val y = h * 1.04f - (1.04f * h - crest) * (t * t * (3 - 2 * t))
        // Past 0.84w, where t is already 1 and y equals the crest, the bank drops by 0.012h for
        // every 0.2w. At x = w it reaches 0.565h + 0.8 × 0.012h = 0.5746h.
        if (x > w * 0.84f) {
            return crest + (x - 0.84f * w) / (w * 0.2f) * h * 0.012f
        }
        return y
    }

    /** Catmull-Rom interpolation through [p], [per] samples per segment. */
    fun smoothPoints(p: List<Offset>, per: Int = 8): List<Offset> {
        // Two or fewer points come back as the same list, not a copy. brushPath relies on a result
        // of size 2 to detect a two-point input.
        if (p.size <= 2) return p
        val out = ArrayList<Offset>()
        for (i in 0 until p.size - 1) {
            // Each end point stands in as its own missing neighbour (p0 = p1 on the first segment,
            // p3 = p2 on the last), so the curve still passes through every input point.
            val p0 = p[max(i - 1, 0)]
            val p1 = p[i]
            val p2 = p[i + 1]
            val p3 = p[min(i + 2, p.size - 1)]
            // s stops short of per, so each segment leaves its end point to the next segment's t =
            // 0. n points give (n − 1)·per + 1 outputs; 4 points at per 8 give 25.
            for (s in 0 until per) {
                val t = s.toFloat() / per
                val t2 = t * t
                val t3 = t2 * t
                val x =
                    0.5f * ((2 * p1.x) + (p2.x - p0.x) * t +
                        (2 * p0.x - 5 * p1.x + 4 * p2.x - p3.x) * t2 +
                        (3 * p1.x - p0.x - 3 * p2.x + p3.x) * t3)
                val y =
                    0.5f * ((2 * p1.y) + (p2.y - p0.y) * t +
                        (2 * p0.y - 5 * p1.y + 4 * p2.y - p3.y) * t2 +
                        (3 * p1.y - p0.y - 3 * p2.y + p3.y) * t3)
                out.add(Offset(x, y))
            }
        }
        // Appends the final input point, because no segment samples t = 1.
        out.add(p.last())
        return out
    }

    /** Closed outline of a stroke whose width goes from [w0] to [w1], bulging by [swell] in the middle. */
    fun brushPath(pts: List<Offset>, w0: Float, w1: Float, swell: Float = 0f, per: Int = 8): Path {
        var s = smoothPoints(pts, per)
        // Only a two-point input comes back as exactly two points. It gets a midpoint so the swell
        // and width taper have an interior sample to act on.
        if (s.size == 2) {
            s = listOf(pts[0], Offset((pts[0].x + pts[1].x) / 2, (pts[0].y + pts[1].y) / 2), pts[1])
        }
        // Zero or one point cannot form an outline, so an empty Path is returned.
        if (s.size <= 1) return Path()
        val l = ArrayList<Offset>(s.size)
        val r = ArrayList<Offset>(s.size)
        for (i in s.indices) {
            val t = i.toFloat() / (s.size - 1)
            // The tangent uses the neighbours on both sides, one-sided at the ends. m is floored
            // at 0.001 so repeated points do not divide by zero.
            val a = s[max(i - 1, 0)]
            val b = s[min(i + 1, s.size - 1)]
            val dx = b.x - a.x
            val dy = b.y - a.y
            val m = max(hypot(dx.toDouble(), dy.toDouble()).toFloat(), 0.001f)
            // The half-width runs linearly from w0 to w1 and is scaled by 1 + swell·sin(πt), which
            // peaks mid-stroke. With w0 5, w1 9 and swell 0.2 at t 0.5, it is 7 × 1.2 / 2 = 4.2.
            val hw = (w0 + (w1 - w0) * t) * (1 + sin(t * 3.1415927f) * swell) / 2
            // The normal is the unit tangent rotated a quarter turn; l and r are offset along it
            // by ± the half-width.
            val nx = -dy / m
            val ny = dx / m
            l.add(Offset(s[i].x + nx * hw, s[i].y + ny * hw))
            r.add(Offset(s[i].x - nx * hw, s[i].y - ny * hw))
        }
        // The outline walks the left edge forward and the right edge backward, and close joins
        // them into one filled ribbon.
        return Path().apply {
            moveTo(l[0].x, l[0].y)
            for (i in 1 until l.size) lineTo(l[i].x, l[i].y)
            for (i in r.indices.reversed()) lineTo(r[i].x, r[i].y)
            close()
        }
    }

    fun brush(ctx: InkCtx, pts: List<Offset>, w0: Float, w1: Float, color: Color, swell: Float = 0f) {
        ctx.fill(brushPath(pts, w0, w1, swell), color)
    }

    fun ellipse(c: Offset, rx: Float, ry: Float, rot: Float = 0f): Path =
        inkEllipsePath(c.x, c.y, rx, ry, rot)

    fun circle(c: Offset, r: Float): Path = inkCirclePath(c.x, c.y, r)

    /**
     * Builds a lens from at to a tip len away along angle, using two quadratic curves with control
     * points 0.45·len along and ±wid across. This makes the leaf bulge wid/2 to each side at
     * 0.475·len from its base.
     */
    fun leafPath(at: Offset, angle: Float, len: Float, wid: Float): Path {
        val ca = cos(angle)
        val sa = sin(angle)
        // Leaf-local (u along the leaf, v across it) to canvas coordinates.
        fun tx(u: Float, v: Float): Float = at.x + u * ca - v * sa
        fun ty(u: Float, v: Float): Float = at.y + u * sa + v * ca
        val path = Path()
        path.moveTo(tx(0f, 0f), ty(0f, 0f))
        val mid = len * 0.45f
        path.quadraticTo(tx(mid, -wid), ty(mid, -wid), tx(len, 0f), ty(len, 0f))
        path.quadraticTo(tx(mid, wid), ty(mid, wid), tx(0f, 0f), ty(0f, 0f))
        return path
    }

    /**
     * The optional vein is a 0.5-wide stroke over 90% of the leaf length. It is drawn after the
     * fill so it lies on top.
     */
    fun leaf(ctx: InkCtx, at: Offset, angle: Float, len: Float, wid: Float, color: Color, vein: Color? = null) {
        ctx.fill(leafPath(at, angle, len, wid), color)
        if (vein != null) {
            val path = Path()
            path.moveTo(at.x, at.y)
            path.lineTo(at.x + cos(angle) * len * 0.9f, at.y + sin(angle) * len * 0.9f)
            ctx.stroke(path, vein, 0.5f)
        }
    }

    /** Five round petals around [at] with a darker centre. */
    fun blossom(ctx: InkCtx, at: Offset, r: Float, color: InkRGB) {
        // Petal rotation comes from the blossom's position, so neighbouring blossoms are turned
        // differently but each one looks the same on every redraw.
        val rot = (at.x * 0.13f + at.y * 0.07f).toDouble()
        for (i in 0 until 5) {
            val a = (i * 2 * PI / 5 + rot).toFloat()
            // Petal centres sit 0.85r out and petals have radius 0.72r, so adjacent petals
            // overlap.
            val petal = Offset(at.x + cos(a) * r * 0.85f, at.y + sin(a) * r * 0.85f)
            val pr = r * 0.72f
            ctx.fill(circle(petal, pr), color.c(0.96))
            // Each petal is stroked right after its own fill, so later petals cover part of the
            // earlier outlines.
            ctx.stroke(circle(petal, pr), color.mix(InkRGB("7A3B4A"), 0.35).c(0.22), 0.4f)
        }
        // The centre disc, 0.3r across, is drawn after all the petals so it covers their inner
        // edges.
        ctx.fill(circle(at, 0.3f * r), color.mix(InkRGB("A8485C"), 0.6).c(0.95))
    }

    fun drawBackdrop(ctx: InkCtx) {
        val lakeTop = lakeTop
        // The paper reaches one pixel past h, and the sky rectangle below runs 2 px past lakeTop.
        // The overlap leaves no seam at the horizon.
        ctx.fill(inkRectPath(0f, lakeTop, w, h - lakeTop + 1), pal.paper.color)
        ctx.fill(
            inkRectPath(0f, 0f, w, 2 + lakeTop),
            inkLinear(listOf(pal.skyTop.color, pal.skyMid.color, pal.paper.color), Offset.Zero, Offset(0f, lakeTop)),
        )
        // blurSigma is saved and restored in finally, so a failure while filling cannot leave the
        // context blurred for the later layers.
        val blur = ctx.blurSigma
        ctx.blurSigma = 14f
        try {
            // The three wisps are spread at 0.16, 0.5 and 0.84 of the width, jittered by up to ±35
            // via rnd, and shifted left by 80. Their placement therefore changes with seed, and
            // their opacity rises with pal.dayness.
            for (i in 0 until 3) {
                ctx.fill(
                    inkEllipseInRect(
                        w * (i * 0.34f + 0.16f) + (rnd(i, 1) - 0.5f) * 70 - 80,
                        h * (rnd(i, 2) * 0.09f + 0.13f) - 13,
                        160 + rnd(i, 3) * 60,
                        26f,
                    ),
                    pal.paper.c(pal.dayness * 0.2 + 0.22),
                )
            }
        } finally {
            ctx.blurSigma = blur
        }
        // Stars
        if (pal.night > 0.3) {
            // Stars start above night 0.3, earlier than isNight's 0.5. They use fixed so they do
            // not move between terms, stay within the upper 75% of the sky, and fade with
            // pal.night.
            for (i in 0 until 30) {
                val x = fixed(i, 1) * w
                val y = fixed(i, 2) * lakeTop * 0.75f
                val a = pal.night * (fixed(i, 3) * 0.5 + 0.35)
                ctx.fill(circle(Offset(x, y), fixed(i, 4) * 0.9f + 0.5f), white(a))
            }
        }
        // Call order is paint order: mountains cover the low sun or moon, and the lake, bank and
        // grain follow on top.
        drawCelestial(ctx)
        drawMountains(ctx)
        drawLake(ctx)
        drawBank(ctx)
        drawGrain(ctx)
    }

    /** Position of the sun (day arc) or moon (night arc) for the current phase. */
    val celestialPoint: Offset
        get() {
            // Phase 0.22–0.8 is the day arc, mapped to t 0..1. Outside it, phases below 0.5 get
            // +1, so the night runs 0.8..1.22 onto 0..1. Phase 0.1 gives (1.1 − 0.8) / 0.42 ≈
            // 0.714.
            val p = phase
            val t = if (p > 0.22 && p < 0.8) {
                (p - 0.22) / 0.58
            } else {
                (p + (if (p < 0.5) 1 else 0) - 0.8) / 0.42
            }
            // x runs from 0.13w at rise to 0.83w at set.
            val x = w * (t.toFloat() * 0.7f + 0.13f)
            // At t 0 or 1 the body sits at 0.47h, just above lakeTop. Unclamped it would climb to
            // 0.17h at t 0.5, but the max keeps it at 0.3h or lower, so the top of the arc is
            // flat.
            return Offset(x, max(h * 0.3f, h * 0.47f - sin(t * PI).toFloat() * h * 0.3f))
        }

    fun drawCelestial(ctx: InkCtx) {
        // Uses the same day bounds as celestialPoint, so the sun is drawn only where the day arc
        // applies.
        val isDay = phase > 0.22 && phase < 0.8
        val c = celestialPoint
        val scale = if (spec.weather == SeasonSceneSpec.Weather.Heat) 1.28f else 1.0f
        val r = h * 0.072f * scale
        val dim = if (isHeavySky) 0.28 else 1.0
        // Hiding the day sun only suppresses daytime drawing; the moon is still drawn at night.
        if (isDay && spec.hidesDaySun) return
        if (isDay) {
            // The sun colour blends between two tones by pal.dusk.
            val sun = InkRGB("E4573A").mix(InkRGB("E9783F"), pal.dusk)
            val blur = ctx.blurSigma
            ctx.blurSigma = 12f
            try {
                // A blurred halo at 2.1r sits under the disc. Its alpha of 0.2 × dim is raised by
                // 1.6 in heat.
                ctx.fill(
                    circle(c, 2.1f * r),
                    sun.c(0.2 * dim * (if (spec.weather == SeasonSceneSpec.Weather.Heat) 1.6 else 1.0)),
                )
            } finally {
                ctx.blurSigma = blur
            }
            ctx.fill(circle(c, r), sun.c(0.88 * dim))
            // A faint highlight is offset up and to the left inside the disc.
            ctx.fill(circle(Offset(c.x - 0.18f * r, c.y - 0.2f * r), r * 0.62f), InkRGB("FFD9B5").c(0.18 * dim))
            return
        }
        val blur = ctx.blurSigma
        ctx.blurSigma = 10f
        try {
            ctx.fill(circle(c, 2.0f * r), InkRGB("F4F0E1").c(0.16 * dim))
        } finally {
            ctx.blurSigma = blur
        }
        // The moon is drawn at 0.85 of the sun radius, and its halo and craters use the same dim
        // factor.
        val mr = r * 0.85f
        ctx.fill(circle(c, mr), InkRGB("F4F0E1").c(0.92 * dim))
        // Moon craters
        for ((dx, dy, cr) in listOf(
            Triple(-0.25f, -0.2f, 0.22f),
            Triple(0.2f, 0.15f, 0.16f),
            Triple(-0.05f, 0.35f, 0.12f),
        )) {
            // Crater offsets and sizes are fractions of mr, so they scale with the moon.
            ctx.fill(circle(Offset(c.x + dx * mr, c.y + dy * mr), cr * mr), InkRGB("B9B6C4").c(dim * 0.28))
        }
    }

    fun ridgeY(layer: Int, x: Float): Float {
        // off changes with term and layer, so each term shows different ridges and the three
        // layers never line up.
        val off = termIndex * 1.37f + layer * 2.3f
        // The layers span 1.5, 2.1 and 2.9 half-waves across the width. layer must be 0–2, or the
        // array access throws.
        val u = x / w * 3.1415927f * floatArrayOf(1.5f, 2.1f, 2.9f)[layer]
        // Three sines weighted 0.6, 0.3 and 0.1 stay within −1..1, and ×0.5 + 0.5 maps that to
        // 0..1. A slow envelope ranging 0.44..1.0 then scales the result.
        val n = ((sin(u + off) * 0.6f + sin(2.3f * u + 1.7f * off) * 0.3f + sin(u * 5.1f + off * 0.6f) * 0.1f) *
            0.5f + 0.5f) * (sin(x / w * 3.1415927f * 0.9f + termIndex * 0.9f + layer) * 0.28f + 0.72f)
        val t = min(max(n, 0f), 1f)
        // The peak height is 12% to 100% of the layer's share of h (0.27, 0.2 or 0.125). Layer 0
        // rises 0.27h above lakeTop at t 1 and only 0.0324h at t 0.
        return lakeTop - h * floatArrayOf(0.27f, 0.2f, 0.125f)[layer] * (t * 0.88f + 0.12f)
    }

    /**
     * Samples every 5 px from −10 to w + 10 so the polygon overhangs both edges, then closes along
     * lakeTop + 1 under the horizon.
     */
    fun ridgePath(layer: Int): Path {
        val path = Path()
        path.moveTo(-10f, lakeTop + 1)
        var x = -10f
        while (x <= w + 10) {
            path.lineTo(x, ridgeY(layer, x))
            x += 5f
        }
        path.lineTo(w + 10, lakeTop + 1)
        path.close()
        return path
    }

    fun drawMountains(ctx: InkCtx) {
        // Layer 0 is the tallest and faintest, layer 2 the lowest and darkest. heights must match
        // the table in ridgeY.
        val alphas = doubleArrayOf(0.46, 0.64, 0.86)
        val heights = floatArrayOf(0.27f, 0.2f, 0.125f)
        // Snow caps appear from term 18 on, or whenever it snows. Falling snow makes brighter caps
        // (0.62) than the seasonal ones (0.24).
        val capped = termIndex >= 18 || hasSnow
        for (layer in 0 until 3) {
            val path = ridgePath(layer)
            // top is the highest point the layer can reach, so the gradient spans the full
            // possible ridge height down to lakeTop.
            val top = lakeTop - h * heights[layer]
            ctx.fill(
                path,
                inkLinear(
                    listOf(
                        pal.mountain.c(alphas[layer]),
                        pal.mountain.c(alphas[layer] * 0.35),
                        pal.mountain.c(0.0),
                    ),
                    Offset(0f, top),
                    Offset(0f, lakeTop),
                ),
            )
            if (capped) {
                ctx.fill(
                    path,
                    inkLinear(
                        listOf(white(if (hasSnow) 0.62 else 0.24), white(0.0)),
                        Offset(0f, top),
                        Offset(0f, top + h * heights[layer] * 0.5f),
                    ),
                )
            }
            // Haze at the foot of each ridge
            val haze = h * heights[layer] * (if (layer == 2) 0.5f else 0.7f)
            // Haze fades from clear to paper over 70% of each layer's height, or 50% and lighter
            // for the nearest layer, blending each ridge foot into the horizon.
            ctx.fill(
                inkRectPath(0f, lakeTop - haze, w, 1 + haze),
                inkLinear(
                    listOf(pal.paper.c(0.0), pal.paper.c(if (layer == 2) 0.45 else 0.72)),
                    Offset(0f, lakeTop - haze),
                    Offset(0f, lakeTop),
                ),
            )
        }
        // Scatters 26 fixed dots at most 0.03h below the nearest ridge line.
        for (i in 0 until 26) {
            val x = fixed(i, 5) * w
            ctx.fill(
                circle(Offset(x, ridgeY(2, x) + 1 + fixed(i, 6) * h * 0.03f), fixed(i, 7) * 0.9f + 0.7f),
                pal.mountain.mix(pal.ink, 0.55).c(0.4),
            )
        }
        // Reflection of the nearest ridge in the lake
        val reflection = Path()
        // Mirrors the nearest ridge about lakeTop with y' = 2·lakeTop − y, so a crest 0.1h above
        // the horizon reflects 0.1h below it. The polygon closes at lakeTop − 1, above the
        // waterline.
        reflection.moveTo(-10f, lakeTop * 2 - (lakeTop + 1))
        var x = -10f
        while (x <= w + 10) {
            reflection.lineTo(x, lakeTop * 2 - ridgeY(2, x))
            x += 5f
        }
        reflection.lineTo(w + 10, 2 * lakeTop - (lakeTop + 1))
        reflection.close()
        val blur = ctx.blurSigma
        // The reflection is lightly blurred and fades out within 0.12h below the horizon.
        ctx.blurSigma = 2.5f
        try {
            ctx.fill(
                reflection,
                inkLinear(
                    listOf(pal.mountain.c(0.22), pal.mountain.c(0.0)),
                    Offset(0f, lakeTop),
                    Offset(0f, lakeTop + h * 0.12f),
                ),
            )
        } finally {
            ctx.blurSigma = blur
        }
    }

    fun drawLake(ctx: InkCtx) {
        val lakeTop = lakeTop
        // Water is mostly wash with a quarter of the mountain tone, fading to clear paper by
        // 0.86h.
        val water = pal.wash.mix(pal.mountain, 0.25)
        ctx.fill(
            inkRectPath(0f, lakeTop, w, h - lakeTop),
            inkLinear(
                listOf(water.c(0.36), water.c(0.22), pal.paper.c(0.0)),
                Offset(0f, lakeTop),
                Offset(0f, h * 0.86f),
            ),
        )
        // Glint of the sun or moon on the water
        if (!isHeavySky && !(spec.hidesDaySun && phase > 0.22 && phase < 0.8)) {
            // The glint is skipped under heavy sky and when the day sun is hidden, matching
            // drawCelestial. Its colour is chosen by pal.dayness rather than by phase.
            val c = celestialPoint
            val glow = if (pal.dayness > 0.5) InkRGB("E4573A") else InkRGB("F4F0E1")
            val blur = ctx.blurSigma
            ctx.blurSigma = 3f
            try {
                for (i in 0 until 5) {
                    // Five streaks step down 0.028h each and shorten by 0.006h: from 0.05h down to
                    // 0.026h, with alpha falling from 0.3 to 0.14.
                    val len = h * (0.05f - i * 0.006f)
                    ctx.fill(
                        roundRectPath(c.x - len / 2, 4 + lakeTop + i * h * 0.028f, len, 1.6f, 1f),
                        glow.c(0.3 - i * 0.04),
                    )
                }
            } finally {
                ctx.blurSigma = blur
            }
        }
        // 14 faint ripple lines sit at fixed positions between 0.02h and 0.32h below the horizon.
        for (i in 0 until 14) {
            val y = h * (fixed(i, 8) * 0.3f + 0.02f) + lakeTop
            val fx = fixed(i, 9)
            val len = w * (fixed(i, 10) * 0.18f + 0.08f)
            val a = fixed(i, 11) * 0.05 + 0.05
            ctx.fill(roundRectPath(fx * w * 0.9f, y, len, 0.8f, 0.4f), pal.ink.c(a))
        }
        // The water state is drawn last so ice, duckweed or streams cover the ripples.
        drawWaterState(ctx)
    }

    fun drawWaterState(ctx: InkCtx) {
        val lakeTop = lakeTop
        // Covers the left 70% of the width and 0.33h below the horizon. Duckweed takes its centre
        // from this box and Ice takes its crack area.
        val rect = Rect(0f, lakeTop, w * 0.7f, h * 0.33f + lakeTop)
        when (val water = spec.water) {
            // None and Pond add nothing beyond the plain lake.
            SeasonSceneSpec.Water.None, SeasonSceneSpec.Water.Pond -> Unit
            SeasonSceneSpec.Water.Duckweed -> {
                // Taking the square root of the radius sample spreads the 70 leaves across the
                // ellipse instead of crowding them at its centre.
                for (i in 0 until 70) {
                    val a = fixed(i, 12) * 2 * 3.1415927f
                    val rr = sqrt(fixed(i, 13))
                    val cx = rect.left + w * 0.28f
                    ctx.fill(
                        inkEllipseInRect(
                            cx + cos(a) * rr * w * 0.24f,
                            h * 0.12f + lakeTop + sin(a) * rr * h * 0.045f,
                            4f,
                            2.3f,
                        ),
                        pal.green.c(0.7),
                    )
                }
            }
            is SeasonSceneSpec.Water.Ice -> {
                // Thickness raises the ice opacity and reduces cracks via (2 + (1 −
                // thickness)·5).toInt(): thickness 1 gives 2 cracks, 0.5 gives 4 (4.5 truncated),
                // and 0 gives 7.
                val thickness = water.thickness
                val path = inkEllipseInRect(w * 0.04f, lakeTop + h * 0.045f, w * 0.66f, h * 0.2f)
                ctx.fill(path, InkRGB("EAF1F7").c(thickness * 0.55 + 0.3))
                ctx.stroke(path, white(0.7), 0.8f)
                drawCracks(
                    ctx,
                    Rect(rect.left + w * 0.05f, rect.top + h * 0.03f, rect.right - w * 0.05f, rect.bottom - h * 0.03f),
                    (2 + (1 - thickness) * 5).toInt(),
                    0.3,
                )
            }
            // Frozen washes the full width pale over 0.4h and always draws 4 cracks in a fixed
            // box.
            SeasonSceneSpec.Water.Frozen -> {
                ctx.fill(
                    inkRectPath(0f, 1 + lakeTop, w, h * 0.4f),
                    inkLinear(
                        listOf(InkRGB("EEF3F8").c(0.75), InkRGB("EEF3F8").c(0.35), InkRGB("EEF3F8").c(0.0)),
                        Offset(0f, lakeTop),
                        Offset(0f, h * 0.86f),
                    ),
                )
                drawCracks(
                    ctx,
                    Rect(w * 0.04f, h * 0.04f + lakeTop, w * 0.04f + w * 0.62f, lakeTop + 0.04f * h + h * 0.2f),
                    4,
                    0.2,
                )
            }
            // Stream adds a pale wash, then a river stroke that widens from 5 to 9 as it runs down
            // to the right.
            SeasonSceneSpec.Water.Stream -> {
                ctx.fill(
                    inkRectPath(0f, 1 + lakeTop, w, h * 0.4f),
                    inkLinear(
                        listOf(InkRGB("EEF3F8").c(0.75), InkRGB("EEF3F8").c(0.3), InkRGB("EEF3F8").c(0.0)),
                        Offset(0f, lakeTop),
                        Offset(0f, h * 0.86f),
                    ),
                )
                val course = listOf(
                    Offset(-6f, h * 0.1f + lakeTop),
                    Offset(w * 0.2f, h * 0.14f + lakeTop),
                    Offset(w * 0.38f, h * 0.1f + lakeTop),
                    Offset(w * 0.56f, h * 0.16f + lakeTop),
                    Offset(w * 0.72f, lakeTop + h * 0.21f),
                )
                brush(ctx, course, 5f, 9f, InkRGB("7FA2BF").c(0.55), 0.2f)
                // Highlight along the upper edge of the stream
                brush(ctx, course.map { Offset(it.x, it.y - 1.5f) }, 1f, 1.6f, white(0.5))
            }
            // Dry draws a mud bed, a small remaining pool and 12 short crack strokes placed with
            // fixed.
            SeasonSceneSpec.Water.Dry -> {
                ctx.fill(inkEllipseInRect(0.06f * w, lakeTop + 0.05f * h, w * 0.6f, h * 0.19f), InkRGB("BBA77F").c(0.6))
                ctx.fill(inkEllipseInRect(0.22f * w, h * 0.1f + lakeTop, w * 0.26f, h * 0.07f), InkRGB("8AA7BC").c(0.65))
                for (i in 0 until 12) {
                    val x = w * 0.1f + fixed(i, 14) * w * 0.52f
                    val y = h * 0.07f + lakeTop + fixed(i, 15) * h * 0.14f
                    val crack = Path()
                    crack.moveTo(x, y)
                    crack.lineTo(6 + x + fixed(i, 16) * 8, 2 + y - fixed(i, 17) * 4)
                    crack.lineTo(x + 10 + fixed(i, 18) * 8, y + 3)
                    ctx.stroke(crack, InkRGB("7A6A4E").c(0.5), 0.7f)
                }
            }
        }
    }

    /**
     * Each crack starts within the middle 80% of the width and ±30% of the height around the
     * centre. Step indices i·7 + j keep every crack's steps distinct. The (fixed − 0.3) term makes
     * steps drift right. Drawn points are clamped to r, but the walk continues from the unclamped
     * position, so a crack can run along the box edge.
     */
    fun drawCracks(ctx: InkCtx, r: Rect, count: Int, alpha: Double) {
        for (i in 0 until count) {
            val path = Path()
            var x = r.left + r.width * (fixed(i, 19) * 0.8f + 0.1f)
            var y = r.center.y + (fixed(i, 20) - 0.5f) * r.height * 0.6f
            path.moveTo(x, y)
            for (j in 0 until 4) {
                val k = i * 7 + j
                x += (fixed(k, 21) - 0.3f) * r.width * 0.18f
                y += (fixed(k, 22) - 0.5f) * r.height * 0.4f
                path.lineTo(min(max(x, r.left), r.right), min(max(y, r.top), r.bottom))
            }
            ctx.stroke(path, InkRGB("6F8BA3").c(alpha), 0.7f)
        }
    }

    /**
     * The bank polygon follows bankY from 0.3w to beyond the right edge and closes two pixels
     * below the bottom.
     */
    fun drawBank(ctx: InkCtx) {
        val path = Path()
        path.moveTo(w * 0.3f, h + 2)
        var x = w * 0.3f
        while (x <= w + 8) {
            path.lineTo(x, bankY(x))
            x += 5f
        }
        path.lineTo(w + 8, h + 2)
        path.close()
        // SnowSprout flora turns the bank snowy even when the weather is not snow.
        val snowy = hasSnow || spec.flora == SeasonSceneSpec.Flora.SnowSprout
        val ground = if (snowy) InkRGB("F4F5F8") else pal.ground
        ctx.fill(
            path,
            inkLinear(
                listOf(ground.c(if (snowy) 0.95 else 0.62), ground.c(if (snowy) 0.8 else 0.34)),
                Offset(0f, h * 0.55f),
                Offset(0f, h),
            ),
        )
        // The outline starts at 0.36w rather than 0.3w, so the low left tail of the bank has no
        // edge stroke.
        val edge = Path()
        edge.moveTo(w * 0.36f, bankY(w * 0.36f))
        var ex = w * 0.36f
        while (ex <= w + 8) {
            edge.lineTo(ex, bankY(ex))
            ex += 5f
        }
        ctx.stroke(edge, pal.ink.c(if (snowy) 0.14 else 0.2), 1.1f, StrokeCap.Round)
        // 22 pebbles spread from 0.5w to 1.02w, sitting 3 px to 0.05h below the bank line.
        for (i in 0 until 22) {
            val px = w * (fixed(i, 23) * 0.52f + 0.5f)
            ctx.fill(
                circle(Offset(px, bankY(px) + 3 + fixed(i, 24) * h * 0.05f), fixed(i, 25) * 1.0f + 0.6f),
                pal.ink.c(0.22),
            )
        }
    }

    /** Paper texture: specks and short fibres. */
    fun drawGrain(ctx: InkCtx) {
        // 240 fixed square specks cover the whole canvas, and 10 short fibres are limited to the
        // upper 55%.
        for (i in 0 until 240) {
            val x = fixed(i, 26) * w
            val y = fixed(i, 27) * h
            val s = fixed(i, 28) * 0.9f + 0.5f
            ctx.fill(inkRectPath(x, y, s, s), pal.ink.c(fixed(i, 29) * 0.04 + 0.035))
        }
        for (i in 0 until 10) {
            val x = fixed(i, 30) * w
            val y = fixed(i, 31) * h * 0.55f
            val path = Path()
            path.moveTo(x, y)
            path.lineTo(x + 5 + fixed(i, 32) * 9, y + (fixed(i, 33) - 0.5f) * 5)
            ctx.stroke(path, pal.ink.c(0.05), 0.4f)
        }
    }

    fun drawMist(ctx: InkCtx) {
        // Mist strength is highest in fog (0.92) and lowest in heat (0.14); weathers not listed
        // get 0.36.
        val strength = when (spec.weather) {
            SeasonSceneSpec.Weather.Fog -> 0.92
            SeasonSceneSpec.Weather.Rain,
            SeasonSceneSpec.Weather.Drizzle,
            SeasonSceneSpec.Weather.Thunder,
            SeasonSceneSpec.Weather.Overcast -> 0.55
            is SeasonSceneSpec.Weather.Snow -> 0.5
            SeasonSceneSpec.Weather.Heat -> 0.14
            SeasonSceneSpec.Weather.Dew -> 0.6
            else -> 0.36
        }
        // The three bands are centred near 0.34, 0.44 and 0.5 of h. Each spans w + 120 plus up to
        // ±0.15w of fixed jitter, so they overrun both edges, and the middle band is drawn at full
        // strength.
        val bands = floatArrayOf(0.34f, 0.44f, 0.5f)
        val blur = ctx.blurSigma
        ctx.blurSigma = 9f
        try {
            for (i in 0 until 3) {
                val band = bands[i]
                val jitter = fixed(i, 40) - 0.5f
                ctx.fill(
                    inkEllipseInRect(-60 + jitter * w * 0.3f, band * h - 0.03f * h, w + 120, h * 0.065f),
                    pal.paper.c((if (i == 1) 1.0 else 0.8) * strength),
                )
            }
        } finally {
            ctx.blurSigma = blur
        }
    }

    fun drawWeather(ctx: InkCtx) {
        val lakeTop = lakeTop
        val weather = spec.weather
        when (weather) {
            SeasonSceneSpec.Weather.Overcast,
            SeasonSceneSpec.Weather.Drizzle,
            SeasonSceneSpec.Weather.Rain,
            SeasonSceneSpec.Weather.Thunder,
            is SeasonSceneSpec.Weather.Snow -> {
                // Alpha starts at 0.3; Thunder raises it to 0.5 with a darker tone and Rain to
                // 0.38. Snow then overrides the tone and sets 0.34, and at night the tone is
                // blended 60% toward a dark colour.
                var tone = InkRGB("B7B9C0")
                var alpha: Double
                if (weather == SeasonSceneSpec.Weather.Thunder) {
                    tone = InkRGB("7E8097")
                    alpha = 0.5
                } else {
                    alpha = 0.3
                }
                if (weather == SeasonSceneSpec.Weather.Rain) {
                    alpha = 0.38
                }
                if (hasSnow) {
                    tone = InkRGB("D5D8E2")
                    alpha = 0.34
                }
                if (pal.night > 0.5) {
                    tone = tone.mix(InkRGB("1A1F31"), 0.6)
                }
                ctx.fill(
                    inkRectPath(0f, 0f, w, lakeTop + 2),
                    inkLinear(
                        listOf(tone.c(alpha), tone.c(alpha * 0.5), tone.c(0.0)),
                        Offset.Zero,
                        Offset(0f, lakeTop),
                    ),
                )
                // Cloud banks
                val blur = ctx.blurSigma
                ctx.blurSigma = 10f
                try {
                    // Thunder gets five darker cloud banks, the others three. Their positions use
                    // rnd, so they move with seed.
                    val count = if (weather == SeasonSceneSpec.Weather.Thunder) 5 else 3
                    for (i in 0 until count) {
                        val cx = w * (i * 0.26f + 0.1f) + (rnd(i, 50) - 0.5f) * 40
                        val cy = h * (rnd(i, 51) * 0.1f + 0.1f)
                        val cw = 110 + rnd(i, 52) * 70
                        ctx.fill(
                            inkEllipseInRect(cx - cw / 2, cy - 12, cw, 26f),
                            tone.mix(pal.ink, 0.4).c(if (weather == SeasonSceneSpec.Weather.Thunder) 0.5 else 0.28),
                        )
                    }
                } finally {
                    ctx.blurSigma = blur
                }
            }
            // Heat adds a warm wash that strengthens from clear at the top to 0.22 at lakeTop.
            SeasonSceneSpec.Weather.Heat -> {
                ctx.fill(
                    inkRectPath(0f, 0f, w, h * 0.6f),
                    inkLinear(
                        listOf(InkRGB("F6D7A6").c(0.0), InkRGB("F6D7A6").c(0.22)),
                        Offset.Zero,
                        Offset(0f, lakeTop),
                    ),
                )
            }
            // Six stacked arcs, each 3.6 smaller in radius, sweep 160° from 190° around a centre
            // just below the horizon.
            SeasonSceneSpec.Weather.Rainbow -> {
                val bands = listOf("E8846A", "E9B25A", "E6D86A", "8FC27A", "7FA8D6", "9C8ACF")
                val cx = 0.58f * w
                val cy = h * 0.02f + lakeTop
                val radius = w * 0.4f
                val blur = ctx.blurSigma
                val blend = ctx.blend
                // The canvas is saved before clipping to the sky so restore in finally removes the
                // clip. blurSigma and blend are restored there too.
                ctx.canvas.save()
                try {
                    ctx.clipRect(Rect(0f, 0f, w, lakeTop))
                    val innerBlur = ctx.blurSigma
                    ctx.blurSigma = 1.4f
                    try {
                        bands.forEachIndexed { i, band ->
                            ctx.stroke(
                                arcPath(cx, cy, radius - i * 3.6f, 190f, 160f),
                                InkRGB(band).c(if (pal.dayness > 0.5) 0.46 else 0.18),
                                3.4f,
                            )
                        }
                    } finally {
                        ctx.blurSigma = innerBlur
                    }
                } finally {
                    ctx.canvas.restore()
                    ctx.blurSigma = blur
                    ctx.blend = blend
                }
            }
            // These weathers add no sky layer here; Dew still gets its drops below.
            SeasonSceneSpec.Weather.Wind,
            SeasonSceneSpec.Weather.Dew,
            SeasonSceneSpec.Weather.Clear,
            SeasonSceneSpec.Weather.Fog -> Unit
        }
        // Dew drops on the bank
        if (spec.weather == SeasonSceneSpec.Weather.Dew) {
            // Nine drops sit between 0.52w and 0.98w, 6 px to 0.08h above the bank line, each
            // outlined after its fill.
            for (i in 0 until 9) {
                val x = w * (fixed(i, 60) * 0.46f + 0.52f)
                val y = bankY(x) - 6 - fixed(i, 61) * h * 0.08f
                ctx.fill(circle(Offset(x, y), 1.7f), white(0.85))
                ctx.stroke(circle(Offset(x, y), 1.7f), pal.ink.c(0.3), 0.4f)
            }
        }
    }

    /**
     * Chosen by lushKind; only Willow counts as branch flora.
     */
    enum class LushKind { Lotus, Willow, Bamboo }

    /**
     * Blossom is the only variant that carries data: whether the flower colour matched the lilac
     * value.
     */
    sealed class BranchDeco {
        data object Leaves : BranchDeco()

        data object Yellow : BranchDeco()

        data object Fallen : BranchDeco()

        data object Bare : BranchDeco()

        data object Buds : BranchDeco()

        data class Blossom(val lilac: Boolean) : BranchDeco()

        data object Mulberry : BranchDeco()

        data object Willow : BranchDeco()
    }
}
