/*
 * Paints a biography scene in an ink-wash style with Compose canvases: a full backdrop of sky,
 * clouds, stars, sun or moon, mountains, ground, mist and grass, plus small props such as lamps,
 * fire, hearth, basket, sprout, blade, book, rock and pond. Every drawing goes through InkCanvas,
 * which scales the canvas by the screen density so the draw code works in dp and receives its size
 * in dp. The backdrop is painted either straight onto the canvas or once into a bitmap that is
 * then redrawn. The deer and the fire animate from rememberFrameSeconds, which updates a
 * wall-clock seconds value at a throttled rate. Any step that changes the shared InkCtx blurSigma,
 * the blend or the canvas state saves the old value first and restores it in a finally block, so
 * later fills are not affected.
 */
package com.belnorel.app.feature.biography.ink

import android.graphics.Bitmap
import android.graphics.RectF
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.biography.fixedSize
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.InkPainter
import com.belnorel.app.feature.today.scene.TodayInkDeer
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.feature.today.scene.inkRoundRectPath
import com.belnorel.app.ink.InkDaylight
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import com.belnorel.app.shared.rememberReduceMotion
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

// Upper bound for the cached backdrop bitmap; larger backdrops are rendered at a reduced scale.
private const val MAX_BITMAP_PIXELS = 12_000_000L

/**
 * Shared ink colour for prop outlines, ribs, caps and shadows; each use sets its own alpha through
 * c().
 */
private val propInk = InkRGB("2B2723")

@Composable
fun InkCanvas(
    modifier: Modifier = Modifier,
    draw: (InkCtx, Size) -> Unit,
) {
    // The canvas is scaled by density and the size is divided by it, so a 300 px wide canvas at
    // density 3 reaches the callback as 100 units wide. The save/restore pair keeps the scale from
    // leaking into later drawing on the same canvas.
    val density = LocalDensity.current.density
    Canvas(modifier) {
        val cg = drawContext.canvas
        cg.save()
        cg.scale(density, density)
        draw(InkCtx(cg), Size(size.width / density, size.height / density))
        cg.restore()
    }
}

@Composable
fun BiographyInkBackdrop(spec: BiographyInkBackdropSpec, modifier: Modifier = Modifier, cached: Boolean = true) {
    // The uncached path repaints the whole scene on every draw pass. The cached path below paints
    // it once into a bitmap.
    if (!cached) {
        InkCanvas(modifier.fixedSize(spec.width, spec.height)) { c, _ ->
            drawBiographyBackdrop(c, spec)
        }
        return
    }
    val density = LocalDensity.current.density
    Box(
        modifier.size(spec.width.dp, spec.height.dp).drawWithCache {
            // The bitmap is built in the drawWithCache block, so ordinary redraws only blit it. It
            // is stretched to the box's pixel size, which hides the reduced resolution when
            // renderBackdropBitmap has scaled it down.
            val bitmap = renderBackdropBitmap(spec, density)
            onDrawBehind {
                drawContext.canvas.nativeCanvas.drawBitmap(
                    bitmap.asAndroidBitmap(),
                    null,
                    RectF(0f, 0f, size.width, size.height),
                    null,
                )
            }
        }
    )
}

/**
 * Scale starts at the density, giving one bitmap pixel per screen pixel. If that would exceed
 * MAX_BITMAP_PIXELS, both axes shrink by the square root of the ratio. Example: 1500x3000 dp at
 * density 3 is 40.5M pixels, so the scale becomes 3 x sqrt(12/40.5), about 1.633, giving roughly a
 * 2449x4899 bitmap of about 12M pixels.
 */
private fun renderBackdropBitmap(spec: BiographyInkBackdropSpec, density: Float): ImageBitmap {
    var scale = density
    val pixels = spec.width.toDouble() * density * spec.height * density
    if (pixels > MAX_BITMAP_PIXELS) {
        scale *= sqrt(MAX_BITMAP_PIXELS / pixels).toFloat()
    }
    // Each dimension is clamped to at least 1, because Bitmap.createBitmap rejects a zero width or
    // height when the spec is tiny.
    val bitmap = Bitmap.createBitmap(
        max((spec.width * scale).toInt(), 1),
        max((spec.height * scale).toInt(), 1),
        Bitmap.Config.ARGB_8888,
    )
    val image = bitmap.asImageBitmap()
    val canvas = androidx.compose.ui.graphics.Canvas(image)
    // Scaling the bitmap canvas lets drawBiographyBackdrop use the same dp coordinates as the
    // direct InkCanvas path.
    canvas.scale(scale, scale)
    drawBiographyBackdrop(InkCtx(canvas), spec)
    return image
}

/**
 * Layers are painted back to front: paper, sky gradient, clouds, stars, sun or moon, mountains,
 * ground, mist, frost, strokes, grass, then grain. Each layer covers the ones before it, so
 * reordering them changes the picture.
 */
