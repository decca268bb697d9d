/*
 * Paints the ink-wash scenery for the schedule memo screen onto an InkCtx. The pieces are a
 * seasonal backdrop, a road strip built from centre points and per-point thickness, lamps with
 * their poles, and rocks with shadows. The backdrop and the road each build their own InkPainter
 * and take every scattered placement from painter.fixed, using a separate second argument per
 * feature. Lamps, poles and rocks share the lazily built scheduleInkPen for its circle, ellipse
 * and brush helpers. Every function that changes blurSigma, blend or canvas state puts it back in
 * a finally block, so later drawing starts from the caller's state.
 */
package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.InkPainter
import com.belnorel.app.feature.today.scene.inkEllipsePath
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Built on first access and then shared by the lamp, pole and rock painters; its spec, seed, 100
 * by 100 size and phase stay fixed whatever canvas the caller draws on.
 */
val scheduleInkPen: InkPainter by lazy { InkPainter(SeasonSceneSpec(), 0, 1, 100f, 100f, 0.5) }

/**
 * Lets callers pass any numeric pair; the road uses it to turn its point and thickness arithmetic
 * into Offsets.
 */
private fun o(x: Number, y: Number): Offset = Offset(x.toFloat(), y.toFloat())

fun drawScheduleBackdrop(ctx: InkCtx, a: ScheduleBackdropSpec) {
    // Season 3 forces snow before fog is checked, so season 3 with fog 0.9 still gets Snow rather
    // than Fog.
    val weather = when {
        a.season == 3 -> SeasonSceneSpec.Weather.Snow(false)
        a.fog > 0.72 -> SeasonSceneSpec.Weather.Fog
        else -> SeasonSceneSpec.Weather.Clear
    }
    // The painter's height is twice horizonY rather than a.height, so any geometry the painter
    // derives from its own size is scaled to the horizon.
    val painter = InkPainter(SeasonSceneSpec(weather), a.termIndex, a.seed, a.width, a.horizonY * 2f, a.phase)
    val pal = painter.pal
    val w = a.width
    val h = a.height
    val horizon = a.horizonY

    ctx.fill(inkRectPath(0f, 0f, w, h + 1f), pal.paper.color)
    // The sky gradient runs from skyTop through skyMid and ends in paper exactly at the horizon,
    // and the rectangle reaches 2 px past it.
    ctx.fill(
        inkRectPath(0f, 0f, w, horizon + 2f),
        inkLinear(listOf(pal.skyTop.color, pal.skyMid.color, pal.paper.color), Offset.Zero, Offset(0f, horizon.toFloat())),
    )

    // Soft haze bands in the sky
    val savedBlur = ctx.blurSigma
    ctx.blurSigma = 12f
    // Gives at least three bands, and one per 150 px of width beyond that: w = 900 gives 6 bands,
    // each in a slot 150 px wide.
    val hazeBands = maxOf(3, (w / 150).toInt())
    try {
        repeat(hazeBands) { i ->
            val cx = (i + 0.3f + painter.fixed(i, 1) * 0.5f) * w / hazeBands
            val cy = horizon * (painter.fixed(i, 2) * 0.3f + 0.18f)
            val rx = (140f + painter.fixed(i, 3) * 60f) / 2f
            // The centre is cx − 70 + rx, so every band's left edge sits at cx − 70 and a wider
            // band grows only to the right. Brighter days make the bands more opaque.
            ctx.fill(inkEllipsePath(cx - 70f + rx, cy, rx, 11f), pal.paper.c(0.2 + 0.2 * pal.dayness))
        }
    } finally {
        // Restoring in finally keeps the 12 px blur from leaking into the stars and the sun if a
        // fill throws.
        ctx.blurSigma = savedBlur
    }

    // Stars appear only once night passes 0.3. There is one star per 9 px of width in the top
    // three quarters of the sky, and each alpha is scaled by night so they strengthen as it
    // deepens.
    if (pal.night > 0.3) {
        repeat((w / 9).toInt()) { i ->
            val x = painter.fixed(i, 11) * w
            val y = painter.fixed(i, 12) * horizon * 0.75f
            val a2 = (painter.fixed(i, 13) * 0.5f + 0.35f) * pal.night
            ctx.fill(painter.circle(Offset(x, y), painter.fixed(i, 14) * 0.9f + 0.5f), Color.White.copy(alpha = a2.toFloat()))
        }
    }

    // A null sun skips this block. A phase strictly between 0.22 and 0.8 draws a warm red disc
    // with a halo and a highlight; any other phase draws a pale disc with three grey spots.
    a.sun?.let { sun ->
        val hot = a.phase > 0.22 && a.phase < 0.8
        // This uses the same 0.72 threshold as the Fog weather, but it also applies in season 3,
        // where the weather is Snow.
        val weatherDim = if (a.fog > 0.72) 0.4 else 1.0
        if (hot) {
            // The core shifts from the deeper red toward the orange as pal.dusk grows.
            val core = InkRGB("E4573A").mix(InkRGB("E9783F"), pal.dusk)
            val b = ctx.blurSigma
            ctx.blurSigma = 11f
            try {
                ctx.fill(painter.circle(sun, 39.899998f), core.c(0.2 * weatherDim))
            } finally {
                ctx.blurSigma = b
            }
            ctx.fill(painter.circle(sun, 19f), core.c(0.88 * weatherDim))
            ctx.fill(painter.circle(Offset(sun.x - 3.42f, sun.y - 3.8f), 11.78f), InkRGB("FFD9B5").c(0.18 * weatherDim))
        } else {
            val b = ctx.blurSigma
            ctx.blurSigma = 9f
            try {
                ctx.fill(painter.circle(sun, 26f), InkRGB("F4F0E1").c(0.18 * weatherDim))
            } finally {
                ctx.blurSigma = b
            }
            ctx.fill(painter.circle(sun, 13f), InkRGB("F4F0E1").c(0.92 * weatherDim))
            // The offsets and radii are fractions of the 13 px disc: the first spot sits at
            // (−3.25, −2.6) from the centre with radius 2.86.
            listOf(
                Triple(-0.25f, -0.2f, 0.22f),
                Triple(0.2f, 0.15f, 0.16f),
                Triple(-0.05f, 0.35f, 0.12f),
            ).forEach { (dx, dy, rr) ->
                ctx.fill(painter.circle(Offset(sun.x + dx * 13f, sun.y + dy * 13f), rr * 13f), InkRGB("B9B6C4").c(0.28 * weatherDim))
            }
        }
    }

    // Fog fades the mountains through a translucent layer
    val mountainAlpha = (1 - a.fog * 0.35).toFloat()
    // mountainAlpha is 1 − 0.35 × fog. Fog 0 gives 1 and the mountains draw straight onto the
    // canvas; fog 1 gives 0.65 and they draw through a translucent layer. Drawing is skipped only
    // when alpha falls to 0.001 or below, which needs fog of about 2.85.
    if (mountainAlpha >= 0.999f) {
        val savedSigma = ctx.blurSigma
        val savedBlend = ctx.blend
        ctx.canvas.save()
        try {
            painter.drawMountains(ctx)
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = savedSigma
            ctx.blend = savedBlend
        }
    } else if (mountainAlpha > 0.001f) {
        val savedSigma = ctx.blurSigma
        val savedBlend = ctx.blend
        // The layer composites all mountain strokes first and then fades them as one image, so
        // overlapping strokes don't stack their own transparency. The huge bounds keep the layer
        // from clipping anything.
        ctx.canvas.saveLayer(
            Rect(-100000f, -100000f, 100000f, 100000f),
            Paint().apply { alpha = mountainAlpha },
        )
        try {
            painter.drawMountains(ctx)
        } finally {
            // This restore matches the saveLayer above, just as the one in the first branch
            // matches canvas.save.
            ctx.canvas.restore()
            ctx.blurSigma = savedSigma
            ctx.blend = savedBlend
        }
    }

    // In season 3 both haze colours move 0.2 further toward paper, which lightens the ground.
    val snowTone = if (a.season == 3) 1.0 else 0.0
    val hazeA = pal.paper.mix(pal.ground, 0.4 - snowTone * 0.2)
    val hazeB = pal.ground.mix(pal.paper, 0.12 + snowTone * 0.2)
    // The ground outline follows a wavy horizon sampled every 6 px from −2 to w + 2. A long wave
    // of amplitude 2.6, phased by the seed, adds to a short wave of 0.8, and the path closes 2 px
    // below the bottom.
    val mark = Path().apply {
        moveTo(-2f, h + 2f)
        var x = -2f
        while (x <= w + 2f) {
            val y = horizon + 2.6f * sin(x / 120f + a.seed).toFloat() + 0.8f * sin(x / 37f)
            lineTo(x, y)
            x += 6f
        }
        lineTo(w + 2f, h + 2f)
        close()
    }
    ctx.fill(mark, inkLinear(listOf(hazeA.c(1.0), hazeB.c(1.0)), Offset(0f, horizon.toFloat()), Offset(0f, h.toFloat())))

    // A 30 px band from 14 px above to 16 px below the horizon is clear at both ends and most
    // opaque in the middle (0.35 + 0.4 × fog). It softens the seam between sky and ground.
    ctx.fill(
        inkRectPath(0f, horizon - 14f, w, 30f),
        inkLinear(
            listOf(pal.paper.c(0.0), pal.paper.c(0.35 + a.fog * 0.4), pal.paper.c(0.0)),
            Offset(0f, (horizon - 14).toFloat()),
            Offset(0f, (horizon + 16).toFloat()),
        ),
    )

    if (a.frost > 0.0 || snowTone > 0.0) {
        // The stronger of the two sources wins: frost 1 in season 3 gives max(0.55, 0.75) = 0.75,
        // so the bottom alpha is 0.62 × 0.75 = 0.465.
        val frost = maxOf(a.frost * 0.55, snowTone * 0.75)
        ctx.fill(
            mark,
            inkLinear(
                listOf(Color.White.copy(alpha = (0.1 * frost).toFloat()), Color.White.copy(alpha = (0.62 * frost).toFloat())),
                Offset(0f, horizon.toFloat()),
                Offset(0f, h.toFloat()),
            ),
        )
    }

    val tuft = if (snowTone > 0) InkRGB("A9B6C8") else pal.ground.mix(pal.ink, 0.38)
    // fixed(i, 21) sets depth d, which places a tuft lower and makes it longer and thicker. Length
    // is 8 + 36·d·(0.5 + fixed(i, 23)). x runs from −10 to w + 10, so tufts can cross both edges.
    repeat((w / 9).toInt()) { i ->
        val d = painter.fixed(i, 21)
        val x = (w + 20) * painter.fixed(i, 22) - 10f
        val y = horizon + 4f + (h - horizon - 4f) * d
        val len = 8f + 36f * d * (0.5f + painter.fixed(i, 23))
        val droop = (painter.fixed(i, 24) - 0.5f) * 2f
        painter.brush(
            ctx,
            listOf(Offset(x, y), Offset(x + len * 0.5f, y + droop), Offset(x + len, y + droop * 0.6f)),
            0.3f,
            0.9f + d,
            tuft.c((if (snowTone > 0) 0.26 else 0.14) * (0.5 + painter.fixed(i, 25))),
        )
    }

    // The clump count follows grass: w = 900 gives 75 × 0.3 = 22 clumps at grass 0 and 75 at grass
    // 1.
    repeat((w / 12 * (0.3 + a.grass * 0.7)).toInt()) { i ->
        val x = w * painter.fixed(i, 31)
        val d = painter.fixed(i, 32)
        val y = horizon + 6f + (h - horizon - 10f) * d
        val s = 3.5f + 7f * d
        // Seasons 0 to 2 each get their own tone; any other value, including 3, uses the fixed
        // brown.
        val tone = when (a.season) {
            0 -> pal.green.mix(pal.ground, 0.15)
            1 -> pal.green.mix(InkRGB("2F6B45"), 0.2)
            2 -> InkRGB("A99A5E").mix(pal.ground, 0.3)
            else -> InkRGB("8F7C5E")
        }
        // Three blades fan out 0.36 rad apart around straight up (−π/2), and each clump shares one
        // random tilt of up to ±0.15 rad.
        repeat(3) { g ->
            val ang = -PI.toFloat() / 2f + (g - 1) * 0.36f + (painter.fixed(i, 33) - 0.5f) * 0.3f
            val tip = Offset(x + s * cos(ang), y + s * sin(ang))
            painter.brush(ctx, listOf(Offset(x, y), Offset((x + tip.x) / 2f, (y + tip.y) / 2f), tip), 1f, 0.2f, tone.c((if (snowTone > 0) 0.5 else 0.75) * (0.5 + 0.5 * d)))
        }
        // A white frost dot sits above the clump when fixed(i, 34) is below half the frost level,
        // so more frost adds more dots.
        if (a.frost > 0 && painter.fixed(i, 34) < a.frost * 0.5) {
            ctx.fill(painter.circle(Offset(x, y - s), 0.8f), Color.White.copy(alpha = 0.8f))
        }
    }

    // Grain goes last so it overlays everything drawn above.
    painter.drawGrain(ctx)
}

