/*
 * Builds an ink-wash landscape as one clipped, fixed-size Box whose children stack in call order:
 * a painted backdrop first, then road, water, spotlight, lamps, figure, props, remedy, deer, mist,
 * particles, vignette and a warm overlay on top. Six reveal layers each produce a nullable
 * animated alpha through animLayer, and a null alpha removes that part from composition. Several
 * parts share one layer: water, deer, mist and particles all use layer 3, and lamps and props use
 * layer 4. Each part tied to a hotspot goes through SceneLayer, which derives opacity from
 * highlightOpacity and saturation from focusSaturation and applies both via inkTone. The public
 * path builders at the end return geometry in the coordinates of the size they are given.
 */
package com.belnorel.app.feature.biography.ink

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.today.scene.InkPainter
import com.belnorel.app.feature.today.scene.inkCirclePath
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkRadial
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import com.belnorel.app.shared.rememberReduceMotion
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

/**
 * The ink-wash biography landscape: painted backdrop, road and stones, water, lamps, figure,
 * props, remedy, deer, mist, weather particles, paper vignette and a warm bloom. Each part fades
 * in with its reveal layer and is dimmed or heightened by hotspot highlight and focus.
 */
// Shared easing for layer reveals and hotspot focus changes.
private val SceneEase = tween<Float>(durationMillis = 900, easing = FastOutSlowInEasing)

/**
 * Layers numbered up to revealedLayers are fully shown, and those up to partialLayers are held at
 * partialAlpha or more. With the defaults (6, 6, 0.0) every layer is revealed, no hotspot dims
 * anything and the warm overlay is skipped.
 */
