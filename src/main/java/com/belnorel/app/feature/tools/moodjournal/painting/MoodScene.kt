/*
 * Draws a scrolling mood painting in Compose. MoodScene stacks a backdrop, a road with stones, a
 * pond, a spotlight, lamps, a figure, a detail prop, a remedy prop, a deer, mist, particles, a
 * vignette and a warm tint as siblings in one stage-sized Box, so each later layer paints over the
 * earlier ones. A reveal stage, a stage limit and a progress value give each layer a target
 * opacity; that opacity is animated, and a fading layer stays composed until it nearly reaches
 * zero. Static parts are canvases placed at coordinates taken from BiographySceneLayout, while the
 * figure, fire, deer and particles redraw from elapsed seconds. With reduced motion, every
 * animated value jumps at once, the figure's clock is frozen and the particles are left out.
 */
package com.belnorel.app.feature.tools.moodjournal.painting

import com.belnorel.app.feature.biography.ink.BiographySceneLayout
import com.belnorel.app.feature.biography.ink.BiographyHotspot
import com.belnorel.app.feature.biography.ink.BiographyDeerPose
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.brightnessSaturation
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.LocalReduceMotion
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.biography.ink.ParticleSeed
import com.belnorel.app.feature.mindtrace.ui.MtText
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.InkPainter
import com.belnorel.app.feature.today.scene.TodayInkDeer
import com.belnorel.app.feature.today.scene.inkEllipsePath
import com.belnorel.app.feature.today.scene.inkRadial
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.feature.tools.moodjournal.positionCenter
import com.belnorel.app.feature.tools.todayreference.ReferenceSeededRandom
import com.belnorel.app.feature.tools.todayreference.ReferenceStill
import com.belnorel.app.feature.tools.todayreference.ReferenceTimeline
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB

import kotlin.math.PI
import kotlin.math.sin

/**
 * Standard ease-out curve: it starts at full speed and settles slowly. It is used only for the
 * 1600 ms bare-land fade.
 */
private val MoodEaseOut = CubicBezierEasing(0f, 0f, 0.58f, 1f)

