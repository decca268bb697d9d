/*
 * Paints the mood-journal scene in layers: a full backdrop (sky, clouds, stars, sun or moon,
 * mountains, ground, frost, grass), a mist band, a dirt road, and small standalone parts such as a
 * lamp, fire, hearth, basket, sprout, blade, rock, pond, steps and book. The backdrop and road
 * build their own InkPainter from the palette inputs, while every part function borrows the shared
 * MoodScenePen only as a brush for circles, ellipses, strokes and leaves. Blurred or transformed
 * sections save blurSigma, blend and the canvas first, and put all three back in finally blocks.
 * Parts draw in their own 0..w by 0..h box, and atCenter places that box around a chosen centre.
 */
package com.belnorel.app.feature.tools.moodjournal.painting

import com.belnorel.app.feature.biography.ink.BiographySceneLayout
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path

import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.InkPainter
import com.belnorel.app.feature.today.scene.inkEllipsePath
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.feature.today.scene.inkRoundRectPath
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

/**
 * 心境画零件共用的绘笔：一个无天气的 [InkPainter]，只当笔刷工具用（圆/椭圆/笔触/叶）。
 */
val MoodScenePen: InkPainter by lazy {
    // Created on first access and then reused by every part function; its size, seed and phase are
    // fixed, so part shapes do not depend on the scene's time or size.
    InkPainter(SeasonSceneSpec(), 0, 1, 100f, 100f, 0.5)
}

/** 零件通用的墨线色（描边/杆/托等）。 */
private val InkProp = InkRGB("2B2723")

/** 矩形内切椭圆。 */
private fun rectEllipse(left: Float, top: Float, w: Float, h: Float): Path =
    inkEllipsePath((left + w / 2), (top + h / 2), (w / 2), (h / 2))

/**
 * 场景远景底：天空渐变 → 云带 → 星 → 日/月 → 远山（随雾淡出）
 * → 地面 + 地平线雾带 → 霜雪 → 草丛 → 草叶 → 颗粒。
 */
