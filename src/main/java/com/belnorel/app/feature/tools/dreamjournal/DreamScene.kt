/*
 * Builds the dream scene as a stack of layers inside one clipped box, sized from the layout's
 * scene width and height. Every layer reads the same model and layout, and most place themselves
 * relative to layout.figureX, horizonY, height and figureWidth, so moving the figure moves its
 * props, pond and deer with it. Layers draw in call order, so each one covers those before it. Two
 * values are animated: the warmth wash eases over 1.2 s, and the deer crossfades over 1.2 s.
 * Particles run on a frame clock that pauses when app content is inactive, and they are skipped
 * entirely when reduce-motion is on.
 */
package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.LocalAppContentIsActive
import com.belnorel.app.feature.biography.fixedSize
import com.belnorel.app.feature.biography.groundedPosition
import com.belnorel.app.feature.biography.paintInk
import com.belnorel.app.feature.biography.rememberFrameSeconds
import com.belnorel.app.feature.biography.ink.BiographyInk
import com.belnorel.app.feature.biography.ink.BiographyInkBackdrop
import com.belnorel.app.feature.biography.ink.BiographyInkBackdropSpec
import com.belnorel.app.feature.biography.ink.BiographyInkDeerView
import com.belnorel.app.feature.biography.ink.BiographyInkMist
import com.belnorel.app.feature.biography.ink.BiographyInkRock
import com.belnorel.app.feature.biography.ink.ParticleSeed
import com.belnorel.app.feature.biography.ink.SeededRandom
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.season.scene.SeasonInkPainter
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import com.belnorel.app.shared.rememberReduceMotion
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin

// The dream scene: ink backdrop, road, pond, lamps, figure, detail and remedy
// props, deer, mist, drifting particles and a warmth wash over everything.

@Composable
fun DreamSceneView(
    model: DreamSceneModel,
    layout: DreamSceneLayout,
    deerShown: Boolean,
    warmth: Float,
    modifier: Modifier = Modifier,
) {
    val term = model.inkTermIndex
    val day = model.dayPhase
    // When reduce-motion is set, only the particle layer is dropped; the warmth and deer
    // animations still run.
    val reduceMotion = rememberReduceMotion()
    // Warmth eases in rather than jumping.
    val warmthAmount by animateFloatAsState(warmth, tween(1200, easing = EaseInOut), label = "dream-warmth")
    // clipToBounds keeps props placed near the edges, the pond and the sliding deer from painting
    // outside the scene.
    Box(modifier = modifier.size(layout.sceneWidth.dp, layout.height.dp).clipToBounds()) {
        // The backdrop goes first so every later layer paints over it; it gets no celestial point
        // when the hour is unknown or the model hides the day sun.
        BiographyInkBackdrop(
            spec = BiographyInkBackdropSpec(
                phase = day,
                termIndex = term,
                width = layout.sceneWidth,
                height = layout.height,
                horizonY = layout.horizonY,
                sun = if (model.hourUnknown || model.hidesDaySun) null else celestialPoint(model, layout),
                fog = model.fog,
                frost = model.frost,
                grass = model.grass,
                season = model.season,
            ),
            Modifier,
            false,
        )
        // The road sits under the water, lamps and figure; on bare land the pond and figure are
        // left out, but the detail, remedy and deer still draw.
        DreamRoad(model, layout)
        if (!model.bareLand) DreamWater(model, layout)
        DreamLamps(model, layout)
        if (!model.bareLand) DreamFigureLayer(model, layout)
        DreamDetailLayer(model, layout)
        DreamRemedyLayer(model, layout, warmth)
        DreamDeer(deerShown, model, layout)
        // The mist goes above the deer and props so they sit inside it, with the model's fog as its
        // opacity and a left fade over 1.1 windows.
        BiographyInkMist(day, term, layout.sceneWidth, layout.height, layout.horizonY, opacity = model.fog, leftFade = layout.window * 1.1f)
        if (!reduceMotion) DreamParticles(model, layout.sceneWidth, layout.height, layout.horizonY)
        // A soft edge vignette, then a warm wash that follows the animated warmth.
        Canvas(Modifier.fixedSize(layout.sceneWidth, layout.height)) {
            // The vignette's first stop is 0.5h / 1.1h ≈ 0.45 of the radius, so for height 400 the
            // radius is 440 and the scene stays clear out to 200 px from centre before darkening
            // toward 6% alpha.
            paintInk { val ctx = this
                ctx.fill(inkRectPath(0f, 0f, layout.sceneWidth, layout.height),
                    Brush.radialGradient(
                        (0.5f * layout.height / (layout.height * 1.1f)) to Color.Transparent,
                        1f to Color(0xFF6B5A48).copy(alpha = 0.06f),
                        center = Offset(layout.sceneWidth / 2f, layout.height / 2f),
                        radius = layout.height * 1.1f,
                    ))
                // The wash peaks at alpha 0.1 when the animated warmth reaches 1; at 0.5 it is
                // 0.05.
                ctx.fill(inkRectPath(0f, 0f, layout.sceneWidth, layout.height),
                    Color(0xFFF2B48E).copy(alpha = warmthAmount * 0.1f))
            }
        }
    }
}