/** 心境场景：背景、道路、天气、灯、人物、细节、补救、鹿与粒子按揭示阶段分层绘制。 */
@Composable
fun MoodScene(
    model: MoodSceneModel,
    layout: BiographySceneLayout,
    deerPose: BiographyDeerPose,
    warmth: Float,
    saturation: Float,
    brightness: Float,
    modifier: Modifier = Modifier,
    stage: Int = 6,
    stageLimit: Int = 6,
    progress: Double = 0.0,
    focus: BiographyHotspot? = null,
    spotlight: BiographyHotspot? = null,
    birthCameraX: Float = layout.birthCameraX,
) {
    // Read once here and passed down, so every child layer agrees on whether to animate.
    val reduceMotion = LocalReduceMotion.current
    val sceneWarmth by animateFloatAsState(warmth, moodSpec(reduceMotion, 1200), label = "sceneWarmth")
    // Inverted target: a bare-land model animates toward 0, which later both hides and lowers the
    // figure and hides the pond.
    val bareLand by animateFloatAsState(if (model.bareLand) 0f else 1f, moodSpec(reduceMotion, 1600, MoodEaseOut), label = "sceneBare")
    // One animated opacity per reveal step k from 1 to 6. A step with no target (null) animates to
    // 0, so it fades out. Example: stage 2, stageLimit 4 and progress 0.3 give step 1 a target of
    // 1, step 3 a target of 0.3 and step 5 a target of 0.
    val roadAlpha by animateFloatAsState(moodTarget(stage, stageLimit, progress, 1) ?: 0f, moodSpec(reduceMotion, 900), label = "reveal1")
    val weatherAlpha by animateFloatAsState(moodTarget(stage, stageLimit, progress, 2) ?: 0f, moodSpec(reduceMotion, 900), label = "reveal2")
    val figureAlpha by animateFloatAsState(moodTarget(stage, stageLimit, progress, 3) ?: 0f, moodSpec(reduceMotion, 900), label = "reveal3")
    val lampsAlpha by animateFloatAsState(moodTarget(stage, stageLimit, progress, 4) ?: 0f, moodSpec(reduceMotion, 900), label = "reveal4")
    val deerAlpha by animateFloatAsState(moodTarget(stage, stageLimit, progress, 5) ?: 0f, moodSpec(reduceMotion, 900), label = "reveal5")
    val stonesAlpha by animateFloatAsState(moodTarget(stage, stageLimit, progress, 6) ?: 0f, moodSpec(reduceMotion, 900), label = "reveal6")
    // While any hotspot is spotlighted, the backdrop animates toward 22% saturation and a slight
    // brightness lift. It returns to 1 and 0 when the spotlight clears.
    val backdropSaturation by animateFloatAsState(
        if (spotlight != null) 0.22f else 1f,
        moodSpec(reduceMotion, 900),
        label = "backdropSat",
    )
    val backdropBrightness by animateFloatAsState(
        if (spotlight != null) 0.05f else 0f,
        moodSpec(reduceMotion, 900),
        label = "backdropBright",
    )
    // Mist and particles drop to 40% opacity whenever the spotlight is on a hotspot other than
    // Weather. They stay at full opacity with no spotlight or on Weather.
    val weatherDim by animateFloatAsState(
        if (spotlight != null && spotlight != BiographyHotspot.Weather) 0.4f else 1f,
        moodSpec(reduceMotion, 900),
        label = "weatherDim",
    )
    val stageWidth = layout.sceneWidth.dp
    val stageHeight = layout.height.dp
    // Built fresh on every recomposition from the spotlight, the focus and the motion flag. Each
    // layer below hands its hotspot, opacity and stage size to its Layer call.
    val focusMode = MoodLook(spotlight, focus, reduceMotion)
    // 视窗宽 layout.window，舞台按 birthCameraX 左移，越界部分裁掉。
    Box(modifier.size(layout.window.dp, stageHeight).clipToBounds().brightnessSaturation(brightness, saturation), contentAlignment = Alignment.TopStart) {
        // The unbounded wrapContentSize lets the full-width stage measure wider than the clipped
        // window. The negative x offset then scrolls it left by birthCameraX, so birthCameraX 0
        // shows the stage's left edge.
        Box(
            Modifier.wrapContentSize(Alignment.TopStart, unbounded = true).offset(x = (-birthCameraX).dp, y = 0.dp).size(stageWidth, stageHeight),
            contentAlignment = Alignment.TopStart,
        ) {
            // 有聚焦时背景调亮并去饱和。
            Box(
                Modifier.size(stageWidth, stageHeight).brightnessSaturation(backdropBrightness, backdropSaturation),
                contentAlignment = Alignment.TopStart,
            ) { MoodSceneBackdrop(model, layout) }
            // The road and its stones are tied to the last reveal step, 6, even though they sit
            // low in the stack.
            if (moodShown(stage, stageLimit, progress, 6, stonesAlpha)) {
                focusMode.Layer(BiographyHotspot.Road, stonesAlpha, stageWidth, stageHeight) { MoodSceneRoad(model, layout) }
            }
            // The pond is gated by step 3 and also by bareLand, so its layer disappears from
            // composition once bare land has almost fully faded in.
            if (moodShown(stage, stageLimit, progress, 3, figureAlpha) && bareLand > 0.001f) {
                focusMode.Layer(BiographyHotspot.Weather, figureAlpha * bareLand, stageWidth, stageHeight) { MoodScenePondLayer(model, layout) }
            }
            // Always composed, because the spotlight keeps its own fade and returns early when
            // invisible.
            MoodSceneSpotlight(model, layout, spotlight, reduceMotion)
            if (moodShown(stage, stageLimit, progress, 4, lampsAlpha)) {
                focusMode.Layer(BiographyHotspot.Lamps, lampsAlpha, stageWidth, stageHeight) {
                    for (lamp in model.lamps) {
                        val point = layout.lampPoint(lamp.distance)
                        // Nearer lamps are more opaque. For example, distance 0 gives opacity 1
                        // and distance 1 gives 0.65. The same value also scales each lamp's size
                        // inside MoodSceneLamp.
                        MoodSceneLamp(lamp, alpha = (1 - lamp.distance * 0.35).toFloat(), lit = model.isNight || model.isDawnOrDusk, xy = point)
                    }
                }
            }
            if (moodShown(stage, stageLimit, progress, 2, weatherAlpha) && bareLand > 0.001f) {
                // The figure sinks as bare land fades in. For example, bareLand 0.5 shifts it down
                // 13 dp while its opacity is halved.
                focusMode.Layer(BiographyHotspot.Figure, weatherAlpha * bareLand, stageWidth, stageHeight, translateY = (26f * (1f - bareLand)).dp) {
                    MoodSceneFigure(model, layout)
                }
            }
            // The detail prop reuses the lamps' step and opacity, so it appears together with the
            // lamps.
            if (moodShown(stage, stageLimit, progress, 4, lampsAlpha)) {
                focusMode.Layer(BiographyHotspot.Lamps, lampsAlpha, stageWidth, stageHeight) { MoodSceneDetail(model, layout) }
            }
            if (moodShown(stage, stageLimit, progress, 5, deerAlpha)) {
                focusMode.Layer(BiographyHotspot.Remedy, deerAlpha, stageWidth, stageHeight) { MoodSceneRemedy(model, layout, sceneWarmth) }
            }
            // A Hidden pose skips the deer entirely. Any other pose follows the step-3 opacity.
            if (deerPose != BiographyDeerPose.Hidden && moodShown(stage, stageLimit, progress, 3, figureAlpha)) {
                focusMode.Layer(BiographyHotspot.Deer, figureAlpha, stageWidth, stageHeight) {
                    MoodSceneDeer(model, layout, deerPose, reduceMotion)
                }
            }
            if (moodShown(stage, stageLimit, progress, 3, figureAlpha)) {
                Box(Modifier.size(stageWidth, stageHeight).alpha(figureAlpha * weatherDim), contentAlignment = Alignment.TopStart) {
                    // The mist is drawn across the whole stage, and its spread is given as 1.1
                    // times the window width.
                    ReferenceStill(stageWidth, stageHeight) { ctx, _ ->
                        ctx.drawMoodMist(model.dayPhase, model.inkTermIndex, layout.sceneWidth, layout.height, layout.horizonY, model.fog, layout.window * 1.1f)
                    }
                }
                // Drifting particles are dropped entirely under reduced motion, not merely paused.
                if (!reduceMotion) Box(Modifier.size(stageWidth, stageHeight).alpha(figureAlpha * weatherDim), contentAlignment = Alignment.TopStart) { MoodSceneParticles(model, layout) }
            }
            if (moodShown(stage, stageLimit, progress, 1, roadAlpha)) {
                Box(Modifier.size(stageWidth, stageHeight).alpha(roadAlpha), contentAlignment = Alignment.TopStart) { MoodSceneVignette(layout) }
            }
            // Topmost warm wash. Its alpha is a tenth of the animated warmth, so warmth 1 gives
            // 0.1 and warmth 0 leaves it invisible.
            Box(Modifier.size(stageWidth, stageHeight).background(InkRGB("F2B48E").c(sceneWarmth * 0.1)))
        }
    }
}

