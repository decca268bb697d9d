/*
 * Renders the home ink scene as a stack of layers inside a clipped Box: a bitmap holding the
 * backdrop and tree, a canvas with the plot and residence, the deer, a mist band, optional
 * particles and a vignette. The supplied instant sets the day phase and term index, and these
 * decide the palette, season, frost, residence lighting and the keys for the bitmap. The
 * residence's rise progress and the plot's opacity animate toward their targets over 500 ms. Every
 * layer scales its canvas by the screen density so it can draw in dp units. Each layer saves the
 * canvas and the shared InkCtx state around its drawing and restores them afterwards.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.LocalAppContentIsActive
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.InkPainter
import com.belnorel.app.feature.today.scene.TodayInkDeer
import com.belnorel.app.feature.today.scene.inkEllipsePath
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkRadial
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import com.belnorel.app.shared.rememberReduceMotion
import java.time.Instant
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Builds a Rect from an origin and a size; for example, rc(10, 20, 30, 40) gives left 10, top 20,
 * right 40, bottom 60.
 */
internal fun rc(x: Float, y: Float, w: Float, h: Float): Rect = Rect(x, y, x + w, y + h)

/** Dashed strokes along [pts] with the dash phase carried over from segment to segment. When [closed] is
 *  true the first point is appended so the traversal returns to its start. */
internal fun dashedSegments(pts: List<Offset>, closed: Boolean, on: Float, off: Float): androidx.compose.ui.graphics.Path {
    val out = androidx.compose.ui.graphics.Path()
    // A closed call calls first() on the list, so it needs at least one point. An empty list that
    // is not closed yields an empty path, because the loop runs zero times.
    val list = if (closed) pts + pts.first() else pts
    // The remaining length of the current dash or gap, and whether it is drawn, persist across
    // segments. This way a dash cut off at a corner carries on into the next segment.
    var dash = on
    var drawing = true
    for (i in 0 until list.size - 1) {
        var a = list[i]
        val b = list[i + 1]
        val segLen = hypot(b.x - a.x, b.y - a.y)
        // The max guard avoids dividing by zero when two points coincide. Such a segment has
        // length 0, so the while loop skips it.
        val dx = (b.x - a.x) / max(segLen, 1e-4f)
        val dy = (b.y - a.y) / max(segLen, 1e-4f)
        var rem = segLen
        while (rem > 1e-4f) {
            // Each step ends at whichever comes first, the end of the segment or the end of the
            // dash. For example, with on 4, off 2 and a segment of length 10, the steps are 4
            // drawn, 2 skipped and 4 drawn.
            val step = min(rem, dash)
            val next = Offset(a.x + dx * step, a.y + dy * step)
            if (drawing) { out.moveTo(a.x, a.y); out.lineTo(next.x, next.y) }
            rem -= step
            dash -= step
            // The tolerance absorbs float rounding, so a dash that is used up to within 1e-4 still
            // flips the state.
            if (dash <= 1e-4f) { drawing = !drawing; dash = if (drawing) on else off }
            a = next
        }
    }
    return out
}

/**
 * The home ink scene: a baked backdrop with the tree, the plot fading out or the residence rising,
 * the deer, a mist band, drifting particles and a vignette.
 */