@Composable
fun BiographySceneView(
    model: BiographySceneModel,
    layout: BiographySceneLayout,
    modifier: Modifier = Modifier,
    revealedLayers: Int = 6,
    partialLayers: Int = 6,
    partialAlpha: Double = 0.0,
    pose: BiographyDeerPose = BiographyDeerPose.Standing,
    warmth: Double = 0.0,
    highlight: BiographyHotspot? = null,
    focus: BiographyHotspot? = null,
) {
    val inkTermIndex = model.inkTermIndex
    val dayPhase = model.dayPhase
    // The palette is rebuilt only when the ink term or the day phase changes, so it is not
    // allocated again on each recomposition.
    val palette = remember(inkTermIndex, dayPhase) { InkPalette(inkTermIndex, dayPhase) }
    val reduceMotion = rememberReduceMotion()
    // remember without keys captures the value of the first composition and never updates it, so
    // this records whether the scene started out bare even after model.bareLand changes.
    val enteredBareLand = remember { model.bareLand }
    // Captures the first pose in the same way, so the deer slides in only for a pose other than
    // the one the scene opened with.
    val enteredPose = remember { pose }

    // Alpha per reveal layer; null while the layer is fully hidden.
    val q1 = animLayer(revealedLayers, partialLayers, partialAlpha, 1)
    // All six calls run on every composition, so each layer keeps its own animation slot even
    // while its alpha is null.
    val q2 = animLayer(revealedLayers, partialLayers, partialAlpha, 2)
    val q3 = animLayer(revealedLayers, partialLayers, partialAlpha, 3)
    val q4 = animLayer(revealedLayers, partialLayers, partialAlpha, 4)
    val q5 = animLayer(revealedLayers, partialLayers, partialAlpha, 5)
    val q6 = animLayer(revealedLayers, partialLayers, partialAlpha, 6)

    // Strength of the warm amber overlay.
    val warm = animateFloatAsState(warmth.toFloat(), tween(1200, easing = FastOutSlowInEasing), label = "warm")
    // 1 while the land is inhabited, 0 once it has been cleared to bare land.
    val bare = animateFloatAsState(
        if (model.bareLand) 0.0f else 1.0f,
        tween(1600, easing = LinearOutSlowInEasing), label = "bare",
    )
    // Hotspot focus desaturates and slightly brightens the backdrop, and dims the mist unless
    // the weather itself is focused.
    val spotEase = SceneEase
    // Under any focus the backdrop drops to 22% saturation; inkTone then also adds brightness.
    val backdropSat = animateFloatAsState(if (focus == null) 1.0f else 0.22f, spotEase, label = "backdropSat")
    val backdropBright = animateFloatAsState(if (focus == null) 0.0f else 0.05f, spotEase, label = "backdropBright")
    // The mist and the particles fade to 40% under focus, except when Weather is the focused
    // hotspot.
    val weatherMist = animateFloatAsState(
        if (focus == null || focus == BiographyHotspot.Weather) 1.0f else 0.40f, spotEase, label = "weatherFocus",
    )

    // clipToBounds keeps the pond, deer, halo and particles from drawing outside the scene
    // rectangle.
    Box(modifier.size(layout.sceneWidth.dp, layout.height.dp).clipToBounds()) {
        // Painted backdrop (sky, terrain, sun), toned down together while a hotspot is focused.
        Box(Modifier.fillMaxSize().inkTone(backdropSat.value, backdropBright.value)) {
            // The sun point is passed only when the hour is known and the day sun is not hidden;
            // otherwise it is null.
            BiographyInkBackdrop(
                BiographyInkBackdropSpec(
                    dayPhase,
                    inkTermIndex,
                    layout.sceneWidth,
                    layout.height,
                    layout.horizonY,
                    if (!model.hourUnknown && !model.hidesDaySun) celestialPoint(model, layout) else null,
                    model.fog,
                    model.frost,
                    model.grass,
                    model.inkSeasonIndex,
                ),
            )
        }

        // Road and its stones.
        q6?.let { a ->
            SceneLayer(a, BiographyHotspot.Road, focus, highlight) {
                // The road is on layer 6, the last to be revealed, but it is drawn right above the
                // backdrop so that everything else overlaps it.
                RoadLayer(model, layout, palette, focus, highlight)
            }
        }
        // Water — skipped when bare.
        q3?.takeIf { !model.bareLand }?.let { a ->
            SceneLayer(a * bare.value, BiographyHotspot.Weather, focus, highlight) { WaterLayer(model, layout) }
        }
        // Light pool behind the focused hotspot.
        Spotlight(model, layout, focus)

        // Lamps.
        q4?.let { a ->
            SceneLayer(a, BiographyHotspot.Lamps, focus, highlight) { LampsLayer(model, layout) }
        }
        // Figure — suppressed while bare; when the scene was entered bare it sinks as it fades.
        q2?.takeIf { !model.bareLand }?.let { a ->
            SceneLayer(a * bare.value, BiographyHotspot.Figure, focus, highlight,
                offsetY = if (enteredBareLand) (1 - bare.value) * 26f else 0f) { FigureLayer(model, layout) }
        }
        // Props beside the figure, drawn above it.
        q4?.let { a ->
            SceneLayer(a, BiographyHotspot.Lamps, focus, highlight) { DetailLayer(model, layout) }
        }
        // Remedy element.
        q5?.let { a ->
            SceneLayer(a, BiographyHotspot.Remedy, focus, highlight) { RemedyLayer(model, layout, warmth) }
        }
        // Deer, keyed by pose so a new pose slides in when it differs from the entered one.
        if (pose != BiographyDeerPose.Hidden && q3 != null) {
            // key(pose) throws away the subtree when the pose changes, so DeerAppear's remembered
            // state starts over for each new pose.
            key(pose) {
                // Returning to the entered pose (for example Standing → Lying → Standing) shows
                // the deer at once with no slide.
                val poseChanged = pose != enteredPose
                DeerAppear(animate = poseChanged) {
                    // q3 is already known to be non-null from the enclosing if, so the deer fades
                    // together with water and mist.
                    SceneLayer(q3, BiographyHotspot.Deer, focus, highlight) {
                        DeerLayer(model, layout, pose)
                    }
                }
            }
        }
        // Mist, riding the water layer's alpha and the weather focus.
        if (q3 != null) {
            // The mist is not wrapped in SceneLayer, so a highlight never dims it; only its layer
            // alpha and the weather focus factor do. The water and figure are dropped while
            // model.bareLand is true, so the bare factor only shapes their fade-in after bareLand
            // turns false. If the scene was entered bare, the figure's offset goes from 26 dp to 0
            // as bare rises from 0 to 1, so it rises into place.
            Box(Modifier.fillMaxSize().graphicsLayer { alpha = q3 * weatherMist.value }) {
                BiographyInkMist(
                    dayPhase, inkTermIndex,
                    layout.sceneWidth, layout.height, layout.horizonY,
                    opacity = model.fog, leftFade = layout.window * 1.1f,
                )
            }
        }
        // Weather particles, skipped under reduced motion.
        if (q3 != null && !reduceMotion) {
            Box(Modifier.fillMaxSize().graphicsLayer { alpha = q3 * weatherMist.value }) {
                // This uses the same alpha product as the mist, so the particles track the mist's
                // visibility.
                BiographyParticles(model, layout.sceneWidth, layout.height, layout.horizonY)
            }
        }
        // Paper vignette.
        q1?.let { a ->
            Box(Modifier.fillMaxSize().graphicsLayer { alpha = a }) {
                // The vignette is on layer 1, the first to appear, and is drawn above all scene
                // content.
                PaperVignette(layout)
            }
        }
        // Warm bloom overlay.
        if (warm.value > 0.001f) {
            // The overlay's alpha is warm × 0.10, so warmth 1.0 gives a 10% wash. Below 0.001 the
            // Box is not composed at all.
            Box(Modifier.size(layout.sceneWidth.dp, layout.height.dp)
                .graphicsLayer { alpha = warm.value * 0.10f }
                .drawWithContent { drawRect(InkRGB("F2B48E").color) },
            )
        }
    }
}

/** Alpha of one reveal layer: animated to full once revealed, held at least at [partialAlpha]
 *  while it is the partially revealed layer, otherwise fading out and null once hidden. */
@Composable
private fun animLayer(revealed: Int, partial: Int, partialAlpha: Double, layer: Int): Float? {
    // Each layer animates only between 0 and 1; the partial floor is applied to the returned
    // value, not to the animation target.
    val a = animateFloatAsState(if (revealed >= layer) 1f else 0f, SceneEase, label = "layer$layer")
    // Trace with revealed=3, partial=4, partialAlpha=0.4. Layer 3 returns its animated value on
    // the way to 1. Layer 4 returns max(a, 0.4), so it settles at 0.4. Layer 5 returns a until a
    // falls to 0.001 or below, then null. Any layer at or below partial is never null, even when
    // partialAlpha is 0.
    return when {
        revealed >= layer -> a.value
        partial >= layer -> maxOf(a.value, partialAlpha.toFloat())
        a.value > 0.001f -> a.value
        else -> null
    }
}