/**
 * A zero-length tween makes the animated value land on its target in the very next frame.
 */
private fun moodSpec(reduceMotion: Boolean, durationMillis: Int, easing: Easing = easeInOut): AnimationSpec<Float> =
    if (reduceMotion) tween(0) else tween(durationMillis, easing = easing)

/**
 * Returns 1 for steps already reached, the current progress for steps up to the limit, and null
 * beyond the limit. The caller maps null to 0.
 */
private fun moodTarget(stage: Int, stageLimit: Int, progress: Double, k: Int): Float? =
    if (stage >= k) 1f else if (stageLimit >= k) progress.toFloat() else null

/**
 * A layer stays composed while its step is in range or while its opacity is still fading out. This
 * lets a layer leaving the scene finish its animation before removal.
 */
private fun moodShown(stage: Int, stageLimit: Int, progress: Double, k: Int, alpha: Float): Boolean =
    moodTarget(stage, stageLimit, progress, k) != null || alpha > 0.001f

@Composable
private fun MoodSceneBackdrop(model: MoodSceneModel, layout: BiographySceneLayout) {
    ReferenceStill(layout.sceneWidth.dp, layout.height.dp) { ctx, _ ->
        ctx.drawMoodBackdrop(
            model.dayPhase,
            model.inkTermIndex,
            layout.sceneWidth,
            layout.height,
            layout.horizonY,
            if (!model.hourUnknown && !model.hidesDaySun) celestialPoint(model, layout) else null,
            model.fog,
            model.frost,
            model.grass,
            model.season,
        )
    }
}

@Composable
private fun MoodSceneRoad(model: MoodSceneModel, layout: BiographySceneLayout) {
    ReferenceStill(layout.sceneWidth.dp, layout.height.dp) { ctx, _ ->
        ctx.drawMoodRoad(model, layout)
    }
    // The palette is rebuilt only when the ink term or the day phase changes, not on every
    // recomposition.
    val palette = remember(model.inkTermIndex, model.dayPhase) { InkPalette(model.inkTermIndex, model.dayPhase) }
    model.stones.forEachIndexed { index, stone ->
        MoodSceneStoneView(stone, index, model.stones.size, layout, palette)
    }
}

@Composable
private fun MoodScenePondLayer(model: MoodSceneModel, layout: BiographySceneLayout) {
    // 水塘宽高随水位增长。
    val pondMax = layout.window * (model.waterLevel.toFloat() * 0.55f + 0.08f)
    // The pond's height has a floor of 3 before the 1.7 factor. For example, height 400 and water
    // level 0.5 give (4.8 + 6) × 1.7 ≈ 18.4.
    val lift = (layout.height * 0.012f + layout.height * 0.03f * model.waterLevel.toFloat()).coerceAtLeast(3f) * 1.7f
    // Centred left of the figure, pushed further left by 30% of its own width, so a wider pond
    // extends away from the figure.
    MoodSceneProp(
        pondMax,
        lift,
        layout.figureX - layout.figureWidth * 0.95f - pondMax * 0.30f,
        layout.horizonY + layout.height * 0.18f,
    ) { widthPx, heightPx -> drawMoodPond(widthPx, heightPx, model.dayPhase, model.inkTermIndex) }
}