fun drawBiographyBackdrop(ctx: InkCtx, a: BiographyInkBackdropSpec) {
    // Season 3 always gives snow, whatever the fog. In other seasons, fog above 0.72 gives fog
    // weather, so fog 0.8 in season 1 is Fog and fog 0.5 is Clear.
    val weather: SeasonSceneSpec.Weather = if (a.season == 3) {
        SeasonSceneSpec.Weather.Snow(false)
    } else if (a.fog > 0.72) {
        SeasonSceneSpec.Weather.Fog
    } else {
        SeasonSceneSpec.Weather.Clear
    }
    val painter = InkPainter(SeasonSceneSpec(weather), a.termIndex, a.seed, a.width, a.horizonY * 2, a.phase)
    val pal = painter.pal
    val width = a.width
    val height = a.height
    val horizonY = a.horizonY

    // The paper fill runs one unit past the height, and the sky fill two units past the horizon,
    // so no unpainted seam shows at the edges.
    ctx.fill(inkRectPath(0f, 0f, width, 1 + height), pal.paper.color)
    ctx.fill(
        inkRectPath(0f, 0f, width, horizonY + 2),
        inkLinear(
            listOf(pal.skyTop.color, pal.skyMid.color, pal.paper.color),
            Offset.Zero,
            Offset(0f, horizonY),
        ),
    )

    // Soft cloud banks
    val skyBlur = ctx.blurSigma
    // The cloud ovals are drawn with a blur. The previous sigma is restored in finally so the
    // stars and later layers stay sharp even if a fill throws.
    ctx.blurSigma = 12f
    val cloudSlots = (width / 150).toInt()
    try {
        // There is at least three clouds, or one per 150 units of width. For width 450 that is 3
        // slots of 150, and cloud 0 with fixed(0,1)=0 is centred near x=45.
        val cloudCount = max(3, cloudSlots)
        for (i in 0 until cloudCount) {
            val x = (i + 0.3f + painter.fixed(i, 1) * 0.5f) * width / cloudCount
            val y = horizonY * (painter.fixed(i, 2) * 0.3f + 0.18f)
            val cloud = Path()
            val left = x - 70
            val top = y - 11
            // The oval is 22 units tall and 140 units plus a seeded extra of up to fixed*60 wide,
            // with its left edge 70 units left of x.
            cloud.addOval(Rect(left, top, 140 + left + painter.fixed(i, 3) * 60, 22 + top))
            ctx.fill(cloud, pal.paper.c(pal.dayness * 0.2 + 0.2))
        }
    } finally {
        ctx.blurSigma = skyBlur
    }

    // Stars
    if (pal.night > 0.3) {
        val starCount = (width / 9).toInt()
        for (i in 0 until starCount) {
            val x = painter.fixed(i, 11) * width
            val y = painter.fixed(i, 12) * horizonY * 0.75f
            val alpha = (painter.fixed(i, 13) * 0.5f + 0.35f) * pal.night
            ctx.fill(
                painter.circle(Offset(x, y), painter.fixed(i, 14) * 0.9f + 0.5f),
                Color.White.copy(alpha = alpha.toFloat()),
            )
        }
    }

    // Sun by day, moon otherwise
    a.sun?.let { sun ->
        val isSun = a.phase > 0.22 && a.phase < 0.8
        // This uses the same 0.72 fog threshold as the weather choice, so in foggy skies both sun
        // and moon drop to 40% strength.
        val fade = if (a.fog > 0.72) 0.4 else 1.0
        // The sun is drawn only while phase is strictly between 0.22 and 0.8. Any other phase
        // draws the moon at the same position instead.
        if (isSun) {
            val rgb = InkRGB("E4573A").mix(InkRGB("E9783F"), pal.dusk)
            val sunBlur = ctx.blurSigma
            ctx.blurSigma = 11f
            try {
                // The sun is a blurred halo of radius 39.9 at low alpha, then a solid core of
                // radius 19, then a small offset highlight toward the upper left.
                ctx.fill(painter.circle(sun, 39.9f), rgb.c(fade * 0.2))
            } finally {
                ctx.blurSigma = sunBlur
            }
            ctx.fill(painter.circle(sun, 19f), rgb.c(0.88 * fade))
            ctx.fill(
                painter.circle(Offset(sun.x - 3.42f, sun.y - 3.8f), 11.78f),
                InkRGB("FFD9B5").c(0.18 * fade),
            )
        } else {
            val moonBlur = ctx.blurSigma
            ctx.blurSigma = 9f
            try {
                ctx.fill(painter.circle(sun, 26f), InkRGB("F4F0E1").c(0.18 * fade))
            } finally {
                ctx.blurSigma = moonBlur
            }
            ctx.fill(painter.circle(sun, 13f), InkRGB("F4F0E1").c(0.92 * fade))
            // Each triple gives an offset and a radius as fractions of the moon's radius of 13, so
            // the spots scale with the disc.
            for ((dx, dy, r) in listOf(
                Triple(-0.25f, -0.2f, 0.22f),
                Triple(0.2f, 0.15f, 0.16f),
                Triple(-0.05f, 0.35f, 0.12f),
            )) {
                ctx.fill(
                    painter.circle(Offset(sun.x + dx * 13f, sun.y + dy * 13f), r * 13f),
                    InkRGB("B9B6C4").c(0.28 * fade),
                )
            }
        }
    }

    // Mountains, faded by fog
    val mountainAlpha = (1 - a.fog * 0.35).toFloat()
    if (mountainAlpha >= 0.999f) {
        val mountainBlur = ctx.blurSigma
        val mountainBlend = ctx.blend
        ctx.canvas.save()
        try {
            painter.drawMountains(ctx)
        } finally {
            ctx.canvas.restore()
            // The blur and blend are reset along with the canvas, so whatever drawMountains leaves
            // in them does not reach the ground drawing.
            ctx.blurSigma = mountainBlur
            ctx.blend = mountainBlend
        }
    } else if (mountainAlpha > 0.001f) {
        val mountainBlur = ctx.blurSigma
        val mountainBlend = ctx.blend
        // The huge bounds make the layer cover any coordinate the mountains might use.
        ctx.canvas.saveLayer(
            Rect(-100000f, -100000f, 100000f, 100000f),
            Paint().apply { alpha = mountainAlpha },
        )
        try {
            painter.drawMountains(ctx)
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = mountainBlur
            ctx.blend = mountainBlend
        }
    }

    // Ground
    val snow = if (a.season == 3) 1.0 else 0.0
    // Snow lightens both ends of the ground gradient. Without snow, the top is paper mixed 0.4
    // toward ground and the bottom is ground mixed 0.12 toward paper. With snow, those amounts
    // become 0.2 and 0.32.
    val snowTint = snow * 0.2
    val groundTop = pal.paper.mix(pal.ground, 0.4 - snowTint)
    val groundBottom = pal.ground.mix(pal.paper, snowTint + 0.12)
    val ground = Path()
    val bottom = height + 2
    // The ground outline is sampled every 6 units from x=-2 to about width+2. Its top edge is the
    // horizon plus two sine waves, so it stays within about 3.4 units of horizonY. The path then
    // drops to two units below the bottom and closes.
    var x = -2f
    ground.moveTo(-2f, bottom)
    while (x <= width + 2) {
        ground.lineTo(x, sin(x / 120 + a.seed) * 2.6f + horizonY + sin(x / 37) * 0.8f)
        x += 6f
    }
    ground.lineTo(width + 2, bottom)
    ground.close()
    ctx.fill(
        ground,
        inkLinear(listOf(groundTop.c(1.0), groundBottom.c(1.0)), Offset(0f, horizonY), Offset(0f, height)),
    )

    // Mist along the horizon
    val mistTop = horizonY - 14
    // The mist band is 30 units tall, from 14 above the horizon to 16 below it. Its alpha rises
    // from 0 to a middle peak of 0.35 + 0.4 * fog and falls back to 0, so it has no hard edges.
    ctx.fill(
        inkRectPath(0f, mistTop, width, 30f),
        inkLinear(
            listOf(pal.paper.c(0.0), pal.paper.c(a.fog * 0.4 + 0.35), pal.paper.c(0.0)),
            Offset(0f, mistTop),
            Offset(0f, 16 + horizonY),
        ),
    )

    if (a.frost > 0.0 || snow > 0.0) {
        // Snow alone gives a cover of 0.75, while frost alone gives 0.55 * frost. The cover is
        // drawn as a white wash over the same ground path, from 0.1 * cover alpha at the horizon
        // to 0.62 * cover at the bottom.
        val cover = max(a.frost * 0.55, 0.75 * snow)
        ctx.fill(
            ground,
            inkLinear(
                listOf(
                    Color.White.copy(alpha = (0.1 * cover).toFloat()),
                    Color.White.copy(alpha = (cover * 0.62).toFloat()),
                ),
                Offset(0f, horizonY),
                Offset(0f, height),
            ),
        )
    }

    // Ground strokes
    val strokeRgb = if (snow > 0.0) InkRGB("A9B6C8") else pal.ground.mix(pal.ink, 0.38)
    // There is one stroke per 9 units of width. Depth places each stroke between 4 units below the
    // horizon and the bottom, and deeper strokes are also longer and thicker. The x range spans 10
    // units beyond each side, so some strokes start off the edges.
    val strokeCount = (width / 9).toInt()
    for (i in 0 until strokeCount) {
        val depth = painter.fixed(i, 21)
        val y = horizonY + 4 + (height - horizonY - 4) * depth
        val sx = painter.fixed(i, 22) * (20 + width) - 10
        val len = 8 + 36 * depth * (painter.fixed(i, 23) + 0.5f)
        val tilt = (painter.fixed(i, 24) - 0.5f) * 2
        painter.brush(
            ctx,
            listOf(Offset(sx, y), Offset(len * 0.5f + sx, y + tilt), Offset(sx + len, y + tilt * 0.6f)),
            0.3f,
            depth + 0.9f,
            strokeRgb.c((if (snow > 0.0) 0.26 else 0.14) * (painter.fixed(i, 25) + 0.5)),
        )
    }

    // Grass tufts
    val grassCount = (width / 12 * (a.grass * 0.7 + 0.3)).toInt()
    val grassRgb = when (a.season) {
        0 -> pal.green.mix(pal.ground, 0.15)
        1 -> pal.green.mix(InkRGB("2F6B45"), 0.2)
        2 -> InkRGB("A99A5E").mix(pal.ground, 0.3)
        else -> InkRGB("8F7C5E")
    }
    for (i in 0 until grassCount) {
        val gx = painter.fixed(i, 31) * width
        val depth = painter.fixed(i, 32)
        val gy = (height - horizonY - 10) * depth + (horizonY + 6)
        val len = 7 * depth + 3.5f
        for (blade in 0 until 3) {
            // Screen y points down, so -PI/2 is straight up. The three blades fan out at -0.36, 0
            // and +0.36 rad from vertical, and all three share one seeded tilt of up to +-0.15
            // rad.
            val angle = ((blade - 1) * 0.36 - PI / 2 + (painter.fixed(i, 33) - 0.5) * 0.3).toFloat()
            val tip = Offset(cos(angle) * len + gx, sin(angle) * len + gy)
            painter.brush(
                ctx,
                listOf(Offset(gx, gy), Offset((tip.x + gx) / 2, (gy + tip.y) / 2), tip),
                1.0f,
                0.2f,
                grassRgb.c((if (snow > 0.0) 0.5 else 0.75) * (depth * 0.5 + 0.5)),
            )
        }
        // A white dew or frost dot sits above the tuft when the seeded value falls below half the
        // frost amount. A frost of 0.4 therefore marks about tufts whose fixed(i,34) is below 0.2.
        if (a.frost > 0.0 && painter.fixed(i, 34) < a.frost * 0.5) {
            ctx.fill(painter.circle(Offset(gx, gy - len), 0.8f), Color.White.copy(alpha = 0.8f))
        }
    }
    painter.drawGrain(ctx)
}