@Composable
fun HomeSceneCanvas(
    state: HomeSceneState,
    residenceType: HomeResidenceType,
    businessPaymentCount: Int?,
    directionalRowCount: Int?,
    width: Dp,
    height: Dp,
    modifier: Modifier = Modifier,
    inkNow: Instant = remember { Instant.now() },
) {
    // The dp values of width and height serve as drawing units, because every canvas below is
    // scaled by the density first.
    val w = width.value
    val h = height.value
    val dayPhase = HomeSceneCanvasSupport.inkDayPhase(inkNow)
    // nightFrac and duskFrac are each exactly 0 or 1. Their ranges overlap, so a phase of 0.18
    // counts as both night and dusk.
    val nightFrac = when {
        dayPhase < 0.21 -> 1.0
        dayPhase > 0.80 -> 1.0
        else -> 0.0
    }
    val duskFrac = when {
        dayPhase in 0.17..0.30 -> 1.0
        dayPhase in 0.70..0.84 -> 1.0
        else -> 0.0
    }
    val termIndex = HomeSceneCanvasSupport.inkTermIndex(inkNow)
    // The season is the term index divided by 6 and clamped to 0..3. For example, term 14 gives
    // season 2, which gives frost 0.4.
    val season = (termIndex / 6).coerceAtLeast(0).coerceAtMost(3)
    val frost = if (season == 3) 1.0 else if (season == 2) 0.4 else 0.0

    // Quantized day phase; it keys the baked backdrop.
    val quantizedPhase = HomeSceneCanvasSupport.inkQuantized(dayPhase)
    // The horizon sits at 60% of the height, with the ground 11% of the height below it. With h =
    // 400, the horizon is at 240 and the ground at 284.
    val horizonY = h * 0.60f
    val groundY = horizonY + h * 0.11f
    val plotX = w * 0.60f
    val isEmpty = state is HomeSceneState.Empty
    // Each case pairs a rise target with a residence kind. Empty targets 0, so the residence is
    // never drawn for it. A finished House takes its kind from the residenceType parameter, while
    // Building uses its own type.
    val info = when (state) {
        is HomeSceneState.Empty -> 0.0 to HomeInkKind.apartment
        is HomeSceneState.Building -> state.progress to homeInkKind(state.type)
        is HomeSceneState.House -> 1.0 to homeInkKind(residenceType)
    }
    val progressTarget = info.first.toFloat()
    val progress by animateFloatAsState(progressTarget, tween(500, easing = FastOutSlowInEasing), label = "homeScene.progress")
    // The plot is fully visible only in the Empty state, and it fades out over 500 ms once
    // building starts.
    val plotTarget = if (isEmpty) 1f else 0f
    val plotOpacity by animateFloatAsState(plotTarget, tween(500, easing = FastOutSlowInEasing), label = "homeScene.plot")

    // A null payment count defaults to 6, and the result is clamped to 3..12. A null row count
    // defaults to half the payments, rounded up, and rows always stay within 1..payments. For
    // example, null and null give 6 payments and 3 rows.
    val payments = (businessPaymentCount ?: 6).coerceIn(3, 12)
    val rows = (directionalRowCount ?: (payments + 1) / 2).coerceIn(1, payments)

    val density = LocalDensity.current.density
    val reduceMotion = rememberReduceMotion()
    val contentActive = LocalAppContentIsActive.current

    // The backdrop and the tree are static for these keys, so they are baked once into a bitmap.
    val bitmap = remember(width, height, termIndex, quantizedPhase, season, density) {
        renderBitmap(w, h, density) { ctx ->
            drawBackdrop(
                ctx,
                phase = quantizedPhase,
                termIndex = termIndex,
                width = w,
                height = h,
                horizonY = horizonY,
                sun = celestialPoint(dayPhase, w, horizonY),
                fog = 0.3,
                frost = frost,
                grass = if (season == 3) 0.25 else 0.6,
                season = season,
            )
            val treeX = w * 0.24f
            // The tree is drawn with the lit flag off, whatever the time of day.
            val nonRelativeDescriptor = HomeInkArt(w, h, groundY, treeX, termIndex, quantizedPhase, season, false)
            nonRelativeDescriptor.drawTree(ctx, treeX)
        }
    }

    Box(modifier = modifier.size(width, height).clipToBounds()) {
        // Backdrop bitmap, then the plot and the residence on top of it.
        Canvas(Modifier.size(width, height)) {
            // The bitmap measures w·density by h·density pixels, truncated. Drawing it at the
            // canvas size stretches it over any fraction of a pixel that was lost.
            drawImage(bitmap, dstSize = IntSize(size.width.toInt(), size.height.toInt()))
            val canvas = drawContext.canvas
            canvas.save()
            // After this scale, the HomeInkArt coordinates in dp line up with the baked bitmap.
            canvas.scale(density, density)
            val ctx = InkCtx(canvas)
            // The plot, faded with its own opacity; a partial opacity draws through a layer.
            if (plotOpacity > 0.001f) {
                val opacity = plotOpacity
                if (opacity >= 0.999f) {
                    // drawPlot may change the blur and blend on the shared ctx. They are saved
                    // here and put back in finally, so the residence draws with the same starting
                    // state.
                    val blurSigma = ctx.blurSigma
                    val blend = ctx.blend
                    ctx.canvas.save()
                    try {
                        HomeInkArt(w, h, groundY, plotX, termIndex, quantizedPhase, season, false).drawPlot(ctx)
                    } finally {
                        ctx.canvas.restore()
                        ctx.blurSigma = blurSigma
                        ctx.blend = blend
                    }
                } else if (!(opacity <= 0.001f)) {
                    val blurSigma = ctx.blurSigma
                    val blend = ctx.blend
                    val layerPaint = Paint()
                    layerPaint.alpha = opacity
                    // The huge layer bounds make sure that no part of the plot is clipped by the
                    // layer.
                    ctx.canvas.saveLayer(Rect(-100000f, -100000f, 100000f, 100000f), layerPaint)
                    try {
                        HomeInkArt(w, h, groundY, plotX, termIndex, quantizedPhase, season, false).drawPlot(ctx)
                    } finally {
                        ctx.canvas.restore()
                        ctx.blurSigma = blurSigma
                        ctx.blend = blend
                    }
                }
            }
            // The residence, drawn once its rise passes 0.02; lit at night and at dusk.
            if (progress > 0.02f) {
                // The residence is lit when either the night flag or the dusk flag is set. The
                // rise handed to drawHouse is held within 0.04..1, so a progress of 0.03 still
                // draws at 0.04.
                HomeInkArt(w, h, groundY, plotX, termIndex, quantizedPhase, season, nightFrac > 0.3 || duskFrac > 0.3)
                    .drawHouse(ctx, info.second, max(progress, 0.04f).coerceAtMost(1f), payments, rows)
            }
            canvas.restore()
        }

        // The deer, lying on the empty plot and standing otherwise, grounded on the plot line.
        val s = w * 0.085f * if (isEmpty) 1.3f else 1f
        // The deer sits 22% of the width to the left of the plot's x position. Its baseline uses
        // the unscaled deer width, so the lying and standing deer rest on the same line.
        HomeInkDeerView(
            lying = isEmpty,
            w = s,
            phase = quantizedPhase,
            term = termIndex,
            modifier = Modifier.groundedOffset(
                x = plotX - w * 0.22f,
                baseY = groundY + h * 0.045f + 0.14f * (w * 0.085f),
                size = homeInkDeerSize(s, isEmpty),
            ),
            alpha = 0.94f,
        )

        // Mist band across the horizon.
        Canvas(Modifier.size(width, height)) {
            val canvas = drawContext.canvas
            canvas.save()
            canvas.scale(density, density)
            // The mist uses the same fog strength of 0.3 that is passed to the baked backdrop.
            drawMist(InkCtx(canvas), quantizedPhase, termIndex, w, h, horizonY, 0.3)
            canvas.restore()
        }

        // Particles, left out under reduced motion.
        if (!reduceMotion) {
            // Particles switch to night mode only when nightFrac is above 0.5, which means the
            // night flag is set.
            HomeInkParticles(w, h, horizonY, season, nightFrac > 0.5, termIndex, quantizedPhase, contentActive)
        }

        // Radial vignette over the whole scene.
        Canvas(Modifier.size(width, height)) {
            val canvas = drawContext.canvas
            canvas.save()
            canvas.scale(density, density)
            drawVignette(InkCtx(canvas), quantizedPhase, termIndex, w, h)
            canvas.restore()
        }
    }
}

