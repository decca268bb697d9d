/*
 * Draws the animated layer of a season scene from a time value t, the painter's width w and height
 * h, lakeTop and the palette pal. drawMotion picks helpers from spec.fauna, spec.weather and
 * branchDeco and draws fauna first, then weather, then falling petals or leaves. Each helper
 * computes positions from sines and cosines of t, and uses modulo wrapping so that motion loops.
 * Per-item variety comes from fixed(i, key), with a distinct key for each varied quantity, so
 * values stay stable from frame to frame. Every shape ends in ctx.fill, ctx.stroke or brush.
 */
package com.belnorel.app.feature.season.scene

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.ink.InkRGB
import kotlin.math.cos
import kotlin.math.sin

/** Birds, lakeline fish, weather and falling petals or leaves. */
internal fun SeasonInkPainter.drawMotion(ctx: InkCtx, t: Float) {
    // Each list entry is drawn on its own, so a repeated entry draws its flock twice.
    spec.fauna.forEach { fauna ->
        when (fauna) {
            SeasonSceneSpec.Fauna.GeeseNorth -> drawGeese(ctx, t, count = 7, toRight = true)
            SeasonSceneSpec.Fauna.GeeseSouth -> drawGeese(ctx, t, count = 9, toRight = false)
            SeasonSceneSpec.Fauna.Swallows -> drawSwallows(ctx, t, low = true)
            SeasonSceneSpec.Fauna.SwallowsLeaving -> drawSwallows(ctx, t, low = false)
            SeasonSceneSpec.Fauna.Hawk -> drawHawk(ctx, t)
            SeasonSceneSpec.Fauna.Fish -> drawKoi(ctx, t, ghost = false)
            SeasonSceneSpec.Fauna.FishUnderIce -> drawKoi(ctx, t, ghost = true)
            SeasonSceneSpec.Fauna.Fireflies -> drawFireflies(ctx, t)
            SeasonSceneSpec.Fauna.Sparrows -> drawSparrowFlight(ctx, t)
            else -> {}
        }
    }
    // This is the fallback when there is no fauna: a pond with an even termIndex and no snow still
    // gets one koi.
    if (spec.fauna.isEmpty() && spec.water == SeasonSceneSpec.Water.Pond && termIndex % 2 == 0 && !hasSnow) {
        drawKoi(ctx, t, ghost = false, single = true)
    }
    when (val wx = spec.weather) {
        SeasonSceneSpec.Weather.Rain -> drawRain(ctx, t, 90, 15f, 0.3)
        // Thunder draws denser, longer rain than Rain, then overlays the flash.
        SeasonSceneSpec.Weather.Thunder -> {
            drawRain(ctx, t, 110, 17f, 0.34)
            drawLightning(ctx, t)
        }
        SeasonSceneSpec.Weather.Drizzle -> drawRain(ctx, t, 40, 9f, 0.2)
        is SeasonSceneSpec.Weather.Snow -> drawSnow(ctx, t, if (wx.heavy) 90 else 42)
        SeasonSceneSpec.Weather.Wind -> drawWind(ctx, t)
        SeasonSceneSpec.Weather.Heat -> drawShimmer(ctx, t)
        else -> {}
    }
    // Blossom and Yellow petals fall only when needsBranch is set. Fallen leaves are handled in
    // the next when, without that condition.
    when (val deco = branchDeco) {
        is SeasonInkPainter.BranchDeco.Blossom -> if (needsBranch) drawFalling(
            ctx, t, 9,
            if (deco.lilac) listOf("D6C0E8", "E3D4F0") else listOf("F0B4C0", "F7CCD4"),
            3.6f, round = true,
        )
        SeasonInkPainter.BranchDeco.Yellow -> if (needsBranch) drawFalling(
            ctx, t, 7, listOf("E2B13E", "D9822B", "C4472F"), 9f, round = false,
        )
        else -> {}
    }
    when (branchDeco) {
        SeasonInkPainter.BranchDeco.Fallen -> drawFalling(
            ctx, t, 11, listOf("D9A236", "C4672B", "B5452F"), 9f, round = false,
        )
        else -> {}
    }
}