/**
 * Stands an element on a baseline. Its centre sits height/2 - 3 above baseY, so its bottom edge
 * lands 3 dp below baseY. Example: height 40 and baseY 100 give cy 83, spanning 63 to 103.
 */
fun Modifier.grounded(x: Float, baseY: Float, width: Float, height: Float): Modifier =
    positionedCenter(x, baseY - height / 2 + 3, width, height)

/**
 * Arguments are in dp and converted with the layout density. The incoming constraints are ignored.
 * The child is measured at exactly width x height when both are given, and unconstrained
 * otherwise. It reports its own size but is offset so that its centre falls on (cx, cy) relative
 * to the modifier's origin, which lets it overflow its parent.
 */
fun Modifier.positionedCenter(cx: Float, cy: Float, width: Float? = null, height: Float? = null): Modifier =
    layout { measurable, _ ->
        val placeable = measurable.measure(
            if (width != null && height != null) {
                Constraints.fixed(
                    (width * density).toInt().coerceAtLeast(0),
                    (height * density).toInt().coerceAtLeast(0),
                )
            } else {
                Constraints()
            }
        )
        layout(placeable.width, placeable.height) {
            placeable.place(
                (cx * density - placeable.width / 2f).toInt(),
                (cy * density - placeable.height / 2f).toInt(),
            )
        }
    }