/** Sun or moon position along its arc over the horizon for the given day phase. */
private fun celestialPoint(dayPhase: Double, width: Float, horizonY: Float): Offset {
    // Day runs from phase 0.22 to 0.80, and prog moves from 0 to 1 across it. At night, phases
    // below 0.5 have 1 added, so the arc continues through midnight. For example, a phase of 0.9
    // gives a prog of about 0.24, and 0.1 gives about 0.71.
    val isDay = dayPhase > 0.22 && dayPhase < 0.80
    val prog = if (isDay) (dayPhase - 0.22) / 0.58 else ((dayPhase + if (dayPhase < 0.5) 1 else 0) - 0.80) / 0.42
    // The body moves from 10% to 44% of the width. It is highest at prog 0.5, lifted by 60% of the
    // horizon height plus 12. With a horizon at 240, the peak is at y = 84, and y never goes above
    // 24.
    val x = width * (0.10f + prog.toFloat() * 0.34f)
    val y = horizonY - sin(prog * PI).toFloat() * horizonY * 0.6f - 12f
    return Offset(x, max(y, 24f))
}

/**
 * Unknown maps to the apartment kind. Detached, self-built and other residences all share the
 * cottage kind.
 */
private fun homeInkKind(type: HomeResidenceType): HomeInkKind = when (type) {
    HomeResidenceType.apartment, HomeResidenceType.unknown -> HomeInkKind.apartment
    HomeResidenceType.townhouse -> HomeInkKind.townhouse
    HomeResidenceType.courtyard -> HomeInkKind.courtyard
    HomeResidenceType.detachedHouse, HomeResidenceType.selfBuilt, HomeResidenceType.other -> HomeInkKind.cottage
}