/** V-formations crossing the sky in the season's direction. */
internal fun SeasonInkPainter.drawGeese(ctx: InkCtx, t: Float, count: Int, toRight: Boolean) {
    val span = w + 160
    // x1 advances 13 px per unit of t and wraps over w+160, so the flock leaves and re-enters.
    // With w=400 and t=0, x1=100, and a right-bound head starts at x=20.
    val x1 = (t * 13f + w * 0.25f) % span
    val headX = if (toRight) x1 - 80f else w + 80f - x1
    // Right-bound flocks climb as x1 grows (−0.02 per px), while left-bound flocks sink (+0.015
    // per px).
    val headY = h * 0.30f + (if (toRight) -x1 else x1) * (if (toRight) 0.02f else 0.015f)
    val sign = if (toRight) -1f else 1f
    repeat(count) { g ->
        val row = (g + 1) / 2
        val side = if (g % 2 == 0) 1f else -1f
        // sign places followers behind the heading. For example, right-bound g=3 sits at headX−30,
        // headY−17+7. Wingspan shrinks by 0.8 per row.
        val gx = sign * row * 15f * (if (g == 0) 0f else 1f) + headX
        val gy = 8.5f * row * side * (if (g == 0) 0f else 1f) + headY + (if (g == 0) 0f else 7f)
        val span2 = 14f - row * 0.8f
        drawFlyer(ctx, Offset(gx, gy), span2, sin(t * 3.4f + g * 0.7f), pal.ink.c(0.78))
    }
}

/** A v-winged bird: two arcs meeting at the body, with wing flap. */
internal fun SeasonInkPainter.drawFlyer(
    ctx: InkCtx, c: Offset, span: Float, flap: Float, color: Color, forked: Boolean = false,
) {
    // flap lies in −1..1, so wing tips move by 0.9·lift and elbows by 0.5·lift, with lift up to
    // 0.45·span.
    val lift = flap * span * 0.45f
    brush(ctx, listOf(
        Offset(c.x - span, c.y + lift * 0.9f + span * 0.1f),
        Offset(c.x - span * 0.5f, c.y - span * 0.18f + lift * 0.5f),
        c,
    ), 0.4f, 2f, color)
    brush(ctx, listOf(
        Offset(c.x + span, c.y + lift * 0.9f + span * 0.1f),
        Offset(c.x + span * 0.5f, c.y - span * 0.18f + lift * 0.5f),
        c,
    ), 0.4f, 2f, color)
    ctx.fill(ellipse(Offset(c.x, c.y + 0.5f), span * 0.17f, span * 0.1f), color)
    // A forked tail adds two short strokes below the body.
    if (forked) {
        brush(ctx, listOf(
            Offset(c.x, c.y + 1f),
            Offset(c.x - span * 0.26f, c.y + span * 0.55f),
        ), 1f, 0.3f, color)
        brush(ctx, listOf(
            Offset(c.x, c.y + 1f),
            Offset(c.x + span * 0.26f, c.y + span * 0.55f),
        ), 1f, 0.3f, color)
    }
}

internal fun SeasonInkPainter.drawSwallows(ctx: InkCtx, t: Float, low: Boolean) {
    for (i in 0 until 3) {
        // Each of the three birds is offset by 2.1 radians in phase, so they never overlap.
        val phase = t * (if (low) 0.55f else 0.32f) + i * 2.1f
        val x: Float
        val y: Float
        if (low) {
            // Low swallows circle the centre horizontally while bobbing at twice the frequency,
            // tracing a looping figure-eight. Each bird sits 0.04h higher than the previous one.
            x = w * 0.5f + cos(phase) * w * 0.32f
            y = h * 0.43f + sin(phase * 2f) * h * 0.06f - i * h * 0.04f
        } else {
            // Departing swallows drift left across w+80 and wrap, rising 0.05 px per px travelled.
            val drift = (t * 9f + i * 60f) % (w + 80f)
            x = w + 40f - drift
            y = h * 0.34f - drift * 0.05f + i * h * 0.035f
        }
        val flap = sin(t * 7f + i)
        drawFlyer(ctx, Offset(x, y), span = if (low) 12f else 9f, flap = flap,
            color = InkRGB("23304A").mix(pal.ink, pal.night).c(0.95), forked = true)
    }
}