@Composable
fun BiographyInkDeerView(
    lying: Boolean,
    sizeDp: Float,
    phase: Double,
    termIndex: Int,
    modifier: Modifier = Modifier,
    animate: Boolean = true,
) {
    val view = BiographyInkDeerView.size(sizeDp, lying)
    // The painter uses a fixed seed of 1 and a 100x100 scene and is rebuilt only when termIndex or
    // phase changes, so the deer's seeded details stay stable across frames.
    val painter = remember(termIndex, phase) {
        InkPainter(SeasonSceneSpec(), termIndex, 1, 100f, 100f, phase)
    }
    val animating = animate && !rememberReduceMotion()
    // With an 83 ms minimum interval, the time value changes at most about 12 times a second,
    // which limits how often this canvas redraws.
    val frameSeconds by rememberFrameSeconds(animating, 83L)

    InkCanvas(modifier.size(view.width.dp, view.height.dp)) { c, _ ->
        val t = if (animating) frameSeconds else 0.0
        // When not animating, t is 0, so a standing deer holds the fixed bob 0.5 * sin(1), about
        // 0.42, and a lying deer has no bob.
        val walkBob = if (!lying) sin(0.31 * t) * 1.0 + sin(0.83 * t + 1.0) * 0.5 else 0.0
        // The tail flicks during the first 0.18 s of each 5.7 s cycle, offset by 1.5 s. At t=0 the
        // value 1.5 is outside that window, so a still deer never flicks.
        val tailFlick = if (!lying && (1.5 + t) % 5.7 < 0.18) 1.0 else 0.0
        TodayInkDeer.draw(c, painter, view, lying, null, walkBob, tailFlick, t)
    }
}

// Seconds since 2001-01-01T00:00:00Z.
fun referenceNowSeconds(): Double = System.currentTimeMillis() / 1000.0 - 978_307_200.0

@Composable
fun rememberFrameSeconds(animating: Boolean, minIntervalMs: Long = 0L): State<Double> {
    // The state is created once per composition. When animation stops or never starts, it keeps
    // the last time it was set to.
    val seconds = remember { mutableDoubleStateOf(referenceNowSeconds()) }
    // The effect restarts when either key changes. Its loop runs until the effect is cancelled,
    // either by leaving composition or by a key change.
    LaunchedEffect(animating, minIntervalMs) {
        if (!animating) return@LaunchedEffect
        // lastMillis starts at zero, so the first frame updates whenever its timestamp is at least
        // minIntervalMs. After that, updates need that much frame time to have passed since the
        // previous one.
        var lastMillis = 0L
        while (true) {
            val frameMillis = withFrameNanos { it / 1_000_000L }
            if (frameMillis - lastMillis >= minIntervalMs) {
                // The stored value is wall-clock seconds from referenceNowSeconds. The frame
                // timestamp only serves for throttling.
                seconds.doubleValue = referenceNowSeconds()
                lastMillis = frameMillis
            }
        }
    }
    return seconds
}

@Composable
fun BiographyInkMist(
    dayPhase: Double,
    termIndex: Int,
    width: Float,
    height: Float,
    horizonY: Float,
    modifier: Modifier = Modifier,
    opacity: Double = 0.3,
    leftFade: Float = 0f,
) {
    // The palette is kept across recompositions until termIndex or dayPhase changes.
    val palette = remember(termIndex, dayPhase) { InkPalette(termIndex, dayPhase) }
    InkCanvas(modifier.size(width.dp, height.dp)) { c, _ ->
        val top = horizonY - 0.08f * height
        val band = 0.26f * height
        c.fill(
            inkRectPath(0f, top, width, band),
            inkLinear(
                listOf(palette.paper.c(0.0), palette.paper.c(0.62 * opacity), palette.paper.c(opacity * 0.22)),
                Offset(0f, top),
                Offset(0f, top + band),
            ),
        )
        // A positive leftFade washes the left edge with paper, fading horizontally from 0.92 alpha
        // at x=0 to none at x=leftFade.
        if (leftFade > 0f) {
            c.fill(
                inkRectPath(0f, 0f, leftFade, height),
                inkLinear(
                    listOf(palette.paper.c(0.92), palette.paper.c(0.5), palette.paper.c(0.0)),
                    Offset.Zero,
                    Offset(leftFade, 0f),
                ),
            )
        }
    }
}

/**
 * A getter rather than a stored value, so each read goes through BiographyInk.pen.
 */
private val propPen: InkPainter
    get() = BiographyInk.pen

/**
 * Builds a column of three parts: a glowing lantern canvas, a thin cord canvas and the ch label.
 * All sizes scale with scale.
 */