// A pond left of the figure, sized by the water level.
@Composable
private fun DreamWater(model: DreamSceneModel, layout: DreamSceneLayout) {
    // The width runs from 0.08·window at water level 0 to 0.63·window at level 1; the height has a
    // 3 px floor, so with height 400 and level 0.5 it is 4.8 + 6 = 10.8, and it is passed on ×1.7
    // as 18.36.
    val pondWidth = layout.window * (0.08f + 0.55f * model.waterLevel.toFloat())
    val pondHeight = max(3f, layout.height * 0.012f + 0.03f * layout.height * model.waterLevel.toFloat())
    // The centre shifts left by 0.3 of the pond's own width as well, so a larger pond grows away
    // from the figure instead of into it.
    val center = Modifier.centeredAt(layout.figureX - layout.figureWidth * 0.95f - pondWidth * 0.3f,
        layout.horizonY + layout.height * 0.18f)
    DreamPond(model.dayPhase, model.inkTermIndex, pondWidth, pondHeight * 1.7f, center)
}

/**
 * Each lamp is placed at layout.lampPoint for its distance and shrinks linearly with it, so
 * distance 1 gives scale 0.65; lamps are lit only at night or at dawn and dusk.
 */
@Composable
private fun DreamLamps(model: DreamSceneModel, layout: DreamSceneLayout) {
    for (entry in model.lamps) {
        val at = layout.lampPoint(entry.distance)
        DreamLamp(
            ch = entry.ch,
            scale = 1f - entry.distance.toFloat() * 0.35f,
            lit = model.isNight || model.isDawnOrDusk,
            modifier = Modifier.centeredAt(at.x, at.y),
        )
    }
}

@Composable
private fun DreamFigureLayer(model: DreamSceneModel, layout: DreamSceneLayout) {
    // figureScale multiplies the layout's figure width; the detail layer uses the same product, so
    // props keep their spacing when the figure grows.
    val scale = layout.figureWidth * model.figureScale
    if (model.hasFigureArt) {
        // The size is computed for the same width the figure is drawn at, so its height can ground
        // the image with its feet on horizonY + 0.1·height, plus 5% of the scale.
        val size = dreamFigureSize(scale * 1.05f)
        DreamInkFigure(
            dayMaster = model.dayMaster,
            scale = scale * 1.05f,
            idleAmp = model.dayPhase,
            idleSpeed = model.inkTermIndex,
            idlePhase = model.wind,
            modifier = Modifier.groundedAt(layout.figureX, layout.horizonY + layout.height * 0.1f + scale * 0.05f, size.second.toFloat()),
        )
    } else {
        // Without figure art, a plain ink dot marks the figure's place.
        Canvas(Modifier.fixedSize(scale * 0.7f, scale * 0.7f).centeredAt(layout.figureX, layout.horizonY + layout.height * 0.1f - scale * 0.42f)) {
            drawCircle(BiographyInk.ink)
        }
    }
}