/** 聚光：径向渐隐的暖光，中心跟随选中的热点。 */
@Composable
private fun MoodSceneSpotlight(
    model: MoodSceneModel,
    layout: BiographySceneLayout,
    spotlight: BiographyHotspot?,
    reduceMotion: Boolean,
) {
    // Under reduced motion the spotlight's position and visibility jump straight to their targets.
    val spec = if (reduceMotion) tween<Float>(0) else tween<Float>(900, easing = easeInOut)
    // With no spotlight the centre falls back to the Figure position, so a fading spotlight stays
    // near the figure rather than sliding away.
    val center = spotCenter(model, layout, spotlight ?: BiographyHotspot.Figure)
    val spotX by animateFloatAsState(center.x, spec, label = "spotX")
    val spotY by animateFloatAsState(center.y, spec, label = "spotY")
    // The Road hotspot gets no spotlight glow; it only desaturates the backdrop.
    val visible by animateFloatAsState(
        if (spotlight != null && spotlight != BiographyHotspot.Road) 1f else 0f,
        spec,
        label = "spotOn",
    )
    // The early return comes after all three animate calls. This keeps the sequence of remembered
    // states the same on every recomposition.
    if (visible <= 0.001f) return
    val radius = layout.figureWidth * 0.95f
    ReferenceStill(layout.sceneWidth.dp, layout.height.dp, Modifier.alpha(visible)) { ctx, _ ->
        ctx.fill(
            inkEllipsePath(spotX, spotY, radius, radius),
            inkRadial(
                listOf(InkRGB("FFF4DE").c(0.66), InkRGB("FFE9C8").c(0.26), Color.Transparent),
                Offset(spotX, spotY),
                radius,
            ),
        )
    }
}

/** 各热点的聚光中心。 */
private fun spotCenter(model: MoodSceneModel, layout: BiographySceneLayout, spotlight: BiographyHotspot): Offset =
    when (spotlight) {
        // Each centre is an offset from the figure's x and from a fraction of the stage height
        // below the horizon. Figure and Seals share the point above the ground line, lifted by
        // 0.42 of the scaled figure height.
        BiographyHotspot.Road -> Offset(layout.figureX, layout.horizonY + layout.height * 0.14f)
        BiographyHotspot.Figure, BiographyHotspot.Seals -> Offset(
            layout.figureX,
            layout.horizonY + layout.height * 0.1f - layout.figureWidth * model.figureScale * 0.42f,
        )
        BiographyHotspot.Weather -> Offset(layout.figureX - layout.figureWidth * 1.2f, layout.horizonY + layout.height * 0.18f)
        BiographyHotspot.Remedy -> Offset(layout.figureX - layout.figureWidth * 0.72f, layout.horizonY + layout.height * 0.18f)
        BiographyHotspot.Deer -> Offset(layout.figureX - layout.figureWidth * 1.18f, layout.horizonY + layout.height * 0.14f)
        // The Lamps centre is capped 60 units short of the stage's right edge, so the glow is not
        // placed past the scene's end.
        BiographyHotspot.Lamps -> Offset(
            (layout.figureX + layout.figureWidth * 0.7f).coerceAtMost(layout.sceneWidth - 60f),
            layout.horizonY + layout.height * 0.08f,
        )
    }

