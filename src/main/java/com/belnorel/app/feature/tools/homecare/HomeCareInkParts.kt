/*
 * Draws slowly drifting seasonal particles in Compose. A frame-driven clock from
 * rememberInkSeconds supplies a time in seconds to InkSceneParticles. That composable positions
 * each seeded particle by wrapping it around the canvas, then paints a season-specific shape
 * inside paintInkDp so that coordinates are in dp. Seeds come from a generator with a constant
 * seed, so the same count and width always give the same layout. The clock advances only while app
 * content is active and reduced motion is off; otherwise the scene stays frozen at 6.5 seconds.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import com.belnorel.app.design.LocalAppContentIsActive
import com.belnorel.app.feature.biography.ink.BiographySceneModel.Season
import com.belnorel.app.feature.biography.ink.ParticleSeed
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.season.scene.SeasonInkPainter
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.inkEllipsePath
import com.belnorel.app.ink.InkRGB
import com.belnorel.app.shared.rememberReduceMotion
import kotlin.math.min
import kotlin.math.sin

/// Ticker: sets `seconds` to `staticSeconds` + elapsed frame time about once per `intervalMillis`
/// while `animating`; otherwise holds it at `staticSeconds`.
@Composable
internal fun rememberInkSeconds(animating: Boolean, intervalMillis: Long, staticSeconds: Double): State<Double> {
    val seconds = remember { mutableDoubleStateOf(staticSeconds) }
    // staticSeconds is not an effect key, so a new staticSeconds is only picked up when animating
    // or intervalMillis changes.
    LaunchedEffect(animating, intervalMillis) {
        if (!animating) {
            seconds.doubleValue = staticSeconds
            return@LaunchedEffect
        }
        // Elapsed time is measured from the first frame after the effect starts, so every restart
        // of the effect begins again at staticSeconds.
        val t0 = withFrameNanos { it }
        var lastReported = t0
        while (true) {
            val now = withFrameNanos { it }
            // The loop waits on every frame but writes state only once the whole-millisecond gap
            // reaches the interval. With interval 41 and frames about 16.7 ms apart, it writes on
            // every third frame, about every 50 ms.
            if ((now - lastReported) / 1_000_000 >= intervalMillis) {
                seconds.doubleValue = staticSeconds + (now - t0) / 1_000_000_000.0
                lastReported = now
            }
        }
    }
    return seconds
}

/// Scales the canvas by density so the body paints in dp units.
inline fun DrawScope.paintInkDp(crossinline body: InkCtx.() -> Unit) {
    val canvas = drawContext.canvas
    // save and restore keep the density scale from affecting later drawing in the same DrawScope.
    canvas.save()
    canvas.scale(density, density)
    InkCtx(canvas).body()
    canvas.restore()
}

/// Drifting season particles over a width × height canvas: leaves in autumn, snow crystals in
/// winter, petals in spring, fireflies (dark) or faint motes (light, amount > 0.5) in summer.
@Composable
internal fun InkSceneParticles(
    season: Season,
    variant: Int,
    scrollSpeed: Double,
    amount: Double,
    width: Dp,
    height: Dp,
    horizon: Float,
    modifier: Modifier = Modifier,
) {
    val w = width.value
    val h = height.value
    // For example, amount 0.5 gives 48 particles and a base horizontal speed of 53 dp per second.
    val count = (18 + 60 * amount).toInt()
    val fall = 18.0 + 70.0 * amount
    // seeds depend only on count + width (not variant)
    val seeds = remember(count, w) { particleSeeds(count, w) }
    // The painter is rebuilt when variant, size or scroll speed changes, and its palette's night
    // value decides dark mode.
    val painter = remember(variant, w, h, scrollSpeed) {
        SeasonInkPainter(
            SeasonSceneSpec(), variant, 1, w, h, scrollSpeed
        )
    }
    val pal = painter.pal
    val dark = pal.night > 0.5
    val amber = InkRGB("C98E52")
    val ochre = InkRGB("B8A26C")
    val sakura = InkRGB("D2603F")
    val petal = InkRGB("EBA9B6")
    val paleGold = InkRGB("F2E08A")
    val mist = InkRGB("8FA0B6")
    val live = LocalAppContentIsActive.current && !rememberReduceMotion()
    // The clock ticks about every 41 ms while live and otherwise holds at 6.5 seconds.
    val tt by rememberInkSeconds(live, 41, 6.5)
    Canvas(modifier.size(width, height)) {
        paintInkDp {
            for ((idx, s) in seeds.withIndex()) {
                val seedX = s.seedX.toFloat()
                val seedY = s.seedY
                val sp = s.speed
                val ph = s.phase
                // Dark-summer fireflies rise at a fixed 6 dp per second whatever their speed; all
                // other particles rise at 22 × speed.
                val rise = if (season == Season.Summer && dark) 6.0 else 22.0 * sp
                // Particles move left by fall × speed × time. Kotlin's % keeps the sign of the
                // dividend, so the result is shifted back into range. With w=300, seedX=20,
                // tt=6.5, fall=53 and sp=1: 344.5 % 300 = 44.5, 20 − 44.5 = −24.5, which becomes
                // 275.5.
                var x = (seedX - (tt * fall * sp % w).toFloat()) % w
                if (x < 0f) x += w
                val y = ((seedY * h + rise * tt + ph) % h).toFloat()
                val drift = sin(1.3 * tt + ph).toFloat() * 3
                when (season) {
                    Season.Autumn -> {
                        val leaf = sin(1.1 * tt + ph).toFloat() * 0.9f + idx
                        // Multiples of 5 take precedence, so index 15 is sakura, 9 is amber and 7
                        // is ochre.
                        val col = when { idx % 5 == 0 -> sakura; idx % 3 == 0 -> amber; else -> ochre }
                        fill(painter.leafPath(Offset(x + drift, y), leaf, 5.2f, 1.9f), col.c(0.72))
                    }
                    Season.Winter -> {
                        // Speed 0.5..1.5 gives a radius of 0.95..1.65 dp.
                        val rr = (sp.toFloat() * 1.4f + 1.2f) / 2
                        val p = inkEllipsePath(x + drift + rr, y + rr, rr, rr)
                        fill(p, Color.White.copy(alpha = 0.94f))
                        stroke(p, mist.c(if (dark) 0.25 else 0.55), 0.5f)
                    }
                    Season.Spring -> {
                        val leaf = sin(0.9 * tt + ph).toFloat() * 0.8f + idx * 0.7f
                        fill(painter.leafPath(Offset(x + drift, y), leaf, 3.8f, 1.6f), petal.c(0.78))
                    }
                    Season.Summer -> {
                        if (dark) {
                            // night fireflies
                            val a = 0.3 + (sin(2 * tt + ph) * 0.5 + 0.5) * 0.5
                            // A firefly's y is never less than 60% of the horizon value.
                            val gp = Offset(x, maxOf(y, 0.6f * horizon))
                            fill(painter.circle(gp, 4.5f), paleGold.c(0.16 * a))
                            // The core alpha can reach 1.05, so it is capped at 1.0.
                            fill(painter.circle(gp, 1.3f), paleGold.c(min(1.0, a + 0.25)))
                        } else {
                            // daytime summer motes
                            if (amount > 0.5) {
                                fill(painter.circle(Offset(x, y), 0.9f), pal.ink.c(0.16))
                            }
                        }
                    }
                }
            }
        }
    }
}

/// Fixed-seed particles: x across the width, y as a 0..1 fraction, speed 0.5..1.5, phase 0..100.
private fun particleSeeds(count: Int, width: Float): List<ParticleSeed> {
    val r = BiographySeededRandom(5uL)
    // Per particle, values are drawn in the fixed order x, y, speed, phase. A larger count keeps
    // the earlier particles identical and only appends new ones.
    return List(count) { ParticleSeed(r.next() * width, r.next(), 0.5 + r.next(), r.next() * 100) }
}