@Composable
fun BiographyLamp(label: String, ch: String, scale: Float, lit: Boolean, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.semantics {
            // The accessibility text joins label, ch and fixed text, passed through
            // ChineseScript.display.
            contentDescription = ChineseScript.display(label + "\u652f" + ch + "\uff1a\u4e00\u76cf\u706f")
        },
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        InkCanvas(Modifier.size((70 * scale).dp)) { c, size ->
            val pen = propPen
            val center = Offset(size.width / 2, size.height / 2)
            // The glow is drawn blurred with a sigma of 6 * scale, and the old sigma is restored
            // before the sharp body is drawn. Lit lamps glow at 0.5 alpha, unlit ones at 0.24.
            val blurSigma = c.blurSigma
            c.blurSigma = 6 * scale
            val glowRadius = 24 * scale
            try {
                c.fill(pen.circle(center, glowRadius), InkRGB("F6B35E").c(if (lit) 0.5 else 0.24))
            } finally {
                c.blurSigma = blurSigma
            }
            val bodyH = 12 * scale
            val halfW = 9 * scale / 2
            val halfH = bodyH / 2
            // The body is 9 x 12 units times scale, centred in the canvas. At scale 1 in a 70-unit
            // canvas, it spans x 30.5 to 39.5 and y 29 to 41.
            val body = Rect(center.x - halfW, center.y - halfH, center.x + halfW, center.y + halfH)
            val corner = 3 * scale
            c.fill(
                inkRoundRectPath(body, corner),
                inkLinear(
                    listOf(InkRGB("FFF0D6").c(), InkRGB("F2B870").c()),
                    Offset(center.x, body.top),
                    Offset(center.x, body.bottom),
                ),
            )
            c.stroke(inkRoundRectPath(body, corner), propInk.c(0.62), 0.8f)
            // The two ribs sit at 34% and 66% of the body height and are inset 0.6 units from each
            // side.
            for (frac in listOf(0.34f, 0.66f)) {
                val rib = Path()
                rib.moveTo(body.left + 0.6f, body.top + frac * bodyH)
                rib.lineTo(body.right - 0.6f, body.top + frac * bodyH)
                c.stroke(rib, propInk.c(0.25), 0.5f)
            }
            // The cap arc overhangs the body by 1.2 * scale on each side and bows up 1.6 * scale
            // above the top, while the base arc bows 1.1 units below the bottom.
            val capOverhang = 1.2f * scale
            val capWidth = scale * 1.8f
            pen.brush(
                c,
                listOf(
                    Offset(body.left - capOverhang, body.top - 0.6f),
                    Offset(center.x, body.top - 1.6f * scale),
                    Offset(body.right + capOverhang, body.top - 0.6f),
                ),
                capWidth,
                capWidth,
                propInk.c(0.8),
                0.3f,
            )
            val baseWidth = scale * 1.4f
            pen.brush(
                c,
                listOf(
                    Offset(body.left, body.bottom + 0.4f),
                    Offset(center.x, body.bottom + 1.1f),
                    Offset(body.right, body.bottom + 0.4f),
                ),
                baseWidth,
                baseWidth,
                propInk.c(0.7),
            )
        }
        // The cord is a brush down the middle of a 4 dp wide strip with a slight 0.4 unit bow at
        // half height.
        InkCanvas(Modifier.size(4.dp, (22 * scale).dp)) { c, size ->
            val pen = propPen
            pen.brush(
                c,
                listOf(
                    Offset(size.width / 2, 0),
                    Offset(size.width / 2 + 0.4f, size.height * 0.5f),
                    Offset(size.width / 2, size.height),
                ),
                1.6f,
                1.0f,
                propInk.c(0.7),
            )
        }
        Text(ch, color = BiographyStyle.ink3, style = TodayType.serifFixed(8 * scale + 2))
    }
}

@Composable
fun BiographyFire(sizeDp: Float, intensity: Double, modifier: Modifier = Modifier) {
    val animating = !rememberReduceMotion()
    // A 41 ms minimum interval allows about 24 updates a second.
    val frameSeconds by rememberFrameSeconds(animating, 41L)
    Box(modifier.size(sizeDp.dp)) {
        // The flame canvas is 2.4 x sizeDp wide and 2 x sizeDp tall, centred on the box so the
        // glow spills past it. Its alpha runs from 0.4 at intensity 0 to 1.0 at intensity 1.
        InkCanvas(
            Modifier
                .positionedCenter(sizeDp / 2, sizeDp / 2, 2.4f * sizeDp, 2.0f * sizeDp)
                .alpha((0.6 * intensity + 0.4).toFloat())
        ) { c, size ->
            val t = if (animating) frameSeconds else 0.0
            drawFire(c, size, sizeDp, intensity, t)
        }
    }
}

/**
 * s is the fire's nominal size in dp, and the flame base sits at 88% of the canvas height. The
 * canvas state, blur and blend are all restored in the outer finally.
 */