fun drawScheduleRoad(
    ctx: InkCtx,
    points: List<Offset>,
    thickness: List<Float>,
    prints: List<Offset>,
    phase: Double,
    termIndex: Int,
    width: Float,
    height: Float,
) {
    val n = points.size
    // Draws nothing unless there are more than three points and thickness has exactly one entry
    // per point.
    if (n <= 3 || thickness.size != n) return
    // The seed is fixed at 7, so the scattered road marks don't change with any scene seed.
    val painter = InkPainter(SeasonSceneSpec(), termIndex, 7, width, height, phase)
    val pal = painter.pal
    val up = List(n) { o(points[it].x, points[it].y - thickness[it] / 2f) }
    val down = List(n) { o(points[it].x, points[it].y + thickness[it] / 2f) }

    // The band runs along the upper rim and back along the lower rim in reverse, which makes one
    // closed polygon.
    val wet = Path().apply {
        moveTo(up[0].x, up[0].y)
        up.drop(1).forEach { lineTo(it.x, it.y) }
        down.reversed().forEach { lineTo(it.x, it.y) }
        close()
    }

    // The road is less tan and closer to paper as night rises.
    val tone = pal.paper.mix(InkRGB("CDB78F"), 0.55 - pal.night * 0.25)
    val a = 0.62 + 0.2 * pal.dayness
    val glow = ctx.blurSigma
    ctx.blurSigma = 3f
    try {
        ctx.fill(wet, tone.c(a * 0.5))
        ctx.stroke(wet, tone.c(a * 0.35), 5f)
    } finally {
        ctx.blurSigma = glow
    }

    // Both gradient ends have y = 0, so the fade runs horizontally, from a × 0.3 at the last
    // point's x to full a at the first point's x.
    ctx.fill(
        wet,
        inkLinear(
            listOf(tone.c(a * 0.3), tone.c(a)),
            Offset(points[n - 1].x, 0f),
            Offset(points[0].x, 0f),
        ),
    )

    // Broken ink strokes along both road edges, thinning with distance
    listOf(up, down).forEachIndexed { edge, rim ->
        var i = 0
        // The loop steps three points at a time, and each stroke covers four rim points from k to
        // k + 3. A stroke is left out when fixed ≤ 0.22, which breaks the line. Adding edge × 31
        // gives the lower rim its own gaps.
        while (i < n - 3) {
            val seed = i + edge * 31
            if (painter.fixed(seed, 51) > 0.22f) {
                val k = i
                val end = (k + 3).coerceAtMost(n - 1)
                // Width and alpha shrink toward the last point: with n = 10 and k = 6, the factor
                // is 1 − 6/9 ≈ 0.33, giving width ≈ 0.77 against 1.5 at k = 0.
                painter.brush(
                    ctx,
                    listOf(rim[k], rim[k + 1], rim[k + 2], rim[end]),
                    0.4f + 1.1f * (1f - k / (n - 1f)),
                    0.25f,
                    pal.ink.c(0.15 + 0.12 * (1f - k / (n - 1f))),
                )
            }
            i += 3
        }
    }

    // Two faint lines run 0.2 of the thickness above the centre and 0.24 below it. A small sine
    // wobble is phase-shifted per line, so the two don't wobble in step.
    listOf(-0.2f, 0.24f).forEachIndexed { edge, off ->
        val lines = List(n) { o(points[it].x, points[it].y + thickness[it] * off + 0.5f * sin(it * 0.6f + edge)) }
        painter.brush(ctx, lines, 1.1f, 0.2f, pal.ink.c(0.09))
    }

    repeat(24) { i ->
        val at = painter.fixed(i, 41)
        val last = (n - 1).toFloat()
        // The fraction is truncated to an index, and the clamp keeps a value of exactly 1 on the
        // last point.
        val s = (at * last).toInt().coerceAtMost(n - 1)
        val point = points[s]
        val sink = point.y + (painter.fixed(i, 42) - 0.5f) * thickness[s] * 0.7f
        val r = 1f + painter.fixed(i, 43) * 1.2f
        // fade drops from 1 at the first point to 0.5 at the last, shrinking the marks with
        // distance.
        val fade = 1f - s / last * 0.5f
        ctx.fill(painter.ellipse(Offset(point.x, sink), r * fade, fade * (painter.fixed(i, 43) * 0.5f + 0.6f)), pal.ink.c(0.2))
    }

    val tuft = pal.green.mix(pal.ground, 0.25)
    repeat(12) { i ->
        val at = painter.fixed(i, 71)
        // Anchors are limited to index n − 2, and even and odd tufts alternate between the upper
        // and lower rim.
        val s = (at * (n - 2)).toInt().coerceAtMost(n - 2)
        val anchor = if (i % 2 == 0) up[s] else down[s]
        // Reach starts at 9 px at the first point and falls toward 4 px at the far end.
        val reach = 4f + 5f * (1f - s / n.toFloat())
        repeat(3) { g ->
            val ang = -PI.toFloat() / 2f + (g - 1) * 0.42f + (painter.fixed(i, 72) - 0.5f) * 0.3f
            val tip = Offset(anchor.x + reach * cos(ang), anchor.y + reach * sin(ang))
            painter.brush(ctx, listOf(anchor, Offset((anchor.x + tip.x) / 2f, (anchor.y + tip.y) / 2f), tip), 1f, 0.2f, tuft.c(0.7))
        }
    }

    // Prints alternate their tilt, and each one's long radius shrinks by 0.2 per index. A small
    // dot sits beside each print, on alternating sides.
    prints.forEachIndexed { i, p ->
        val dir = if (i % 2 == 0) -0.2f else 0.2f
        ctx.fill(painter.ellipse(p, 2.6f - i * 0.2f, 1.6f, dir), pal.ink.c(0.22))
        ctx.fill(painter.circle(Offset(p.x + if (i % 2 == 0) 3.4f else -3.4f, p.y + 0.3f), 0.9f), pal.ink.c(0.16))
    }
}