/** Sun position along its arc for the current day phase. */
private fun celestialPoint(model: BiographySceneModel, layout: BiographySceneLayout): Offset {
    val dayPhase = model.dayPhase
    // Daytime (0.22, 0.8) maps linearly to 0..1, e.g. 0.51 → 0.5. The rest wraps past 1: 0.9 →
    // 0.238, 0.1 → (1.1 − 0.8)/0.42 ≈ 0.714, and 0.22 → 1.0. So the same arc is reused from 0.8
    // through midnight to 0.22.
    val progress = if (dayPhase > 0.22 && dayPhase < 0.8) {
        (dayPhase - 0.22) / 0.58
    } else {
        (dayPhase + (if (dayPhase < 0.5) 1 else 0) - 0.8) / 0.42
    }
    // x moves from sceneWidth − 0.9·window at progress 0 to sceneWidth − 0.1·window at progress 1.
    // y peaks mid-arc: with horizonY 200 and progress 0.5, y = 200 − 124 − 10 = 66. The result is
    // never above 24.
    return Offset(
        layout.sceneWidth - layout.window * ((1f - progress.toFloat()) * 0.8f + 0.1f),
        max(layout.horizonY - sin(progress * PI).toFloat() * layout.horizonY * 0.62f - 10, 24.0f),
    )
}

/** Weather particles drifting over the scene: blossoms, leaves, snow, or fireflies and dust. */
@Composable
fun BiographyParticles(
    model: BiographySceneModel,
    width: Float,
    height: Float,
    horizonY: Float,
    modifier: Modifier = Modifier,
) {
    // Particle count and drift speed grow with the wind.
    val density = (18.0 + 60 * model.wind).toInt()
    // With wind 0.5 this gives 48 particles and a speed of 53.
    val speed = 18.0 + 70 * model.wind
    // Seeds are rebuilt only when the count or the width changes. The fixed seed 5 gives the same
    // pattern every time.
    val seeds = remember(density, width) {
        val rng = SeededRandom(5uL)
        List(density) {
            // The fields are seedX scaled to the width, seedY as a raw fraction, speed =
            // next()+0.5 and a phase of 100 × next().
            ParticleSeed(
                (rng.next() * width).toDouble(),
                rng.next().toDouble(),
                (rng.next() + 0.5f).toDouble(),
                (100 * rng.next()).toDouble(),
            )
        }
    }
    val emberInk = InkRGB("C98E52").c(0.55)
    val warmGrey = InkRGB("B8A26C").c(0.55)
    val cherry = InkRGB("F0B8C2").c(0.6)
    val firefly = InkRGB("F5E6A8")
    // t is read inside the draw block, so a new time value redraws the canvas without recomposing
    // the seeds.
    val t = rememberFrameSeconds(true, 33L)
    InkCanvas(modifier.size(width.dp, height.dp)) { c, _ ->
        val time = t.value
        for ((i, p) in seeds.withIndex()) {
            val sp = p.speed.toFloat()
            val phase = p.phase.toFloat()
            // Summer nights use a slow, constant rise of 6 for every particle instead of 22 × the
            // particle's speed.
            val summerFireflies = model.season == BiographySceneModel.Season.Summer && model.isNight
            val rise = if (summerFireflies) 6.0 else 22.0 * sp
            // Kotlin's % keeps the sign of the dividend, so x can be negative; the next line wraps
            // it. Example with width 400: 50 − 120 = −70, which becomes 330. Particles drift left.
            var x = (p.seedX.toFloat() - (time * speed * sp % width).toFloat()) % width
            if (x < 0f) x += width
            // y grows with time, so particles move down the screen and wrap at the scene height.
            val y = ((p.seedY.toFloat().toDouble() * height + rise * time + phase) % height).toFloat()
            // drift is a ±3 sideways sway, offset per particle by its phase.
            val drift = sin(1.3 * time + phase).toFloat() * 3
            when (model.season) {
                // ellipseRect takes a top-left corner, so x and y mark the corner of each oval,
                // not its center.
                BiographySceneModel.Season.Spring ->
                    c.fill(ellipseRect(x + drift, y, 3f, 2f), cherry)
                BiographySceneModel.Season.Summer -> if (model.isNight) {
                    // Fireflies pulse and stay below the upper sky.
                    val twinkle = (sin(2.0 * time + phase) * 0.5 + 0.5) * 0.5 + 0.3
                    // max() keeps each firefly at or below 60% of horizonY on screen.
                    c.fill(ellipseRect(x, max(y, 0.6f * horizonY), 2f, 2f), firefly.c(twinkle))
                } else if (model.wind > 0.5) {
                    // On summer days particles show only when wind is above 0.5; otherwise nothing
                    // is drawn.
                    c.fill(ellipseRect(x, y, 1.5f, 1.5f), Color.White.copy(alpha = 0.35f))
                }
                BiographySceneModel.Season.Autumn ->
                    c.fill(ellipseRect(x + drift, y, 4f, 2.4f), if (i % 3 == 0) emberInk else warmGrey)
                BiographySceneModel.Season.Winter -> {
                    // Flake size grows with particle speed: sp 1.0 gives 2.6.
                    val s = sp * 1.4f + 1.2f
                    val sx = x + drift
                    c.fill(ellipseRect(sx, y, s, s), Color.White.copy(alpha = 0.92f))
                    // A thin tinted rim is stroked over each white flake.
                    c.stroke(ellipseRect(sx, y, s, s), InkRGB("9FB0C4").c(0.5), 0.5f)
                }
            }
        }
    }
}