fun InkCtx.drawMoodBackdrop(
    phase: Double,
    termIndex: Int,
    width: Float,
    height: Float,
    horizonY: Float,
    sun: Offset?,
    fog: Double,
    frost: Double,
    grass: Double,
    season: Int,
    seed: Int = 3,
) {
    // 雪天/浓雾时带上对应天气，远山随之变化。
    val spec = when {
        season == 3 -> SeasonSceneSpec(SeasonSceneSpec.Weather.Snow(false))
        fog > 0.72 -> SeasonSceneSpec(SeasonSceneSpec.Weather.Fog)
        else -> SeasonSceneSpec()
    }
    // The pen's height is twice horizonY. Its palette (pal) drives every colour below, so the
    // chosen weather and the phase change the whole backdrop.
    val pen = InkPainter(spec, termIndex, seed, width, horizonY * 2, phase)
    val pal = pen.pal

    // Sky：纸色底 + 地平线以上的三色渐变。
    fill(inkRectPath(0f, 0f, width, height + 1), pal.paper.color)
    fill(
        inkRectPath(0f, 0f, width, horizonY + 2),
        inkLinear(listOf(pal.skyTop.color, pal.skyMid.color, pal.paper.color), Offset.Zero, Offset(0f, horizonY)),
    )

    // 云带：模糊的纸色椭圆。
    val savedBlur = blurSigma
    // Blur and blend are saved before canvas.save() and restored after it, so the blurred clouds
    // cannot leak their blur into later fills, even if drawing throws.
    val savedBlend = blend
    canvas.save()
    try {
        val prevBlur = blurSigma
        blurSigma = 12f
        // Clouds get at least three slots, then one per 150 px. Width 600 gives 4; width 300 gives
        // 2, which is raised to 3.
        val n = maxOf(3, (width / 150).toInt())
        try {
            for (i in 0 until n) {
                // Cloud i is placed from slot i plus a per-index offset, then scaled by width / n,
                // so clouds spread across the full width.
                val cx = (i + 0.3f + pen.fixed(i, 1) * 0.5f) * width / n
                val cy = (0.18f + pen.fixed(i, 2) * 0.3f) * horizonY
                fill(rectEllipse(cx - 70, cy - 11, 140 + pen.fixed(i, 3) * 60, 22f), pal.paper.c(0.2 + pal.dayness * 0.2))
            }
        } finally {
            blurSigma = prevBlur
        }
    } finally {
        canvas.restore()
        blurSigma = savedBlur
        blend = savedBlend
    }

    // Stars。
    if (pal.night > 0.3) {
        // Stars are drawn only once pal.night passes 0.3, with one star per 9 px of width (360 px
        // gives 40). Each star's alpha is scaled by night, so they fade in as night deepens.
        val starN = (width / 9).toInt()
        for (i in 0 until starN) {
            val s = pen.circle(Offset(pen.fixed(i, 11) * width, pen.fixed(i, 12) * horizonY * 0.75f), pen.fixed(i, 14) * 0.9f + 0.5f)
            fill(s, Color.White.copy(alpha = ((0.35 + pen.fixed(i, 13) * 0.5) * pal.night).toFloat()))
        }
    }

    // 日/月：白天暖色日轮，其余时候带斑的月轮；浓雾时减弱到 .4。
    if (sun != null) {
        // Only phases strictly between 0.22 and 0.80 get the sun disc; every other phase,
        // including the ends, gets the moon.
        val isDay = phase > 0.22 && phase < 0.80
        // Uses the same 0.72 threshold that switches the pen to Fog weather, so a fogged sky and a
        // dimmed disc always appear together.
        val mute = if (fog > 0.72) 0.4 else 1.0
        if (isDay) {
            // The sun colour moves between two warm tones by pal.dusk.
            val warm = InkRGB("E4573A").mix(InkRGB("E9783F"), pal.dusk)
            val glowBlur = blurSigma
            val glowBlend = blend
            canvas.save()
            try {
                val prevBlur = blurSigma
                blurSigma = 11f
                try {
                    // The blurred halo is drawn first, at about twice the disc radius, so the
                    // sharp 19 px disc sits over it.
                    fill(pen.circle(sun, 39.899998f), warm.c(mute * 0.2))
                } finally {
                    blurSigma = prevBlur
                }
            } finally {
                canvas.restore()
                blurSigma = glowBlur
                blend = glowBlend
            }
            fill(pen.circle(sun, 19f), warm.c(0.88 * mute))
            // A small highlight is shifted up and to the left of the sun's centre.
            fill(pen.circle(Offset(sun.x - 3.42f, sun.y - 3.8f), 11.78f), InkRGB("FFD9B5").c(0.18 * mute))
        } else {
            val glowBlur = blurSigma
            val glowBlend = blend
            canvas.save()
            try {
                val prevBlur = blurSigma
                blurSigma = 9f
                try {
                    fill(pen.circle(sun, 26f), InkRGB("F4F0E1").c(0.18 * mute))
                } finally {
                    blurSigma = prevBlur
                }
            } finally {
                canvas.restore()
                blurSigma = glowBlur
                blend = glowBlend
            }
            fill(pen.circle(sun, 13f), InkRGB("F4F0E1").c(0.92 * mute))
            // Each triple gives a crater offset and radius as fractions of the 13 px moon radius.
            // For example (-0.25, -0.2, 0.22) gives a 2.86 px spot centred 3.25 px left and 2.6 px
            // up.
            for ((du, dv, r) in listOf(Triple(-0.25f, -0.2f, 0.22f), Triple(0.2f, 0.15f, 0.16f), Triple(-0.05f, 0.35f, 0.12f))) {
                fill(pen.circle(Offset(sun.x + du * 13f, sun.y + dv * 13f), r * 13f), InkRGB("B9B6C4").c(0.28 * mute))
            }
        }
    }

    // Mountains：雾越浓越淡，几乎透明时不画。
    val mountainAlpha = (1 - fog * 0.35).toFloat()
    // At full alpha the mountains draw straight onto the canvas, with no offscreen layer.
    if (mountainAlpha >= 0.999f) {
        val mountainBlur = blurSigma
        val mountainBlend = blend
        canvas.save()
        try {
            pen.drawMountains(this)
        } finally {
            canvas.restore()
            blurSigma = mountainBlur
            blend = mountainBlend
        }
    } else if (!(mountainAlpha <= 0.001f)) {
        val mountainBlur = blurSigma
        val mountainBlend = blend
        // Partial alpha goes through a saveLayer with a very large bounds rect. The whole range is
        // faded once as a group, so overlapping mountain strokes do not double up in darkness.
        canvas.saveLayer(Rect(-100000f, -100000f, 100000f, 100000f), Paint().apply { alpha = mountainAlpha })
        try {
            pen.drawMountains(this)
        } finally {
            canvas.restore()
            blurSigma = mountainBlur
            blend = mountainBlend
        }
    }

    // 地面：起伏的地平线，雪天更偏纸色。
    val snowed = if (season == 3) 1.0 else 0.0
    // Snow pulls both ground stops 0.2 further toward paper. Without snow g0 is 40% ground and g1
    // is 12% paper; with snow these become 20% ground and 32% paper.
    val snowMix = snowed * 0.2
    val g0 = pal.paper.mix(pal.ground, 0.4 - snowMix)
    val g1 = pal.ground.mix(pal.paper, snowMix + 0.12)
    val dome = Path().apply {
        moveTo(-2f, height + 2)
        var x = -2f
        // Samples the horizon every 6 px from -2 to width + 2, so both edges are covered. Two sine
        // waves add at most 3.4 px of wobble, and seed shifts the slow wave's phase.
        while (x <= width + 2) {
            lineTo(x, sin(x / 120 + seed) * 2.6f + horizonY + sin(x / 37) * 0.8f)
            x += 6f
        }
        // The outline closes below the bottom edge, so the fill covers everything under the wavy
        // horizon line.
        lineTo(width + 2, height + 2)
        close()
    }
    fill(dome, inkLinear(listOf(g0.c(1.0), g1.c(1.0)), Offset(0f, horizonY), Offset(0f, height)))
    // 地平线淡雾带。
    fill(
        inkRectPath(0f, horizonY - 14, width, 30f),
        inkLinear(
            listOf(pal.paper.c(0.0), pal.paper.c(0.35 + fog * 0.4), pal.paper.c(0.0)),
            Offset(0f, horizonY - 14), Offset(0f, horizonY + 16),
        ),
    )
    // 霜/雪覆盖。
    if (frost > 0 || snowed > 0) {
        // The stronger of frost and snow wins. For frost 1 in the snow season, cover is max(0.55,
        // 0.75) = 0.75, so white runs from alpha 0.075 at the horizon to 0.465 at the bottom.
        val cover = maxOf(0.55 * frost, 0.75 * snowed)
        fill(dome, inkLinear(listOf(Color.White.copy(alpha = (0.10 * cover).toFloat()), Color.White.copy(alpha = (0.62 * cover).toFloat())), Offset(0f, horizonY), Offset(0f, height)))
    }
    // 草丛笔触（雪天偏灰蓝）。
    val glink = if (snowed > 0) InkRGB("A9B6C8") else pal.ground.mix(pal.ink, 0.38)
    val tuftN = (width / 9).toInt()
    for (i in 0 until tuftN) {
        val depth = pen.fixed(i, 21)
        // depth places a tuft between 4 px below the horizon and the bottom edge. Stroke length
        // and width grow with depth, so nearer tufts look bigger.
        val ty = horizonY + 4 + (height - horizonY - 4) * depth
        val tx = pen.fixed(i, 22) * (width + 20) - 10
        val len = 8 + 36 * depth * (pen.fixed(i, 23) + 0.5f)
        val curve = (pen.fixed(i, 24) - 0.5f) * 2
        pen.brush(this, listOf(Offset(tx, ty), Offset(tx + len * 0.5f, ty + curve), Offset(tx + len, ty + curve * 0.6f)), 0.3f, 0.9f + depth, glink.c((if (snowed > 0) 0.26 else 0.14) * (0.5 + pen.fixed(i, 25))))
    }

    // 季节草叶（数量随 grass 在 .3–1 间插值）。
    val dotN = ((width / 12) * (0.3 + 0.7 * grass)).toInt()
    // Seasons 0 to 2 get their own blade colour; any other value, including the snow season 3,
    // uses the last colour.
    val dotColor = when (season) {
        0 -> pal.green.mix(pal.ground, 0.15)
        1 -> pal.green.mix(InkRGB("2F6B45"), 0.2)
        2 -> InkRGB("A99A5E").mix(pal.ground, 0.3)
        else -> InkRGB("8F7C5E")
    }
    for (i in 0 until dotN) {
        val dx = pen.fixed(i, 31) * width
        val depth = pen.fixed(i, 32)
        val dy = horizonY + 6 + (height - horizonY - 10) * depth
        val gh = 3.5f + 7 * depth
        for (k in 0..2) {
            // The three blades of a clump fan out 0.36 rad apart around straight up (-PI/2), and a
            // per-clump jitter tilts the whole fan.
            val ang = (k - 1) * 0.36f + (-PI.toFloat() / 2) + (pen.fixed(i, 33) - 0.5f) * 0.3f
            val tip = Offset(cos(ang) * gh + dx, sin(ang) * gh + dy)
            pen.brush(this, listOf(Offset(dx, dy), Offset((dx + tip.x) / 2, (dy + tip.y) / 2), tip), 1f, 0.2f, dotColor.c((if (snowed > 0) 0.5 else 0.75) * (0.5 + depth * 0.5)))
        }
        // Frost tips a clump with a white dot only when its per-index value is below frost * 0.5,
        // so more frost means more frosted clumps.
        if (frost > 0 && pen.fixed(i, 34) < frost * 0.5) fill(pen.circle(Offset(dx, dy - gh), 0.8f), Color.White.copy(alpha = 0.8f))
    }

    // Grain is drawn last, so it lies over every earlier layer.
    pen.drawGrain(this)
}