internal fun SeasonInkPainter.drawHawk(ctx: InkCtx, t: Float) {
    // The hawk circles an ellipse centred at 0.36w, 0.31h, completing one lap about every 28.6
    // units of t.
    val cx = w * 0.36f + cos(t * 0.22f) * w * 0.12f
    val cy = h * 0.31f + sin(t * 0.22f) * h * 0.04f
    // heading tilts the wings oppositely, lowering one tip while raising the other, by up to 3.12
    // px.
    val heading = cos(t * 0.22f) * 0.12f
    val c = pal.ink.c(0.88)
    brush(ctx, listOf(
        Offset(cx - 26f, cy + 3.12f + heading * 26f), Offset(cx - 13f, cy - 3.12f), Offset(cx, cy),
    ), 0.8f, 4f, c, 0.3f)
    brush(ctx, listOf(
        Offset(cx + 26f, cy + 3.12f - heading * 26f), Offset(cx + 13f, cy - 3.12f), Offset(cx, cy),
    ), 0.8f, 4f, c, 0.3f)
    ctx.fill(ellipse(Offset(cx, cy + 1f), 5f, 2.6f), c)
    // The tail stroke runs down from the body, and the head dot is placed on the left side.
    brush(ctx, listOf(Offset(cx, cy + 2f), Offset(cx + 1f, cy + 9f)), 4f, 2.6f, c)
    ctx.fill(circle(Offset(cx - 4.5f, cy), 1.9f), c)
}

internal fun SeasonInkPainter.drawKoi(ctx: InkCtx, t: Float, ghost: Boolean, single: Boolean = false) {
    val n = if (single) 1 else 2
    for (k in 0 until n) {
        // Fish k=1 is offset 2.6 radians, sits 0.1w right and 0.045h deeper, and is smaller (24 vs
        // 30).
        val phase = t * 0.35f + k * 2.6f
        val x = w * (0.26f + k * 0.1f) + sin(phase) * w * 0.06f
        val y = lakeTop + h * (0.075f + k * 0.045f) + sin(phase * 1.3f) * 2.5f
        val flap = sin(t * 3f + k)
        val size = if (k == 0) 30f else 24f
        // Fish under ice are drawn 10% smaller, 4 px lower and at half opacity in a grey-blue.
        if (ghost) {
            drawFishShape(ctx, Offset(x, y + 4f), size * 0.9f, flap * 0.3f, 0.5, InkRGB("7F9AAF"))
        } else {
            drawFishShape(ctx, Offset(x, y), size, flap * 0.3f, 0.95, InkRGB("F6F1E6"), true)
            // The ripple radius is 5 + (t·4 mod 6): it grows from 5 to 11, then snaps back.
            ctx.stroke(ellipse(Offset(x + size * 0.9f, y + 4f), 5 + t * 4f % 6f, 1.8f),
                pal.ink.c(0.1), 0.5f)
        }
    }
}

internal fun SeasonInkPainter.drawFireflies(ctx: InkCtx, t: Float) {
    // dark scales brightness from 0.35 in daylight to 1.0 at full night, so blink ranges over
    // 0..dark.
    val dark = 0.35 + pal.night * 0.65
    repeat(16) { i ->
        val baseX = w * (0.28f + fixed(i, 140) * 0.7f)
        val baseY = h * (0.36f + fixed(i, 141) * 0.24f)
        val x = baseX + sin(t * 0.5f + i) * 12f
        val y = baseY + cos(t * 0.4f + i * 1.7f) * 8f
        val blink = (sin(t * 1.6f + i * 2.3f) * 0.5f + 0.5f) * dark
        // Soft glow drawn with a temporary blur, then the previous blur restored.
        val blurSigma = ctx.blurSigma
        ctx.blurSigma = 3f
        try {
            ctx.fill(circle(Offset(x, y), 5f), InkRGB("E8F07A").c(0.5 * blink))
        } finally {
            ctx.blurSigma = blurSigma
        }
        // The core is never fully dark, keeping at least 0.4 alpha even when the glow is off.
        ctx.fill(circle(Offset(x, y), 1.3f), InkRGB("F6FAC0").c(0.4 + 0.6 * blink))
    }
}