/** Draws into an offscreen bitmap at the given density. */
private fun renderBitmap(w: Float, h: Float, density: Float, draw: (InkCtx) -> Unit): ImageBitmap {
    // Each side is at least one pixel, so a zero or tiny size still gives a valid bitmap.
    val bmp = ImageBitmap((w * density).toInt().coerceAtLeast(1), (h * density).toInt().coerceAtLeast(1))
    val canvas = androidx.compose.ui.graphics.Canvas(bmp)
    // The density scale lets the callback draw in the same dp units as the live canvases.
    canvas.scale(density, density)
    draw(InkCtx(canvas))
    return bmp
}

// Centres an item of [size] on [x] and stands its bottom on [baseY], sunk 3dp into the ground.
private fun Modifier.groundedOffset(x: Float, baseY: Float, size: Size): Modifier = this.offset(
    x = (x - size.width / 2f).dp,
    y = (baseY - size.height + 3f).dp,
)

/** Radial vignette, deep blue at night and a faint warm brown otherwise. */
private fun drawVignette(ctx: InkCtx, phase: Double, term: Int, width: Float, height: Float) {
    val pal = InkPalette(term, phase)
    // The night edge grows stronger with pal.night. The day edge keeps a fixed alpha of 0.07.
    val edge = if (pal.night > 0.5) InkRGB("0F1424").c(pal.night * 0.20) else InkRGB("6B5A48").c(0.07)
    ctx.fill(
        inkRectPath(0f, 0f, width, height),
        inkRadial(listOf(Color.Transparent, edge), Offset(width / 2f, height / 2f), 1.1f * height, height * 0.5f),
    )
}

/** Paper-coloured mist band across the horizon. */
private fun drawMist(ctx: InkCtx, phase: Double, termIndex: Int, width: Float, height: Float, horizonY: Float, fog: Double) {
    val pal = InkPalette(termIndex, phase)
    // The band runs from transparent at the top, through 0.62·fog in the middle, to 0.22·fog at
    // the bottom. With a fog of 0.3, the middle reaches an alpha of 0.186.
    val array = listOf(pal.paper.c(0.0), pal.paper.c(0.62 * fog), pal.paper.c(0.22 * fog))
    // The band starts 8% of the height above the horizon and is 26% of the height tall, so most of
    // it lies over the ground.
    val plotTop = horizonY - height * 0.08f
    val bandHeight = height * 0.26f
    ctx.fill(
        inkRectPath(0f, plotTop, width, bandHeight),
        inkLinear(array, Offset(0f, plotTop), Offset(0f, plotTop + bandHeight)),
    )
}

/** The ink deer, standing or lying; while lying it sways and blinks as long as the app content is active. */
@Composable
fun HomeInkDeerView(
    lying: Boolean,
    w: Float,
    phase: Double,
    term: Int,
    modifier: Modifier = Modifier,
    alpha: Float = 1f,
) {
    val deerSize = homeInkDeerSize(w, lying)
    // The painter is rebuilt only when the term or phase changes. It is sized 100 by 100 with a
    // seed of 1.
    val painter = remember(term, phase) {
        InkPainter(SeasonSceneSpec(), term, 1, 100f, 100f, phase)
    }
    // Reduced motion or inactive content stops the clock. LaunchedEffect restarts when this flag
    // changes, which cancels any running loop.
    val animating = !rememberReduceMotion() && LocalAppContentIsActive.current
    var seconds by remember { mutableDoubleStateOf(0.0) }
    LaunchedEffect(animating) {
        if (!animating) {
            // Resetting to 0 freezes the lying pose at its t = 0 sway and blink values.
            seconds = 0.0
            return@LaunchedEffect
        }
        // The first frame timestamp becomes time zero, so seconds counts from the moment the
        // animation started.
        val start = withFrameNanos { it }
        var last = start
        while (true) {
            val now = withFrameNanos { it }
            // About 12 updates per second are enough for the slow motion.
            if (now - last >= 83_000_000L) {
                seconds = (now - start) / 1e9
                last = now
            }
        }
    }

    val density = LocalDensity.current.density
    Canvas(modifier.size(deerSize.width.dp, deerSize.height.dp)) {
        val t = seconds
        // Two slow sines add up to a sway of at most 1.5 in either direction. The standing deer
        // does not sway.
        val sway = if (lying) sin(0.31 * t) * 1.0 + sin(0.83 * t + 1.0) * 0.5 else 0.0
        // A blink lasts 0.18 s in every 5.7 s cycle, and the first falls at t = 4.2. At the
        // roughly 83 ms update step, each blink spans about two updates.
        val blink = if (lying && (1.5 + t) % 5.7 < 0.18) 1.0 else 0.0
        val canvas = drawContext.canvas
        canvas.save()
        canvas.scale(density, density)
        val ctx = InkCtx(canvas)
        if (alpha >= 0.999f) {
            val blurSigma = ctx.blurSigma
            val blend = ctx.blend
            ctx.canvas.save()
            try {
                TodayInkDeer.draw(ctx, painter, deerSize, lying, null, sway, blink, t)
            } finally {
                ctx.canvas.restore()
                ctx.blurSigma = blurSigma
                ctx.blend = blend
            }
        } else if (!(alpha <= 0.001f)) {
            val blurSigma = ctx.blurSigma
            val blend = ctx.blend
            val layerPaint = Paint()
            layerPaint.alpha = alpha
            ctx.canvas.saveLayer(Rect(-100000f, -100000f, 100000f, 100000f), layerPaint)
            try {
                TodayInkDeer.draw(ctx, painter, deerSize, lying, null, sway, blink, t)
            } finally {
                ctx.canvas.restore()
                ctx.blurSigma = blurSigma
                ctx.blend = blend
            }
        }
        canvas.restore()
    }
}