/**
 * 地平线附近的一层薄雾带；fadeLeft > 0 时左缘再铺一层纸色渐隐。
 */
fun InkCtx.drawMoodMist(
    phase: Double,
    termIndex: Int,
    width: Float,
    height: Float,
    horizonY: Float,
    fog: Double,
    fadeLeft: Float,
) {
    // The band starts 8% of the height above the horizon and is 26% of the height tall. Its alpha
    // goes 0, then 0.62 * fog, then 0.22 * fog from top to bottom, so fog 0 leaves it invisible.
    val pal = InkPalette(termIndex, phase)
    val top = horizonY - 0.08f * height
    val bandH = 0.26f * height
    fill(
        inkRectPath(0f, top, width, bandH),
        inkLinear(
            listOf(pal.paper.c(0.0), pal.paper.c(0.62 * fog), pal.paper.c(0.22 * fog)),
            Offset(0f, top), Offset(0f, top + bandH),
        ),
    )
    // The left fade runs horizontally from 0.92 paper at x = 0 to transparent at x = fadeLeft,
    // hiding the scene's left edge.
    if (fadeLeft > 0) {
        fill(
            inkRectPath(0f, 0f, fadeLeft, height),
            inkLinear(
                listOf(pal.paper.c(0.92), pal.paper.c(0.50), pal.paper.c(0.0)),
                Offset.Zero, Offset(fadeLeft, 0f),
            ),
        )
    }
}

