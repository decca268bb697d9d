package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.ui.geometry.Offset
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * Pure geometry of the schedule memo scene, derived only from width, height, topInset and
 * modelFigureScale.
 */
internal class ScheduleSceneGeometry(
    val width: Float,
    val height: Float,
    /** Space reserved at the top; when positive, the figure is scaled to fit below it. */
    val topInset: Float = 0f,
    /** Scale applied to the figure width. */
    private val modelFigureScale: Float = 0.9f,
) {
    val horizonY: Float get() = height * 0.52f
    val groundY: Float get() = horizonY + height * 0.09f

    /** Shrinks the figure (down to 0.6) so that it fits between topInset and the ground. */
    val figureFit: Float get() {
        if (topInset <= 0) return 1f
        // Unscaled figure height. For width 400 and scale 0.9: 400·0.30·0.9·1.05·1.4 ≈ 158.8.
        val h0 = width * 0.30f * modelFigureScale * 1.05f * 1.4f
        // The result is clamped to [0.6, 1].
        return min(max((groundY - topInset) / h0, 0.6f), 1f)
    }

    val figureW: Float get() = width * 0.30f * modelFigureScale * figureFit
    val figureX: Float get() = width * 0.78f

    /** Near end of the road, just left of and below the figure. */
    val roadStart: Offset get() = Offset(figureX - figureW * 0.30f, groundY + height * 0.07f)

    val roadEnd: Offset
        get() = Offset(
            width * 0.05f,
            horizonY + height * 0.012f,
        )
    val roadC1: Offset get() = Offset(figureX - width * 0.46f, groundY + height * 0.10f)
    val roadC2: Offset get() = Offset(width * 0.26f, horizonY + height * 0.025f)

    /** Cubic Bezier through roadStart, roadC1, roadC2 and roadEnd. */
    fun roadPoint(t: Float): Offset {
        val u = 1 - t
        return roadStart * (u * u * u) +
            roadC1 * (3 * u * u * t) +
            roadC2 * (3 * u * t * t) +
            roadEnd * (t * t * t)
    }

    /** Road thickness tapers from 0.085·height near the figure to 0.012·height at the far end. */
    fun roadThickness(t: Float): Float = 0.085f * height +
        (0.012f * height - 0.085f * height) * t.pow(0.8f)

    /**
     * Maps a distance in [0, 1] to a road parameter t: the distance is placed linearly along the x range
     * of the road and t is found by bisecting on the screen x coordinate (18 steps).
     */
    fun param(distance: Double): Float {
        val d = min(max(distance, 0.0), 1.0).toFloat()
        // The distance covers only 7%–93% of the road's x span. For example, d=0 gives 0.07 and
        // d=1 gives 0.93.
        val target = roadStart.x + (roadEnd.x - roadStart.x) * (0.07f + d * 0.86f)
        var lo = 0f
        var hi = 1f
        repeat(18) {
            val mid = (lo + hi) / 2
            // The bisection relies on x falling as t grows, from roadStart on the right to roadEnd
            // on the left. Eighteen halvings narrow t to within 2^-18.
            if (roadPoint(mid).x > target) lo = mid else hi = mid
        }
        return (lo + hi) / 2
    }

    /**
     * Chosen lamps and the selected lamp are always labeled; the others are visited from right to left on
     * screen and labeled only when at least 46 away in x from every label already placed.
     */
    fun labeledLampIDs(lamps: List<ScheduleMemoScene.Lamp>, selectedID: String?): Set<String> {
        val ids = lamps.filter { it.chosen || it.id == selectedID }.map { it.id }.toMutableSet()
        // Forced labels seed screenXs so the other lamps keep their distance from them; forced
        // labels may still sit close to each other.
        val screenXs = lamps.filter { it.id in ids }.map { roadPoint(param(it.distance)).x }.toMutableList()
        for (lamp in lamps.sortedByDescending { roadPoint(param(it.distance)).x }) {
            if (lamp.id in ids) continue
            val x = roadPoint(param(lamp.distance)).x
            if (screenXs.any { abs(it - x) < 46f }) continue
            ids.add(lamp.id); screenXs.add(x)
        }
        return ids
    }

    fun celestialPoint(dayPhase: Double): Offset {
        // Day runs over phases 0.22–0.80 and night over 0.80–1.22, wrapping past 1. For example,
        // phase 0.1 gives (1.1−0.8)/0.42 ≈ 0.71.
        val arc = if (dayPhase > 0.22 && dayPhase < 0.80) {
            (dayPhase - 0.22) / 0.58
        } else {
            ((if (dayPhase < 0.5) dayPhase + 1 else dayPhase) - 0.8) / 0.42
        }
        // Arc 0 maps to 0.12·width and arc 1 to 0.62·width.
        val x = width * (0.50 * arc + 0.12).toFloat()
        // With a top inset the arc height is limited so the sun/moon stays below the reserved area.
        val arcH = if (topInset > 0) {
            max(horizonY - topInset - 26, horizonY * 0.25f)
        } else {
            horizonY * 0.58f
        }
        // The point is highest at arc 0.5. It is kept 14 below topInset, or 24 from the top when
        // there is no inset.
        val y = (horizonY - kotlin.math.sin(arc * PI).toFloat() * arcH - 12)
            .coerceAtLeast(if (topInset > 0) topInset + 14 else 24f)
        return Offset(x, y)
    }

    /** Road samples along t∈[0,1] with a constant step of 1/28, each point with its thickness. */
    fun roadSamples(): Pair<List<Offset>, List<Float>> {
        val pts = (0..28).map { roadPoint(it / 28f) }
        val thick = (0..28).map { roadThickness(it / 28f) }
        return pts to thick
    }

    /** Five print positions near the start of the road (t=0.020+0.022*i), offset alternately left and right. */
    fun prints(): List<Offset> = (0 until 5).map { i ->
        val pos = roadPoint(0.020f + 0.022f * i)
        Offset(pos.x + if (i % 2 == 0) -4f else 4f, pos.y + if (i % 2 == 0) 2f else -3f)
    }
}