/** 石块：标题 + 墨石（干支）+ 起始年龄，越远越小越淡。 */
@Composable
private fun MoodSceneStoneView(
    stone: MoodSceneStone,
    index: Int,
    stoneCount: Int,
    layout: BiographySceneLayout,
    palette: InkPalette,
) {
    val x = layout.stoneX(index)
    // Depth runs from 0 for the first stone to 1 for the last. The coercion avoids dividing by
    // zero when there is only one stone.
    val depth = index.toFloat() / (stoneCount - 1).coerceAtLeast(1)
    val y = layout.stoneY(index)
    // Farther stones shrink to 72% at most. Stones that are neither past nor current also fade,
    // from 0.55 nearest to 0.2 farthest.
    val scale = 1f - 0.28f * depth
    val future = !stone.isPast && !stone.isCurrent
    val baseAlpha = if (future) 0.55f - 0.35f * depth else 1f
    Column(
        modifier = Modifier.positionCenter(x.dp, y.dp).alpha(baseAlpha),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val title = stone.title
        if (!title.isNullOrEmpty()) {
            MtText(
                title,
                TodayType.serif(11 * scale + 1f, stone.isCurrent),
                if (stone.isCurrent) BiographyStyle.vermilion else BiographyStyle.ink.copy(alpha = if (future) 0.45f else 0.75f),
                maxLines = 1,
            )
        }
        // The stone box is 36×30 dp at full scale and about 27.6×23.3 dp at the farthest depth.
        val width = 30 * scale + 6f
        val height = 24 * scale + 6f
        val fillTop = palette.paper.mix(InkRGB("D9D1C3"), 0.7).color
        val fillBottom = palette.paper.mix(InkRGB("A79D8D"), 0.8).color
        val strokeColor = palette.ink.c(0.46)
        val stoneHalo = InkRGB("F0A25A").c(0.34)
        Box(Modifier.size(width.dp, height.dp).drawWithContent {
            // The stone sizes are in dp, so they are multiplied by density to get the pixel
            // coordinates the draw scope uses.
            val w = width * density
            val h = height * density
            val path = stonePath(w, h)
            drawPath(path, Brush.verticalGradient(listOf(fillTop, fillBottom), 0f, h))
            drawPath(path, strokeColor, style = Stroke(density * 0.7f))
            if (stone.isCurrent) {
                // The halo centre is fixed at 20 dp down and its radius is 32 dp, which is larger
                // than the stone box, so the glow spreads around the current stone.
                val halo = Offset(w / 2, 20f * density)
                val haloRadius = density * 32f
                drawCircle(
                    Brush.radialGradient(0f to stoneHalo, 1f to Color.Transparent, center = halo, radius = haloRadius),
                    radius = haloRadius,
                    center = halo,
                )
            }
            // Drawing the content last keeps the stone's text on top of the fill, outline and
            // halo.
            drawContent()
        }, contentAlignment = Alignment.Center) {
            MtText(
                stone.ganZhi,
                TodayType.serifFixed(9 * scale + 2, true),
                if (stone.isCurrent) BiographyStyle.vermilion else InkRGB("4C463E").color,
                Modifier.offset(y = 1.dp),
            )
        }
        MtText(stone.startAge.toString(), TodayType.sansFixed(9f, FontWeight.Medium), BiographyStyle.ink3)
    }
}

/** 底宽上窄的圆肩石形。 */
private fun stonePath(w: Float, h: Float): Path = Path().apply {
    // The outline starts inset 3 px at the bottom left, rises to 35% of the height, curves to the
    // top centre, curves down to 40% on the right and returns to the bottom, which gives the stone
    // a wider base.
    moveTo(3f, h)
    lineTo(1f, h * 0.35f)
    quadraticTo(4f, 2f, w / 2f, 0f)
    quadraticTo(w - 3f, 1f, w - 1f, h * 0.4f)
    lineTo(w - 3f, h)
    close()
}

@Composable
private fun MoodSceneVignette(layout: BiographySceneLayout) {
    // The vignette is a radial gradient centred on the stage with radius 1.1 times the height. It
    // is clear in the middle and a faint brown at 6% alpha at the edges.
    ReferenceStill(layout.sceneWidth.dp, layout.height.dp) { ctx, _ ->
        ctx.fill(
            inkRectPath(0f, 0f, layout.sceneWidth, layout.height),
            inkRadial(
                listOf(Color.Transparent, InkRGB("6B5A48").c(0.06)),
                Offset(layout.sceneWidth / 2f, layout.height / 2f),
                layout.height * 1.1f,
                layout.height * 0.5f,
            ),
        )
    }
}

private fun celestialPoint(model: MoodSceneModel, layout: BiographySceneLayout): Offset {
    val phase = model.dayPhase
    // For a day phase between 0.22 and 0.8 the progress is (phase − 0.22) / 0.58. Otherwise the
    // night arc wraps past 1. For example, phase 0.9 gives 0.238, and phase 0.1 becomes 1.1,
    // giving 0.714.
    val progress = if (phase > 0.22 && phase < 0.8) (phase - 0.22) / 0.58 else ((phase + if (phase < 0.5) 1 else 0) - 0.8) / 0.42
    // Progress 0 puts the body 0.9 of a window from the stage's right edge, and progress 1 puts it
    // 0.1 from that edge. The arc therefore crosses only the last window width.
    val x = layout.sceneWidth - layout.window * ((1f - progress.toFloat()) * 0.8f + 0.1f)
    // The height follows a sine arch that peaks at progress 0.5, 0.62 of the horizon height above
    // the horizon. The result is clamped to be at least 24 from the top.
    val y = (layout.horizonY - sin(progress * PI).toFloat() * layout.horizonY * 0.62f - 10f).coerceAtLeast(24f)
    return Offset(x, y)
}

@Composable
private fun MoodSceneLamp(lamp: MoodSceneLamp, alpha: Float, lit: Boolean, xy: Offset) {
    Column(
        Modifier.positionCenterIn(xy.x, xy.y),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The opacity passed in also scales the lamp. For example, 0.65 gives a 45.5 dp body, a
        // 14.3 dp pole and label text of size 7.2.
        val bodySize = 70 * alpha
        ReferenceStill(bodySize.dp, bodySize.dp) { ctx, _ ->
            ctx.drawMoodLampBody(alpha, lit, bodySize)
        }
        ReferenceStill(4.dp, (22 * alpha).dp) { ctx, size ->
            ctx.drawMoodLampPole(size.width, size.height)
        }
        MtText(lamp.ch, TodayType.serifFixed(8 * alpha + 2f), BiographyStyle.ink3)
    }
}