/** 土路路面：近宽远窄的闭合路形。 */
private fun roadPath(startX: Float, endX: Float, horizonY: Float, h: Float): Path {
    // The end at startX is 34 px tall (topY - 16 to topY + 18) and the end at endX is 6 px tall
    // (bottomY ± 3). Despite its name, topY lies lower on screen, at 0.30h below the horizon,
    // versus 0.11h for bottomY.
    val wideX = startX
    val narrowX = endX
    val topY = horizonY + h * 0.30f
    val bottomY = horizonY + h * 0.11f
    return Path().apply {
        moveTo(wideX, topY - 16)
        // The control points lie 35% and 30% of the way along the span from each end, so both
        // edges curve smoothly toward the narrow end.
        cubicTo(wideX - (wideX - narrowX) * 0.35f, topY - 30, narrowX + (wideX - narrowX) * 0.30f, bottomY + 2, narrowX, bottomY - 3)
        lineTo(narrowX, bottomY + 3)
        cubicTo(narrowX + (wideX - narrowX) * 0.30f, bottomY + 10, wideX - (wideX - narrowX) * 0.35f, topY + 6, wideX, topY + 18)
        close()
    }
}

/** 脚印：n 个，左右交错、由近及远渐小。 */
private fun footprintsPath(startX: Float, n: Int, horizonY: Float, h: Float): Path {
    val p = Path()
    for (i in 0 until n) {
        // t runs from 0 up to (n - 1) / n, never reaching 1. Prints step left from 20 px to 260 px
        // past startX and rise toward the horizon as t grows.
        val t = i.toFloat() / n
        val x = startX - 20 - 260 * t
        // Even prints sit 4 px up and odd prints 4 px down, giving a left and right gait.
        val dy = if (i % 2 == 0) -4 else 4
        val y = (0.28f - 0.14f * t) * h + horizonY + dy
        // Each oval shrinks from 5×8 at t = 0. With n = 9, the last print (t = 0.889) is about
        // 3.2×5.3 and sits 251 px left of startX.
        val fp = 5 - 2 * t
        val fq = 8 - 3 * t
        p.addOval(Rect(x, y, fp + x, fq + y))
    }
    return p
}

/**
 * 土路 + 两道车辙 + 碎石；细节为脚印时再加脚印。
 */
fun InkCtx.drawMoodRoad(model: MoodSceneModel, layout: BiographySceneLayout) {
    val pal = InkPalette(model.inkTermIndex, model.dayPhase)
    val pen = InkPainter(SeasonSceneSpec(), model.inkTermIndex, 3, layout.sceneWidth, layout.height, model.dayPhase)
    val road = roadPath(layout.roadStartX, layout.roadEndX, layout.horizonY, layout.height)
    // Road face（#CDB78F）。
    fill(road, pal.paper.mix(InkRGB("CDB78F"), 0.55 - pal.night * 0.25).c(0.62 + pal.dayness * 0.20))
    stroke(road, pal.ink.c(0.16), 0.8f)
    // Cart ruts（2 条）。
    val span = layout.roadStartX - layout.roadEndX
    for (r in 0..1) {
        val off = if (r == 0) -4f else 5f
        val pts = (0..6).map { k ->
            val t = k / 6f
            // Rut centre y uses horizon + h·(0.30 - 0.19·t^0.8), which equals roadPath's topY at t
            // = 0 and its bottomY at t = 1, so ruts follow the road. Their offsets of -4 and +5
            // shrink to 40% toward the far end.
            Offset(layout.roadStartX - span * t, layout.horizonY + layout.height * (0.30f - 0.19f * t.pow(0.8f)) + (1f - t * 0.6f) * off + sin(t * 9 + r) * 0.7f)
        }
        pen.brush(this, pts, 1f, 0.3f, pal.ink.c(0.13))
    }
    // Gravel。
    val gN = (span / 14).toInt()
    for (i in 0 until gN) {
        val t = pen.fixed(i, 41)
        fill(
            pen.ellipse(Offset(layout.roadStartX - span * t, layout.horizonY + layout.height * (0.30f - 0.19f * t.pow(0.8f)) + (pen.fixed(i, 42) - 0.5f) * 18 * (1f - t * 0.5f)), 1f + pen.fixed(i, 43) * 1.2f, 0.6f + pen.fixed(i, 43) * 0.5f),
            pal.ink.c(0.2),
        )
    }
    // Footprints。
    if (model.detail == MoodSceneDetail.Footprints) {
        // The count is fixed at 9 prints, and they only appear for the Footprints detail.
        fill(footprintsPath(layout.roadStartX, 9, layout.horizonY, layout.height), pal.ink.c(0.3))
    }
}

// MARK: - 灯