// A small prop near the figure's feet, chosen by the dream's detail.
@Composable
private fun DreamDetailLayer(model: DreamSceneModel, layout: DreamSceneLayout) {
    val scale = layout.figureWidth * model.figureScale
    val figureX = layout.figureX
    val figureFootY = layout.horizonY + layout.height * 0.1f
    // The when covers every Detail value; footprints draws nothing here because DreamRoad paints
    // the prints into the road itself.
    when (model.detail) {
        DreamSceneModel.Detail.hearth -> DreamHearth(
            sparks = true, width = scale * 0.22f, height = scale * 0.22f,
            modifier = Modifier.centeredAt(figureX + scale * 0.34f, figureFootY - scale * 0.08f),
        )
        DreamSceneModel.Detail.steps -> DreamSteps(
            width = scale * 0.3f, height = scale * 0.22f,
            modifier = Modifier.centeredAt(figureX - scale * 0.36f, figureFootY - scale * 0.06f),
        )
        DreamSceneModel.Detail.cave -> DreamBook(
            width = scale * 0.24f, height = scale * 0.17f,
            modifier = Modifier.centeredAt(figureX + scale * 0.34f, figureFootY - scale * 0.08f),
        )
        // The companion only appears when figure art exists; without it this branch draws nothing
        // at all.
        DreamSceneModel.Detail.companion -> if (model.hasFigureArt) {
            // A smaller, faded second figure beside the first.
            DreamInkFigure(
                dayMaster = model.dayMaster,
                scale = scale * 0.5f,
                idleAmp = model.dayPhase,
                idleSpeed = model.inkTermIndex,
                idlePhase = model.wind,
                modifier = Modifier.alpha(0.82f).groundedAt(figureX + scale * 0.58f, figureFootY + scale * 0.02f,
                    dreamFigureSize(scale * 0.5f).second.toFloat()),
                mirrored = true,
            )
        }
        DreamSceneModel.Detail.basket -> DreamBasket(
            width = scale * 0.16f, height = scale * 0.14f,
            modifier = Modifier.centeredAt(figureX - scale * 0.4f, figureFootY + layout.height * 0.02f),
        )
        DreamSceneModel.Detail.footprints -> { /* drawn on the road */ }
    }
}

// One remedy prop left of the figure, chosen by the dream's remedy.
@Composable
private fun DreamRemedyLayer(model: DreamSceneModel, layout: DreamSceneLayout, warmth: Float) {
    val figureWidth = layout.figureWidth
    val remedyX = layout.figureX - figureWidth * 0.72f
    val remedyY = layout.horizonY + layout.height * 0.2f
    // Every remedy shares one anchor at 0.72 figure widths left of the figure and 0.2·height below
    // the horizon; the upright props are lifted slightly so they stand on that point.
    when (model.remedy) {
        // The burn uses the warmth argument directly, not the eased value, so it runs from 0.45 at
        // warmth 0 to 1.0 at warmth 1.
        DreamSceneModel.Remedy.fire -> DreamFire(
            scale = figureWidth * 0.2f,
            heat = 0.45f + 0.55f * warmth,
            modifier = Modifier.centeredAt(remedyX, remedyY - figureWidth * 0.06f),
        )
        DreamSceneModel.Remedy.water -> DreamPond(
            model.dayPhase, model.inkTermIndex, figureWidth * 0.34f, figureWidth * 0.14f,
            Modifier.centeredAt(remedyX, remedyY),
        )
        DreamSceneModel.Remedy.wood -> DreamSprout(
            width = figureWidth * 0.16f, height = figureWidth * 0.2f,
            modifier = Modifier.centeredAt(remedyX, remedyY - figureWidth * 0.08f),
        )
        DreamSceneModel.Remedy.metal -> DreamBlade(
            width = figureWidth * 0.08f, height = figureWidth * 0.26f,
            modifier = Modifier.centeredAt(remedyX, remedyY - figureWidth * 0.1f),
        )
        DreamSceneModel.Remedy.earth -> BiographyInkRock(
            Modifier.centeredAt(remedyX, remedyY).fixedSize(figureWidth * 0.28f, figureWidth * 0.1f),
        )
    }
}

