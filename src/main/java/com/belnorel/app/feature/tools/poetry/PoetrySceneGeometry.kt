/*
 * Paints a Chinese ink-style landscape for a poem from a PoetrySceneSpec, sized to width by height
 * and lit by dayPhase. The constructor derives time-of-day flags and layout anchors: the horizon,
 * the lake, river and stream rectangles, and the tree base. Both the static and the animated
 * layers read these anchors, so the boat, fish, crows and cicadas line up with the backdrop.
 * drawStatic paints the still backdrop once, in a fixed back-to-front order. drawAnimated repaints
 * the moving parts as pure functions of a time t. Every PoetrySeededRandom is built with a
 * constant seed on each call, so scattered layouts repeat exactly from frame to frame and only t
 * moves them.
 */
package com.belnorel.app.feature.tools.poetry

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import com.belnorel.app.feature.biography.ink.BiographyInk
import com.belnorel.app.feature.biography.ink.BiographyInkDeerView
import com.belnorel.app.feature.biography.ink.BiographySceneModel.Season
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.InkPainter
import com.belnorel.app.feature.today.scene.inkEllipsePath
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkRadial
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.feature.tools.poetry.PoetrySceneSpec.Fauna
import com.belnorel.app.feature.tools.poetry.PoetrySceneSpec.Flora
import com.belnorel.app.feature.tools.poetry.PoetrySceneSpec.Prop
import com.belnorel.app.feature.tools.poetry.PoetrySceneSpec.Water
import com.belnorel.app.feature.tools.poetry.PoetrySceneSpec.Weather
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 诗词场景的几何参数与静态、动态图层绘制。
 */