/** 灯体：光晕 + 纱笼渐变 + 竹骨 + 平肩 + 托；按 scale 缩放，居中于 side×side。 */
fun InkCtx.drawMoodLampBody(scale: Float, night: Boolean, side: Float) {
    val moodScenePen = MoodScenePen
    // Everything is laid out around the centre of the side×side box, so the box must be at least
    // about 48·scale wide to hold the glow.
    val c = Offset(side / 2, side / 2)
    val savedBlur = blurSigma
    val savedBlend = blend
    canvas.save()
    try {
        val prevBlur = blurSigma
        blurSigma = 6 * scale
        val glowR = 24 * scale
        try {
            // Night doubles the glow's alpha (0.5 against 0.24).
            fill(moodScenePen.circle(c, glowR), InkRGB("F6B35E").c(if (night) 0.5 else 0.24))
        } finally {
            blurSigma = prevBlur
        }
    } finally {
        canvas.restore()
        blurSigma = savedBlur
        blend = savedBlend
    }
    val w = 9 * scale
    val hh = 12 * scale
    // The body is 9×12 scaled units centred at c. Its corner radius is 3·scale, a third of the
    // width.
    val body = Rect(c.x - w / 2, c.y - hh / 2, c.x + w / 2, c.y + hh / 2)
    val sh = 3 * scale
    val path = inkRoundRectPath(body, sh)
    fill(path, inkLinear(listOf(InkRGB("FFF0D6").c(), InkRGB("F2B870").c()), Offset(c.x, body.top), Offset(c.x, body.bottom)))
    // 描边 + 两根横向竹骨。
    stroke(path, InkProp.c(0.62), 0.8f)
    // Two ribs cross the body at 34% and 66% of its height, inset 0.6 px from each side.
    for (f in listOf(0.34f, 0.66f)) {
        stroke(
            Path().apply { moveTo(body.left + 0.6f, body.top + f * hh); lineTo(body.right - 0.6f, body.top + f * hh) },
            InkProp.c(0.25), 0.5f,
        )
    }
    // 平肩。
    val flare = 1.2f * scale
    moodScenePen.brush(this, listOf(Offset(body.left - flare, body.top - 0.6f), Offset(c.x, body.top - 1.6f * scale), Offset(body.right + flare, body.top - 0.6f)), 1.8f * scale, 1.8f * scale, InkProp.c(0.8), 0.3f)
    // 托。
    moodScenePen.brush(this, listOf(Offset(body.left, body.bottom + 0.4f), Offset(c.x, body.bottom + 1.1f), Offset(body.right, body.bottom + 0.4f)), 1.4f * scale, 1.4f * scale, InkProp.c(0.7))
}

/** 灯杆。 */
fun InkCtx.drawMoodLampPole(w: Float, h: Float) {
    val moodScenePen = MoodScenePen
    // A vertical stroke runs down the centre of the w×h box, bowing 0.4 px right at mid-height.
    moodScenePen.brush(this, listOf(Offset(w / 2, 0f), Offset(w / 2 + 0.4f, h * 0.5f), Offset(w / 2, h)), 1.6f, 1f, InkProp.c(0.7))
}

// MARK: - 篝火

/**
 * 篝火：地面暖晕 + 三层火舌 + 两根柴 + 火星。
 * @param size 篝火基准尺寸；intensity ∈ 0..1；t 驱动火舌摆动与火星上升。
 */
fun InkCtx.drawMoodFire(
    size: Float,
    intensity: Double,
    t: Double,
    sz: Size,
) {
    val moodScenePen = MoodScenePen
    // The fire sits at the bottom centre, at 88% of the box height; every flame, log and spark is
    // placed relative to this point.
    val base = Offset(sz.width / 2, sz.height * 0.88f)
    // 地面暖晕。
    val savedBlur = blurSigma
    val savedBlend = blend
    canvas.save()
    try {
        val prevBlur = blurSigma
        blurSigma = 0.35f * size
        try {
            val glow = moodScenePen.circle(Offset(base.x, base.y - size * 0.38f), 1.05f * size)
            // Glow alpha is 0.24·intensity with a ±0.05 flicker, capped at 0.5. At intensity 1 it
            // swings between 0.19 and 0.29.
            fill(glow, InkRGB("F4A94E").c(minOf(0.5, 0.24 * intensity + sin(t * 3) * 0.05)))
        } finally {
            blurSigma = prevBlur
        }
    } finally {
        canvas.restore()
        blurSigma = savedBlur
        blend = savedBlend
    }
    // Each entry gives a colour, a width ratio and a height ratio, paired with an alpha strength.
    // They are drawn back to front, largest first, so smaller, brighter tongues sit inside larger
    // ones.
    val layers = listOf(
        Triple(InkRGB("D8573A"), 0.52f, 0.96f) to 0.82,
        Triple(InkRGB("EE9A45"), 0.38f, 0.72f) to 0.86,
        Triple(InkRGB("FFE6A8"), 0.20f, 0.44f) to 0.95,
    )
    layers.forEachIndexed { i, (shape, strength) ->
        val (col, wRatio, hRatio) = shape
        // Each layer sways at its own frequency (3 + i) and phase. Only the tip and the upper
        // control points move by wave, so the base stays anchored.
        val wave = sin((3 + i) * t + 2 * i).toFloat() * size * 0.05f
        // Height pulses between 80% and 100% of size·hRatio.
        val height = size * hRatio * (sin((4 + i) * t + i) * 0.1 + 0.9).toFloat()
        val width = wRatio * size
        val top = base.y - height
        val p = Path().apply {
            moveTo(base.x + wave, top)
            cubicTo(base.x + width * 0.75f + wave, base.y - height * 0.5f, base.x + width * 0.5f, base.y, base.x, base.y)
            cubicTo(base.x - width * 0.5f, base.y, base.x - width * 0.75f + wave, base.y - height * 0.5f, base.x + wave, top)
        }
        // Alpha keeps a 0.4 floor, so at intensity 0 the flames still show at 40% of their
        // strength.
        fill(p, col.c(strength * (0.6 * intensity + 0.4)))
    }
    // Logs（两根交叉枯枝）。
    moodScenePen.brush(this, listOf(Offset(base.x - 0.46f * size, base.y + 0.02f * size), Offset(base.x, base.y - 0.03f * size), Offset(base.x + 0.44f * size, base.y - 0.10f * size)), 0.12f * size, 0.10f * size, InkRGB("4A3A2C").c(0.9), 0.1f)
    moodScenePen.brush(this, listOf(Offset(base.x - 0.40f * size, base.y - 0.08f * size), Offset(base.x, base.y + 0.0f), Offset(0.42f * size + base.x, base.y + 0.05f * size)), 0.10f * size, 0.12f * size, InkRGB("5E4836").c(0.9), 0.1f)
    // Sparks。
    for (i in 0 until 4) {
        // Each of the 4 sparks follows a phase looping 0..1 at rate 0.6, offset 0.27 apart. A
        // spark rises from 0.5·size to 1.2·size above the base, fading as (1 - ph) on the way up.
        val ph = (t * 0.6 + 0.27 * i) % 1.0
        val x = sin(t * 2 + i * 2.1).toFloat() * size * 0.18f + base.x
        val y = base.y - (ph.toFloat() * 0.7f + 0.5f) * size
        fill(moodScenePen.circle(Offset(x, y), 0.8f), InkRGB("F08A3C").c((1 - ph) * 0.8 * intensity))
    }
}