private fun drawFire(c: InkCtx, sz: Size, s: Float, intensity: Double, t: Double) {
    val pen = propPen
    val cx = sz.width / 2
    val base = sz.height * 0.88f

    val blurSigma = c.blurSigma
    val blend = c.blend
    c.canvas.save()
    try {
        val glowBlur = c.blurSigma
        c.blurSigma = 0.35f * s
        try {
            c.fill(
                pen.circle(Offset(cx, base - 0.38f * s), 1.05f * s),
                InkRGB("F4A94E").c(min(0.5, 0.24 * intensity + sin(t * 3) * 0.05)),
            )
        } finally {
            c.blurSigma = glowBlur
        }

        data class L(val rgb: InkRGB, val w: Float, val h: Float, val a: Double)

        // The layers are drawn widest and tallest first, so the narrower, brighter ones sit on top
        // as the flame's core.
        listOf(
            L(InkRGB("D8573A"), 0.52f, 0.96f, 0.82),
            L(InkRGB("EE9A45"), 0.38f, 0.72f, 0.86),
            L(InkRGB("FFE6A8"), 0.20f, 0.44f, 0.95),
        ).forEachIndexed { i, layer ->
            val fi = i.toDouble()
            /**
             * Each layer gets its own frequency and phase from its index, so the tips sway by up
             * to 5% of s out of step. Heights breathe between 80% and 100% of the layer's nominal
             * height.
             */
            val sway = sin((3 + fi) * t + 2 * fi).toFloat() * s * 0.05f
            val h = layer.h * s * (sin((4 + fi) * t + fi) * 0.1 + 0.9).toFloat()
            val w = layer.w * s
            val lick = Path()
            /**
             * The lick starts at the swayed tip, curves down the right side to the base centre,
             * then back up the left side to the tip, making a closed teardrop.
             */
            lick.moveTo(cx + sway, base - h)
            lick.cubicTo(cx + 0.75f * w + sway, base - h * 0.5f, cx + w * 0.5f, base, cx, base)
            lick.cubicTo(cx - w * 0.5f, base, cx - 0.75f * w + sway, base - h * 0.5f, cx + sway, base - h)
            c.fill(lick, layer.rgb.c(layer.a * (0.6 * intensity + 0.4)))
        }

        // Logs
        val thin = 0.1f * s
        val thick = s * 0.12f
        pen.brush(
            c,
            listOf(
                Offset(cx - 0.46f * s, 0.02f * s + base),
                Offset(cx, base - 0.03f * s),
                Offset(0.44f * s + cx, base - thin),
            ),
            thick,
            thin,
            InkRGB("4A3A2C").c(0.9),
            0.1f,
        )
        pen.brush(
            c,
            listOf(
                Offset(cx - 0.4f * s, base - 0.08f * s),
                Offset(cx, 0f * s + base),
                Offset(0.42f * s + cx, base + s * 0.05f),
            ),
            thin,
            thick,
            InkRGB("5E4836").c(0.9),
            0.1f,
        )

        // Sparks
        for (i in 0 until 4) {
            val fi = i.toDouble()
            // Each spark's rise cycles from 0 to 1 every 1/0.6, about 1.67 s, staggered by 0.27
            // per spark. At rise 0 a spark sits 0.5 s above the base at 0.8 * intensity alpha. At
            // rise 0.9 it is 1.13 s up at 0.08 * intensity, so sparks fade as they climb.
            val rise = (t * 0.6 + 0.27 * fi) % 1.0
            c.fill(
                pen.circle(
                    Offset(sin(2 * t + fi * 2.1).toFloat() * s * 0.18f + cx, base - (rise.toFloat() * 0.7f + 0.5f) * s),
                    0.8f,
                ),
                InkRGB("F08A3C").c((1 - rise) * 0.8 * intensity),
            )
        }
    } finally {
        c.canvas.restore()
        c.blurSigma = blurSigma
        c.blend = blend
    }
}

@Composable
fun BiographyHearth(smoking: Boolean, modifier: Modifier = Modifier) {
    InkCanvas(modifier) { c, size ->
        val pen = propPen
        val w = size.width
        val h = size.height
        // The body is a trapezoid from the bottom corners to a top at 55% of the height. Its top
        // edge arches up through a quadratic control point 10% of the height higher at the centre.
        val top = h * 0.55f
        val body = Path()
        body.moveTo(w * 0.04f, h)
        body.lineTo(w * 0.1f, top)
        val mid = w * 0.5f
        body.quadraticTo(mid, top - h * 0.1f, w * 0.9f, top)
        body.lineTo(0.96f * w, h)
        body.close()
        c.fill(
            body,
            inkLinear(listOf(InkRGB("CFC3AE").c(), InkRGB("958876").c()), Offset(0, top), Offset(0, h)),
        )
        c.stroke(body, propInk.c(0.5), 0.7f)
        // The mouth is a rounded rectangle in the lower part, and the ember dot sits at 90% of the
        // height in the middle.
        val mouthLeft = 0.36f * w
        val mouthTop = 0.72f * h
        c.fill(
            inkRoundRectPath(Rect(mouthLeft, mouthTop, w * 0.28f + mouthLeft, 0.28f * h + mouthTop), 0.14f * w),
            propInk.c(0.78),
        )
        c.fill(pen.circle(Offset(mid, h * 0.9f), 0.07f * w), InkRGB("F08A3C").c(0.95))
        if (smoking) {
            // The smoke brush climbs from just above the body and ends at -0.1h, above the canvas
            // top.
            pen.brush(
                c,
                listOf(
                    Offset(0.52f * w, top - h * 0.04f),
                    Offset(0.46f * w, top - 0.3f * h),
                    Offset(w * 0.56f, top - 0.6f * h),
                    Offset(mid, -h * 0.1f),
                ),
                1.8f,
                4.5f,
                propInk.c(0.14),
            )
        }
    }
}

@Composable
fun BiographyBasket(modifier: Modifier = Modifier) {
    InkCanvas(modifier) { c, size ->
        val pen = propPen
        val w = size.width
        val h = size.height

        // The oval runs from 35% to 97% of the height. body() builds a fresh path each time
        // because it serves both the fill and the outline.
        val mouthTop = 0.35f * h
        val mouth = Rect(0f, mouthTop, w, 0.62f * h + mouthTop)
        fun body(): Path {
            val path = Path()
            path.addOval(mouth)
            return path
        }
        c.fill(
            body(),
            inkLinear(
                listOf(InkRGB("D8BE8C").c(), InkRGB("B5946A").c()),
                Offset(0f, mouth.top),
                Offset(0f, mouth.bottom),
            ),
        )

        // Five weave strokes sit at 16%, 33%, 50%, 67% and 84% of the width. They are drawn before
        // the outline so the rim covers their ends.
        repeat(5) { index ->
            val x = (index * 0.17f + 0.16f) * w
            pen.brush(
                c,
                listOf(
                    Offset(x, mouth.top + 0.08f * h),
                    Offset(0.04f * w + x, mouth.center.y),
                    Offset(x, mouth.bottom - 0.06f * h),
                ),
                0.5f,
                0.5f,
                InkRGB("7E6238").c(0.45),
            )
        }

        c.stroke(body(), propInk.c(0.5), 0.7f)

        val handle = Path()
        handle.moveTo(0.12f * w, mouth.center.y)
        // The control point at -0.5h lifts the handle's peak to 0.25*0.66h + 0.5*(-0.5h) +
        // 0.25*0.66h, about 0.08h, near the top of the canvas.
        handle.quadraticTo(w * 0.5f, -h * 0.5f, w * 0.88f, mouth.center.y)
        c.stroke(handle, InkRGB("7E6238").c(0.8), 1.1f)
    }
}