/**
 * Treats the raw layout coordinates as dp values before centring the lamp column on them.
 */
private fun Modifier.positionCenterIn(x: Float, y: Float): Modifier = positionCenter(x.dp, y.dp)

@Composable
private fun MoodSceneFigure(model: MoodSceneModel, layout: BiographySceneLayout) {
    val figureHeight = layout.figureWidth * model.figureScale
    // A named figure object is drawn with the animated ink figure. Otherwise a plain tinted
    // ellipse of 0.7 figure height stands in its place, lifted 0.42 of the figure height above the
    // ground line.
    if (model.figure.objectName.isNotEmpty()) {
        MoodSceneInkFigure(
            model,
            size = figureHeight * 1.05f,
            resting = false,
            centerX = layout.figureX,
            baseY = layout.horizonY + layout.height * 0.1f + figureHeight * 0.05f,
        )
    } else {
        MoodSceneProp(
            figureHeight * 0.7f,
            figureHeight * 0.7f,
            layout.figureX,
            layout.horizonY + layout.height * 0.1f - figureHeight * 0.42f,
        ) { widthPx, heightPx -> fill(inkEllipsePath(widthPx / 2f, heightPx / 2f, widthPx / 2f, heightPx / 2f), model.figure.tint) }
    }
}

@Composable
private fun MoodSceneInkFigure(
    model: MoodSceneModel,
    size: Float,
    resting: Boolean,
    centerX: Float,
    baseY: Float,
    alpha: Float = 1f,
) {
    val reduceMotion = LocalReduceMotion.current
    val width = size * 1.7f
    val height = size * 1.4f
    // The painter is cached until the size, the day phase, the ink term or the wind changes.
    val painter = remember(width, height, model.dayPhase, model.inkTermIndex, model.wind) {
        MoodFigureInkPainter(width, height, model.dayPhase, model.inkTermIndex, model.wind)
    }
    // 画布底边比 baseY 低 3，人物脚底画在画布底上 3 处。
    ReferenceTimeline(
        width.dp,
        height.dp,
        Modifier.offset((centerX - width / 2f).dp, (baseY - height / 2f + 3 - height / 2f).dp).alpha(alpha),
    ) { seconds, ctx, size2 ->
        val figureTime = if (reduceMotion) 6.5 else seconds
        painter.drawFigure(ctx, model.figure.dayMaster, size2.width / 2f, size2.height - 3f, size, false, resting, figureTime)
    }
}

@Composable
private fun MoodSceneDetail(model: MoodSceneModel, layout: BiographySceneLayout) {
    val figureHeight = layout.figureWidth * model.figureScale
    val centerX = layout.figureX
    val baseY = layout.horizonY + layout.height * 0.1f
    // Each detail variant draws a different prop next to the figure, sized and offset in fractions
    // of the scaled figure height. Footprints draws nothing in this layer.
    when (model.detail) {
        MoodSceneDetail.Hearth -> {
            val size = figureHeight * 0.22f
            MoodSceneProp(size, size, centerX + figureHeight * 0.34f, baseY - figureHeight * 0.08f) { widthPx, heightPx -> drawMoodHearth(widthPx, heightPx, true) }
        }
        MoodSceneDetail.Steps -> {
            val width = figureHeight * 0.3f
            val height = figureHeight * 0.22f
            MoodSceneProp(width, height, centerX - figureHeight * 0.36f, baseY - figureHeight * 0.06f) { widthPx, heightPx -> drawMoodSteps(widthPx, heightPx) }
        }
        MoodSceneDetail.Cave -> {
            val width = figureHeight * 0.24f
            val height = figureHeight * 0.17f
            MoodSceneProp(width, height, centerX + figureHeight * 0.34f, baseY - figureHeight * 0.08f) { widthPx, heightPx -> drawMoodBook(widthPx, heightPx) }
        }
        MoodSceneDetail.Companion -> {
            if (model.figure.objectName.isNotEmpty()) {
                // A second, resting ink figure at half size and 82% opacity stands to the right.
                // It appears only when the figure has an object name.
                MoodSceneInkFigure(model, size = figureHeight * 0.5f, resting = true, centerX = centerX + figureHeight * 0.58f, baseY = baseY + figureHeight * 0.02f, alpha = 0.82f)
            }
        }
        MoodSceneDetail.Basket -> {
            val width = figureHeight * 0.16f
            val height = figureHeight * 0.14f
            MoodSceneProp(width, height, centerX - figureHeight * 0.4f, baseY + layout.height * 0.02f) { widthPx, heightPx -> drawMoodBasket(widthPx, heightPx) }
        }
        MoodSceneDetail.Footprints -> {}
    }
}