/**
 * Centres a lantern in the width × height box, and scale multiplies most sizes. glow scales only
 * the two halo alphas; bright enlarges the outer halo and swaps in lighter body colours.
 */
fun drawScheduleLamp(
    ctx: InkCtx,
    width: Float,
    height: Float,
    pal: InkPalette,
    bright: Boolean,
    chosen: Boolean,
    kept: Boolean,
    glow: Double,
    scale: Float,
) {
    val at = Offset(width / 2f, height / 2f)
    val haloBlur = 7f * scale
    val saved = ctx.blurSigma
    ctx.blurSigma = haloBlur
    try {
        ctx.fill(scheduleInkPen.circle(at, (if (bright) 26f else 17f) * scale), InkRGB("F6B35E").c(0.55 * glow))
    } finally {
        ctx.blurSigma = saved
    }
    val savedInner = ctx.blurSigma
    ctx.blurSigma = 3f * scale
    try {
        ctx.fill(scheduleInkPen.circle(at, 11f * scale), InkRGB("FFD9A8").c(0.35 * glow))
    } finally {
        ctx.blurSigma = savedInner
    }

    // The body is a 10 × 13 rounded rectangle times scale, centred on the box.
    val bw = 10f * scale
    val bh = 13f * scale
    val body = Rect(at.x - bw / 2f, at.y - bh / 2f, at.x - bw / 2f + bw, at.y - bh / 2f + bh)
    val path = Path().apply { addRoundRect(RoundRect(body, CornerRadius(3f * scale, 3f * scale))) }
    val u = if (bright) InkRGB("FFF3DC") else InkRGB("F3E7D2")
    val k = if (bright) InkRGB("F2B870") else InkRGB("C9A981")
    ctx.fill(path, inkLinear(listOf(u.c(), k.c()), Offset(at.x, body.top), Offset(at.x, body.bottom)))
    if (bright) {
        ctx.fill(scheduleInkPen.ellipse(Offset(at.x, at.y + 0.5f * scale), 0.26f * bw, 0.3f * bh), InkRGB("FFF8E6").c(0.75))
    }

    val ink = InkRGB("4A3A2C")
    ctx.stroke(path, ink.c(0.62), 0.8f)
    // Two ribs cross the body at one third and two thirds of its height, inset 0.6 px from each
    // side.
    listOf(0.34f, 0.66f).forEach { p ->
        val y = body.top + p * bh
        ctx.stroke(
            Path().apply { moveTo(body.left + 0.6f, y); lineTo(body.right - 0.6f, y) },
            ink.c(0.25), 0.5f,
        )
    }

    // The lid is a shallow arch that overhangs the body by 1.4 × scale on each side and peaks at
    // its centre.
    val lid = listOf(
        Offset(body.left - 1.4f * scale, body.top - 0.4f),
        Offset(at.x, body.top - 1.6f * scale),
        Offset(body.right + 1.4f * scale, body.top - 0.4f),
    )
    scheduleInkPen.brush(ctx, lid, 1.7f * scale, 1.7f * scale, pal.ink.c(0.82), 0.3f)
    scheduleInkPen.brush(
        ctx, listOf(Offset(body.left, body.bottom + 0.4f), Offset(at.x, body.bottom + 1f), Offset(body.right, body.bottom + 0.4f)),
        1.2f * scale, 1.2f * scale, pal.ink.c(0.62),
    )

    val red = InkRGB("C2453A")
    // chosen takes priority over kept and draws a red stroke down and to the right. kept alone
    // places a red dot offset by haloBlur (7 × scale) on both axes. With neither set, no mark is
    // drawn.
    when {
        chosen -> {
            scheduleInkPen.brush(
                ctx, listOf(Offset(at.x + 4.6f * scale, at.y + 3.4f * scale), Offset(at.x + 7.4f * scale, at.y + 9f * scale), Offset(at.x + 9.6f * scale, at.y + 15f * scale)),
                3f * scale + 1f, 1.2f * scale, red.c(0.92), 0.15f,
            )
        }
        kept -> {
            val dot = Offset(at.x + haloBlur, at.y + haloBlur)
            val r = 4f * scale + 1f
            val hollow = ctx.blurSigma
            ctx.blurSigma = 1.2f
            try {
                ctx.fill(scheduleInkPen.circle(dot, r * 0.8f), red.c(0.35))
            } finally {
                ctx.blurSigma = hollow
            }
            ctx.fill(scheduleInkPen.circle(dot, r / 2f), red.c(0.85))
        }
    }
}