// Two deer views crossfade: the distant one while the deer is hidden, the close
// one as it is shown; each slides in from the left as it appears.
@Composable
private fun DreamDeer(deerShown: Boolean, model: DreamSceneModel, layout: DreamSceneLayout) {
    val appear by animateFloatAsState(
        targetValue = if (deerShown) 1f else 0f,
        animationSpec = tween(1200, easing = EaseInOut),
        label = "dream-deer",
    )
    // Both views are composed on every pass, and whichever has alpha at or below 0.001 is skipped.
    // With deer shown, the distant view goes from 1 to 0 while the close view goes from 0 to 1.
    for (close in listOf(false, true)) {
        val alpha = if (close) appear else 1f - appear  // close fades in as distant steps out
        if (alpha <= 0.001f) continue
        // The close view is drawn at 0.46 figure widths and the distant view at 0.3; both are
        // grounded at the same foot point, 1.18 figure widths left of the figure.
        val width = layout.figureWidth * (if (close) 0.46f else 0.3f)
        val size = BiographyInkDeerView.size(width, close)
        val position = groundedPosition(
            layout.figureX - layout.figureWidth * 1.18f, // left of the figure
            layout.horizonY + layout.height * 0.2f,
            width, size.height,
        )
        BiographyInkDeerView(
            lying = close,
            sizeDp = width,
            phase = model.dayPhase,
            termIndex = model.inkTermIndex,
            modifier = Modifier
                .offset(position.x.dp, position.y.dp)
                .graphicsLayer {
                    this.alpha = alpha
                    // At alpha 0.5 the offset is −12 dp. Because the distant view's alpha falls as
                    // the deer appears, it also drifts left while fading out.
                    translationX = (-24.dp.toPx()) * (1f - alpha)  // slides in from the left
                },
            animate = LocalAppContentIsActive.current,
        )
    }
}

/**
 * The horizontal position runs from sceneWidth − 0.9·window at progress 0 to sceneWidth −
 * 0.1·window at progress 1, so the body crosses from left to right. The height follows a sine arc
 * that peaks at 62% of horizonY above the horizon, less 10 px, and is never above y = 24.
 */
private fun celestialPoint(model: DreamSceneModel, layout: DreamSceneLayout): Offset {
    val day = model.dayPhase
    // Day phases between 0.22 and 0.8 map to 0..1 over a span of 0.58. Other phases use a
    // 0.42-long span that wraps past 1, so 0.51 gives (0.51 − 0.22) / 0.58 = 0.5, and 0.1 becomes
    // 1.1, giving (1.1 − 0.8) / 0.42 ≈ 0.71.
    val progress = if (day > 0.22 && day < 0.8) (day - 0.22) / 0.58 else ((if (day < 0.5) day + 1 else day) - 0.8) / 0.42
    return Offset(
        x = layout.sceneWidth - layout.window * (0.1 + (1 - progress) * 0.8).toFloat(),
        y = max(layout.horizonY - (sin(progress * PI) * layout.horizonY * 0.62).toFloat() - 10, 24f),
    )
}

// A road band from startX (near) to endX at the horizon: upper edge out,
// lower edge back.
private fun roadPath(startX: Float, endX: Float, horizon: Float, height: Float): Path = Path().apply {
    // At the near end the band spans nearY − 16 to nearY + 18, which is 34 px. At the far end it
    // narrows to 6 px, from farY − 3 to farY + 3, so the road tapers toward the horizon.
    val nearY = horizon + height * 0.3f
    val farY = horizon + height * 0.11f
    moveTo(startX, nearY - 16)
    // The span is positive when the road starts to the right of its far end; the control points
    // sit 35% and 30% of the span in from each end.
    val span = startX - endX
    cubicTo(startX - span * 0.35f, nearY - 30, endX + span * 0.3f, farY + 2, endX, farY - 3)
    lineTo(endX, farY + 3)
    cubicTo(endX + span * 0.3f, farY + 10, startX - span * 0.35f, nearY + 6, startX, nearY + 18)
    close()
}