/** Applies a saturation change and a brightness offset to everything drawn by this node. */
fun Modifier.inkTone(saturation: Float, brightness: Float): Modifier {
    // The identity case returns the modifier unchanged, which skips the cost of an offscreen
    // layer.
    if (saturation == 1f && brightness == 0f) return this
    return drawWithContent {
        val canvas = drawContext.canvas
        val matrix = ColorMatrix().apply {
            // setToSaturation resets the matrix first, so the brightness offset must be added
            // after it.
            setToSaturation(saturation)
            if (brightness != 0f) {
                val add = brightness * 255f
                // Indices 4, 9 and 14 are the constant columns of the red, green and blue rows in
                // the 4×5 matrix. Brightness 0.05 adds 12.75 to each channel.
                values[4] += add
                values[9] += add
                values[14] += add
            }
        }
        val paint = Paint().apply { colorFilter = ColorFilter.colorMatrix(matrix) }
        // Drawing into a saved layer with this paint applies the colour filter to everything
        // composited inside it when restore is called.
        canvas.saveLayer(Rect(0f, 0f, size.width, size.height), paint)
        drawContent()
        canvas.restore()
    }
}

/** Fades the content in and slides it from the left when [animate] is set; otherwise shows it
 *  at once. */
@Composable
private fun DeerAppear(animate: Boolean, content: @Composable () -> Unit) {
    val density = LocalDensity.current.density
    // When animating, the value starts false and the effect flips it after the first composition,
    // so alpha runs from 0 to 1. When not animating, it starts true and the animation begins
    // already at 1.
    val shown = remember { mutableStateOf(!animate) }
    LaunchedEffect(Unit) { shown.value = true }
    val enter = animateFloatAsState(
        if (shown.value) 1f else 0f,
        tween(350, easing = FastOutSlowInEasing), label = "deerIn",
    )
    Box(Modifier.fillMaxSize().graphicsLayer {
        alpha = enter.value
        // translationX runs from −24 dp to 0, scaled by density into pixels.
        translationX = (-24f * (1 - enter.value)) * density
    }) { content() }
}

/**
 * Saturation above 1 slightly intensifies the focused layer; 0.15 nearly greys out the others.
 */
private fun focusSaturation(spot: BiographyHotspot, focus: BiographyHotspot?): Float = when {
    focus == null -> 1f
    focus == spot -> 1.08f   // the focused layer is slightly heightened
    else -> 0.15f
}

/**
 * Focus overrides highlight. With Road focused, Lamps gets 0.40 whatever is highlighted. With no
 * focus and Deer highlighted, Lamps gets 0.55.
 */
private fun highlightOpacity(spot: BiographyHotspot, focus: BiographyHotspot?, highlight: BiographyHotspot?): Float = when {
    // Under focus, other layers drop to a quiet wash.
    focus != null -> if (focus == spot) 1f else 0.40f
    // Without focus, a highlight softly dims the other layers.
    highlight == null -> 1f
    highlight == spot -> 1f
    else -> 0.55f
}

/** One reveal layer: its alpha is scaled by hotspot highlight/focus, it is desaturated when
 *  another hotspot is focused, and it can be shifted down by [offsetY] dp. */
@Composable
internal fun SceneLayer(
    sceneAlpha: Float,
    hotspot: BiographyHotspot,
    focus: BiographyHotspot?,
    highlight: BiographyHotspot?,
    offsetY: Float = 0f,
    content: @Composable BoxScope.() -> Unit,
) {
    val density = LocalDensity.current.density
    // Each SceneLayer animates its own opacity and saturation, so a change of focus crossfades
    // every layer over 900 ms. LampsLayer and DetailLayer both pass Lamps, so they dim and light
    // up together.
    val spotOpacity = animateFloatAsState(highlightOpacity(hotspot, focus, highlight), SceneEase, label = "spotOpacity")
    val spotSat = animateFloatAsState(focusSaturation(hotspot, focus), SceneEase, label = "spotSat")
    Box(
        Modifier.fillMaxSize().graphicsLayer {
            // graphicsLayer alpha must stay within 0..1.
            alpha = (sceneAlpha * spotOpacity.value).coerceIn(0f, 1f)
            // offsetY is in dp and is turned into pixels here.
            translationY = offsetY * density
        }.inkTone(spotSat.value, 0f),
    ) { content() }
}

@Composable
private fun BoxScope.WaterLayer(model: BiographySceneModel, layout: BiographySceneLayout) {
    // Width runs from 0.08·window when waterLevel is 0 up to 0.63·window when it is 1.
    val pondWidth = layout.window * (0.08f + 0.55f * model.waterLevel.toFloat())
    // Example with height 400 and waterLevel 0.5: 4.8 + 6 = 10.8. The pond's box is drawn 1.7
    // times taller, about 18.4. The result is never below 3.
    val pondHeight = (layout.height * 0.012f + layout.height * 0.03f * model.waterLevel.toFloat()).coerceAtLeast(3f)
    // The x anchor moves further left as the pond widens, by 0.3 of its width.
    BiographyInkPond(
        model.dayPhase,
        model.inkTermIndex,
        Modifier.size(pondWidth.dp, (pondHeight * 1.7f).dp).positionedCenter(
            layout.figureX - layout.figureWidth * 0.95f - pondWidth * 0.3f,
            layout.horizonY + layout.height * 0.18f,
        ),
    )
}