/**
 * A standing deer is 1.52 times as tall as it is wide, and a lying deer 0.78 times.
 */
fun homeInkDeerSize(w: Float, lying: Boolean): Size = Size(w, (if (lying) 0.78f else 1.52f) * w)

// Drifting particles: leaves (season 0), petals (season 2), snowflakes (season 3), otherwise warm glow dots
// at night or faint ink specks by day. The clock ticks at about 30 fps while the app content is active.
@Composable
private fun HomeInkParticles(
    width: Float,
    height: Float,
    horizonY: Float,
    season: Int,
    isNight: Boolean,
    term: Int,
    phase: Double,
    contentActive: Boolean,
) {
    class Seed(val x: Float, val y: Float, val speed: Float, val phase: Float)

    // This works out to 49 particles, with a drift rate of about 54.8 per second before each
    // particle's speed factor is applied.
    val count = (18.0 + 60 * 0.526).toInt()
    val burst = 18.0 + 70 * 0.526
    // The fixed seed 5 gives the same particle layout on every composition. y is stored as a
    // fraction that is later multiplied by the height.
    val seeds = remember(width, count) {
        val rng = HomeSeededRandom(5)
        List(count) { Seed(x = rng.next() * width, y = rng.next(), speed = rng.next() + 0.5f, phase = 100f * rng.next()) }
    }
    val painter = remember(term, phase, width, height) { InkPainter(SeasonSceneSpec(), term, 3, width, height, phase) }
    val pal = painter.pal
    val bloss1 = InkRGB("C98E52").mix(pal.accent, 0.15)
    val bloss2 = InkRGB("B8A26C")
    val leafC = pal.accent
    val warm = InkRGB("F5D98A")
    val flake = InkRGB("8E9DB2")

    var seconds by remember { mutableDoubleStateOf(0.0) }
    val gateKey = contentActive
    // While the content is inactive, seconds stays at 0, so the particles freeze at their seed
    // positions.
    LaunchedEffect(gateKey) {
        if (!gateKey) { seconds = 0.0; return@LaunchedEffect }
        // Because last starts at 0, the first frame updates immediately. Since the time is read
        // from the wall clock, the particles resume where wall time places them and do not restart
        // from zero.
        var last = 0L
        while (true) {
            val t = withFrameNanos { it }
            if (t - last >= 33_000_000L) {
                // Wall-clock seconds since 2001-01-01 UTC, including the wall clock's sub-second part.
                val wallNow = Instant.now()
                seconds = wallNow.epochSecond - 978_307_200.0 + wallNow.nano / 1e9
                last = t
            }
        }
    }

    val density = LocalDensity.current.density
    Canvas(Modifier.size(width.dp, height.dp)) {
        val t = seconds
        val canvas = drawContext.canvas
        canvas.save()
        canvas.scale(density, density)
        val ctx = InkCtx(canvas)
        for (i in seeds.indices) {
            val s = seeds[i]
            val v = s.speed
            val seed = s.phase
            // At night in season 1 every particle falls at a constant 6 per second. Otherwise the
            // fall is 22 times the particle's speed.
            val fall = if (season == 1 && isNight) 6.0 else 22.0 * v
            val burstVal = (t * burst * v % width).toFloat()
            // Horizontal drift runs leftward and wraps at the width. For example, with width 300,
            // x 10 and a drift of 50, s1 is -40 and the wrapped position is 260.
            val s1 = (s.x - burstVal) % width
            val ax = if (s1 < 0f) s1 + width else s1
            // The vertical position wraps at the height, and the seed phase staggers particles
            // that start at similar heights.
            val ay = ((s.y * height.toDouble() + fall * t + seed) % height).toFloat()
            // A sine wobble of up to 3 units either way is added to x, but the night glow dots
            // leave it out.
            val at = Offset(ax + sin(t * 1.3 + seed).toFloat() * 3f, ay)
            when (season) {
                0 -> {
                    val lx = sin(t * 0.9 + seed).toFloat() * 1.4f
                    painter.leaf(ctx, at, lx, 3.6f, 1.8f, leafC.c(0.72))
                }
                2 -> {
                    val lx = sin(t * 1.1 + seed).toFloat() * 1.1f + 0.5f
                    // One petal in three takes the first blossom colour, and the rest take the
                    // second.
                    painter.leaf(ctx, at, lx, 5.2f, 2.2f, (if (i % 3 == 0) bloss1 else bloss2).c(0.68))
                }
                3 -> {
                    // Snowflakes grow with speed: the radius is 0.55 times (1.2 + 1.4·speed).
                    val snowflakeShape = painter.circle(at, (1.2f + v * 1.4f) * 0.55f)
                    ctx.fill(snowflakeShape, Color.White.copy(alpha = 0.92f))
                    ctx.stroke(snowflakeShape, flake.c(0.5), 0.5f)
                }
                else -> { // night: warm glow dot (radius 1.1 with a 4.5 halo), kept low in the scene
                    if (isNight) {
                        // Twinkle ranges from 0.3 to 0.8, and the halo uses 22% of it.
                        val twinkle = 0.3 + 0.5 * (sin(t * 2 + seed) * 0.5 + 0.5)
                        val at2 = Offset(ax, max(ay, horizonY * 0.6f))
                        ctx.fill(painter.circle(at2, 4.5f), warm.c(0.22 * twinkle))
                        ctx.fill(painter.circle(at2, 1.1f), warm.c(twinkle))
                    } else {
                        ctx.fill(painter.circle(at, 0.8f), pal.ink.c(0.12))
                    }
                }
            }
        }
        canvas.restore()
    }
}