// MARK: - 器物零件

/** 灶：灶身 + 炉口 + 余烬；smoke 时加一缕烟。 */
fun InkCtx.drawMoodHearth(w: Float, h: Float, smoke: Boolean) {
    val moodScenePen = MoodScenePen
    // The hearth body covers the lower 45% of the box. Its top edge arches slightly, through a
    // control point 0.1h above top.
    val top = h * 0.55f
    val hearth = Path().apply {
        moveTo(w * 0.04f, h)
        lineTo(w * 0.10f, top); quadraticTo(w * 0.5f, top - h * 0.1f, w * 0.9f, top)
        lineTo(w * 0.96f, h); close()
    }
    fill(hearth, inkLinear(listOf(InkRGB("CFC3AE").c(), InkRGB("958876").c()), Offset(0f, top), Offset(0f, h)))
    stroke(hearth, InkProp.c(0.5), 0.7f)
    // The mouth spans 0.36w to 0.64w and 0.72h to h. Its radius (0.14w) is half its width, so its
    // sides are fully rounded.
    fill(inkRoundRectPath(Rect(w * 0.36f, h * 0.72f, w * 0.28f + w * 0.36f, h * 0.28f + h * 0.72f), w * 0.14f), InkProp.c(0.78))
    // 炉口余烬。
    fill(moodScenePen.circle(Offset(w * 0.5f, h * 0.9f), w * 0.07f), InkRGB("F08A3C").c(0.95))
    if (smoke) {
        // The smoke curls above the hearth and ends at -0.1h, outside the part's box.
        moodScenePen.brush(this, listOf(Offset(w * 0.52f, top - h * 0.04f), Offset(w * 0.46f, top - h * 0.3f), Offset(w * 0.56f, top - h * 0.6f), Offset(w * 0.5f, -h * 0.1f)), 1.8f, 4.5f, InkProp.c(0.14))
    }
}

/** 篮子：椭圆篮身 + 编条 + 提手。 */
fun InkCtx.drawMoodBasket(w: Float, h: Float) {
    val moodScenePen = MoodScenePen
    // The basket body is an ellipse from 0.35h to 0.97h across the full width.
    val r = Rect(0f, h * 0.35f, w, h * 0.35f + h * 0.62f)
    val basin = rectEllipse(r.left, r.top, r.width, r.height)
    fill(basin, inkLinear(listOf(InkRGB("D8BE8C").c(), InkRGB("B5946A").c()), Offset(0f, r.top), Offset(0f, r.bottom)))
    // Five weave strokes are spaced 0.17w apart, from 0.16w to 0.84w. Each bows 0.04w right at the
    // body's centre line.
    for (i in 0 until 5) {
        val x = w * (0.16f + i * 0.17f)
        moodScenePen.brush(this, listOf(Offset(x, r.top + h * 0.08f), Offset(x + w * 0.04f, r.center.y), Offset(x, r.bottom - h * 0.06f)), 0.5f, 0.5f, InkRGB("7E6238").c(0.45))
    }
    stroke(basin, InkProp.c(0.5), 0.7f)
    // The handle's quadratic control sits at -0.5h. With the centre line at 0.66h, its peak is
    // 0.5·0.66h - 0.25h ≈ 0.08h from the top.
    stroke(Path().apply { moveTo(w * 0.12f, r.center.y); quadraticTo(w * 0.5f, -h * 0.5f, w * 0.88f, r.center.y) }, InkRGB("7E6238").c(0.8), 1.1f)
}