@Composable
internal fun BoxScope.RoadLayer(
    model: BiographySceneModel,
    layout: BiographySceneLayout,
    palette: InkPalette,
    focus: BiographyHotspot?,
    highlight: BiographyHotspot?,
) {
    val inkTermIndex = model.inkTermIndex
    val dayPhase = model.dayPhase
    val sceneWidth = layout.sceneWidth
    val height = layout.height
    // The painter is rebuilt only when one of the four keys changes.
    val painter = remember(inkTermIndex, dayPhase, sceneWidth, height) {
        InkPainter(SeasonSceneSpec(), model.inkTermIndex, 3, layout.sceneWidth, layout.height, model.dayPhase)
    }
    InkCanvas(Modifier.size(layout.sceneWidth.dp, layout.height.dp)) { c, _ ->
        val h = layout.height
        // The edge strokes and specks below reuse this path's vertical rule, horizonY + h·(0.30 −
        // p^0.8·0.19), so they follow the road from startX (p=0) to endX (p=1).
        val path = biographyRoadPath(layout.roadStartX, layout.roadEndX, layout.horizonY, h)
        // The paper colour is mixed toward a tan less strongly at night (0.55 − 0.25·night), and
        // the fill alpha is 0.62 + 0.2·dayness.
        c.fill(path, palette.paper.mix(InkRGB("CDB78F"), 0.55 - palette.night * 0.25)
            .c(palette.dayness * 0.2 + 0.62))
        c.stroke(path, palette.ink.c(0.16), 0.8f)
        // This is the horizontal length of the road, positive when startX lies to the right of
        // endX. If it is zero or negative, no specks are drawn.
        val roadPx = layout.roadStartX - layout.roadEndX
        // Two soft brush strokes along the road edges.
        repeat(2) { idx ->
            val edgeOffset = if (idx == 0) -4f else 5f
            // Seven sample points, at p = 0, 1/6 … 1.
            val points = (0..6).map { k ->
                val p = k.toFloat() / 6
                // The edge offset shrinks to 40% toward the far end, and a small sine wobble of
                // ±0.7 roughens the stroke.
                Offset(
                    layout.roadStartX - roadPx * p,
                    layout.horizonY + h * (0.3f - p.pow(0.8f) * 0.19f) + (1 - p * 0.6f) * edgeOffset +
                        sin(p * 9 + idx) * 0.7f,
                )
            }
            painter.brush(c, points, 1f, 0.3f, palette.ink.c(0.13))
        }
        // Cobble specks scattered along the road.
        repeat((roadPx / 14).toInt()) { i ->
            val p = painter.fixed(i, 41)
            // There is one speck per 14 px of road: a 280 px road gets 20. Separate second
            // arguments to painter.fixed give separate values for position, jitter and size.
            val x = layout.roadStartX - roadPx * p
            val y = layout.horizonY + h * (0.30f - p.pow(0.8f) * 0.19f)
            // The vertical jitter is scaled by (1 − p·0.5), so specks near endX scatter half as
            // much.
            val jitter = (painter.fixed(i, 42) - 0.5f) * 18
            // Width and height both come from the same fixed(i, 43) value, so each speck's two
            // radii grow together.
            c.fill(painter.ellipse(
                Offset(x, y + jitter * (1f - p * 0.5f)),
                1f + painter.fixed(i, 43) * 1.2f, painter.fixed(i, 43) * 0.5f + 0.6f,
            ), palette.ink.c(0.20))
        }
        // Footprints are painted here rather than in DetailLayer, so they carry the Road hotspot's
        // dimming.
        if (model.detail == BiographySceneModel.Detail.Footprints) {
            c.fill(
                biographyFootprintsPath(layout.roadStartX, 9, layout.horizonY, h),
                palette.ink.c(0.30),
            )
        }
    }
    // Keying by stone.id keeps each stone's view attached to its stone when the list changes order
    // or length.
    model.stones.forEachIndexed { index, stone ->
        key(stone.id) { StoneView(model, layout, stone, index, palette) }
    }
}