internal fun SeasonInkPainter.drawSparrowFlight(ctx: InkCtx, t: Float) {
    repeat(2) { i ->
        val phase = t * 0.6f + i * 3.1f
        drawFlyer(
            ctx,
            Offset(
                w * 0.38f + cos(phase) * w * 0.12f,
                h * 0.33f + sin(phase * 1.6f) * h * 0.05f + i * h * 0.05f,
            ),
            span = 7f, flap = sin(t * 11f + i),
            color = InkRGB("6B4E36").mix(pal.ink, pal.night).c(0.95),
        )
    }
}

internal fun SeasonInkPainter.drawRain(ctx: InkCtx, t: Float, count: Int, len: Float, alpha: Double) {
    // Drops fall within the top 62% of the height and wrap back to the top. x shifts left by 0.18
    // px per px fallen, which slants the rain.
    val span = h * 0.62f
    repeat(count) { i ->
        val speed = 120f + fixed(i, 150) * 120f
        val x0 = fixed(i, 151) * (w + 40f)
        val y0 = (fixed(i, 152) * span + t * speed) % span
        val x = x0 - y0 * 0.18f
        val path = Path().apply { moveTo(x, y0); lineTo(x - len * 0.18f, y0 + len) }
        ctx.stroke(path, pal.ink.c(alpha * (0.5 + fixed(i, 153) * 0.5)), 0.6f)
    }
    // Five lake ripples each cycle prog from 0 to 1 about every 1.43 units of t. The radius grows
    // from 3 to 12 as alpha fades from 0.16 to 0.
    repeat(5) { i ->
        val prog = (t * 0.7f + i * 0.37f) % 1f
        val x = w * (0.1f + fixed(i, 154) * 0.55f)
        val y = lakeTop + h * (0.05f + fixed(i, 155) * 0.2f)
        val r = 3f + prog * 9f
        ctx.stroke(ellipse(Offset(x, y), r, r * 0.32f), pal.ink.c((1f - prog) * 0.16), 0.6f)
    }
}

internal fun SeasonInkPainter.drawLightning(ctx: InkCtx, t: Float) {
    // Flashes recur every 5.5 units of t and last 0.22 units. For example, t=11.11 gives flash
    // 0.11 and strength 0.5.
    val flash = (t % 5.5f)
    if (flash >= 0.22f) return
    val strength = 1f - flash / 0.22f
    ctx.fill(inkRectPath(0f, 0f, w, h * 0.6f), white(0.28 * strength))
    val path = Path()
    // The cycle number selects one of three columns: cycle 0 is at 0.22w, 1 at 0.42w, 2 at 0.62w,
    // and then the sequence repeats.
    var x = w * (0.22f + (t / 5.5f).toInt() % 3 * 0.2f); var y = h * 0.14f
    path.moveTo(x, y)
    repeat(7) {
        // Jitter is keyed by step plus cycle, so a bolt holds its shape during a flash but differs
        // between flashes.
        x += (fixed(it + (t / 5.5f).toInt(), 156) - 0.5f) * 22f; y += h * 0.055f
        path.lineTo(x, y)
    }
    // A wide white stroke is drawn first and a thin violet core on top.
    ctx.stroke(path, white(0.95 * strength), 2.2f)
    ctx.stroke(path, InkRGB("8B7FC4").c(0.5 * strength), 0.6f)
}