@Composable
private fun DreamRoad(model: DreamSceneModel, layout: DreamSceneLayout) {
    val term = model.inkTermIndex
    Canvas(Modifier.fixedSize(layout.sceneWidth, layout.height)) {
        paintInk { val ctx = this
            val palette = InkPalette(term, model.dayPhase)
            // The painter uses a fixed seed of 3, and it supplies both the rut brush strokes and
            // the per-dot values below.
            val painter = SeasonInkPainter(SeasonSceneSpec(), term, 3, layout.sceneWidth, layout.height, model.dayPhase)
            val road = roadPath(layout.roadStartX, layout.roadEndX, layout.horizonY, layout.height)
            // The paper is mixed with a fixed tone by 0.55 at day, dropping by up to 0.25 as the
            // night factor rises; the fill's alpha rises from 0.62 with dayness.
            ctx.fill(road, palette.paper.mix(InkRGB("CDB78F"), 0.55 - 0.25 * palette.night).c(0.62 + 0.2 * palette.dayness))
            ctx.stroke(road, palette.ink.c(0.16), lineWidth = 0.8f)
            // Two rut strokes along the road.
            repeat(2) { track ->
                val side = if (track == 0) -4f else 5f
                // Seven points run from t = 0 at the near end to t = 1 at the far end, along the
                // centre line from 0.3 to 0.11 of the height below the horizon. The side offset of
                // −4 or +5 shrinks to 40% of itself at the far end, and a small sine adds a wobble
                // of up to 0.7 px.
                val points = (0..6).map { index ->
                    val t = index.toFloat() / 6
                    Offset(
                        layout.roadStartX - (layout.roadStartX - layout.roadEndX) * t,
                        layout.horizonY + layout.height * (0.3f - t.pow(0.8f) * 0.19f) + side * (1f - t * 0.6f) + (sin((t * 9f) + track) * 0.7f).toFloat(),
                    )
                }
                painter.brush(ctx, points, 1f, 0.3f, palette.ink.c(0.13))
            }
            // Scattered dots along the road, spreading less toward the far end.
            val trackCount = ((layout.roadStartX - layout.roadEndX) / 14).toInt()
            repeat(trackCount) { i ->
                val t = painter.fixed(i, 41).toFloat()
                val x = layout.roadStartX - (layout.roadStartX - layout.roadEndX) * t
                val y = layout.horizonY + layout.height * (0.3f - t.pow(0.8f) * 0.19f)
                // The sideways scatter is scaled by 18 near the viewer and halves by the far end.
                val wander = (painter.fixed(i, 42) - 0.5f) * 18 * (1f - t * 0.5f)
                ctx.fill(painter.ellipse(Offset(x, y + wander), 1f + painter.fixed(i, 43) * 1.2f, 0.6f + painter.fixed(i, 43) * 0.5f), palette.ink.c(0.2))
            }
            // The footprints detail leaves prints on the road.
            if (model.detail == DreamSceneModel.Detail.footprints) {
                ctx.fill(footprints(layout.roadStartX, 9, layout.horizonY, layout.height), palette.ink.c(0.3))
            }
        }
    }
}

// Alternating prints along the road, shrinking with distance.
private fun footprints(startX: Float, count: Int, horizon: Float, height: Float): Path = Path().apply {
    // With 9 prints, t runs from 0 to 8/9, so the last print sits about 251 px left of startX −
    // 20. Prints alternate 4 px above and below the line, and each oval shrinks from 5×8 toward
    // about 3.2×5.3, measured from its top-left corner.
    repeat(count) { i ->
        val t = i.toFloat() / count
        val x = startX - 20f - t * 260f
        val y = horizon + height * (0.28f - t * 0.14f) + (if (i % 2 == 0) -4f else 4f)
        addOval(Rect(x, y, 5f - t * 2f + x, 8f - t * 3f + y))
    }
}