@Composable
private fun BoxScope.StoneView(
    model: BiographySceneModel,
    layout: BiographySceneLayout,
    stone: BiographySceneModel.Stone,
    stoneIndex: Int,
    palette: InkPalette,
) {
    val x = layout.stoneX(stoneIndex)
    // trail is 0 for the first stone and 1 for the last; maxOf avoids dividing by zero when there
    // is one stone. With five stones, index 2 gives 0.5.
    val trail = stoneIndex.toFloat() / maxOf(model.stones.size - 1, 1)
    val y = layout.stoneY(stoneIndex)
    // Scale shrinks from 1.0 to 0.72 along the trail, so index 2 of five gets 0.86.
    val scale = 1.0f - 0.28f * trail
    // Stones not yet reached fade with their distance along the trail.
    val faded = !stone.isPast && !stone.isCurrent

    Column(
        modifier = Modifier.positionedCenter(x, y).graphicsLayer {
            // A faded stone's alpha falls from 0.55 at the first stone to 0.20 at the last; trail
            // 0.5 gives 0.375.
            alpha = if (faded) 0.55f - 0.35f * trail else 1f
        },
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val title = stone.title
        if (!title.isNullOrEmpty()) {
            // Font size is 11·scale + 1: 12 for the first stone and about 8.9 for the last.
            Text(
                title,
                style = TodayType.serif(11 * scale + 1, stone.isCurrent),
                color = if (stone.isCurrent) BiographyStyle.vermilion
                    else BiographyStyle.ink.copy(alpha = if (faded) 0.45f else 0.75f),
                maxLines = 1,
                overflow = TextOverflow.Clip,
            )
        }
        Box(
            modifier = Modifier.size((6 + 30 * scale).dp, (6 + 24 * scale).dp).drawWithContent {
                // drawContent runs first, so the halo is painted over the stone canvas and its
                // label.
                drawContent()
                if (stone.isCurrent) {
                    // Warm halo marking the current stone.
                    val center = Offset(size.width / 2, 20f * density)
                    // The 32 dp halo is larger than the box and spreads past its edges.
                    val radius = density * 32f
                    drawCircle(
                        Brush.radialGradient(
                            listOf(InkRGB("F0A25A").c(0.34), InkRGB("F0A25A").c(0.0)),
                            center, radius,
                        ),
                        radius = radius, center = center,
                    )
                }
            },
            contentAlignment = Alignment.Center,
        ) {
            // The stone fill goes from a lighter mix at the top to a darker mix at the bottom,
            // over the box height.
            InkCanvas(Modifier.fillMaxSize()) { c, size ->
                c.fill(biographyStonePath(size.width, size.height), inkLinear(
                    listOf(
                        palette.paper.mix(InkRGB("D9D1C3"), 0.70).color,
                        palette.paper.mix(InkRGB("A79D8D"), 0.80).color,
                    ),
                    Offset.Zero,
                    Offset(0f, size.height),
                ))
                // The path is built again for the stroke with the same arguments as the fill.
                c.stroke(biographyStonePath(size.width, size.height), palette.ink.c(0.46), 0.7f)
            }
            // The label is nudged 1 dp down so it sits lower on the stone.
            Text(stone.ganZhi,
                Modifier.graphicsLayer { translationY = density * 1f },
                if (stone.isCurrent) BiographyStyle.vermilion else InkRGB("4C463E").color,
                style = TodayType.serifFixed(9 * scale + 2, true))
        }
        // The start age is shown at a fixed 9 pt size, so it does not shrink with the trail.
        Text(
            stone.startAge.toString(),
            color = BiographyStyle.ink3,
            style = TodayType.sansFixed(9f, FontWeight.Medium),
        )
    }
}

/**
 * Each lamp is keyed by id and placed at the point layout.lampPoint gives for its distance.
 */
@Composable
private fun BoxScope.LampsLayer(model: BiographySceneModel, layout: BiographySceneLayout) {
    for (lamp in model.lamps) {
        key(lamp.id) {
            val distance = lamp.distance
            val point = layout.lampPoint(distance)
            // The size factor is 1 − 0.35·distance, so distance 1 gives 0.65. Lamps are lit at
            // night and at dawn or dusk.
            BiographyLamp(
                lamp.position,
                lamp.ch,
                1 - distance.toFloat() * 0.35f,
                model.isNight || model.isDawnOrDusk,
                Modifier.positionedCenter(point.x, point.y),
            )
        }
    }
}

@Composable
private fun BoxScope.FigureLayer(model: BiographySceneModel, layout: BiographySceneLayout) {
    // The figure is drawn 5% wider than its scaled size. Its ground line is 5% of that size below
    // horizonY + 0.1·height.
    val figureSize = layout.figureWidth * model.figureScale
    val drawWidth = figureSize * 1.05f
    val drawHeight = BiographyInkFigureView.size(drawWidth).height
    BiographyInkFigureView(
        model.figure.dayMaster,
        drawWidth,
        model.dayPhase,
        model.inkTermIndex,
        Modifier.grounded(
            layout.figureX,
            layout.horizonY + layout.height * 0.1f + figureSize * 0.05f,
            BiographyInkFigureView.size(drawWidth).width,
            drawHeight,
        ),
        model.wind,
    )
}

/**
 * All props are measured from figureSize and from the same ground line as the figure, so they
 * scale with model.figureScale.
 */
@Composable
private fun BoxScope.DetailLayer(model: BiographySceneModel, layout: BiographySceneLayout) {
    val figureSize = layout.figureWidth * model.figureScale
    val figureX = layout.figureX
    val groundY = layout.horizonY + layout.height * 0.1f
    when (model.detail) {
        // The hearth is placed where the Cave book goes, to the figure's right.
        BiographySceneModel.Detail.Hearth -> {
            val hearthSize = figureSize * 0.22f
            BiographyHearth(
                true,
                Modifier.size(hearthSize.dp, hearthSize.dp)
                    .positionedCenter(figureX + figureSize * 0.34f, groundY - figureSize * 0.08f),
            )
        }
        // Steps are 0.3 by 0.22 of the figure size, placed to its left.
        BiographySceneModel.Detail.Steps -> {
            InkCanvas(
                Modifier.size((0.3f * figureSize).dp, (figureSize * 0.22f).dp)
                    .positionedCenter(figureX - 0.36f * figureSize, groundY - 0.06f * figureSize),
            ) { c, size ->
                c.fill(biographyStepsPath(size.width, size.height), InkRGB("C9BFAC").c(0.9))
                c.stroke(biographyStepsPath(size.width, size.height), BiographyInk.inkRGB.c(0.42), 0.6f)
            }
        }
        BiographySceneModel.Detail.Cave -> BiographyBook(
            Modifier.size((0.24f * figureSize).dp, (0.17f * figureSize).dp)
                .positionedCenter(figureX + figureSize * 0.34f, groundY - figureSize * 0.08f),
        )
        // The companion has half the figure's width and stands 0.58 figure sizes to its right,
        // drawn at 82% alpha.
        BiographySceneModel.Detail.Companion -> {
            // A smaller, slightly faded second figure beside the main one.
            val companionWidth = 0.5f * figureSize
            val companionSize = BiographyInkFigureView.size(companionWidth)
            Box(Modifier.fillMaxSize().graphicsLayer { alpha = 0.82f }) {
                BiographyInkFigureView(
                    model.figure.dayMaster,
                    companionWidth,
                    model.dayPhase,
                    model.inkTermIndex,
                    Modifier.grounded(
                        figureX + 0.58f * figureSize,
                        groundY + figureSize * 0.02f,
                        companionSize.width,
                        companionSize.height,
                    ),
                    model.wind,
                    true,
                )
            }
        }
        // The basket is the lowest prop, 2% of the scene height below the ground line.
        BiographySceneModel.Detail.Basket -> BiographyBasket(
            Modifier.size((0.16f * figureSize).dp, (0.14f * figureSize).dp)
                .positionedCenter(figureX - figureSize * 0.4f, groundY + layout.height * 0.02f),
        )
        // Footprints are painted by the road layer.
        BiographySceneModel.Detail.Footprints -> Unit
    }
}