/** 嫩苗：茎 + 两片叶 + 地面投影。 */
fun InkCtx.drawMoodSprout(w: Float, h: Float) {
    val moodScenePen = MoodScenePen
    // The stem runs from the bottom up to 0.28h. The two leaves below attach at 0.42h and 0.30h,
    // each with its own angle and size.
    moodScenePen.brush(this, listOf(Offset(w / 2, h), Offset(w / 2 + 0.8f, h * 0.6f), Offset(w / 2, h * 0.28f)), 1.8f, 0.8f, InkRGB("4E7A48").c(0.9))
    moodScenePen.leaf(this, Offset(w / 2, h * 0.42f), -2.5f, w * 0.62f, w * 0.34f, InkRGB("8FB886").c(0.92), InkRGB("3F6A3E").c(0.4))
    moodScenePen.leaf(this, Offset(w / 2, h * 0.30f), -0.65f, w * 0.70f, w * 0.36f, InkRGB("A9CC9A").c(0.95), InkRGB("3F6A3E").c(0.4))
    // The shadow ellipse is centred on the bottom edge, so half of it lies below the box.
    fill(moodScenePen.ellipse(Offset(w / 2, h * 1.0f), w * 0.28f, h * 0.04f), InkProp.c(0.14))
}

/** 刀：刃身 + 中脊 + 护手 + 柄绳 + 柄头。 */
fun InkCtx.drawMoodBlade(w: Float, h: Float) {
    val moodScenePen = MoodScenePen
    val cx = w / 2
    // A pointed five-sided blade is 0.44w wide at 0.14h and 0.36w wide at its base, 0.72h.
    val p = Path().apply { moveTo(cx, 0f); lineTo(cx + 0.22f * w, h * 0.14f); lineTo(cx + 0.18f * w, h * 0.72f); lineTo(cx - 0.18f * w, h * 0.72f); lineTo(cx - 0.22f * w, h * 0.14f); close() }
    // A horizontal gradient across the blade's width shades one side lighter than the other.
    fill(p, inkLinear(listOf(InkRGB("F1EFE8").c(), InkRGB("B3B5B6").c()), Offset(cx - w * 0.2f, 0f), Offset(cx + w * 0.2f, 0f)))
    stroke(p, InkProp.c(0.55), 0.6f)
    moodScenePen.brush(this, listOf(Offset(cx, h * 0.04f), Offset(cx, h * 0.70f)), 0.5f, 0.5f, InkProp.c(0.22))
    // 护手。
    moodScenePen.brush(this, listOf(Offset(cx - 0.7f * w, h * 0.74f), Offset(cx, h * 0.76f), Offset(cx + 0.7f * w, h * 0.74f)), 1.6f, 1.6f, InkRGB("6E5036").c(0.95), 0.3f)
    // 柄绳 + 柄头。
    moodScenePen.brush(this, listOf(Offset(cx, h * 0.76f), Offset(cx, h * 0.96f)), w * 0.30f, w * 0.30f, InkRGB("C2453A").c(0.92))
    // The pommel sits at 0.98h with radius 0.2w, so it extends below the box.
    fill(moodScenePen.circle(Offset(cx, h * 0.98f), w * 0.2f), InkRGB("6E5036").c(0.95))
}

/** 石块。 */
fun InkCtx.drawMoodRock(w: Float, h: Float) {
    val moodScenePen = MoodScenePen
    // Three quadratic curves form the top. The middle one's control sits above the box (-0.1h),
    // putting the crest at about 0.07h.
    val p = Path().apply { moveTo(w * 0.02f, h); quadraticTo(0f, h * 0.40f, w * 0.20f, h * 0.28f); quadraticTo(w * 0.46f, -h * 0.1f, w * 0.78f, h * 0.20f); quadraticTo(w * 1.0f, h * 0.45f, w * 0.98f, h); close() }
    fill(p, inkLinear(listOf(InkRGB("D8CEBB").c(), InkRGB("A39883").c()), Offset.Zero, Offset(0f, h)))
    stroke(p, InkProp.c(0.5), 0.7f)
    moodScenePen.brush(this, listOf(Offset(w * 0.30f, h * 0.45f), Offset(w * 0.42f, h * 0.58f), Offset(w * 0.40f, h * 0.80f)), 0.4f, 0.9f, InkProp.c(0.3))
    moodScenePen.brush(this, listOf(Offset(w * 0.62f, h * 0.40f), Offset(w * 0.70f, h * 0.62f)), 0.4f, 0.8f, InkProp.c(0.24))
}

/** 池塘：水色随夜色加深，含两道水光与岸边石。 */
fun InkCtx.drawMoodPond(w: Float, h: Float, phase: Double, termIndex: Int) {
    val moodScenePen = MoodScenePen
    val pal = InkPalette(termIndex, phase)
    val r = Rect(0f, h * 0.1f, w, h * 0.8f + h * 0.1f)
    // Both water tones darken by up to 60% at full night.
    val water = InkRGB("A9CAD8").mix(InkRGB("2D3550"), pal.night * 0.6)
    val water2 = InkRGB("7FAAC0").mix(InkRGB("1F2539"), pal.night * 0.6)
    val basin = rectEllipse(r.left, r.top, r.width, r.height)
    fill(basin, inkLinear(listOf(water.c(0.9), water2.c(0.95)), Offset(0f, r.top), Offset(0f, r.bottom)))
    // Water sheen（两条，paper 透出）。
    for (s in 0..1) {
        // The two sheen strokes sit at 34% and 64% of the basin height, the second 0.1w further
        // right.
        val sy = r.top + r.height * (0.34f + s * 0.3f)
        val sx = w * (0.22f + s * 0.1f)
        moodScenePen.brush(this, listOf(Offset(sx, sy), Offset(sx + w * 0.2f, sy + 0.6f), Offset(sx + w * 0.42f, sy)), 0.2f, 0.2f, pal.paper.c(0.7), 3f)
    }
    stroke(basin, pal.ink.c(0.3), 0.6f)
    // Shore rocks。
    moodScenePen.brush(this, listOf(Offset(w * 0.06f, r.center.y + 1), Offset(w * 0.30f, r.bottom + 0.5f), Offset(w * 0.55f, r.bottom + 0.6f)), 0.4f, 1.1f, pal.ink.c(0.2))
}