// Drifting seasonal particles, driven by the frame clock.
@Composable
private fun DreamParticles(model: DreamSceneModel, width: Float, height: Float, horizon: Float) {
    // Wind 0 gives 18 particles moving 18 px/s; wind 1 gives 78 moving 88 px/s, each further
    // scaled by its seed's speed factor.
    val count = (18 + 60 * model.wind).toInt()
    val speed = 18.0 + 70.0 * model.wind
    // The seeds are rebuilt only when the count or width changes, always from seed 5. The vertical
    // seed is a fraction scaled by height at draw time, so a change in height needs no rebuild.
    val seeds = remember(count, width) {
        val rng = SeededRandom(5uL)
        List(count) {
            ParticleSeed(
                (rng.next() * width).toDouble(),
                rng.next().toDouble(),
                (0.5f + rng.next()).toDouble(),
                (100f * rng.next()).toDouble(),
            )
        }
    }
    val active = LocalAppContentIsActive.current
    // The clock pauses while content is inactive and ticks in 33 ms steps.
    val now by rememberFrameSeconds(paused = !active, minIntervalMillis = 33L)
    Canvas(Modifier.fixedSize(width, height)) {
        val time = now
        paintInk { val ctx = this
            val season = model.season
            for ((i, seed) in seeds.withIndex()) {
                val speedFactor = seed.speed.toFloat(); val phase = seed.phase.toFloat()
                // Season 1 at night falls slowly; otherwise fall speed follows the seed.
                val fall = if (season == 1 && model.isNight) 6.0 else 22.0 * speedFactor
                // Particles drift leftward and wrap: a negative remainder gets width added. For
                // example, width 300, seedX 100 and a travelled distance of 350 gives 350 % 300 =
                // 50, so x = 50.
                var x = (seed.seedX.toFloat() - (time * speed * speedFactor % width).toFloat()) % width
                if (x < 0f) x += width
                // The fall wraps from the bottom back to the top; the seed phase offsets each
                // particle's starting height as well as its sway.
                val y = ((seed.seedY * height + time * fall + phase) % height).toFloat()
                val sway = sin(time * 1.3 + phase).toFloat() * 3
                // Seasons 0, 2 and 3 draw petals, leaves and snow. Season 1 and any other value
                // fall to the last branch, which draws nothing on a day with wind at or below 0.5.
                when (season) {
                    0 -> ctx.fill(ovalPath(x + sway, y, 3f, 2f), Color(0xFFF0B8C2).copy(alpha = 0.6f))  // petals
                    // Every third particle, by index, takes the darker leaf tone.
                    2 -> ctx.fill(ovalPath(x + sway, y, 4f, 2.4f), if (i % 3 == 0) Color(0xFFC98E52).copy(alpha = 0.55f) else Color(0xFFB8A26C).copy(alpha = 0.55f))  // leaves
                    3 -> {                                                                 // snow
                        // The snowflake size follows the seed's speed factor, so faster flakes are
                        // larger.
                        val d = 1.2f + speedFactor * 1.4f
                        val flake = ovalPath(x + sway, y, d, d)
                        ctx.fill(flake, Color.White.copy(alpha = 0.92f))
                        ctx.stroke(flake, Color(0xFF9FB0C4).copy(alpha = 0.5f), lineWidth = 0.5f)
                    }
                    else -> if (model.isNight) {
                        // Twinkling lights, kept no higher than 0.6 of the horizon line.
                        val twinkle = 0.3 + 0.5 * (0.5 + 0.5 * sin(time * 2 + phase))
                        ctx.fill(ovalPath(x, max(y, horizon * 0.6f), 2f, 2f), Color(0xFFF5E6A8).copy(alpha = twinkle.toFloat()))
                    } else if (model.wind > 0.5) {
                        ctx.fill(ovalPath(x, y, 1.5f, 1.5f), Color.White.copy(alpha = 0.35f))  // windy-day drift
                    }
                }
            }
        }
    }
}

/**
 * The oval's top-left corner is at (x, y), not its centre, so every particle and print extends
 * right and down from its computed point.
 */
private fun ovalPath(x: Float, y: Float, w: Float, h: Float): Path = Path().apply { addOval(Rect(x, y, x + w, y + h)) }