@Composable
fun BiographySprout(modifier: Modifier = Modifier) {
    InkCanvas(modifier) { c, size ->
        val pen = propPen
        val w = size.width
        val h = size.height
        val base = Offset(w / 2, h)
        val cx = w * 0.5f

        pen.brush(
            c,
            listOf(base, Offset(0.8f + cx, 0.6f * h), Offset(cx, h * 0.28f)),
            1.8f,
            0.8f,
            InkRGB("4E7A48").c(0.9),
        )

        // Two leaves sit at 42% and 30% of the height along the stem, each given its own angle,
        // sizes and fill colour, with a shared edge colour.
        pen.leaf(
            c, Offset(cx, 0.42f * h), -2.5f, w * 0.62f, w * 0.34f,
            InkRGB("8FB886").c(0.92), InkRGB("3F6A3E").c(0.4),
        )
        pen.leaf(
            c, Offset(cx, 0.3f * h), -0.65f, w * 0.7f, w * 0.36f,
            InkRGB("A9CC9A").c(0.95), InkRGB("3F6A3E").c(0.4),
        )

        // A faint flat ellipse at the bottom centre grounds the sprout.
        c.fill(pen.ellipse(Offset(cx, h), w * 0.28f, h * 0.04f), propInk.c(0.14))
    }
}

@Composable
fun BiographyBlade(modifier: Modifier = Modifier) {
    InkCanvas(modifier) { c, size ->
        val pen = propPen
        val w = size.width
        val h = size.height
        val cx = w / 2

        // The blade outline is symmetric about cx, with its point at the top, shoulders at 14% of
        // the height and a flat base at 72%. Its gradient runs horizontally across +-0.2w.
        val blade = Path()
        blade.moveTo(cx, 0f)
        val shoulderX = 0.22f * w
        val shoulderY = 0.14f * h
        blade.lineTo(cx + shoulderX, shoulderY)
        val baseX = 0.18f * w
        val baseY = 0.72f * h
        blade.lineTo(cx + baseX, baseY)
        blade.lineTo(cx - baseX, baseY)
        blade.lineTo(cx - shoulderX, shoulderY)
        blade.close()
        val halfSpan = w * 0.2f
        c.fill(
            blade,
            inkLinear(
                listOf(InkRGB("F1EFE8").c(), InkRGB("B3B5B6").c()),
                Offset(cx - halfSpan, 0f),
                Offset(cx + halfSpan, 0f),
            ),
        )
        c.stroke(blade, propInk.c(0.55), 0.6f)

        pen.brush(
            c,
            listOf(Offset(cx, 0.04f * h), Offset(cx, h * 0.7f)),
            0.5f,
            0.5f,
            propInk.c(0.22),
        )

        // The guard runs from cx - 0.7w to cx + 0.7w, which is -0.2w to 1.2w, so it extends past
        // both sides of the canvas.
        val guardX = 0.7f * w
        val guardY = 0.74f * h
        val hiltTop = h * 0.76f
        pen.brush(
            c,
            listOf(Offset(cx - guardX, guardY), Offset(cx, hiltTop), Offset(cx + guardX, guardY)),
            1.6f,
            1.6f,
            InkRGB("6E5036").c(0.95),
            0.3f,
        )

        val gripWidth = w * 0.3f
        pen.brush(
            c,
            listOf(Offset(cx, hiltTop), Offset(cx, 0.96f * h)),
            gripWidth,
            gripWidth,
            InkRGB("C2453A").c(0.92),
        )

        // The pommel's radius reuses halfSpan, 0.2w, and it is centred at 98% of the height.
        c.fill(pen.circle(Offset(cx, h * 0.98f), halfSpan), InkRGB("6E5036").c(0.95))
    }
}

@Composable
fun BiographyBook(modifier: Modifier = Modifier) {
    // The book is tilted 5 degrees counter-clockwise. Its shadow is the cover shape shifted 1.2
    // units down and drawn before the cover.
    InkCanvas(modifier.rotate(-5f)) { c, size ->
        val w = size.width
        val h = size.height
        val radius = 0.1f * h

        val cover = inkRoundRectPath(Rect(0f, 0f, w, h), radius)

        c.fill(inkRoundRectPath(Rect(0f, 1.2f, w, h + 1.2f), radius), propInk.c(0.1))

        val blurSigma = c.blurSigma
        val blend = c.blend
        c.canvas.save()
        try {
            // Clipping to the rounded cover keeps the paper and spine fills inside its corners.
            // The clip is removed by the restore in finally, so the outline drawn afterwards is
            // not clipped.
            c.clip(cover)
            c.fill(inkRectPath(0f, 0f, w, h), InkRGB("F4EBDA").color)

            c.fill(inkRectPath(0f, 0f, 0.16f * w, h), BiographyStyle.vermilion.copy(alpha = 0.85f))

            val gap = h * 0.13f
            val lineH = max(1f, 0.06f * h)
            // The three lines are centred vertically as a block of 3 * lineH + 2 * gap. Example:
            // h=40 gives lineH 2.4, gap 5.2 and a block of 17.6, so drawing starts at y=11.2. The
            // last line is shorter, at 0.3w instead of 0.5w.
            var y = h / 2 - (3 * lineH + 2 * gap) / 2
            repeat(3) { line ->
                val ln = if (line == 2) 0.3f else 0.5f
                val x = 0.6f * w - 0.25f * w
                c.fill(
                    inkRoundRectPath(Rect(x, y, ln * w + x, y + lineH), lineH / 2),
                    InkRGB("3A3530").c(0.32),
                )
                y += lineH + gap
            }
        } finally {
            c.canvas.restore()
            c.blurSigma = blurSigma
            c.blend = blend
        }

        c.stroke(cover, propInk.c(0.45), 0.6f)
    }
}