@Composable
private fun MoodSceneRemedy(model: MoodSceneModel, layout: BiographySceneLayout, sceneWarmth: Float) {
    // Unlike the figure layers, remedy sizes use the raw figure width without the model's figure
    // scale.
    val figureHeight = layout.figureWidth
    val centerX = layout.figureX - figureHeight * 0.72f
    val baseY = layout.horizonY + layout.height * 0.2f
    when (model.remedy) {
        MoodSceneRemedy.Fire -> {
            val fireWidth = figureHeight * 0.2f
            // 火焰强度与不透明度随场景暖度升高。
            val scaleAmp = sceneWarmth * 0.55 + 0.45
            val canvasWidth = fireWidth * 2.4f
            val canvasHeight = fireWidth * 2.0f
            val alpha = (0.6 * scaleAmp + 0.4).toFloat()
            ReferenceTimeline(
                canvasWidth.dp,
                canvasHeight.dp,
                Modifier.offset(
                    (centerX - canvasWidth / 2f).dp,
                    (baseY - figureHeight * 0.06f - canvasHeight / 2f).dp,
                ).alpha(alpha),
            ) { seconds, ctx, size -> ctx.drawMoodFire(fireWidth, scaleAmp, seconds, size) }
        }
        MoodSceneRemedy.Water -> {
            val width = figureHeight * 0.34f
            val height = figureHeight * 0.14f
            MoodSceneProp(width, height, centerX, baseY) { widthPx, heightPx -> drawMoodPond(widthPx, heightPx, model.dayPhase, model.inkTermIndex) }
        }
        MoodSceneRemedy.Wood -> {
            val width = figureHeight * 0.16f
            val height = figureHeight * 0.2f
            MoodSceneProp(width, height, centerX, baseY - figureHeight * 0.08f) { widthPx, heightPx -> drawMoodSprout(widthPx, heightPx) }
        }
        MoodSceneRemedy.Metal -> {
            val width = figureHeight * 0.08f
            val height = figureHeight * 0.26f
            MoodSceneProp(width, height, centerX, baseY - figureHeight * 0.1f) { widthPx, heightPx -> drawMoodBlade(widthPx, heightPx) }
        }
        MoodSceneRemedy.Earth -> {
            val width = figureHeight * 0.28f
            val height = figureHeight * 0.1f
            MoodSceneProp(width, height, centerX, baseY) { widthPx, heightPx -> drawMoodRock(widthPx, heightPx) }
        }
    }
}

/** 以 (centerX, baseY) 为中心放置一块静态画布。 */
@Composable
private fun MoodSceneProp(width: Float, height: Float, centerX: Float, baseY: Float, draw: InkCtx.(Float, Float) -> Unit) {
    // The offset makes (centerX, baseY) the canvas's centre, not its bottom edge, so a prop's
    // baseY is where its middle sits.
    ReferenceStill(width.dp, height.dp, Modifier.offset((centerX - width / 2f).dp, (baseY - height / 2f).dp)) { ctx, size ->
        draw(ctx, size.width, size.height)
    }
}

@Composable
private fun MoodSceneDeer(
    model: MoodSceneModel,
    layout: BiographySceneLayout,
    pose: BiographyDeerPose,
    reduceMotion: Boolean,
) {
    val density = LocalDensity.current
    val animation = if (reduceMotion) tween<Float>(0) else tween<Float>(600, easing = easeInOut)
    // Changing the pose cross-fades the deer. Without reduced motion, the incoming pose also
    // slides in from 24 dp to the left over 600 ms.
    AnimatedContent(
        targetState = pose,
        modifier = Modifier.requiredSize(layout.sceneWidth.dp, layout.height.dp),
        transitionSpec = {
            if (reduceMotion) {
                fadeIn(tween(0)) togetherWith fadeOut(tween(0))
            } else {
                (
                    fadeIn(animation) +
                        slideInHorizontally(animationSpec = tween(600, easing = easeInOut)) {
                            -density.run { 24.dp.roundToPx() }
                        }
                    ) togetherWith fadeOut(animation)
            }
        },
        label = "deerPose",
    ) { current ->
        val lying = current == BiographyDeerPose.Lying
        // A lying deer is wider and squatter: 0.46 of the figure width, with height 0.78 times
        // that. A standing deer is 0.3 wide and 1.52 times as tall.
        val deerWidth = layout.figureWidth * (if (lying) 0.46f else 0.3f)
        val deerHeight = (if (lying) 0.78f else 1.52f) * deerWidth
        // The painter depends only on the ink term and the day phase, so it is rebuilt only when
        // one of those two changes.
        val painter = remember(model.inkTermIndex, model.dayPhase) {
            InkPainter(SeasonSceneSpec(), model.inkTermIndex, 1, 100f, 100f, model.dayPhase)
        }
        val footY = layout.horizonY + layout.height * 0.2f
        val centerX = layout.figureX - layout.figureWidth * 1.18f
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            ReferenceTimeline(
                deerWidth.dp,
                deerHeight.dp,
                Modifier.offset((centerX - deerWidth / 2f).dp, (footY - deerHeight / 2f + 3 - deerHeight / 2f).dp),
            ) { seconds, ctx, size ->
                val lip =
                    if (lying) {
                        // Two out-of-step sines make an irregular lip movement of up to ±1.5,
                        // applied only while the deer is lying.
                        kotlin.math.sin(seconds * 0.31) * 1.0 +
                            kotlin.math.sin(seconds * 0.83 + 1.0) * 0.5
                    } else {
                        0.0
                    }
                // While lying, the deer blinks for 0.18 s of every 5.7 s. The 1.5 s shift moves
                // the first blink to 4.2 s.
                val blink = if (lying && ((seconds + 1.5) % 5.7) < 0.18) 1.0 else 0.0
                TodayInkDeer.draw(ctx, painter, size, lying, null, lip, blink, seconds)
            }
        }
    }
}