/**
 * Remedy items are sized from the unscaled figureWidth, so unlike the props they ignore
 * figureScale.
 */
@Composable
private fun BoxScope.RemedyLayer(model: BiographySceneModel, layout: BiographySceneLayout, warmth: Double) {
    val figureWidth = layout.figureWidth
    val x = layout.figureX - 0.72f * figureWidth
    val y = layout.horizonY + layout.height * 0.2f
    when (model.remedy) {
        // The fire's strength is 0.45 + 0.55·warmth: 0.45 at warmth 0 and 1.0 at warmth 1.
        BiographySceneModel.Remedy.Fire -> BiographyFire(
            figureWidth * 0.2f,
            0.55 * warmth + 0.45,
            Modifier.positionedCenter(x, y - figureWidth * 0.06f),
        )
        BiographySceneModel.Remedy.Water -> BiographyInkPond(
            model.dayPhase,
            model.inkTermIndex,
            Modifier.size((0.34f * figureWidth).dp, (figureWidth * 0.14f).dp).positionedCenter(x, y),
        )
        BiographySceneModel.Remedy.Wood -> BiographySprout(
            Modifier.size((0.16f * figureWidth).dp, (0.2f * figureWidth).dp)
                .positionedCenter(x, y - figureWidth * 0.08f),
        )
        BiographySceneModel.Remedy.Metal -> BiographyBlade(
            Modifier.size((0.08f * figureWidth).dp, (0.26f * figureWidth).dp)
                .positionedCenter(x, y - figureWidth * 0.1f),
        )
        BiographySceneModel.Remedy.Earth -> BiographyInkRock(
            Modifier.size((0.28f * figureWidth).dp, (figureWidth * 0.1f).dp).positionedCenter(x, y),
        )
    }
}

/**
 * A lying deer is drawn wider (0.46 against 0.3 of figureWidth). Its x matches the Deer spot in
 * spotCenter.
 */
@Composable
internal fun BoxScope.DeerLayer(model: BiographySceneModel, layout: BiographySceneLayout, pose: BiographyDeerPose) {
    val lying = pose == BiographyDeerPose.Lying
    val deerWidth = layout.figureWidth * (if (lying) 0.46f else 0.3f)
    val deerSize = BiographyInkDeerView.size(deerWidth, lying)
    BiographyInkDeerView(
        lying,
        deerWidth,
        model.dayPhase,
        model.inkTermIndex,
        Modifier.grounded(
            layout.figureX - layout.figureWidth * 1.18f,
            layout.horizonY + layout.height * 0.2f,
            deerSize.width,
            deerSize.height,
        ),
    )
}

/** Soft light pool that follows the focused hotspot; hidden without focus or on the road. */
@Composable
private fun BoxScope.Spotlight(model: BiographySceneModel, layout: BiographySceneLayout, focus: BiographyHotspot?) {
    // With no focus, the Figure spot serves as the centre, so the position animations always have
    // a value to start from.
    val center = spotCenter(focus ?: BiographyHotspot.Figure, model, layout)
    val spotX = animateFloatAsState(center.x, SceneEase, label = "spotX")
    val spotY = animateFloatAsState(center.y, SceneEase, label = "spotY")
    // The pool is shown for every focused hotspot except Road.
    val spotShow = animateFloatAsState(
        if (focus != null && focus != BiographyHotspot.Road) 1f else 0f, SceneEase, label = "spotShow",
    )
    // This returns only after the three animations have been declared, so their state keeps
    // running while the pool is hidden.
    if (spotShow.value <= 0.001f) return
    // The radius is 0.95·figureWidth whichever hotspot is focused.
    val radius = layout.figureWidth * 0.95f
    InkCanvas(Modifier.fillMaxSize().graphicsLayer { alpha = spotShow.value }) { c, _ ->
        c.fill(
            inkCirclePath(spotX.value, spotY.value, radius),
            inkRadial(
                listOf(InkRGB("FFF4DE").c(0.66), InkRGB("FFE9C8").c(0.26), InkRGB("FFE9C8").c(0.0)),
                Offset(spotX.value, spotY.value),
                radius,
            ),
        )
    }
}

/**
 * These centres match where the matching layers place their content. Seals shares the Figure
 * centre.
 */