@Composable
fun BiographyInkRock(modifier: Modifier = Modifier) {
    InkCanvas(modifier) { c, size ->
        val pen = propPen
        val w = size.width
        val h = size.height

        // The rock silhouette rises from the bottom corners through three quadratic curves. The
        // middle control point at -0.1h bulges the crown near the top edge.
        val body = Path()
        body.moveTo(0.02f * w, h)
        val shoulderY = h * 0.4f
        body.quadraticTo(0f, shoulderY, w * 0.2f, 0.28f * h)
        body.quadraticTo(0.46f * w, -h * 0.1f, 0.78f * w, 0.2f * h)
        val flankY = h * 0.45f
        body.quadraticTo(1.0f * w, flankY, 0.98f * w, h)
        body.close()
        c.fill(
            body,
            inkLinear(listOf(InkRGB("D8CEBB").c(), InkRGB("A39883").c()), Offset(0f, 0f), Offset(0f, h)),
        )
        c.stroke(body, propInk.c(0.5), 0.7f)

        // Two short crack strokes start at the flank and shoulder heights and taper wider toward
        // their lower ends.
        pen.brush(
            c,
            listOf(Offset(0.3f * w, flankY), Offset(0.42f * w, 0.58f * h), Offset(w * 0.4f, 0.8f * h)),
            0.4f,
            0.9f,
            propInk.c(0.3),
        )
        pen.brush(
            c,
            listOf(Offset(w * 0.62f, shoulderY), Offset(w * 0.7f, h * 0.62f)),
            0.4f,
            0.8f,
            propInk.c(0.24),
        )
    }
}

@Composable
fun BiographyInkPond(dayPhase: Double, termIndex: Int, modifier: Modifier = Modifier) {
    InkCanvas(modifier) { c, size ->
        val pen = propPen
        // A new palette is built on every draw pass. pal.night darkens the water by mixing up to
        // 60% toward the darker shades.
        val pal = InkPalette(termIndex, dayPhase)
        val w = size.width
        val h = size.height
        val top = h * 0.1f
        // The pond oval fills the width and spans from 10% to 90% of the height.
        val rect = Rect(0f, top, w, h * 0.8f + top)

        val waterTop = InkRGB("A9CAD8").mix(InkRGB("2D3550"), pal.night * 0.6)
        val waterBottom = InkRGB("7FAAC0").mix(InkRGB("1F2539"), pal.night * 0.6)

        fun water(): Path {
            val path = Path()
            path.addOval(rect)
            return path
        }
        c.fill(
            water(),
            inkLinear(
                listOf(waterTop.c(0.9), waterBottom.c(0.95)),
                Offset(0f, rect.top),
                Offset(0f, rect.bottom),
            ),
        )

        // Two paper-coloured ripple highlights sit at 34% and 64% of the pond's height, with the
        // second shifted 10% of the width to the right.
        for (index in 0 until 2) {
            val fi = index.toFloat()
            val baseY = rect.top + rect.height * (0.3f * fi + 0.34f)
            val baseX = (fi * 0.1f + 0.22f) * w
            pen.brush(
                c,
                listOf(Offset(baseX, baseY), Offset(0.2f * w + baseX, baseY + 0.6f), Offset(baseX + 0.42f * w, baseY)),
                0.2f,
                0.2f,
                pal.paper.c(0.7),
                3.0f,
            )
        }

        c.stroke(water(), pal.ink.c(0.3), 0.6f)

        // The shore stroke traces part of the lower rim from the left middle of the oval along
        // just below its bottom.
        pen.brush(
            c,
            listOf(
                Offset(0.06f * w, rect.center.y + 1),
                Offset(w * 0.3f, rect.bottom + 0.5f),
                Offset(w * 0.55f, rect.bottom + 0.6f),
            ),
            0.4f,
            1.1f,
            pal.ink.c(0.2),
        )
    }
}

/**
 * Maps seasons to 0 to 3. drawBiographyBackdrop treats 3 as winter for snow, and its grass colours
 * follow this order.
 */
val BiographySceneModel.inkSeasonIndex: Int
    get() = when (season) {
        BiographySceneModel.Season.Spring -> 0
        BiographySceneModel.Season.Summer -> 1
        BiographySceneModel.Season.Autumn -> 2
        BiographySceneModel.Season.Winter -> 3
    }

val BiographySceneModel.inkTermIndex: Int
    get() = BiographyInk.termIndex(inkSeasonIndex, moment == BiographySceneModel.Moment.Today)

/**
 * Builds a fresh palette on each read to take its top sky colour.
 */
val BiographySceneModel.inkSkyTop: Color
    get() = InkPalette(inkTermIndex, dayPhase).skyTop.color

/**
 * The JvmName annotation gives Java callers this function under the name inkSkyTopOf.
 */
@JvmName("inkSkyTopOf")
fun getInkSkyTop(model: BiographySceneModel): Color = model.inkSkyTop

@Composable
fun InkDeerLying(sizeDp: Float, modifier: Modifier = Modifier) {
    val deerHeight = BiographyInkDeerView.size(sizeDp, true).height
    // The day phase is taken once and kept for the life of this composition, so the lying deer's
    // lighting does not follow the clock while it stays on screen.
    val phase = remember { InkDaylight.phase() }
    BiographyInkDeerView(
        lying = true,
        sizeDp = sizeDp,
        phase = phase,
        termIndex = BiographyInk.termIndex(0, true),
        modifier = modifier.size(sizeDp.dp, deerHeight.dp),
    )
}
