/*
 * Draws an animated mood overlay for the today reference scene, choosing its look from a level
 * clamped to 1-5. Levels 1-2 lay a fixed grey wash through ReferenceStill, then a
 * ReferenceTimeline redraws blurred cloud shadows and falling leaves on each tick. Levels 4-5 run
 * a timeline that draws a flickering additive lamp, rising motes, tumbling petals and, at level 5,
 * sparkles; level 3 draws nothing. Each particle routine builds a ReferenceSeededRandom from its
 * own fixed seed on every call and draws from it in a fixed order, so a given draw slot feeds the
 * same particle each frame. Routines that change the InkCtx blend, blur or transform restore them
 * in a finally block, so the next routine starts from the same state.
 */
package com.belnorel.app.feature.tools.todayreference

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.Dp
import com.belnorel.app.design.hex
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkRadial
import com.belnorel.app.feature.today.scene.inkRectPath
import kotlin.math.max
import kotlin.math.sin

/**
 * The reference design's mood layer. Levels 1-2 are overcast (drifting cloud
 * shadows + falling leaves), 3 is calm, 4-5 are bright (a lamp glow, rising
 * motes + drifting petals; 5 adds sparkles).
 */
@Composable
fun TodayMoodLayer(
    level: Int,
    width: Dp,
    height: Dp,
    horizon: Dp,
    figureX: Dp,
    night: Boolean,
    modifier: Modifier = Modifier,
    /** Handed to [tamedTopBarLight] for the bright levels. */
    topBarLight: Boolean = false,
) {
    // Out-of-range levels are clamped rather than rejected: 0 becomes 1 (deep gloom) and 9 becomes
    // 5 (strong brightness).
    val tier = level.coerceIn(1, 5)
    Box(modifier.size(width, height)) {
        when (tier) {
            1, 2 -> GloomyMood(deep = tier == 1, width, height, horizon, night)
            // Only the bright levels get the tamedTopBarLight wrapper; it receives the flag and
            // the height as a raw dp number.
            4, 5 -> Box(Modifier.size(width, height).tamedTopBarLight(topBarLight, height.value)) {
                BrightMood(strong = tier == 5, width, height, horizon, figureX)
            }
            else -> Unit // level 3 is calm
        }
    }
}

// ---- Bright (levels 4-5) --------------------------------------------------

@Composable
private fun BrightMood(
    strong: Boolean, width: Dp, height: Dp, horizon: Dp, figureX: Dp,
) {
    // The Dp values are turned into plain Doubles once, outside the per-frame lambda, for the
    // drawing math.
    val canvasHeight = height.value.toDouble()
    val horizonY = horizon.value.toDouble()
    val moodFigureX = figureX.value.toDouble()
    // Drawing order sets the layering: the lamp sits at the bottom, then motes, then petals, and
    // sparkles go on top.
    ReferenceTimeline(width, height) { time, ink, size ->
        moodLamp(time, ink, strong, canvasHeight, horizonY, moodFigureX)
        moodMotes(time, ink, size, strong, horizonY, moodFigureX)
        moodPetals(time, ink, size, strong)
        if (strong) moodSparkles(time, ink, size, horizonY, moodFigureX)
    }
}