class PoetrySceneGeometry(
    val spec: PoetrySceneSpec,
    val seed: Int,
    val width: Float,
    val height: Float,
    val dayPhase: Double,
    val lunarDay: Int,
) {
    /**
     * The horizon sits 62% of the way down. With height 640 it is at y = 396.8, and most vertical
     * positions below are offsets from it.
     */
    val horizon: Float = height * 0.62f
    /**
     * dayPhase is read as a fraction of a day. Night covers below 0.21 and above 0.80. For
     * dayPhase between 0.21 and 0.22 neither isNight nor isSunUp is true.
     */
    val isNight: Boolean = dayPhase < 0.21 || dayPhase > 0.80
    /**
     * These ranges overlap the night ranges at 0.17–0.21 and 0.80–0.84, so a phase can count as
     * both night and dawn/dusk.
     */
    val isDawnOrDusk: Boolean = (dayPhase in 0.17..0.30) || (dayPhase in 0.70..0.84)
    val hasSnow: Boolean = spec.weather == Weather.Snow
    /**
     * Snow counts as overcast as well as setting hasSnow. This dims the far peaks and lights the
     * house window.
     */
    val isOvercast: Boolean = spec.weather == Weather.Overcast || spec.weather == Weather.Fog ||
        spec.weather == Weather.Rain || spec.weather == Weather.Snow
    /**
     * This is the open interval (0.22, 0.80). drawMoon and sunPoint test it, and celestialPoint
     * uses the same bounds to choose the day arc.
     */
    val isSunUp: Boolean = dayPhase > 0.22 && dayPhase < 0.80

    val seasonIndex: Int = inkSeasonIndex(spec)
    /**
     * Folds the seed into a small range: seed 13 gives 5, and any non-negative seed gives 2 to 6.
     * A negative seed gives a value from -2 to 2, because Kotlin's % keeps the sign.
     */
    val inkSeed: Int = seed % 5 + 2
    val termIndex: Int = inkTermIndex(spec)
    /**
     * This painter is built from a default SeasonSceneSpec plus the derived term index and seed.
     * The draw methods below take their painter as a parameter rather than reading this field.
     */
    val painter: InkPainter = InkPainter(SeasonSceneSpec(), termIndex, inkSeed, width, height, dayPhase)

    /** 统一色调拉向 night。 */
    fun tone(c: InkRGB, pal: InkPalette): InkRGB = c.mix(InkRGB("1C2236"), pal.night * 0.5)

    /** 按天气给出的雾气浓度。 */
    val fogLevel: Double get() = when (spec.weather) {
        // This maps each Weather value to a haze level. The when has no else, so adding a Weather
        // value fails compilation here until it is given a level.
        Weather.Fog -> 0.9
        Weather.Snow -> 0.80
        Weather.Rain -> 0.76
        Weather.Overcast -> 0.74
        Weather.Frost -> 0.35
        Weather.Wind -> 0.2
        Weather.Clear -> 0.15
    }

    val grassDensity: Double get() {
        // The base density depends on the flora. Only Seasonal also looks at the season.
        val base = when (spec.flora) {
            Flora.Seasonal -> if (spec.season == Season.Summer) 0.9 else if (spec.season == Season.Winter) 0.25 else 0.6
            Flora.Blossom -> 0.6
            Flora.Plum -> 0.4
            Flora.Chrysanthemum -> 0.4
            Flora.Bare -> if (hasSnow) 0.05 else 0.2
            else -> 0.6
        }
        // Snow overrides every flora-specific base. Any snowy scene returns 0.08, whatever the
        // base was.
        return if (hasSnow) 0.08 else base
    }

    /**
     * The same 0-to-1 fraction drives the sun by day and the moon by night. Day maps 0.22–0.80
     * onto 0–1. Night maps 0.80 through midnight to 0.22 onto 0–1, adding 1 to phases before 0.5
     * so the span is continuous. For example, 0.1 gives (1.1 − 0.8) / 0.42 ≈ 0.714.
     */
    val celestialPoint: Offset get() {
        val frac = if (dayPhase > 0.22 && dayPhase < 0.80) (dayPhase - 0.22) / 0.58
        else (dayPhase + (if (dayPhase < 0.5) 1 else 0) - 0.80) / 0.42
        // The body rises on a sine arc that peaks at 62% of the horizon height above the horizon,
        // then moves up a further 10 px. The result is clamped so it never goes above y = 26.
        // Worked example with height 1000 and frac 0.5: 620 − 384.4 − 10 = 225.6.
        val y = maxOf(horizon - (sin(frac * PI) * horizon * 0.62).toFloat() - 10f, 26f)
        // Across the arc x runs from 14% to 86% of the width, and sits at the middle when frac is
        // 0.5.
        return Offset(width * (0.72 * frac + 0.14).toFloat(), y)
    }

    /**
     * Returns null at night and in fog or snow, so callers can treat a missing sun as "no sun
     * glow".
     */
    val sunPoint: Offset? get() = if (isSunUp && spec.weather != Weather.Fog && spec.weather != Weather.Snow) celestialPoint else null

    /**
     * Draws a soft halo, a dim disc, a rim stroke and then a lit phase shape. Craters are added
     * only near full moon. It does nothing while the sun is up or in fog or snow, and overcast or
     * rain cuts every alpha to 35%.
     */
    fun drawMoon(g: InkCtx, p: InkPainter) {
        if (isSunUp || spec.weather == Weather.Fog || spec.weather == Weather.Snow) return
        val cloudy = spec.weather == Weather.Overcast || spec.weather == Weather.Rain
        val hidden = if (cloudy) 0.35 else 1.0
        val center = celestialPoint
        // Folds lunarDay into a cycle fraction and keeps it non-negative even for day 0 or below.
        // Day 15 gives 14 / 29.5 ≈ 0.475; day 0 gives 29 / 29.5 ≈ 0.983.
        val phase = (((lunarDay - 1) % 30 + 30) % 30) / 29.5
        val paperMoon = InkRGB("F4F0E1")

        val blurred = g.blurSigma
        // The blur setting is shared state on the context. It is saved and restored in finally, so
        // later fills are never left blurred even if the fill throws.
        g.blurSigma = 9f
        try {
            g.fill(p.circle(center, 26f), paperMoon.c(0.18 * hidden))
        } finally {
            g.blurSigma = blurred
        }
        g.fill(p.circle(center, 13f), InkRGB("B9B6C4").c(0.16 * hidden))
        val rimAlpha = 0.28 * hidden
        g.stroke(p.circle(center, 13f), paperMoon.c(rimAlpha), 0.5f)

        // 月相:外缘半圆 + 按相位压扁的明暗交界
        val shade = cos(2 * PI * phase)
        // dart picks which half carries the outer limb: the right half while waxing (phase up to
        // 0.5), the left half after.
        val dart = if (phase <= 0.5) 1f else -1f
        val shadeDepth = dart * 13f
        val path = Path()
        // The first pass traces the outer half-ellipse from top to bottom, with a horizontal
        // radius of shadeDepth (±13).
        for (step in 0..28) {
            val a = -PI.toFloat() / 2 + step * PI.toFloat() / 28
            val pt = Offset(center.x + cos(a) * shadeDepth, center.y + sin(a) * 13f)
            if (step == 0) path.moveTo(pt.x, pt.y) else path.lineTo(pt.x, pt.y)
        }
        // The second pass returns from bottom to top along the terminator, its width scaled by
        // shade. When shade is 1 (new moon) it retraces the limb and encloses no area. When shade
        // is −1 (phase 0.5) it reaches the opposite side, giving a full disc.
        for (s in 0..28) {
            val a = PI.toFloat() / 2 - s * PI.toFloat() / 28
            path.lineTo(center.x + shade.toFloat() * shadeDepth * cos(a), center.y + sin(a) * 13f)
        }
        path.close()
        g.fill(path, paperMoon.c(0.92 * hidden))
        // Craters appear only when the lit shape is nearly a full disc. Day 15 gives shade ≈
        // −0.987, so its three marks are drawn.
        if (shade < -0.7) {
            val crater = listOf(Triple(-0.25f, -0.2f, 0.22f), Triple(0.2f, 0.15f, 0.16f), Triple(-0.05f, 0.35f, 0.12f))
            crater.forEach { (cx, cy, cr) ->
                g.fill(p.circle(Offset(center.x + cx * 13f, center.y + cy * 13f), 13f * cr), InkRGB("B9B6C4").c(rimAlpha))
            }
        }
    }

    /**
     * The call order is the stacking order: peaks at the back, the house on top. Each helper
     * returns early when its spec feature is absent.
     */
    fun drawStatic(c: InkCtx, p: InkPainter) {
        drawFarPeaks(c, p)
        drawGroundTint(c, p)
        drawWall(c, p)
        drawPavilion(c, p)
        drawWater(c, p)
        drawBridge(c, p)
        drawFlora(c, p)
        drawHouse(c, p)
    }

    private fun drawFarPeaks(c: InkCtx, p: InkPainter) {
        if (!spec.layeredHills) return
        val pal = p.pal
        // The ridge height is a base of 31% of the height plus two sine waves seeded by inkSeed.
        // The peak line therefore stays between 20.5% and 41.5% of the height above the horizon.
        fun ridgeY(x: Float): Float {
            val nd = x / maxOf(width, 1f)
            val w1 = sin(5.1f * nd + inkSeed * 0.9f) * 0.07f
            val w2 = sin(11f * nd + 2f + inkSeed) * 0.035f
            return horizon - height * (w1 + 0.31f + w2)
        }
        val mount = Path().apply { moveTo(-4f, horizon) }
        val ridge = mutableListOf<Offset>()
        var dx = -4f
        // Samples every 4 px from −4 to width + 4, so the filled shape overhangs both edges.
        while (dx <= width + 4) {
            val top = Offset(dx, ridgeY(dx))
            mount.lineTo(top.x, top.y)
            // 每隔 6 个采样点记一个峰点
            if (((dx + 4f) / 4f).toInt() % 6 == 0) ridge.add(top)
            dx += 4f
        }
        mount.lineTo(width + 4f, horizon); mount.close()
        val op = if (isOvercast) 0.10 else 0.17
        // The fill fades from the mountain tone at 40% of the height above the horizon down to
        // fully transparent paper at the horizon.
        val grad = inkLinear(listOf(pal.mountain.c(op), pal.mountain.c(op * 0.4), pal.paper.c(0.0)), Offset(0f, horizon - height * 0.4f), Offset(0f, horizon))
        c.fill(mount, grad)

        // 每三个峰点一组,随机补一笔淡墨山脊
        var r = 0
        // Groups do not overlap. With 16 points r takes 0, 3, 6, 9 and 12, giving five candidate
        // strokes, each kept only when p.fixed(r, 51) exceeds 0.3.
        while (r + 2 < ridge.size) {
            if (p.fixed(r, 51) > 0.3f) {
                val tri = listOf(ridge[r], ridge[r + 1], ridge[r + 2])
                p.brush(c, tri, 0.4f, 0.9f, pal.ink.c(0.1))
            }
            r += 3
        }
    }

    private fun drawGroundTint(c: InkCtx, p: InkPainter) {
        val maple = spec.flora == Flora.Maple || spec.flora == Flora.Chrysanthemum
        // Only Maple or Chrysanthemum scenes without snow get the warm tint below the horizon.
        if (!maple || hasSnow) return
        val tint = tone(InkRGB("C9A872"), p.pal)
        val rect = inkRectPath(0f, horizon + 8f, width, height - horizon - 8f)
        // The band starts 8 px under the horizon and grows more opaque toward the bottom edge.
        c.fill(rect, inkLinear(listOf(tint.c(0.0), tint.c(0.16)), Offset(0f, horizon + 8f), Offset(0f, height)))
    }

    // -------- 水体 --------
    val lakeRect: Rect get() {
        // rx is the full lake width here, not half. With width 360 and height 640 the lake spans x
        // 18 to 183.6 and y 467.2 to 537.6, one ry below the horizon.
        val rx = width * 0.46f
        val ry = height * 0.11f
        return Rect(width * 0.05f, horizon + ry, width * 0.05f + rx, horizon + ry + ry)
    }
    /**
     * The river is 8 px wider than the view and starts at x = −4, so its ends are never seen. Its
     * top lies 6% of the height below the horizon.
     */
    val riverRect: Rect get() { val w = width + 8f; val h = height * 0.12f; val minX = -4f; val top = horizon + height * 0.06f; return Rect(minX, top, minX + w, top + h) }
    /**
     * The stream is a 7 px high band across half the width. drawWater mostly uses its centre line
     * as the path of a bezier channel.
     */
    val streamRect: Rect get() { val sw = width * 0.50f; val sy = horizon + height * 0.15f; return Rect(width * 0.02f, sy, width * 0.02f + sw, sy + 7f) }

    /**
     * Evaluates a cubic Bézier at t by the Bernstein weights. The river crest and stream channel
     * use it to get points along the same curves that cubicTo draws.
     */
    private fun bezier(p0: Offset, p1: Offset, p2: Offset, p3: Offset, t: Float): Offset {
        val u = 1 - t
        val a0 = u * u * u
        val a1 = 3 * u * u * t
        val a2 = 3 * u * t * t
        val a3 = t * t * t
        return Offset(a0 * p0.x + a1 * p1.x + a2 * p2.x + a3 * p3.x, a0 * p0.y + a1 * p1.y + a2 * p2.y + a3 * p3.y)
    }

    private fun Rect.ellipseIn(): Path {
        val cx = center.x; val cy = center.y; val rx = width / 2; val ry = height / 2
        return inkEllipsePath(cx, cy, rx, ry)
    }

    /**
     * Dispatches on the water kind. The two water tones are pulled toward dark blues by 60% of
     * pal.night, so water darkens with the palette at night.
     */
    private fun drawWater(c: InkCtx, p: InkPainter) {
        val pal = p.pal
        val water = InkRGB("A9CAD8").mix(InkRGB("2D3550"), pal.night * 0.6)
        val water2 = InkRGB("7FAAC0").mix(InkRGB("1F2539"), pal.night * 0.6)
        when (spec.water) {
            Water.Lake -> {
                val r = lakeRect
                c.fill(r.ellipseIn(), inkLinear(listOf(water.c(0.86), water2.c(0.92)), Offset(r.center.x, r.top), Offset(r.center.x, r.bottom)))

                val ink = pal.paper.c(0.7)
                // Three pale ripple strokes step down and to the right across the lake, at 26%,
                // 48% and 70% of its height.
                repeat(3) { i ->
                    val y = r.top + r.height * (0.26f + i * 0.22f)
                    val x = r.left + r.width * (0.16f + i * 0.10f)
                    p.brush(c, listOf(Offset(x, y), Offset(x + r.width * 0.20f, y + 0.6f), Offset(x + r.width * 0.40f, y)), 0.2f, 0.2f, ink, 3f)
                }
                c.stroke(r.ellipseIn(), pal.ink.c(0.28), 0.6f)

                p.brush(c, listOf(Offset(r.left + 3, r.center.y + 1), Offset(r.left + r.width * 0.2f, r.bottom + 0.4f), Offset(r.center.x, r.bottom + 0.8f)), 0.4f, 1.2f, pal.ink.c(0.22))
                // Lotus blooms sit on the lake only when both the water is a lake and the flora is
                // Lotus.
                if (spec.flora == Flora.Lotus) drawLotus(c, p, r)
            }
            Water.River -> {
                val w = riverRect
                // p1.x and p2.x are fractions of the rect width measured from x = 0. The four
                // control points are reused below, so the crest brush follows the fill's top edge.
                val p0 = Offset(w.left, w.top + 6f); val p1 = Offset(w.width * 0.35f, w.top - 6f); val p2 = Offset(w.width * 0.7f, w.top + 8f); val p3 = Offset(w.right, w.top)
                val curve = Path().apply {
                    moveTo(p0.x, p0.y); cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y)
                    lineTo(w.right, w.bottom); cubicTo(w.width * 0.6f, w.bottom + 8f, w.width * 0.3f, w.bottom - 10f, w.left, w.bottom - 4f); close()
                }
                c.fill(curve, inkLinear(listOf(water.c(0.88), water2.c(0.94)), Offset(0f, w.top), Offset(0f, w.bottom)))
                // Thirteen points at t = 0, 1/12, …, 1 along the top curve feed the crest brush,
                // lifted 0.5 px.
                val crest = (0..12).map { i -> bezier(p0, p1, p2, p3, i / 12f) }
                p.brush(c, crest.map { Offset(it.x, it.y - 0.5f) }, 0.5f, 1.1f, pal.ink.c(0.24), 0.6f)

                // 下岸一道淡墨水纹
                val band = (0..6).map { i -> val f = i / 6f; Offset(w.left + w.width * f, w.bottom - 4f + sin(f * 3.1f) * 4f + f * 3f) }
                p.brush(c, band, 0.3f, 0.9f, pal.ink.c(0.14))

                // 水面几道留白波光
                repeat(5) { i -> val fy = w.top + w.height * (0.20f + i * 0.16f); val fx = 12f + i * width * 0.17f; p.brush(c, listOf(Offset(fx, fy), Offset(fx + width * 0.11f, fy - 1.6f), Offset(fx + width * 0.22f, fy)), 0.2f, 0.2f, pal.paper.c(0.62), 4f) }
                // 雾、雪天之外,江面映出日/月倒影
                if (spec.weather != Weather.Fog && spec.weather != Weather.Snow) {
                    val sun = celestialPoint
                    val reflect = if (isNight) InkRGB("F4F0E1") else InkRGB("E4573A")
                    // Four reflection strokes stack down the river under celestialPoint. They
                    // shrink from 15 px to 6 px wide, and fade from 0.34 to 0.16 at night or 0.22
                    // to 0.10 by day.
                    repeat(4) { i ->
                        val ry = w.top + 5f + i * (w.height - 12f) / 4f
                        p.brush(c, listOf(Offset(sun.x - (15 - i * 3) / 2f, ry), Offset(sun.x, ry + 0.4f), Offset(sun.x + (15 - i * 3) / 2f, ry)), 1f, 1f, reflect.c(if (isNight) 0.34 - i * 0.06 else 0.22 - i * 0.04), 0.4f)
                    }
                }
            }
            Water.Stream -> {
                val s = streamRect
                val sp0 = Offset(s.left, s.center.y); val sp1 = Offset(s.width * 0.3f, s.center.y - 10f); val sp2 = Offset(s.width * 0.7f, s.center.y + 14f); val sp3 = Offset(s.right, s.center.y + 6f)
                val channel = (0..8).map { i -> bezier(sp0, sp1, sp2, sp3, i / 8f) }
                p.brush(c, channel, 4.5f, 7.5f, water2.c(0.72), 0.25f)
                p.brush(c, channel.map { Offset(it.x, it.y - 0.9f) }, 0.8f, 1.2f, pal.paper.c(0.6))
                p.brush(c, channel.map { Offset(it.x, it.y - 4f) }, 0.3f, 0.9f, pal.ink.c(0.20))
            }
            else -> return
        }
    }

    private fun drawLotus(c: InkCtx, p: InkPainter, r: Rect) {
        val pal = p.pal
        val leaf = tone(InkRGB("6F9A62"), pal)
        // The fixed seed gives every lotus scene the same leaf scatter. The order of rng.next()
        // calls decides each value, so adding a draw shifts all later leaves.
        val rng = PoetrySeededRandom(37uL)
        // 荷叶
        repeat(9) {
            val a = rng.next() * 2 * PI.toFloat()
            // Taking the square root of a uniform value spreads points evenly over a disc's area
            // rather than bunching them at the centre. The 0.8 factor keeps leaves inside the
            // inner 80% of the radius.
            val rr = sqrt(rng.next()) * 0.8f
            val cx = r.center.x + cos(a) * rr * r.width * 0.45f
            val cy = r.center.y + sin(a) * rr * r.height * 0.4f
            val lr = 10f + rng.next() * 8f
            val lp = p.ellipse(Offset(cx, cy), lr / 2, lr * 0.22f)
            c.fill(lp, leaf.c(0.82)); c.stroke(lp, pal.ink.c(0.30), 0.4f)
            p.brush(c, listOf(Offset(cx - lr * 0.4f, cy), Offset(cx, cy - 0.3f), Offset(cx + lr * 0.4f, cy + 0.2f)), 0.3f, 0.3f, pal.ink.c(0.22))
        }
        // 荷花:花茎 + 五瓣 + 花心
        val petal = InkRGB("EDA5AE").mix(InkRGB("E07A86"), 0.35)
        // Three flowers sit at 25%, 50% and 75% of the lake width, a quarter of the way down. Each
        // has a stem, five petals fanned ±0.55 rad around straight up, and a centre dot.
        repeat(3) { i ->
            val x = r.left + r.width * (0.25f + i * 0.25f); val y = r.top + r.height * 0.25f
            p.brush(c, listOf(Offset(x, y + 10), Offset(x + 0.6f, y + 2), Offset(x, y - 6)), 1.4f, 0.8f, tone(InkRGB("4F7A48"), pal).c(0.9))
            listOf(-1f, -0.5f, 0f, 0.5f, 1f).forEach { a -> p.leaf(c, Offset(x, y - 5), -PI.toFloat() / 2 + a * 0.55f, 5.2f - abs(a) * 1f, 1.9f, petal.c(0.95), null) }
            c.fill(p.circle(Offset(x, y - 5.6f), 0.9f), InkRGB("E4B24A").c(0.95))
        }
    }

    private fun drawBridge(c: InkCtx, p: InkPainter) {
        if (Prop.Bridge !in spec.props) return
        val pal = p.pal
        // The bridge anchors on the current water. Any kind other than lake or river falls back to
        // the stream geometry.
        val cx: Float; val cy: Float; val span: Float
        when (spec.water) {
            Water.Lake -> { cx = lakeRect.center.x; cy = lakeRect.top + 2f; span = lakeRect.width * 0.55f }
            Water.River -> { cx = width * 0.30f; cy = riverRect.top + 2f; span = width * 0.26f }
            else -> { cx = streamRect.left + streamRect.width * 0.55f; cy = streamRect.center.y + 2f; span = width * 0.16f }
        }
        val stone = pal.ink.mix(InkRGB("8A7A66"), 0.55)
        // With width 360, a lake bridge has a span of 165.6 × 0.55 ≈ 91.1 and a rise of about
        // 31.0.
        val rise = span * 0.34f
        val p0 = Offset(cx - span / 2, cy + 4f); val p1 = Offset(cx + span / 2, cy + 4f); val pk = Offset(cx, cy - rise)
        // q is a quadratic Bézier with pk as its control point, so the true apex is only half the
        // rise above the ends. At t = 0.5, y = cy + 2 − rise / 2. off lifts a point straight up
        // for the rail and posts.
        fun q(t: Float, off: Float = 0f): Offset {
            val u = 1 - t
            return Offset(u * u * p0.x + 2 * u * t * pk.x + t * t * p1.x, u * u * p0.y + 2 * u * t * pk.y + t * t * p1.y - off)
        }
        val arc = (0..8).map { q(it / 8f) }
        // 拱洞
        c.stroke(Rect(cx - rise, cy + 1.5f, cx - rise + span * 0.68f, cy + 1.5f + span * 0.2f).ellipseIn(), pal.ink.c(0.16), 0.6f)
        p.brush(c, arc, 3.0f, 3.0f, stone.c(0.82), 0.35f)
        p.brush(c, arc.map { Offset(it.x, it.y - 1.8f) }, 0.5f, 0.5f, pal.ink.c(0.5))
        // 栏杆
        val rail = (0..8).map { q(it / 8f, 4.5f) }
        p.brush(c, rail, 0.9f, 0.9f, pal.ink.c(0.5))
        // 望柱
        repeat(5) { i ->
            val px = q(i / 4f, 1.5f)
            p.brush(c, listOf(Offset(px.x, px.y), Offset(px.x, px.y - 3f)), 1.0f, 0.9f, pal.ink.c(0.55))
        }
    }

    private fun drawWall(c: InkCtx, p: InkPainter) {
        if (Prop.Wall !in spec.props) return
        val pal = p.pal
        val wallTop = horizon - height * 0.06f
        val wallW = width * 0.34f
        val baseX = width * 0.02f
        val wallH = height * 0.07f
        val brick = pal.mountain.mix(pal.ink, 0.35)
        val path = Path().apply {
            moveTo(baseX, wallTop); lineTo(baseX, wallTop - wallH)
            // Walks the wall top in steps of wallW / 14, raising every other step by 4 px to form
            // battlements. The first step is raised because off starts true.
            var x = baseX; var off = true
            while (x < baseX + wallW) {
                lineTo(x, wallTop - wallH - if (off) 4f else 0f)
                x += wallW / 14f
                lineTo(x, wallTop - wallH - if (off) 4f else 0f)
                off = !off
            }
            lineTo(baseX + wallW, wallTop); close()
        }
        c.fill(path, inkLinear(listOf(brick.c(0.74), brick.c(0.34)), Offset(0f, wallTop - wallH), Offset(0f, wallTop)))
        c.stroke(path, pal.ink.c(0.46), 0.7f, join = StrokeJoin.Round)
        repeat(2) { i ->
            val mortar = wallTop - wallH + (i + 1) * wallH / 3f
            p.brush(c, listOf(Offset(baseX + 2f, mortar), Offset(baseX + wallW * 0.5f, mortar + 0.3f), Offset(baseX + wallW - 2f, mortar)), 0.3f, 0.3f, pal.ink.c(0.2))
        }

        // The gate is an 8 px wide arched opening 28% of the way along the wall. The quadratic
        // control point at 85% of the wall height peaks the arch at about 65%.
        val gateX = baseX + wallW * 0.28f
        val gate = Path().apply {
            moveTo(gateX - 4f, wallTop); lineTo(gateX - 4f, wallTop - wallH * 0.45f)
            quadraticTo(gateX, wallTop - wallH * 0.85f, gateX + 4f, wallTop - wallH * 0.45f)
            lineTo(gateX + 4f, wallTop); close()
        }
        c.fill(gate, pal.ink.c(0.5))

        // 城楼:方楼 + 两笔翘檐 + 一点朱红
        val hbx = baseX + wallW * 0.62f
        val crest = wallTop - wallH
        val tower = Rect(hbx - 10f, crest - 16f, hbx - 10f + 20f, crest - 16f + 16f)
        c.fill(inkRectPath(tower), brick.c(0.78))
        c.stroke(inkRectPath(tower), pal.ink.c(0.5), 0.6f)
        val eave = crest - 15f
        p.brush(c, listOf(Offset(hbx - 15f, eave), Offset(hbx - 7f, crest - 21f), Offset(hbx, crest - 24f)), 1.2f, 2.4f, pal.ink.c(0.8), 0.2f)
        p.brush(c, listOf(Offset(hbx, crest - 24f), Offset(hbx + 7f, crest - 21f), Offset(hbx + 15f, eave)), 2.4f, 1.2f, pal.ink.c(0.8), 0.2f)
        c.fill(p.circle(Offset(hbx, crest - 11f), 1.5f), InkRGB("C2453A").c(0.9))

        // A paper-coloured gradient over the last 12 px blends the wall foot into the ground.
        val fadeRect = inkRectPath(baseX - 6f, wallTop - 8f, wallW + 12f, 12f)
        c.fill(fadeRect, inkLinear(listOf(pal.paper.c(0.0), pal.paper.c(0.5)), Offset(0f, wallTop - 8f), Offset(0f, wallTop + 4f)))
    }

    private fun drawPavilion(c: InkCtx, p: InkPainter) {
        if (Prop.Pavilion !in spec.props) return
        val pal = p.pal
        // The pavilion stands at 42% of the width, 7.5% of the height above the horizon. Every
        // other coordinate in this method is a fixed pixel offset from mid.
        val mid = Offset(width * 0.42f, horizon - height * 0.075f)
        val dark = pal.ink.mix(pal.mountain, 0.45)
        val red = tone(InkRGB("B7473A"), pal)
        // 台基
        p.brush(c, listOf(Offset(mid.x - 15, mid.y + 1.5f), Offset(mid.x, mid.y + 2.2f), Offset(mid.x + 15, mid.y + 1.5f)), 2.2f, 2.2f, pal.ink.c(0.5), 0.2f)
        // 红柱
        listOf(-9f, 9f).forEach { off ->
            p.brush(c, listOf(Offset(mid.x + off, mid.y - 14f), Offset(mid.x + off, mid.y + 0.5f)), 1.7f, 1.9f, red.c(0.88))
            p.brush(c, listOf(Offset(mid.x + off + 1.1f, mid.y - 14f), Offset(mid.x + off + 1.1f, mid.y + 0.5f)), 0.4f, 0.4f, pal.ink.c(0.4))
        }
        // 檐下横梁
        p.brush(c, listOf(Offset(mid.x - 11f, mid.y - 12.5f), Offset(mid.x, mid.y - 12.2f), Offset(mid.x + 11f, mid.y - 12.5f)), 1.2f, 1.2f, pal.ink.c(0.7))
        p.brush(c, listOf(Offset(mid.x - 10f, mid.y - 4f), Offset(mid.x, mid.y - 3.8f), Offset(mid.x + 10f, mid.y - 4f)), 0.6f, 0.6f, pal.ink.c(0.5))
        // 屋顶
        val roofY = mid.y - 13f
        // Two quadratics rise to the ridge 24 px above mid and fall to the far eave. A third,
        // shallower curve closes the underside, giving the roof its swept outline.
        val roof = Path().apply {
            moveTo(mid.x - 18f, roofY); quadraticTo(mid.x - 8f, mid.y - 21f, mid.x, mid.y - 24f)
            quadraticTo(mid.x + 8f, mid.y - 21f, mid.x + 18f, roofY); quadraticTo(mid.x, mid.y - 15f, mid.x - 18f, roofY)
        }
        c.fill(roof, inkLinear(listOf(dark.c(0.9), dark.c(0.6)), Offset(mid.x, mid.y - 24f), Offset(mid.x, roofY)))
        c.stroke(roof, pal.ink.c(0.62), 0.6f, join = StrokeJoin.Round)
        // 檐口 + 宝顶
        p.brush(c, listOf(Offset(mid.x - 20f, mid.y - 15f), Offset(mid.x - 17f, mid.y - 12.6f), Offset(mid.x, mid.y - 14.2f), Offset(mid.x + 17f, mid.y - 12.6f), Offset(mid.x + 20f, mid.y - 15f)), 0.8f, 0.8f, pal.ink.c(0.8), 1.2f)
        c.fill(p.circle(Offset(mid.x, mid.y - 25.5f), 1.6f), pal.ink.c(0.8))
        // 台基下淡出
        c.fill(inkRectPath(mid.x - 24f, mid.y - 3f, 48f, 10f), inkLinear(listOf(pal.paper.c(0.0), pal.paper.c(0.45)), Offset(0f, mid.y - 3f), Offset(0f, mid.y + 7f)))
    }

    // -------- 植被 --------
    val treeBase: Offset get() = Offset(width * 0.80f, horizon + height * 0.07f)
    /**
     * The crown rectangles in drawFlora are sized from this height. The crows and cicadas in
     * drawFlying use this height together with treeBase to find the tree.
     */
    val treeHeight: Float get() = height * 0.40f

    /**
     * Bamboo and pine draw their own shapes. Every other flora starts from drawTrunk, and the
     * returned branch tips anchor blossoms, snow caps and willow strands.
     */
    private fun drawFlora(c: InkCtx, p: InkPainter) {
        val pal = p.pal
        val base = treeBase
        val h = treeHeight
        val bark = InkRGB("5A4838").mix(pal.ink, pal.night * 0.55)
        when (spec.flora) {
            Flora.Bamboo -> drawBamboo(c, p, base, h)
            Flora.Lotus -> {
                drawTrunk(c, p, base, h * 0.85f, bark)
                // The Lotus crown is smaller and lower than the others, because its trunk uses 85%
                // of the tree height.
                drawCrown(c, p, Rect(base.x - width * 0.16f, base.y - h * 0.90f, base.x - width * 0.16f + width * 0.32f, base.y - h * 0.90f + h * 0.5f), pal.green, 0.75)
            }
            else -> {
                val crowns = drawTrunk(c, p, base, h, bark)
                val crown = Rect(base.x - width * 0.2f, base.y - h * 1.02f, base.x - width * 0.2f + width * 0.4f, base.y - h * 1.02f + h * 0.58f)
                when (spec.flora) {
                    Flora.Seasonal -> when (spec.season) {
                        Season.Spring -> drawCrown(c, p, crown, pal.green, 0.75)
                        Season.Summer -> drawCrown(c, p, crown, pal.green.mix(InkRGB("2F6B45"), 0.3), 1.0)
                        Season.Autumn -> drawCrown(c, p, crown, InkRGB("C9953F").mix(pal.ground, 0.15), 0.85)
                        // A winter Seasonal tree has no crown: the branches stay bare, with snow
                        // caps only when it snows.
                        Season.Winter -> if (hasSnow) snowCaps(c, p, crowns)
                    }
                    Flora.Maple -> drawCrown(c, p, crown, InkRGB("C8553D"), 0.95)
                    Flora.Chrysanthemum -> {
                        drawCrown(c, p, crown, InkRGB("C9B07A"), 0.6)
                        val rng = PoetrySeededRandom(53uL)
                        val stem = tone(InkRGB("5F8A58"), pal); val bloom = tone(InkRGB("E9B83C"), pal)
                        repeat(12) {
                            // Twelve flowers scatter over the right half of the view (50% to 96%
                            // of the width), from 12% to 34% of the height below the horizon. The
                            // fixed seed keeps them in place between frames.
                            val fx = width * (0.50f + rng.next() * 0.46f)
                            val fy = horizon + height * (0.12f + rng.next() * 0.22f)
                            p.brush(c, listOf(Offset(fx, fy + 10f), Offset(fx + 0.5f, fy + 5f), Offset(fx, fy)), 1.0f, 0.6f, stem.c(0.85))
                            p.leaf(c, Offset(fx, fy + 6f), -0.5f, 4.0f, 1.4f, stem.c(0.7))
                            repeat(8) { i ->
                                val a = i / 8f * 2 * PI.toFloat()
                                p.leaf(c, Offset(fx, fy), a, 3.6f, 1.1f, bloom.c(0.95))
                            }
                            c.fill(p.circle(Offset(fx, fy), 1.0f), InkRGB("B07A2A").c(0.9))
                        }
                    }
                    Flora.Plum -> {
                        val rng = PoetrySeededRandom(43uL); val blossom = tone(InkRGB("E07A86"), pal)
                        crowns.forEach { at ->
                            repeat(9) { p.blossom(c, Offset(at.x + (rng.next() - 0.5f) * 30f, at.y + (rng.next() - 0.5f) * 22f), 2.1f, blossom) }
                            c.fill(p.circle(Offset(at.x, at.y), 1.0f), InkRGB("C2453A").c(0.9))
                        }
                        if (hasSnow) snowCaps(c, p, crowns)
                    }
                    Flora.Blossom -> {
                        val rng = PoetrySeededRandom(45uL); val bl = tone(InkRGB("EDA5AE"), pal)
                        crowns.forEach { at ->
                            val blurred = c.blurSigma; c.blurSigma = 5f
                            try {
                                c.fill(p.ellipse(at, 16f, 11f), bl.c(0.3))
                            } finally {
                                c.blurSigma = blurred
                            }
                            repeat(12) { p.blossom(c, Offset(at.x + (rng.next() - 0.5f) * 36f, at.y + (rng.next() - 0.5f) * 24f), 2.0f, bl) }
                        }
                    }
                    Flora.Willow -> {
                        val rng = PoetrySeededRandom(47uL)
                        val tone = tone(if (spec.season == Season.Autumn) InkRGB("B7B36A") else InkRGB("8FB886"), pal)
                        crowns.forEach { at ->
                            repeat(7) {
                                // Each strand hangs 35% to 65% of the tree height from a tip and
                                // sways 6 to 14 px to one side. It ends in a leaf pointing just
                                // past straight down.
                                val x = at.x + (rng.next() - 0.5f) * 18f; val len = h * (0.35f + rng.next() * 0.3f); val sway = 6f + rng.next() * 8f
                                p.brush(c, listOf(Offset(x, at.y), Offset(sway * 0.7f + x + 4f, at.y + len * 0.45f), Offset(x + sway, at.y + len)), 1.1f, 0.2f, tone.c(0.82))
                                p.leaf(c, Offset(x + sway * 0.9f, at.y + len * 0.85f), PI.toFloat() / 2 + 0.2f, 4.2f, 1.3f, tone.c(0.7))
                            }
                        }
                    }
                    Flora.Pine -> drawPine(c, p, base, h)
                    Flora.Bare -> if (hasSnow) snowCaps(c, p, crowns)
                    Flora.Bamboo, Flora.Lotus -> {}
                }
            }
        }
    }

    /**
     * Puts a white ellipse 1 px above each given point. Callers pass branch tips, so the snow
     * rests on the branch ends.
     */
    private fun snowCaps(c: InkCtx, p: InkPainter, ends: List<Offset>) {
        ends.forEach { e ->
            val cap = p.ellipse(Offset(e.x, e.y - 1f), 5.5f, 2.2f)
            c.fill(cap, Color.White.copy(alpha = 0.92f))
            c.stroke(cap, InkRGB("A9B6C8").c(0.5), 0.4f)
        }
    }

    private fun drawBamboo(c: InkCtx, p: InkPainter, base: Offset, h: Float) {
        val pal = p.pal
        val rng = PoetrySeededRandom(29uL)
        val stalk = tone(InkRGB("6F9A62"), pal).mix(pal.ink, 0.15); val leaf = tone(InkRGB("5B8A52"), pal)
        repeat(6) { i ->
            val sx = base.x - 22f + i * 9f + rng.next() * 4f; val topY = base.y - h * (0.8f + rng.next() * 0.35f)
            val mid = Offset(sx - 1.5f, (base.y + topY) / 2f)
            val stem = listOf(Offset(sx, base.y), mid, Offset(sx + 4f, topY))
            p.brush(c, stem, 2.6f, 1.6f, stalk.c(0.9), 0.1f)
            p.brush(c, listOf(Offset(sx + 1.2f, base.y), Offset(mid.x + 1.2f, mid.y), Offset(sx + 5f, topY)), 0.4f, 0.3f, pal.ink.c(0.38))
            // 竹节:自下而上每 16 像素一节
            var ty = base.y - 14f
            while (ty > topY + 8f) {
                val f = (base.y - ty) / maxOf(base.y - topY, 1f)
                // Estimates the stalk's x at height fraction f. The 4·f² term tracks the 4 px lean
                // toward the top, so the rings stay roughly on the curved stem.
                val cx = 4f * f * f + sx - sin(f * PI.toFloat()) * 1.5f * 0.5f
                val ring = listOf(Offset(cx - 2.2f, ty + 0.4f), Offset(cx, ty - 0.3f), Offset(cx + 2.2f, ty + 0.4f))
                p.brush(c, ring, 0.9f, 0.9f, pal.ink.c(0.62))
                ty -= 16f
            }
            repeat(5) { b ->
                val by = b * 12f + topY + 4f; val side = if (b % 2 == 0) 1f else -1f
                p.leaf(c, Offset(sx + 2f, by), if (side > 0) 0.42f else PI.toFloat() - 0.42f, 16f, 3.0f, leaf.c(0.86), pal.ink.c(0.3))
            }
        }
    }

    private fun drawPine(c: InkCtx, p: InkPainter, base: Offset, h: Float) {
        val pal = p.pal
        val needle = tone(InkRGB("3E6B4C"), pal).mix(pal.ink, 0.10)
        val darkBark = InkRGB("5A4838").mix(pal.ink, pal.night * 0.55)
        // 主干
        p.brush(c, listOf(base, Offset(base.x - 2f, base.y - h * 0.40f), Offset(base.x + 1f, base.y - h * 0.85f)), 6f, 2.4f, darkBark.c(0.9), 0.1f)
        p.brush(c, listOf(Offset(base.x - 3f, base.y), Offset(base.x - 4.5f, base.y - h * 0.40f), Offset(base.x - 1.5f, base.y - h * 0.85f)), 0.5f, 0.3f, pal.ink.c(0.5))
        // 四层针叶冠,自下而上渐窄
        repeat(4) { i ->
            val y = base.y - h * (0.45f + i * 0.17f); val span = width * (0.26f - i * 0.05f)
            val branch = Path().apply {
                moveTo(base.x - span / 2, y)
                quadraticTo(base.x - span * 0.2f, y - h * 0.10f, base.x, y - h * 0.16f)
                quadraticTo(base.x + span * 0.2f, y - h * 0.10f, base.x + span / 2, y); close()
            }
            c.fill(branch, inkLinear(listOf(needle.c(0.86), needle.c(0.58)), Offset(base.x, y - h * 0.16f), Offset(base.x, y)))
            c.stroke(branch, pal.ink.c(0.4), 0.5f, join = StrokeJoin.Round)
            // 冠下缘几笔松针
            repeat(7) { n ->
                val f = (n + 0.5f) / 7f
                val nx = base.x - span / 2 + span * f
                val lean = f - 0.5f
                p.brush(c, listOf(Offset(nx, y - 1f), Offset(lean * 3f + nx, y + 2.2f), Offset(nx + lean * 5f, y + 4.4f)), 0.7f, 0.15f, pal.ink.c(0.4))
            }
            // In snow each tier gets a flattened white cap. It is 72% of the tier's span wide and
            // sits 4.5% of the tree height above the tier's base line.
            if (hasSnow) { val cap = p.ellipse(Offset(base.x, y - h * 0.045f), span * 0.36f, 2.6f); c.fill(cap, Color.White.copy(alpha = 0.92f)); c.stroke(cap, InkRGB("A9B6C8").c(0.5), 0.4f) }
        }
    }

    /**
     * Paints the trunk, its shading, bark marks and a ground shadow. It then grows five limbs and
     * returns their end points in limb order, for callers to hang blossoms, strands or snow on.
     */
    private fun drawTrunk(c: InkCtx, p: InkPainter, base: Offset, h: Float, bark: InkRGB): List<Offset> {
        val pal = p.pal
        val trunkTop = Offset(base.x, base.y - h * 0.58f)
        p.brush(c, listOf(base, Offset(base.x - 1.6f, base.y - h * 0.3f), trunkTop), 9f, 3.4f, bark.c(0.9), 0.1f)
        p.brush(c, listOf(Offset(base.x - 4.4f, base.y), Offset(base.x - 5.6f, base.y - h * 0.3f), Offset(trunkTop.x - 1.8f, trunkTop.y)), 0.8f, 0.4f, pal.ink.c(0.55))
        p.brush(c, listOf(Offset(base.x + 4.6f, base.y), Offset(base.x + 4.2f, base.y - h * 0.3f), Offset(trunkTop.x + 1.8f, trunkTop.y)), 0.5f, 0.3f, pal.ink.c(0.32))
        repeat(5) { i ->
            val y = base.y - h * (0.08f + i * 0.12f)
            // p.fixed(i, 61) gives a repeatable value per mark. Centred on 0.5 and scaled by 4, it
            // shifts the mark horizontally.
            val seepr = p.fixed(i, 61); val x = base.x + (seepr - 0.5f) * 4f
            p.brush(c, listOf(Offset(x - 1f, y), Offset(x, y - 4f), Offset(x - 0.6f, y - 8f)), 0.3f, 0.8f, pal.ink.c(0.3))
        }
        c.fill(p.ellipse(Offset(base.x, base.y + 1f), 11f, 2.4f), pal.ink.c(0.12))
        // 五条主枝,枝端即花叶附着点
        val limbs = listOf(Triple(0.55f, -0.26f, 0.26f), Triple(0.62f, 0.22f, 0.22f), Triple(0.72f, -0.14f, 0.34f), Triple(0.78f, 0.12f, 0.30f), Triple(0.86f, -0.05f, 0.20f))
        val branchTips = mutableListOf<Offset>()
        limbs.forEach { (t0, lift, reach) ->
            val from = Offset(base.x, base.y - t0 * h)
            val to = Offset(base.x + width * lift, base.y - (t0 + reach) * h)
            // The bend point leans 6 px toward the side the limb grows to and rises 10 px above
            // the limb's start. This bows the limb outward.
            val mid = Offset((from.x + to.x) / 2 + if (lift > 0) 6f else -6f, from.y - 10f)
            p.brush(c, listOf(from, mid, to), 2.6f, 0.5f, bark.c(0.88))
            // 枝端再分一小枝
            val alt = Offset(to.x + if (lift > 0) 5f else -5f, to.y - 5f)
            val mid2 = Offset((mid.x + to.x) / 2, (mid.y + to.y) / 2)
            p.brush(c, listOf(mid2, Offset((mid.x + alt.x) / 2 + 1f, (mid.y + alt.y) / 2 - 1f), alt), 1.0f, 0.2f, bark.c(0.8))
            branchTips.add(to)
        }
        return branchTips
    }

    /**
     * Lays a blurred base wash, then scatters leaf ellipses inside the rect. density scales both
     * the wash alpha and the count: 0.75 gives 19 ellipses, 1.0 gives 26, 0.6 gives 15.
     */
    private fun drawCrown(c: InkCtx, p: InkPainter, rect: Rect, color: InkRGB, density: Double) {
        val pal = p.pal
        val tone = tone(color, pal)
        val center = rect.center
        // 底层晕染
        val blurred = c.blurSigma; c.blurSigma = 6f
        try {
            c.fill(p.ellipse(center, rect.width * 0.4f, rect.height * 0.38f), tone.c(0.3 * density))
        } finally {
            c.blurSigma = blurred
        }
        // The same seed on every call places the ellipses identically in each crown of the same
        // rect. Only colour and count change between flora.
        val rng = PoetrySeededRandom(47uL)
        val count = (26 * density).toInt()
        repeat(count) { i ->
            val a = rng.next() * 2 * PI.toFloat()
            val rr = sqrt(rng.next())
            val x = center.x + cos(a) * rr * rect.width * 0.42f
            val y = center.y + sin(a) * rr * rect.height * 0.42f
            val ew = rect.width * (0.22f + rng.next() * 0.16f)
            val eh = rect.height * (0.28f + rng.next() * 0.16f)
            // The tilt cycles through −0.6, −0.3, 0, 0.3, 0.6 rad by i % 5, and the alpha through
            // 0.28, 0.40, 0.52 by i % 3.
            c.fill(p.ellipse(Offset(x, y), ew / 2, eh / 2, (i % 5) * 0.3f - 0.6f), tone.c(0.28 + (i % 3) * 0.24 / 2))
            if (i % 2 == 0) c.fill(p.circle(Offset(x + ew * 0.28f, y + eh * 0.3f), 0.9f), pal.ink.c(0.3))
        }
    }

    // -------- 屋舍 --------
    private fun drawHouse(c: InkCtx, p: InkPainter) {
        // The house is drawn only when the spec includes the Lamp prop.
        if (Prop.Lamp !in spec.props) return
        val pal = p.pal
        val center = Offset(width * 0.28f, horizon + height * 0.03f)
        val wall = pal.paper.mix(InkRGB("D8CFC0"), pal.dayness * 0.5)
        val darkWall = pal.ink.mix(pal.paper, 0.25)
        // 屋基
        c.fill(p.ellipse(Offset(center.x + 3f, center.y + 1f), 24f, 2.6f), pal.ink.c(0.12))
        val size = 32f; val by = size * 0.5f
        // The wall box is 32 by 16 px with its bottom edge at center.y. The roof triangle peaks 29
        // px above centre and overhangs by 5 px on each side.
        val base = Rect(center.x - size / 2, center.y - by, center.x - size / 2 + size, center.y - by + by)
        c.fill(inkRectPath(base), inkLinear(listOf(wall.c(0.95), wall.mix(pal.ground, 0.25).c(0.9)), Offset(center.x, base.top), Offset(center.x, base.bottom)))

        p.brush(c, listOf(Offset(base.left, base.bottom), Offset(base.left - 0.2f, base.center.y), Offset(base.left, base.top)), 0.7f, 0.6f, pal.ink.c(0.55))
        p.brush(c, listOf(Offset(base.right, base.bottom), Offset(base.right + 0.2f, base.center.y), Offset(base.right, base.top)), 0.6f, 0.5f, pal.ink.c(0.4))
        p.brush(c, listOf(Offset(base.left - 2f, base.bottom + 0.3f), Offset(center.x, base.bottom + 0.6f), Offset(base.right + 2f, base.bottom + 0.3f)), 0.8f, 0.8f, pal.ink.c(0.45))
        // 屋顶
        val roof = Path().apply { moveTo(center.x - 21f, center.y - 15f); lineTo(center.x, center.y - 29f); lineTo(center.x + 21f, center.y - 15f); close() }
        c.fill(roof, inkLinear(listOf(darkWall.c(0.9), darkWall.c(0.66)), Offset(center.x, center.y - 29f), Offset(center.x, center.y - 15f)))
        c.stroke(roof, pal.ink.c(0.6), 0.6f, join = StrokeJoin.Round)

        // Four pale lines fan from near the ridge to the eave, at fractions 0.2 to 0.8 across the
        // roof.
        repeat(4) { r ->
            val ry = (r + 1) / 5f
            val a = Offset(center.x + 5f * (ry - 0.5f), center.y - 28f + ry * 1.5f)
            val b = Offset(center.x + (ry - 0.5f) * 38f, center.y - 15.4f)
            p.brush(c, listOf(a, b), 0.3f, 0.5f, pal.paper.c(0.26))
        }
        p.brush(c, listOf(Offset(center.x - 22f, center.y - 14.4f), Offset(center.x, center.y - 28.6f), Offset(center.x + 22f, center.y - 14.4f)), 1.0f, 1.0f, pal.ink.c(0.8), 0.3f)

        // 窗:夜里、晨昏、阴天点灯,其余时候只是暗窗
        val win = Rect(center.x + 3f, center.y - 12f, center.x + 3f + 7f, center.y - 12f + 7f)
        // The window glows at night, at dawn or dusk, and under overcast skies. The blurred halo
        // is stronger at night (0.5) than otherwise (0.26). In all other cases the window is a
        // dark pane.
        if (isNight || isDawnOrDusk || isOvercast) {
            val glow = if (isNight) 0.5 else 0.26
            val blurred = c.blurSigma; c.blurSigma = 5f
            try {
                c.fill(p.circle(win.center, 15f), InkRGB("F6B35E").c(glow))
            } finally {
                c.blurSigma = blurred
            }
            c.fill(inkRectPath(win), InkRGB("FFE1B0").c(0.96))
        } else {
            c.fill(inkRectPath(win), pal.ink.c(0.32))
        }
        c.stroke(inkRectPath(win), pal.ink.c(0.6), 0.6f)
        p.brush(c, listOf(Offset(win.center.x, win.top), Offset(win.center.x, win.bottom)), 0.4f, 0.4f, pal.ink.c(0.5))

        // 门
        val doorW = 6f; val doorH = 10f
        c.fill(inkRectPath(center.x - 10f, center.y - 10f, doorW, doorH), pal.ink.c(0.5))

        p.brush(c, listOf(Offset(center.x - 13f, center.y - 15f), Offset(center.x - 13f, center.y - 13.4f)), 0.4f, 0.4f, pal.ink.c(0.6))
        c.fill(p.ellipse(Offset(center.x - 13f, center.y - 11.8f), 1.8f, 2.3f), InkRGB("C2453A").c(0.92))
    }

    /**
     * A lying deer gets a wider footprint, 20% of the width against 13%. Its height comes from
     * BiographyInkDeerView.size for the same pose.
     */
    val deerWidth: Float get() = width * (if (spec.deerLying) 0.20f else 0.13f)
    val deerSize: Size get() = BiographyInkDeerView.size(deerWidth, spec.deerLying)
    val deerFootX: Float get() = width * 0.60f
    /**
     * The deer's base line sits 24% of the height below the horizon, plus 13% of the deer width.
     */
    val deerBaseY: Float get() = horizon + height * 0.24f + deerWidth * 0.13f

    // -------- 动态 --------
    fun drawAnimated(g: InkCtx, p: InkPainter, t: Double) {
        drawBoat(g, p, t)
        drawFlying(g, p, t)
        drawFish(g, p, t)
        drawPrecipitation(g, p, t)
        drawDrift(g, p, t)
    }

    private fun drawBoat(g: InkCtx, p: InkPainter, t: Double) {
        if (Prop.Boat !in spec.props) return
        val pal = p.pal
        val cy: Float; val lo: Float; val hi: Float
        when (spec.water) {
            // Picks a centre line and travel range for the current water. Lake and stream stay 20
            // px inside their rect; any other kind uses the river band from 12% to 62% of the
            // width.
            Water.Lake -> { cy = lakeRect.center.y; lo = lakeRect.left + 20f; hi = lakeRect.right - 20f }
            Water.Stream -> { cy = streamRect.center.y; lo = streamRect.left + 20f; hi = streamRect.right - 20f }
            else -> { cy = riverRect.top + riverRect.height * 0.5f; lo = width * 0.12f; hi = width * 0.62f }
        }
        val span = hi - lo
        // The boat glides between lo and hi on a sine with a period of about 78.5 units of t. It
        // bobs ±0.8 px with a period of about 4.8.
        val boatX = lo + span * (0.5f + 0.5f * sin(t * 0.08).toFloat())
        val bob = sin(t * 1.3).toFloat() * 0.8f
        val dark = InkRGB("5A4634").mix(pal.ink, pal.night * 0.6)

        g.fill(p.ellipse(Offset(boatX, cy + 3f + bob), 17f, 2.2f), pal.ink.c(0.14))
        // 船头船尾两道水痕
        p.brush(g, listOf(Offset(boatX - 24f, cy + 5f), Offset(boatX - 18f, cy + 5.6f), Offset(boatX - 12f, cy + 5f)), 0.2f, 0.2f, pal.paper.c(0.7), 4f)
        p.brush(g, listOf(Offset(boatX + 12f, cy + 6f), Offset(boatX + 19f, cy + 6.6f), Offset(boatX + 26f, cy + 6f)), 0.2f, 0.2f, pal.paper.c(0.7), 4f)
        // 船身
        p.brush(g, listOf(Offset(boatX - 18f, cy - 4f + bob), Offset(boatX - 8f, cy + 2f + bob), Offset(boatX + 8f, cy + 2f + bob), Offset(boatX + 18f, cy - 4f + bob)), 2.2f, 2.2f, dark.c(0.92), 0.6f)
        p.brush(g, listOf(Offset(boatX - 16f, cy - 2.4f + bob), Offset(boatX, cy + 0.4f + bob), Offset(boatX + 16f, cy - 2.4f + bob)), 0.4f, 0.4f, pal.paper.c(0.35))
        // 船篷
        p.brush(g, listOf(Offset(boatX - 8f, cy - 3f + bob), Offset(boatX, cy - 9.5f + bob), Offset(boatX + 8f, cy - 3f + bob)), 3f, 3f, InkRGB("8C7658").mix(pal.ink, pal.night * 0.4 + 0.25).c(0.86), 0.3f)
        p.brush(g, listOf(Offset(boatX - 8f, cy - 4.4f + bob), Offset(boatX, cy - 11f + bob), Offset(boatX + 8f, cy - 4.4f + bob)), 0.4f, 0.4f, pal.ink.c(0.55))
        // 竹篙
        p.brush(g, listOf(Offset(boatX + 12f, cy - 2f + bob), Offset(boatX + 14f, cy - 11f + bob), Offset(boatX + 16f, cy - 20f + bob)), 1.0f, 0.6f, pal.ink.c(0.75))

        // The lantern hangs 15.5 px left of the boat's centre. At night a blurred warm halo is
        // added around it.
        val frame = boatX - 15.5f
        g.fill(p.circle(Offset(frame, cy - 5.2f + bob), 1.2f), InkRGB("C2453A").c(0.92))
        if (isNight) {
            val blurred = g.blurSigma
            g.blurSigma = 4f
            try {
                g.fill(p.circle(Offset(frame, cy - 5f + bob), 7f), InkRGB("F6B35E").c(0.4))
            } finally {
                g.blurSigma = blurred
            }
        }
    }

    private fun drawFlying(g: InkCtx, p: InkPainter, t: Double) {
        val pal = p.pal
        val cream = pal.ink

        // 雁阵
        if (Fauna.Geese in spec.fauna) {
            val span = 9f
            // The flock crosses from x = −80 to width + 80, then wraps. Other seasons mirror the
            // motion, so only spring geese fly left to right.
            val offX = ((9.0 * t) % (width + 160)).toFloat() - 80f
            val farX = if (spec.season == Season.Spring) offX else width - offX
            val baseY = horizon * 0.30f
            repeat(7) { i ->
                val side = if (i % 2 == 0) 1f else -1f
                // idx runs 0, 1, 1, 2, 2, 3, 3: one leader, then three rows of two. Even-indexed
                // birds trail 9 px lower per row and odd ones 5.4 px, so the V is lopsided. Bird 3
                // sits 32 px behind and 10.8 px below the leader.
                val idx = (i + 1) / 2
                val px = farX + if (spec.season == Season.Spring) -idx * 16f else 16f * idx
                val py = baseY + idx * 9f * (if (side > 0) 1f else 0.6f) + sin(2 * t + i).toFloat() * 1.5f
                drawBird(g, p, Offset(px, py), span, sin(t * 5 + i), cream.c(0.8))
            }
        }

        // 绕树的乌鸦
        if (Fauna.Crows in spec.fauna) {
            repeat(3) { i ->
                val ang = t * 0.35 + i * 2.1
                val cx = treeBase.x - width * 0.08f + cos(ang).toFloat() * width * 0.10f
                val cyy = treeBase.y - treeHeight * 1.15f + sin(ang * 1.7).toFloat() * 10f
                g.fill(p.ellipse(Offset(cx, cyy), 2.2f, 1.4f, -0.3f), cream.c(0.92))
                drawBird(g, p, Offset(cx, cyy), 7f, sin(t * 6 + i), cream.c(0.92))
            }
        }

        // 飞鸟
        if (Fauna.Birds in spec.fauna) {
            // The rng is rebuilt on each frame, so each bird's home point and phase are fixed and
            // only the sine terms move it.
            val rng = PoetrySeededRandom(81uL)
            repeat(4) { i ->
                val hx = width * (0.10f + rng.next() * 0.6f)
                val hy = horizon * (0.25f + rng.next() * 0.3f)
                val phase = (rng.next() * 6).toDouble()
                drawBird(g, p, Offset(hx + sin(t * 0.7 + phase).toFloat() * 30f, hy + sin(t * 1.5 + phase).toFloat() * 10f), 5.5f, sin(t * 8 + i), cream.c(0.7))
            }
        }

        // 蝶
        if (Fauna.Butterflies in spec.fauna) {
            val rng = PoetrySeededRandom(85uL)
            repeat(4) { i ->
                val baseX = width * (0.30f + rng.next() * 0.5f); val baseY = horizon + height * (0.02f + rng.next() * 0.18f)
                val phase = (rng.next() * 6f).toDouble()
                val bx = baseX + sin(t * 0.9 + phase).toFloat() * 14f; val by = baseY + sin(t * 2.3 + phase).toFloat() * 6f
                // The wing value is |sin|, so both wings open and close together from 0 to 1. It
                // widens each wing ellipse from 0.3 to 2.7 px and pushes it outward.
                val wing = abs(sin(t * 9 + i)).toFloat(); val color = if (i % 2 == 0) InkRGB("E4B24A") else InkRGB("EDA5AE")
                listOf(-1f, 1f).forEach { side ->
                    val wp = p.ellipse(Offset(bx + side * 2.2f * wing, by - 0.6f), 0.3f + 2.4f * wing, 2.6f, side * 0.5f)
                    g.fill(wp, color.c(0.88)); g.stroke(wp, pal.ink.c(0.4), 0.35f)
                }
                p.brush(g, listOf(Offset(bx, by - 2f), Offset(bx, by + 2.2f)), 0.9f, 0.4f, pal.ink.c(0.8))
            }
        }

        if (Fauna.Fireflies in spec.fauna) {
            val rng = PoetrySeededRandom(91uL)
            val active = isNight || isDawnOrDusk
            val lime = InkRGB("F5E6A8"); val yellow = InkRGB("FFF1B0"); val dark = InkRGB("E9A93C")
            repeat(20) { i ->
                val fx = width * (0.08f + rng.next() * 0.84f)
                val fy = horizon + height * (-0.05f + rng.next() * 0.30f)
                val phase = (rng.next() * 7f).toDouble()
                val point = fx + sin(t * 0.6 + phase).toFloat() * 10f
                val point2 = fy + cos(t * 0.8 + phase).toFloat() * 7f
                // Negative sine is clamped to 0, so each firefly is dark for half its cycle.
                // Outside night and dawn/dusk, the glow is capped at half strength and uses the
                // amber colour instead.
                val value = maxOf(0.0, sin(t * 1.6 + phase + i)) * if (active) 0.95 else 0.5
                g.fill(p.circle(Offset(point, point2), 5f), (if (active) lime else dark).c(if (active) 0.25 * value else 0.14 * value))
                g.fill(p.circle(Offset(point, point2), 1.4f), (if (active) yellow else dark).c(value))
            }
        }

        if (Fauna.Cicada in spec.fauna) {
            repeat(2) { i ->
                val by = treeBase.y - treeHeight * (0.22f + i * 0.16f); val bx = treeBase.x + if (i == 0) -3f else 2f
                g.fill(p.ellipse(Offset(bx, by), 2.2f, 4.2f), cream.c(0.88))
                val wingPath = p.ellipse(Offset(bx + 1.2f, by + 0.4f), 3.2f, 1.6f, 0.9f + sin(t * 3 + i).toFloat() * 0.1f)
                g.fill(wingPath, pal.paper.c(0.5)); g.stroke(wingPath, pal.ink.c(0.4), 0.4f)
            }
        }
    }

    private fun drawBird(g: InkCtx, p: InkPainter, c: Offset, span: Float, flap: Double, color: Color) {
        // flap is in [−1, 1] and lifts the wing tips by up to 35% of the span. Thickness is never
        // below 1 px, and the strokes taper from body to tip.
        val drop = flap.toFloat() * span * 0.35f; val thick = maxOf(1f, span * 0.24f)
        p.brush(g, listOf(Offset(c.x - span, c.y - drop), Offset(c.x - span * 0.5f, c.y - drop * 0.3f + 1f), Offset(c.x, c.y)), 0.25f, thick, color, 0.2f)
        p.brush(g, listOf(Offset(c.x, c.y), Offset(c.x + span * 0.5f, c.y - drop * 0.3f + 1f), Offset(c.x + span, c.y - drop)), thick, 0.25f, color, 0.2f)
    }

    private fun drawFish(g: InkCtx, p: InkPainter, t: Double) {
        if (Fauna.Fish !in spec.fauna) return
        val pal = p.pal
        val water: Rect = when (spec.water) {
            // On a river the fish swim in the middle of the band. It is cut by 20% of the width
            // from each side (width 360: 216 + 8 px wide) and by 6 px top and bottom.
            Water.River -> riverRect.deflate2(width * 0.2f, 6f)
            Water.Stream -> Rect(streamRect.left + 10f, streamRect.center.y - 3f, streamRect.left + 10f + streamRect.width - 20f, streamRect.center.y - 3f + 8f)
            else -> lakeRect
        }
        val orange = InkRGB("E58A4A").mix(InkRGB("C2453A"), 0.25)
        repeat(3) { i ->
            val x = water.center.x + sin(t * 0.5 + i * 2.1).toFloat() * water.width * 0.3f
            val y = water.center.y + (i - 1) * water.height * 0.22f + cos(t * 0.7 + i * 2.1).toFloat() * 2f
            val alpha = if (isNight) 0.5 else 0.86
            val body = p.ellipse(Offset(x, y), 6f, 2.4f)
            g.fill(body, orange.c(alpha))
            g.stroke(body, pal.ink.c(0.35 * alpha), 0.4f)
            p.leaf(g, Offset(x - 5f, y), PI.toFloat(), 6f, 2.6f, orange.c(0.9 * alpha))
            g.fill(p.circle(Offset(x + 3.2f, y - 0.5f), 0.55f), pal.ink.c(0.8 * alpha))
        }
    }

    /**
     * Shrinks the rect on each side by dx and dy, so its width drops by 2·dx.
     */
    private fun Rect.deflate2(dx: Float, dy: Float): Rect = Rect(left + dx, top + dy, right - dx, bottom - dy)

    private fun drawPrecipitation(g: InkCtx, p: InkPainter, t: Double) {
        val pal = p.pal
        when (spec.weather) {
            Weather.Rain -> {
                val rng = PoetrySeededRandom(101uL)
                val rain = pal.ink.c(0.24)
                // The fixed seed gives 90 drops with stable start heights and speeds. Each y wraps
                // modulo the height (for t ≥ 0), so drops fall and reappear at the top.
                repeat(90) {
                    val x = rng.next() * width; val start = rng.next().toDouble(); val speed = 0.7 + rng.next() * 0.6
                    val y = ((start * height + 380 * t * speed) % height).toFloat()
                    // Shifting x left by 8% of y slants the fall. The streak itself leans 1.2 px
                    // over its 12 px length.
                    val drift = x - y * 0.08f
                    val streak = Path().apply { moveTo(drift, y); lineTo(drift - 1.2f, y + 12f) }
                    g.stroke(streak, rain, 0.7f)
                }
            }
            Weather.Snow -> {
                val rng = PoetrySeededRandom(103uL)
                val snow = InkRGB("9FB0C4").c(0.5)
                repeat(90) {
                    val x = rng.next() * width; val start = rng.next().toDouble(); val speed = 0.5 + rng.next()
                    val phase = (rng.next() * 10).toDouble()
                    val y = ((start * height + 28 * t * speed) % height).toFloat()
                    val xx = x + sin(t * 1.1 + phase).toFloat() * 6f
                    // Speed (0.5 to 1.5) also sets the flake size: the radius runs from about 0.93
                    // to 1.58 px, so faster flakes look nearer. The centre sits one radius right
                    // of and below (xx, y).
                    val radius = (speed * 1.3 + 1.2).toFloat() / 2
                    val flake = inkEllipsePath(xx + radius, y + radius, radius, radius)
                    g.fill(flake, Color.White.copy(alpha = 0.92f))
                    g.stroke(flake, snow, 0.4f)
                }
            }
            Weather.Frost -> {
                val rng = PoetrySeededRandom(105uL)
                val frost = InkRGB("9FB0C4")
                repeat(36) {
                    val x = rng.next() * width; val y = horizon + height * (0.02f + rng.next() * 0.30f)
                    // rng.next() is called inside the sine, so each crystal draws three values in
                    // turn. The alpha twinkles between 0.35 and 0.85.
                    val alpha = 0.35 + maxOf(0.0, sin(t * 1.2 + rng.next() * 6)) * 0.5
                    val crystal = inkEllipsePath(x + 1f, y + 1f, 1f, 1f)
                    g.fill(crystal, Color.White.copy(alpha = alpha.toFloat()))
                    g.stroke(crystal, frost.c(alpha * 0.4), 0.3f)
                }
            }
            Weather.Wind -> repeat(4) { i ->
                val y = horizon * (0.30f + i * 0.12f)
                // Four gusts at 30%, 42%, 54% and 66% of the horizon height. They cross from −80
                // to width + 80, staggered by 120 px.
                val x = ((90 * t + i * 120.0) % (width + 160)).toFloat() - 80f
                val streak = listOf(Offset(x, y), Offset(x + 35f, y + 2f), Offset(x + 70f, y - 3f))
                p.brush(g, streak, 0.2f, 0.2f, pal.ink.c(0.16), 4f)
            }
            Weather.Clear, Weather.Overcast, Weather.Fog -> {}
        }
    }

    private fun drawDrift(g: InkCtx, p: InkPainter, t: Double) {
        val windy = spec.weather == Weather.Wind

        // Each drifting element reuses the wrap pattern: y = (start·height + rate·t·speed) mod
        // height. Wind speeds up the sideways motion only.
        val pinkFlora = spec.flora == Flora.Blossom || spec.flora == Flora.Plum
        if (pinkFlora) {
            val rng = PoetrySeededRandom(111uL); val rose = if (spec.flora == Flora.Plum) InkRGB("E07A86") else InkRGB("EDA5AE")
            repeat(if (spec.flora == Flora.Plum) 8 else 14) {
                val px = width * (0.50f + rng.next() * 0.5f); val start = rng.next().toDouble(); val speed = 0.5 + rng.next()
                val phase = (rng.next() * 9).toDouble()
                // % binds tighter than −, so the sideways shift wraps within half the width.
                // Petals start in the right half and slide left by up to half the width before
                // jumping back.
                val x = px - ((if (windy) 24 else 10) * t).toFloat() % (width * 0.5f) + sin(t * 1.4 + phase).toFloat() * 4f
                val y = ((start * height + 16 * t * speed) % height).toFloat()
                val petal = p.ellipse(Offset(x, y), 2.1f, 1.4f, sin(t * 1.2 + phase).toFloat() * 0.8f)
                g.fill(petal, rose.c(0.85))
            }
        }

        val leafFall = spec.flora == Flora.Maple || spec.flora == Flora.Chrysanthemum
        if (leafFall) {
            val rng = PoetrySeededRandom(113uL)
            repeat(14) {
                val lx = rng.next() * width; val start = rng.next().toDouble(); val speed = 0.5 + rng.next(); val phase = (rng.next() * 9).toDouble()
                val y = ((start * height + 20 * t * speed) % height).toFloat()
                val shift = ((if (windy) 46 else 18) * t * speed).toFloat()
                // Adding the width before the second modulo keeps x in [0, width) even when lx
                // minus the shift is negative. For example, lx 100 and shift 250 at width 360 give
                // 210.
                val x = (lx - shift % width + width) % width + sin(t * 1.3 + phase).toFloat() * 3f
                val leaf = p.ellipse(Offset(x, y), 2.4f, 1.4f, sin(t * 1.1 + phase).toFloat() * 0.9f)
                val color = if (it % 3 == 0) InkRGB("C8553D") else InkRGB("B8A26C")
                g.fill(leaf, color.c(0.7))
            }
        }
        // Autumn Seasonal trees shed fewer, slower leaves than Maple or Chrysanthemum, in their
        // own pair of colours.
        if (spec.flora == Flora.Seasonal && spec.season == Season.Autumn) {
            val rng = PoetrySeededRandom(115uL)
            repeat(8) {
                val lx = rng.next() * width; val start = rng.next().toDouble(); val speed = 0.5 + rng.next(); val phase = (rng.next() * 9).toDouble()
                val y = ((start * height + 18 * t * speed) % height).toFloat()
                val shift = ((if (windy) 40 else 14) * t * speed).toFloat()
                val x = (lx - shift % width + width) % width + sin(t * 1.3 + phase).toFloat() * 3f
                val leaf = p.ellipse(Offset(x, y), 2.4f, 1.4f, sin(t * 1.1 + phase).toFloat() * 0.9f)
                val color = if (it % 2 == 0) InkRGB("C98E52") else InkRGB("B8A26C")
                g.fill(leaf, color.c(0.65))
            }
        }

        if (spec.flora == Flora.Willow && spec.season == Season.Spring) {
            val rng = PoetrySeededRandom(117uL); val lint = InkRGB("B8C0C8")
            repeat(12) {
                val lx = width * (0.40f + rng.next() * 0.6f); val start = rng.next().toDouble(); val speed = 0.3 + rng.next() * 0.5
                val phase = (rng.next() * 9).toDouble()
                val y = ((start * height + 9 * t * speed) % height).toFloat()
                // Willow fluff drifts left at 12 units per t and wraps within 60% of the width. It
                // falls slowly, at 0.3 to 0.8 times 9 px per unit of t.
                val x = lx - (12 * t).toFloat() % (width * 0.6f) + sin(t * 1.1 + phase).toFloat() * 6f
                val puff = p.circle(Offset(x, y), 1.6f)
                g.fill(puff, Color.White.copy(alpha = 0.85f))
                g.stroke(puff, lint.c(0.55), 0.35f)
            }
        }
    }

    fun drawVignette(g: InkCtx, pal: InkPalette) {
        // The edge colour moves toward a deep blue as pal.night grows. At most 7% of it reaches
        // the corners through the radial gradient, which is transparent at the centre.
        val edge = InkRGB("6B5A48").mix(InkRGB("0F1424"), pal.night)
        g.fill(inkRectPath(0f, 0f, width, height), inkRadial(listOf(Color.Transparent, edge.c(0.07)), Offset(width / 2, height / 2), height * 1.1f, height * 0.5f))
    }

    companion object {
        /**
         * Snow forces the winter index, 3, whatever the season. Any season other than spring,
         * summer or autumn also maps to 3.
         */
        fun inkSeasonIndex(spec: PoetrySceneSpec): Int = when {
            spec.weather == Weather.Snow -> 3
            spec.season == Season.Spring -> 0
            spec.season == Season.Summer -> 1
            spec.season == Season.Autumn -> 2
            else -> 3
        }

        /**
         * The term index comes from the same season index, with false as the second argument to
         * BiographyInk.termIndex.
         */
        fun inkTermIndex(spec: PoetrySceneSpec): Int = BiographyInk.termIndex(inkSeasonIndex(spec), false)
    }
}