/** Paints the seasonal landscape: paper, sky, clouds, stars, sun or moon, mountains, ground, gravel and grass. */
fun drawBackdrop(
    ctx: InkCtx,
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
    // Winter brings a snow spec regardless of fog, and fog above 0.72 brings a fog spec.
    val spec = when {
        season == 3 -> SeasonSceneSpec(SeasonSceneSpec.Weather.Snow(false))
        fog > 0.72 -> SeasonSceneSpec(SeasonSceneSpec.Weather.Fog)
        else -> SeasonSceneSpec()
    }
    // The painter's height is set to twice the horizon height.
    val painter = InkPainter(spec, termIndex, seed, width, horizonY * 2f, phase)
    val pal = painter.pal
    val backdrop = Backdrop(phase, fog, frost, grass, season, seed)

    // The paper fill reaches one unit past the height to avoid an unpainted seam at the bottom
    // edge.
    ctx.fill(inkRectPath(0f, 0f, width, height + 1f), pal.paper.color)
    ctx.fill(
        inkRectPath(0f, 0f, width, horizonY + 2f),
        inkLinear(listOf(pal.skyTop.color, pal.skyMid.color, pal.paper.color), Offset.Zero, Offset(0f, horizonY)),
    )
    // Soft blurred clouds.
    val cloudBlur = ctx.blurSigma
    ctx.blurSigma = 12f
    // There is one cloud puff per 150 units of width, with at least 3. A width of 600 gives 4.
    val cloudSteps = (width / 150).toInt()
    try {
        val puffCount = max(3, cloudSteps)
        for (i in 0 until puffCount) {
            // Each puff sits in its own horizontal slot, shifted by a painter.fixed value. Its
            // height falls between 18% and 48% of the horizon when those values lie in 0..1.
            val cx = (i + 0.3f + painter.fixed(i, 1) * 0.5f) * width / puffCount
            val cy = (painter.fixed(i, 2) * 0.3f + 0.18f) * horizonY
            ctx.fill(
                inkEllipsePath(cx - 70f + (140f + painter.fixed(i, 3) * 60f) / 2f, cy, (140f + painter.fixed(i, 3) * 60f) / 2f, 11f),
                pal.paper.c(pal.dayness * 0.2 + 0.2),
            )
        }
    } finally {
        ctx.blurSigma = cloudBlur
    }
    // Stars appear only when the palette's night exceeds 0.3. There is one per 9 units of width,
    // so a width of 360 gives 40, placed in the upper 75% of the sky.
    if (pal.night > 0.3) {
        val starCount = (width / 9).toInt()
        for (i in 0 until starCount) {
            val st = Offset(x = painter.fixed(i, 11) * width, y = painter.fixed(i, 12) * horizonY * 0.75f)
            val to = pal.night * (painter.fixed(i, 13) * 0.5f + 0.35f)
            ctx.fill(painter.circle(st, painter.fixed(i, 14) * 0.9f + 0.5f), Color.White.copy(alpha = to.toFloat()))
        }
    }
    if (sun != null) {
        // The day test repeats the one in celestialPoint, so the body drawn matches the arc it was
        // placed on.
        val isDay = backdrop.phase > 0.22 && backdrop.phase < 0.80
        // Heavy fog, above 0.72, cuts every sun and moon alpha to 40%.
        val fogDamp = if (backdrop.fog > 0.72) 0.4 else 1.0
        if (isDay) {
            // The sun colour shifts toward its second tone as the palette's dusk weight rises.
            val sunColor = InkRGB("E4573A").mix(InkRGB("E9783F"), pal.dusk)
            val sunBlur = ctx.blurSigma
            ctx.blurSigma = 11f
            try {
                ctx.fill(painter.circle(sun, 39.9f), sunColor.c(0.20 * fogDamp))
            } finally {
                ctx.blurSigma = sunBlur
            }
            ctx.fill(painter.circle(sun, 19f), sunColor.c(0.88 * fogDamp))
            // A small highlight, offset up and to the left of centre, gives the sun disc some
            // shading.
            ctx.fill(painter.circle(Offset(sun.x - 3.42f, sun.y - 3.80f), 11.78f), InkRGB("FFD9B5").c(0.18 * fogDamp))
        } else {
            val moonBlur = ctx.blurSigma
            ctx.blurSigma = 9f
            try {
                ctx.fill(painter.circle(sun, 26f), InkRGB("F4F0E1").c(0.18 * fogDamp))
            } finally {
                ctx.blurSigma = moonBlur
            }
            ctx.fill(painter.circle(sun, 13f), InkRGB("F4F0E1").c(0.92 * fogDamp))
            // Each triple holds a crater's x offset, y offset and radius as fractions of the
            // moon's radius of 13.
            for ((crater, r, a) in listOf(Triple(-0.25f, -0.2f, 0.22f), Triple(0.2f, 0.15f, 0.16f), Triple(-0.05f, 0.35f, 0.12f))) {
                ctx.fill(painter.circle(Offset(sun.x + crater * 13f, sun.y + r * 13f), a * 13f), InkRGB("B9B6C4").c(0.28 * fogDamp))
            }
        }
    }
    // Distant mountains, faded by fog.
    val worldOpacity = (1 - backdrop.fog * 0.35).toFloat()
    if (worldOpacity >= 0.999f) {
        val blurSigma = ctx.blurSigma
        val blend = ctx.blend
        ctx.canvas.save()
        try {
            painter.drawMountains(ctx)
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = blurSigma
            ctx.blend = blend
        }
    } else if (!(worldOpacity <= 0.001f)) {
        val blurSigma = ctx.blurSigma
        val blend = ctx.blend
        val layerPaint = Paint()
        layerPaint.alpha = worldOpacity
        ctx.canvas.saveLayer(Rect(-100000f, -100000f, 100000f, 100000f), layerPaint)
        try {
            painter.drawMountains(ctx)
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = blurSigma
            ctx.blend = blend
        }
    }

    // Ground with a gently waving horizon.
    val winter = if (backdrop.season == 3) 1.0 else 0.0
    // Winter shifts both ground tones toward the paper colour by an extra 0.2.
    val highGround = pal.paper.mix(pal.ground, 0.4 - winter * 0.2)
    val lowGround = pal.ground.mix(pal.paper, winter * 0.2 + 0.12)
    val path = Path()
    // The ground path starts below the bottom edge, follows a waving top line sampled every 6
    // units from -2 to width + 2, and closes back below the edge. The wave varies by up to 3.4
    // either way.
    val y = height + 2f
    var x = -2f
    path.moveTo(-2f, y)
    while (x <= width + 2f) {
        path.lineTo(x, sin(x / 120 + backdrop.seed) * 2.6f + horizonY + sin(x / 37) * 0.8f)
        x += 6f
    }
    path.lineTo(width + 2f, y)
    path.close()
    ctx.fill(path, inkLinear(listOf(highGround.c(1.0), lowGround.c(1.0)), Offset(0f, horizonY), Offset(0f, height)))
    // A 30-unit band around the horizon fades in to a paper alpha of 0.4·fog + 0.35, which is 0.47
    // at a fog of 0.3, and back out again. It softens the join between ground and sky.
    ctx.fill(inkRectPath(0f, horizonY - 14f, width, 30f), inkLinear(listOf(pal.paper.c(0.0), pal.paper.c(backdrop.fog * 0.4 + 0.35), pal.paper.c(0.0)), Offset(0f, horizonY - 14f), Offset(0f, 16f + horizonY)))

    if (backdrop.frost > 0.0 || winter > 0.0) {
        // The frost wash takes the larger of 0.55·frost and 0.75 in winter. Autumn frost of 0.4
        // gives 0.22, and winter gives 0.75.
        val frostAlpha = max(backdrop.frost * 0.55, 0.75 * winter)
        ctx.fill(path, inkLinear(listOf(Color.White.copy(alpha = (0.10 * frostAlpha).toFloat()), Color.White.copy(alpha = (frostAlpha * 0.62).toFloat())), Offset(0f, horizonY), Offset(0f, height)))
    }

    val gravelTone = if (winter > 0.0) InkRGB("A9B6C8") else pal.ground.mix(pal.ink, 0.38)
    val gravelCount = (width / 9).toInt()
    for (i in 0 until gravelCount) {
        val depth = painter.fixed(i, 21)
        // Deeper gravel strokes sit lower and run longer, up to about 8 + 54 units.
        val gy = horizonY + 4f + (height - horizonY - 4f) * depth
        val gx = painter.fixed(i, 22) * (width + 20f) - 10f
        val len = 8f + 36f * depth * (painter.fixed(i, 23) + 0.5f)
        val tilt = (painter.fixed(i, 24) - 0.5f) * 2f
        painter.brush(
            ctx,
            listOf(Offset(gx, gy), Offset(len * 0.5f + gx, gy + tilt), Offset(gx + len, gy + tilt * 0.6f)),
            0.3f,
            depth + 0.9f,
            gravelTone.c((if (winter > 0.0) 0.26 else 0.14) * (painter.fixed(i, 25) + 0.5)),
        )
    }

    // Sparse grass tufts, three blades each.
    val tuftCount = (width / 12 * (backdrop.grass * 0.7 + 0.3)).toInt()
    val greenWash: InkRGB = when (backdrop.season) {
        0 -> pal.green.mix(pal.ground, 0.15)
        1 -> pal.green.mix(InkRGB("2F6B45"), 0.2)
        2 -> InkRGB("A99A5E").mix(pal.ground, 0.3)
        else -> InkRGB("8F7C5E")
    }
    for (i in 0 until tuftCount) {
        val tx = painter.fixed(i, 31) * width
        val depth = painter.fixed(i, 32)
        val ty = 6f + horizonY + (height - horizonY - 10f) * depth
        val blade = 7f * depth + 3.5f
        for (o in 0 until 3) {
            // The three blades fan out at -0.36, 0 and +0.36 radians from straight up, and the
            // whole tuft leans by up to ±0.15 radians.
            val a = (o - 1) * 0.36f + -PI.toFloat() / 2f + (painter.fixed(i, 33) - 0.5f) * 0.3f
            val tip = Offset(x = cos(a) * blade + tx, y = sin(a) * blade + ty)
            painter.brush(
                ctx,
                listOf(Offset(tx, ty), Offset((tip.x + tx) / 2f, (ty + tip.y) / 2f), tip),
                1f,
                0.2f,
                greenWash.c((if (winter > 0.0) 0.50 else 0.75) * (depth * 0.5 + 0.5)),
            )
        }
        // Some tufts get a white frost dot above their base, one blade length up, where a
        // painter.fixed value falls below half the frost.
        if (backdrop.frost > 0.0 && painter.fixed(i, 34) < backdrop.frost * 0.5) ctx.fill(painter.circle(Offset(tx, ty - blade), 0.8f), Color.White.copy(alpha = 0.8f))
    }

    // The grain is drawn last, so it lies over every earlier layer of the backdrop.
    painter.drawGrain(ctx)
}