private fun moodLamp(
    time: Double, ink: InkCtx, strong: Boolean,
    canvasHeight: Double, horizonY: Double, moodFigureX: Double,
) {
    // Two sines give a flicker between 0.84 and 1.02; at time 0 it is exactly 0.93.
    val flicker = 0.93 + sin(time * 1.2) * 0.07 + sin(time * 5.3) * 0.02
    val lampY = horizonY + canvasHeight * 0.02
    // With strong set, a canvas height of 400 and flicker 1, the core radius is 400 * 0.3 = 120.
    val size = canvasHeight * (if (strong) 0.3 else 0.24) * flicker

    // Draw additively, then put the canvas, blur and blend back as they were.
    val savedBlur = ink.blurSigma
    val savedBlend = ink.blend
    // The canvas is saved so the translate and scale below are undone in the finally block, even
    // if a fill throws.
    ink.canvas.save()
    try {
        // Plus blending adds the glows onto what is beneath, so the corona and core brighten where
        // they overlap.
        ink.blend = BlendMode.Plus
        // The corona extends 1.7 times beyond the core, so a 120 core gives a 204 radius corona.
        val corona = size * 1.7
        ink.fill(
            refEllipse(
                moodFigureX - corona, lampY - corona, corona * 2, corona * 2,
            ),
            inkRadial(
                listOf(
                    hex("FFD89A", ((if (strong) 0.18 else 0.12) * flicker).toFloat()),
                    Color.Transparent,
                ),
                Offset(moodFigureX.toFloat(), lampY.toFloat()),
                corona.toFloat(),
            ),
        )
        // The core gradient is a pale centre fading through a faint warm ring to transparent at
        // the core radius.
        ink.fill(
            refEllipse(moodFigureX - size, lampY - size, size * 2, size * 2),
            inkRadial(
                listOf(
                    hex("FFEFC4", ((if (strong) 0.36 else 0.26) * flicker).toFloat()),
                    hex("FFD89A", (0.1 * flicker).toFloat()),
                    Color.Transparent,
                ),
                Offset(moodFigureX.toFloat(), lampY.toFloat()),
                size.toFloat(),
            ),
        )
        // The lamp's warm spill onto the ground, squashed flat.
        val spill = size * 1.5
        // The spill is centred 0.075 of the canvas height below the horizon line. The y scale of
        // 0.26 then flattens its circle to an ellipse: a core of 120 gives a spill of 180, drawn
        // 360 wide and about 94 tall.
        ink.translate(moodFigureX.toFloat(), (horizonY + canvasHeight * 0.075).toFloat())
        ink.scale(1f, 0.26f)
        ink.fill(
            refEllipse(-spill, -spill, spill * 2, spill * 2),
            inkRadial(
                listOf(
                    hex("FFE3A8", ((if (strong) 0.26 else 0.18) * flicker).toFloat()),
                    Color.Transparent,
                ),
                Offset.Zero,
                spill.toFloat(),
            ),
        )
    } finally {
        ink.canvas.restore()
        ink.blurSigma = savedBlur
        ink.blend = savedBlend
    }
}

private fun moodMotes(
    time: Double, ink: InkCtx, size: Size,
    strong: Boolean, horizonY: Double, moodFigureX: Double,
) {
    val rng = ReferenceSeededRandom(71)
    val count = if (strong) 54 else 34
    val spanX = size.width * 0.46
    // Motes live between a quarter of horizonY and the canvas bottom, since topLimit + spanY
    // equals size.height.
    val topLimit = horizonY * 0.25
    val spanY = size.height - topLimit
    val cream = hex("FFE3A0")
    val peach = hex("FFC9A0")
    repeat(count) {
        // Base x falls within spanX on either side of the figure; a width of 400 gives ±184.
        val baseX = moodFigureX + (rng.next() * 2 - 1) * spanX
        val baseY = rng.next() * spanY
        val speed = 12 + rng.next() * 16
        val phase = rng.next() * 10
        val amplitude = 4 + rng.next() * 8
        val radius = 1.2 + rng.next() * 2.2
        // Drift falls as time rises. Kotlin's % keeps the sign of the dividend, so a negative
        // drift gets spanY added back. With spanY 300 and drift -50, the remainder is -50, plus
        // 300 gives 250, so the mote sits at topLimit + 250.
        val drift = baseY - speed * time
        val moteY = topLimit + drift % spanY + (if (drift < 0) spanY else 0.0)
        val moteX = baseX + sin(time * 0.8 + phase) * amplitude
        // Fade is 1 at the top limit and 0 at the bottom. The first alpha factor therefore runs
        // from 0.22 near the top to 0.72 at the bottom, and the twinkle factor runs from 0.1 to
        // 1.0.
        val fade = 1 - ((moteY - topLimit) / spanY)
        val alpha = ((1 - fade) * 0.5 + 0.22) * (0.55 + sin(time * 2.4 + phase) * 0.45)
        // The colour draw is the seventh value per mote and must stay after the others to keep the
        // draw slots aligned.
        val color = if (rng.next() > 0.5) cream else peach
        // A soft halo 2.6 times the radius at 22% of the alpha goes down first, then the solid
        // core on top of it.
        ink.fill(
            refEllipse(
                moteX - radius * 2.6, moteY - radius * 2.6,
                radius * 5.2, radius * 5.2,
            ),
            color.copy(alpha = (alpha * 0.22).toFloat().coerceIn(0f, 1f)),
        )
        ink.fill(
            refEllipse(moteX - radius, moteY - radius, radius * 2, radius * 2),
            color.copy(alpha = alpha.toFloat().coerceIn(0f, 1f)),
        )
    }
}