/**
 * Draws a vertical ink spine down the centre with a 0.3 px bow at mid height. Two short ticks at
 * 38% and 72% of the height rise slightly to the right.
 */
fun drawScheduleLampPole(ctx: InkCtx, width: Float, height: Float, pal: InkPalette) {
    val x = width / 2f
    val spine = listOf(Offset(x, 0f), Offset(x + 0.3f, height * 0.5f), Offset(x, height))
    scheduleInkPen.brush(ctx, spine, 1.6f, 1f, pal.ink.c(0.7))
    listOf(0.38f, 0.72f).forEach { p ->
        val y = p * height
        ctx.stroke(
            Path().apply { moveTo(x - 1.4f, y); lineTo(x + 1.4f, y - 0.3f) },
            pal.ink.c(0.55), 0.6f, StrokeCap.Butt,
        )
    }
}

/**
 * Three quadratic curves make a mound inside the w × h box. The middle control point sits above
 * the box at −0.1h, which keeps the peak rounded. The fill, outline and cracks all pass through
 * rockTone, so night darkens and greys every part.
 */
fun drawScheduleRock(ctx: InkCtx, w: Float, h: Float, night: Double) {
    val tone = InkRGB("2B2723")
    val mass = Path().apply {
        moveTo(w * 0.02f, h)
        quadraticTo(0f, h * 0.4f, w * 0.2f, h * 0.28f)
        quadraticTo(w * 0.46f, -h * 0.1f, w * 0.78f, h * 0.2f)
        quadraticTo(w, h * 0.45f, w * 0.98f, h)
        close()
    }
    ctx.fill(
        mass,
        inkLinear(
            listOf(InkRGB("D8CEBB").c().rockTone(night), InkRGB("A39883").c().rockTone(night)),
            Offset.Zero,
            Offset(0f, h),
        ),
    )
    ctx.stroke(mass, tone.c(0.5).rockTone(night), 0.7f)
    scheduleInkPen.brush(ctx, listOf(Offset(w * 0.3f, h * 0.45f), Offset(w * 0.42f, h * 0.58f), Offset(w * 0.4f, h * 0.8f)), 0.4f, 0.9f, tone.c(0.3).rockTone(night))
    scheduleInkPen.brush(ctx, listOf(Offset(w * 0.62f, h * 0.4f), Offset(w * 0.7f, h * 0.62f)), 0.4f, 0.8f, tone.c(0.24).rockTone(night))
}

// Darker and less saturated as the night deepens
private fun Color.rockTone(night: Double): Color = adjusted(1.0 - 0.3 * night, -0.28 * night)

// Scales each channel's distance from luma by saturation, then shifts by brightness
fun Color.adjusted(saturation: Double, brightness: Double): Color {
    // Luma uses the 0.299/0.587/0.114 weights. Saturation 1 with brightness 0 returns the colour
    // unchanged. At night 1 (0.7, −0.28), a channel of 0.8 with luma 0.5 becomes 0.5 + 0.3 × 0.7 −
    // 0.28 = 0.43. Results are clamped to 0..1, and alpha is kept.
    val luma = red * 0.299 + green * 0.587 + blue * 0.114
    fun ch(channel: Float): Float =
        (luma + (channel - luma) * saturation + brightness).toFloat().coerceIn(0f, 1f)
    return Color(ch(red), ch(green), ch(blue), alpha)
}

fun drawScheduleRockShadow(ctx: InkCtx, cx: Float, cy: Float, w: Float, h: Float, pal: InkPalette) {
    // The ellipse is centred on (cx, cy) and spans the full w by h.
    ctx.fill(inkEllipsePath(cx, cy, w / 2f, h / 2f), pal.ink.c(0.11))
}