internal fun SeasonInkPainter.drawSnow(ctx: InkCtx, t: Float, count: Int) {
    val span = h * 0.64f
    // Flakes turn white once pal.night exceeds 0.5.
    val color = if (pal.night > 0.5) white(0.9) else InkRGB("A9BBCF").c(0.95)
    repeat(count) { i ->
        val size = 1.7f * fixed(i, 163) + 0.9f
        val speed = 14f + fixed(i, 160) * 22f
        val x0 = fixed(i, 161) * (w + 30f)
        val y = (fixed(i, 162) * span + t * speed) % span
        // Flakes sway ±7 px and drift left by 0.05 px per px fallen.
        val x = x0 + sin(t * 0.7f + i) * 7f - y * 0.05f
        ctx.fill(circle(Offset(x, y), size), color)
    }
}

internal fun SeasonInkPainter.drawWind(ctx: InkCtx, t: Float) {
    repeat(5) { i ->
        val y = h * (0.24f + fixed(i, 171) * 0.2f)
        // Streaks move right and wrap over w+120 starting at −60, so each re-enters from fully
        // off-screen. Streak i moves 9 px per unit faster than streak i−1.
        val x0 = -60f + ((t * (40f + i * 9f) + fixed(i, 170) * (w + 120f)) % (w + 120f))
        val len = 38f + fixed(i, 172) * 34f
        brush(ctx, listOf(
            Offset(x0 - len, y + 3f), Offset(x0 - len * 0.5f, y - 3f), Offset(x0, y + 1f),
        ), 0.3f, 1.1f, pal.ink.c(0.14))
    }
    val deco = branchDeco
    // Time is tripled so leaves blow quickly. They are green unless the branch is Yellow or
    // Fallen.
    drawFalling(ctx, t * 3f, 6,
        if (deco != SeasonInkPainter.BranchDeco.Yellow && deco != SeasonInkPainter.BranchDeco.Fallen)
            listOf("8DB87F", "A8C98A") else listOf("E2B13E", "D9822B"),
        8f, round = false, sideways = true)
}

internal fun SeasonInkPainter.drawShimmer(ctx: InkCtx, t: Float) {
    repeat(4) { i ->
        val y = lakeTop - h * 0.045f + h * i * 0.012f
        val path = Path().apply {
            moveTo(0f, y)
            var x = 0f
            // The line is sampled every 4 px; the last point is the largest multiple of 4 not
            // exceeding w.
            while (x <= w) {
                lineTo(x, y + sin(x * 0.07f + t * 1.6f + i * 1.3f) * 1.7f)
                x += 4f
            }
        }
        ctx.stroke(path, white(0.12), 0.7f)
    }
}

internal fun SeasonInkPainter.drawFalling(
    ctx: InkCtx,
    t: Float,
    count: Int,
    colors: List<String>,
    size: Float,
    round: Boolean,
    sideways: Boolean = false,
) {
    val span = h * 0.58f
    repeat(count) { i ->
        val speed = 10f + fixed(i, 180) * 14f
        val sway = sin(t * 0.9f + i * 1.3f) * 14f
        var x: Float
        // Items fall from 0.2h and wrap within 0.58h. x drifts left by 0.12 px per px fallen, plus
        // a sway of ±14 px.
        var y = h * 0.2f + (fixed(i, 182) * span + t * speed) % span
        x = w * (0.3f + fixed(i, 181) * 0.72f) + sway - (y - h * 0.2f) * 0.12f
        // Sideways mode replaces both coordinates: items cross rightward over w+40 starting at
        // −20, bobbing ±6 px around a fixed height.
        if (sideways) {
            x = -20f + ((t * (30f + fixed(i, 183) * 30f) + fixed(i, 184) * w) % (w + 40f))
            y = h * (0.25f + fixed(i, 185) * 0.3f) + sin(t * 2f + i) * 6f
        }
        // Colours cycle by index. An empty colors list makes i % 0 throw.
        val color = InkRGB(colors[i % colors.size])
        val angle = t * 1.1f + i
        if (round) {
            ctx.fill(ellipse(Offset(x, y), size * 0.5f, size * 0.32f, angle), color.c(0.92))
        } else {
            ctx.fill(leafPath(Offset(x, y), angle, size, size * 0.4f), color.c(0.92))
        }
    }
}