private fun moodPetals(
    time: Double, ink: InkCtx, size: Size, strong: Boolean,
) {
    val rng = ReferenceSeededRandom(83)
    val count = if (strong) 14 else 8
    val deep = hex("FFD6DC")
    val straight = hex("F4A7B4")
    repeat(count) {
        val baseX = rng.next() * size.width
        val baseY = rng.next() * size.height
        val speedY = 22 + rng.next() * 18
        val speedX = 16 + rng.next() * 14
        val phase = rng.next() * 10
        val spread = 5 + rng.next() * 4
        val x = baseX + speedX * time + sin(time * 1.3 + phase) * 12
        val y = baseY + speedY * time
        // For non-negative x the modulo keeps the petal within -15 to width + 15, so it leaves one
        // side fully before coming back on the other. With width 400, x 420 maps to 405 and x 435
        // maps to -10.
        val wrappedX = ((x % (size.width + 30)) - 15)
        // Vertical wrapping works the same way with a 10 margin, giving -10 to height + 10 for
        // non-negative y.
        val wrappedY = ((y % (size.height + 20)) - 10)
        val spin = 1.6 * time + phase
        val alpha = 0.55 + sin(time * 1.1 + phase) * 0.25
        // A small oval petal, drawn in a spun frame.
        val petal = refEllipse(-spread / 2, -spread * 0.32, spread, spread * 0.64)
        val savedBlur = ink.blurSigma
        val savedBlend = ink.blend
        // Each petal saves and restores separately so translations and rotations do not build up
        // from one petal to the next.
        ink.canvas.save()
        try {
            ink.translate(wrappedX.toFloat(), wrappedY.toFloat())
            ink.rotateRadians(spin)
            ink.fill(petal, deep.copy(alpha = alpha.toFloat().coerceIn(0f, 1f)))
            ink.stroke(
                petal,
                straight.copy(alpha = (alpha * 0.6).toFloat().coerceIn(0f, 1f)),
                0.6f,
            )
        } finally {
            ink.canvas.restore()
            ink.blurSigma = savedBlur
            ink.blend = savedBlend
        }
    }
}

private fun moodSparkles(
    time: Double, ink: InkCtx, size: Size, horizonY: Double, moodFigureX: Double,
) {
    val rng = ReferenceSeededRandom(97)
    val butter = hex("FFF6DC")
    repeat(9) {
        val baseX = moodFigureX + (rng.next() * 2 - 1) * size.width * 0.3
        // Sparkles sit between 0.35 and 1.10 of horizonY vertically.
        val baseY = horizonY * 0.35 + rng.next() * (horizonY * 0.75)
        val phase = rng.next() * 12
        // Negative sine halves are clamped to 0. The skip below hides a sparkle for a little over
        // half of each cycle. It happens after all three draws, so later sparkles keep their
        // values.
        val glance = max(0.0, sin(time * 1.7 + phase))
        if (glance <= 0.05) return@repeat
        // The star's arm length grows from 2 to 7 as the glance rises to 1.
        val reach = 2 + glance * 5
        // The four tips point up, right, down and left. Control points at 0.18 of the reach pull
        // each edge toward the centre, so the arms curve inward.
        val star = Path().apply {
            moveTo(baseX.toFloat(), (baseY - reach).toFloat())
            quadraticTo(
                (baseX + reach * 0.18).toFloat(), (baseY - reach * 0.18).toFloat(),
                (baseX + reach).toFloat(), baseY.toFloat(),
            )
            quadraticTo(
                (baseX + reach * 0.18).toFloat(), (baseY + reach * 0.18).toFloat(),
                baseX.toFloat(), (baseY + reach).toFloat(),
            )
            quadraticTo(
                (baseX - reach * 0.18).toFloat(), (baseY + reach * 0.18).toFloat(),
                (baseX - reach).toFloat(), baseY.toFloat(),
            )
            quadraticTo(
                (baseX - reach * 0.18).toFloat(), (baseY - reach * 0.18).toFloat(),
                baseX.toFloat(), (baseY - reach).toFloat(),
            )
            close()
        }
        ink.fill(
            star,
            butter.copy(alpha = (0.55 + glance * 0.4).toFloat().coerceIn(0f, 1f)),
        )
    }
}

// ---- Overcast (levels 1-2) ------------------------------------------------

@Composable
private fun GloomyMood(
    deep: Boolean, width: Dp, height: Dp, horizon: Dp, night: Boolean,
) {
    Box(Modifier.size(width, height)) {
        // Heavy cool grey wash over the whole frame.
        ReferenceStill(width, height) { ink, size ->
            val rect = inkRectPath(0f, 0f, size.width, size.height)
            // A vertical gradient darkens the top most and fades to 4% alpha at the bottom.
            ink.fill(
                rect,
                inkLinear(
                    listOf(
                        hex("4F5670", if (deep) 0.40f else 0.26f),
                        hex("6B7088", if (deep) 0.18f else 0.10f),
                        hex("6B7088", 0.04f),
                    ),
                    Offset(size.width / 2f, 0f),
                    Offset(size.width / 2f, size.height),
                ),
            )
            // A radial layer, transparent at the centre and dark toward the edges, adds a
            // vignette.
            ink.fill(
                rect,
                inkRadial(
                    listOf(
                        Color.Transparent,
                        hex("2B2F48", if (deep) 0.34f else 0.22f),
                    ),
                    Offset(size.width / 2f, size.height / 2f),
                    size.height * 0.95f,
                    size.height * 0.3f,
                ),
            )
        }
        val horizonY = horizon.value.toDouble()
        ReferenceTimeline(width, height) { time, ink, size ->
            moodCloudShadows(time, ink, size, deep, horizonY, night)
            moodLeaves(time, ink, size, deep)
        }
    }
}