@Composable
private fun MoodSceneParticles(model: MoodSceneModel, layout: BiographySceneLayout) {
    val width = layout.sceneWidth
    val height = layout.height
    val horizonY = layout.horizonY
    // Wind sets both the count and the drift speed. For example, wind 0 gives 18 particles at base
    // speed 18, and wind 1 gives 78 particles at base speed 88.
    val particleCount = (60 * model.wind + 18.0).toInt()
    val baseSpeed = 18.0 + 70 * model.wind
    val seeds = remember(particleCount, width) {
        // The fixed seed gives the same particle layout on every run. The list is rebuilt only
        // when the count or the stage width changes.
        val random = ReferenceSeededRandom(5L)
        List(particleCount) { ParticleSeed(random.next() * width, random.next(), random.next() + 0.5, random.next() * 100) }
    }
    ReferenceTimeline(width.dp, height.dp) { seconds, ctx, _ ->
        seeds.forEachIndexed { index, seed ->
            val pSpeed = if (model.season == 1 && model.isNight) 6.0 else 22.0 * seed.speed
            // Each particle drifts left at its own speed and wraps around. Kotlin's % keeps the
            // sign of the dividend, so a negative remainder is shifted back by one width.
            var x = ((seed.seedX - ((seconds * baseSpeed * seed.speed) % width)) % width).toFloat()
            if (x < 0f) x += width
            // Particles fall downward and wrap from the bottom back to the top of the stage.
            val y = ((seed.seedY * height + pSpeed * seconds + seed.phase) % height).toFloat()
            val swirl = kotlin.math.sin(seconds * 1.3 + seed.phase).toFloat() * 3
            when (model.season) {
                0 -> ctx.fill(inkOval(x + swirl, y, 3f, 2f), InkRGB("F0B8C2").c(0.6))
                // In season 2, every third particle takes the first of two tints.
                2 -> ctx.fill(inkOval(x + swirl, y, 4f, 2.4f), if (index % 3 == 0) InkRGB("C98E52").c(0.55) else InkRGB("B8A26C").c(0.55))
                3 -> {
                    // In season 3 the flake size follows the seed speed, so faster flakes are
                    // drawn larger.
                    val flake = (seed.speed.toFloat() * 1.4f + 1.2f)
                    val path = inkOval(x + swirl, y, flake, flake)
                    ctx.fill(path, Color.White.copy(alpha = 0.92f))
                    ctx.stroke(path, InkRGB("9FB0C4").c(0.5), 0.5f)
                }
                else -> if (model.isNight) {
                    // The twinkle maps the sine's range of −1 to 1 onto an alpha of 0.3 to 0.8.
                    // These night points are kept no higher than 60% of the horizon height.
                    val twinkle = (kotlin.math.sin(seconds * 2.0 + seed.phase) * 0.5 + 0.5) * 0.5 + 0.3
                    ctx.fill(inkOval(x, y.coerceAtLeast(horizonY * 0.6f), 2f, 2f), InkRGB("F5E6A8").c(twinkle))
                } else if (model.wind > 0.5) {
                    ctx.fill(inkOval(x, y, 1.5f, 1.5f), Color.White.copy(alpha = 0.35f))
                }
            }
        }
    }
}

/**
 * Converts a top-left corner plus a width and height into the centre and radii that inkEllipsePath
 * takes.
 */
private fun inkOval(x: Float, y: Float, width: Float, height: Float): Path =
    inkEllipsePath(x + width / 2f, y + height / 2f, width / 2f, height / 2f)