/** 四级石阶，自下而上逐级收窄。 */
fun InkCtx.drawMoodSteps(w: Float, h: Float) {
    val steps = Path()
    for (i in 0 until 4) {
        // Step i is (1 - 0.18i) of the width and centred, from the bottom up. With w = 100, h =
        // 40, step 0 spans x 0..100 at y 30..39, and step 3 spans x 27..73 at y 0..9.
        val wv = w * (1f - i * 0.18f)
        val sh = h / 4
        val sx = (w - wv) / 2
        val sy = h - (i + 1) * sh
        // Each step is 1 px shorter than h/4, leaving a thin gap above it.
        steps.addRoundRect(RoundRect(sx, sy, sx + wv, sy + (sh - 1), CornerRadius(2f, 2f)))
    }
    fill(steps, Color(0xE6C9BFAC))
    stroke(steps, InkRGB("2B2723").c(0.42), 0.6f)
}

/** 书：绕中心倾斜 -5°，投影 + 封面 + 书脊 + 三道横纹 + 描边。 */
fun InkCtx.drawMoodBook(w: Float, h: Float) {
    val jasmine = Color(0xFFB8402F)
    val savedBlur = blurSigma
    val savedBlend = blend
    canvas.save()
    try {
        // Translating to the centre, rotating and translating back tilts the book around its own
        // centre rather than its corner.
        translate(w / 2, h / 2); rotateDegrees(-5.0); translate(-w / 2, -h / 2)
        val cover = inkRoundRectPath(Rect(0f, 0f, w, h), h * 0.10f)
        // 投影。
        val shadowBlur = blurSigma
        val shadowBlend = blend
        canvas.save()
        try {
            val prevBlur = blurSigma
            blurSigma = 0.8f
            try {
                // The shadow is the cover shape moved down 1.2 px and blurred, drawn before the
                // cover so it sits beneath it.
                translate(0f, 1.2f)
                fill(cover, InkProp.c(0.1))
            } finally {
                blurSigma = prevBlur
            }
        } finally {
            canvas.restore()
            blurSigma = shadowBlur
            blend = shadowBlend
        }
        // 书脊 + 横纹（裁在封面内）。
        val clipBlur = blurSigma
        val clipBlend = blend
        canvas.save()
        try {
            // Clipping to the rounded cover keeps the square fill and the spine inside its rounded
            // corners.
            clip(cover)
            fill(inkRectPath(0f, 0f, w, h), Color(0xFFF4EBDA))
            fill(inkRectPath(0f, 0f, w * 0.16f, h), jasmine.copy(alpha = 0.85f))
            // 三道横纹（间距 0.13h，高 0.06h，宽 .5/.5/.3），纵向居中。
            val gap = h * 0.13f
            // The rib height never drops below 1 px on small books.
            val ribH = maxOf(1f, h * 0.06f)
            // The three ribs and two gaps are centred vertically. With h = 40, gap is 5.2 and ribH
            // is 2.4, so the ribs start at 11.2, 18.8 and 26.4.
            var ry = h / 2 - (3 * ribH + 2 * gap) / 2
            for (i in 0 until 3) {
                val wRatio = if (i == 2) 0.3f else 0.5f
                val ribRect = Rect(w * 0.35f, ry, wRatio * w + w * 0.35f, ry + ribH)
                fill(inkRoundRectPath(ribRect, ribH / 2), Color(0xFF3A3530).copy(alpha = 0.32f))
                ry += ribH + gap
            }
        } finally {
            canvas.restore()
            blurSigma = clipBlur
            blend = clipBlend
        }
        // The outline is stroked after the clip is restored, so its full width shows outside the
        // cover edge.
        stroke(cover, InkProp.c(0.45), 0.6f)
    } finally {
        canvas.restore()
        blurSigma = savedBlur
        blend = savedBlend
    }
}

/** 以 (cx, cy) 为中心放置 w×h 的零件：平移到其左上角后绘制。 */
fun InkCtx.atCenter(cx: Float, cy: Float, w: Float, h: Float, draw: InkCtx.() -> Unit) {
    val savedBlur = blurSigma
    val savedBlend = blend
    canvas.save()
    // The top-left corner is the centre minus half the size. For cx 100, cy 50, w 20, h 10,
    // drawing starts from origin (90, 45).
    val left = cx - w / 2
    val top = cy - h / 2
    try {
        translate(left, top)
        draw()
    } finally {
        canvas.restore()
        blurSigma = savedBlur
        blend = savedBlend
    }
}