private fun spotCenter(spot: BiographyHotspot, model: BiographySceneModel, layout: BiographySceneLayout): Offset {
    val figureWidth = layout.figureWidth
    return when (spot) {
        // This y sits 0.42 figure sizes above the figure's ground line.
        BiographyHotspot.Figure, BiographyHotspot.Seals -> Offset(
            layout.figureX,
            layout.horizonY + layout.height * 0.1f - figureWidth * model.figureScale * 0.42f,
        )
        BiographyHotspot.Weather -> Offset(
            layout.figureX - figureWidth * 1.2f,
            layout.horizonY + layout.height * 0.18f,
        )
        // x is held at least 60 px inside the right edge of the scene.
        BiographyHotspot.Lamps -> Offset(
            min(layout.figureX + figureWidth * 0.7f, layout.sceneWidth - 60),
            layout.horizonY + layout.height * 0.08f,
        )
        BiographyHotspot.Remedy -> Offset(
            layout.figureX - figureWidth * 0.72f,
            layout.horizonY + layout.height * 0.18f,
        )
        BiographyHotspot.Road -> Offset(
            layout.figureX,
            layout.horizonY + layout.height * 0.14f,
        )
        BiographyHotspot.Deer -> Offset(
            layout.figureX - figureWidth * 1.18f,
            layout.horizonY + layout.height * 0.14f,
        )
    }
}

/** Faint radial darkening toward the scene edges. */
@Composable
private fun PaperVignette(layout: BiographySceneLayout) {
    // The fill runs from transparent at the centre to a 6% tint, across the whole scene rectangle.
    InkCanvas(Modifier.size(layout.sceneWidth.dp, layout.height.dp)) { c, size ->
        c.fill(inkRectPath(0f, 0f, size.width, size.height), inkRadial(
            listOf(Color.Transparent, InkRGB("6B5A48").c(0.06)),
            Offset(size.width / 2f, size.height / 2f), layout.height * 1.1f, layout.height * 0.5f,
        ))
    }
}

/** Road outline running from the near bottom edge ([startX]) toward the horizon ([endX]). */
fun biographyRoadPath(startX: Float, endX: Float, horizon: Float, height: Float): Path =
    Path().apply {
        // With horizon 200 and height 400: far = 320, near = 244.
        val far = horizon + height * 0.30f; val near = horizon + height * 0.11f
        // At startX the road spans from far − 16 to far + 18, 34 px tall. At endX it spans from
        // near − 3 to near + 3, only 6 px.
        moveTo(startX, far - 16f)
        cubicTo(startX - (startX - endX) * 0.35f, far - 30f, endX + (startX - endX) * 0.30f, near + 2f, endX, near - 3f)
        lineTo(endX, near + 3f)
        cubicTo(endX + (startX - endX) * 0.30f, near + 10f, startX - (startX - endX) * 0.35f, far + 6f, startX, far + 18f)
        // The two cubics mirror each other, so the outline tapers smoothly from its wide end to
        // its narrow end.
        close()
    }

/** A receding trail of alternating footprint ovals along the road. */
fun biographyFootprintsPath(startX: Float, count: Int, horizon: Float, height: Float): Path =
    Path().apply {
        for (i in 0 until count) {
            // p goes from 0 up to (count−1)/count and never reaches 1; with 9 prints the last p is
            // about 0.889.
            val p = i.toFloat() / count
            val fx = startX - 20 - 260 * p
            // y rises from 0.28·height toward 0.155·height above the horizon, and alternate prints
            // shift up and down by 4 px.
            val fy = (0.28f - 0.14f * p) * height + horizon + (if (i % 2 == 0) -4 else 4)
            // Ovals shrink with distance: 5 × 8 at i=0 and about 3.2 × 5.3 at p 0.889.
            addOval(Rect(fx, fy, 5 + fx - 2 * p, 8 + fy - 3 * p))
        }
    }

/** Stone outline with a rounded crown and a flat base. */
fun biographyStonePath(w: Float, h: Float): Path =
    Path().apply {
        // The base runs flat along the bottom and is closed by close(), inset 3 px at both ends.
        moveTo(3f, h)
        lineTo(1f, 0.35f * h)
        // The two quadratics meet at (w/2, 0), forming the crown; the right shoulder sits slightly
        // lower at 0.4·h.
        quadraticTo(4f, 2f, w / 2, 0f)
        quadraticTo(w - 3, 1f, w - 1, 0.4f * h)
        lineTo(w - 3, h)
        close()
    }

/** Four stacked, narrowing rounded steps. */
fun biographyStepsPath(w: Float, h: Float): Path =
    Path().apply {
        for (i in 0 until 4) {
            // Widths are w, 0.82w, 0.64w and 0.46w from the bottom up, each centred.
            val stepWidth = (1 - i * 0.18f) * w
            val stepHeight = h / 4
            val left = (w - stepWidth) / 2
            val top = h - (i + 1) * stepHeight
            // Each step is h/4 tall minus 1 px, which leaves a gap between the stacked steps.
            addRoundRect(RoundRect(left, top, left + stepWidth, stepHeight + top - 1, CornerRadius(2f, 2f)))
        }
    }

/**
 * (x, y) is the top-left corner of the oval's bounds, not its centre.
 */
private fun ellipseRect(x: Float, y: Float, w: Float, h: Float): Path = Path().apply {
    addOval(Rect(x, y, w + x, h + y))
}