private fun moodCloudShadows(
    time: Double, ink: InkCtx, size: Size,
    deep: Boolean, horizonY: Double, night: Boolean,
) {
    val rng = ReferenceSeededRandom(61)
    val count = if (deep) 6 else 4
    val shade = hex(if (night) "1E2238" else "3B4058")
    val savedBlur = ink.blurSigma
    // Every cloud shadow uses an 18 blur, and the previous sigma is restored in finally.
    ink.blurSigma = 18f
    try {
        repeat(count) { index ->
            val baseX = rng.next() * size.width
            // Shadow tops range from 10 above the canvas down to 0.55 (deep) or 0.4 of horizonY.
            val baseY = -10 + rng.next() * horizonY * (if (deep) 0.55 else 0.4)
            val w = 150 + rng.next() * 170
            val h = w * (0.28 + rng.next() * 0.1)
            val speed = 5 + rng.next() * 6
            // The modulo and the -w offset keep x within -w to width, so a shadow re-enters from
            // fully off the left edge. With width 400, w 200 and 650 travelled, 650 % 600 = 50,
            // giving -150.
            val x = (baseX + speed * time) % (size.width + w) - w
            // Odd-index shadows are 80% as dark; in the deep case that gives 0.34 and 0.272
            // alternately.
            val alpha = (if (deep) 0.34 else 0.24) * (if (index % 2 == 0) 1.0 else 0.8)
            val color = shade.copy(alpha = alpha.toFloat())
            // Two overlapping blobs make a shadow rather than an oval.
            ink.fill(refEllipse(x, baseY, w, h), color)
            // The second blob is narrower, taller and raised by 40% of h, so it bulges above the
            // first.
            ink.fill(refEllipse(x + w * 0.25, baseY - h * 0.4, w * 0.55, h * 1.1), color)
        }
    } finally {
        ink.blurSigma = savedBlur
    }
}

private fun moodLeaves(time: Double, ink: InkCtx, size: Size, deep: Boolean) {
    val rng = ReferenceSeededRandom(89)
    val count = if (deep) 16 else 9
    val leaf = hex("8C7F74", 0.7f)
    val stem = hex("5E544B", 0.55f)
    repeat(count) {
        val baseX = rng.next() * size.width
        val baseY = rng.next() * size.height
        val speed = 26 + rng.next() * 20
        val phase = rng.next() * 10
        val spread = 6 + rng.next() * 4
        // Each leaf sways ±14 around its base while the whole set creeps left.
        val x = baseX + sin(time * 1.1 + phase) * 14 - (time * 6) % (size.width + 40)
        // The leaves creep left by (time * 6) % (width + 40). One shift of width + 40 brings any x below
        // -20 back in at the right.
        val wrappedX = if (x < -20) x + size.width + 40 else x
        val y = baseY + speed * time
        // Vertical wrapping keeps the leaf within -12 to height + 12 for non-negative y.
        val wrappedY = (y % (size.height + 24)) - 12
        val spin = 1.2 * time + phase
        // A small leaf: two eased lobes, drawn in a spun frame.
        val leafPath = Path().apply {
            moveTo((-spread / 2).toFloat(), 0f)
            quadraticTo(0f, (-spread * 0.42).toFloat(), (spread / 2).toFloat(), 0f)
            quadraticTo(0f, (spread * 0.42).toFloat(), (-spread / 2).toFloat(), 0f)
        }
        val savedBlur = ink.blurSigma
        val savedBlend = ink.blend
        // The canvas is saved per leaf so each translate and rotate applies to that leaf alone.
        ink.canvas.save()
        try {
            ink.translate(wrappedX.toFloat(), wrappedY.toFloat())
            ink.rotateRadians(spin)
            ink.fill(leafPath, leaf)
            ink.stroke(leafPath, stem, 0.6f)
        } finally {
            ink.canvas.restore()
            ink.blurSigma = savedBlur
            ink.blend = savedBlend
        }
    }
}
