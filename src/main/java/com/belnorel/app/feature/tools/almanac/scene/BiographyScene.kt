/*
 * Composes a layered scene from a model and a layout inside one fixed-size, clipped Box: ink
 * backdrop, an optional deer, mist, a particle field and a radial vignette, where each later child
 * draws over the earlier ones. BiographyParticles remembers a fixed-seed list of particle seeds,
 * then on every timeline frame derives each particle's wrapped position from the time t and draws
 * a shape chosen by the model's season. The model's wind sets both how many particles exist and
 * how fast they drift sideways.
 */
package com.belnorel.app.feature.tools.almanac.scene

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.hex
import com.belnorel.app.design.LocalAppContentIsActive
import com.belnorel.app.feature.biography.fixedSize
import com.belnorel.app.feature.biography.groundedPosition
import com.belnorel.app.feature.biography.ink.BiographyDeerPose
import com.belnorel.app.feature.biography.ink.BiographyInkBackdrop
import com.belnorel.app.feature.biography.ink.BiographyInkBackdropSpec
import com.belnorel.app.feature.biography.ink.BiographyInkDeerView
import com.belnorel.app.feature.biography.ink.BiographyInkMist
import com.belnorel.app.feature.biography.ink.BiographySceneLayout
import com.belnorel.app.feature.biography.ink.ParticleSeed
import com.belnorel.app.feature.tools.todayreference.ReferenceSeededRandom
import com.belnorel.app.feature.tools.todayreference.ReferenceTimeline
import com.belnorel.app.feature.tools.todayreference.refEllipse
import com.belnorel.app.shared.rememberReduceMotion
import kotlin.math.sin

/**
 * Renders the biography scene from a [BiographySceneModel]: ink backdrop, deer, mist,
 * particles and a warm vignette, clipped to the scene bounds.
 */
@Composable
fun BiographySceneView(
    model: BiographySceneModel,
    layout: BiographySceneLayout,
    deerPose: BiographyDeerPose,
    modifier: Modifier = Modifier,
) {
    val inkTermIndex = model.inkTermIndex
    val dayPhase = model.dayPhase
    // Reduced motion only removes the particle field; the deer's animation follows
    // LocalAppContentIsActive instead.
    val reduceMotion = rememberReduceMotion()
    val sw = layout.sceneWidth
    val h = layout.height

    Box(modifier = modifier.fixedSize(sw, h).clipToBounds()) {
        // Ambient ink backdrop.
        BiographyInkBackdrop(
            BiographyInkBackdropSpec(
                phase = dayPhase, termIndex = inkTermIndex,
                width = sw, height = h, horizonY = layout.horizonY, sun = null,
                fog = model.fog, frost = model.frost, grass = model.grass,
                season = model.inkSeasonIndex,
            ),
        )

        // Deer, grounded to the left of the figure.
        if (deerPose != BiographyDeerPose.Hidden) {
            // A lying deer takes a larger share of the figure width than a standing one; with
            // figureWidth 100 it is 46 wide lying and 30 standing.
            val horizontal = deerPose == BiographyDeerPose.Lying
            val deerW = layout.figureWidth * (if (horizontal) 0.46f else 0.30f)
            val feet = BiographyInkDeerView.size(deerW, lying = horizontal)
            // Places the deer 1.18 figure widths left of figureX; with figureX 200 and figureWidth
            // 100, dx is 82.
            val dx = layout.figureX - layout.figureWidth * 1.18f
            val dy = layout.horizonY + h * 0.20f
            // The feet height comes from BiographyInkDeerView.size for the same pose, so the
            // grounding matches the size the deer view is drawn with.
            val offset = groundedPosition(dx, dy, deerW, feet.height)
            Box(modifier = Modifier.offset(x = offset.x.dp, y = offset.y.dp)) {
                BiographyInkDeerView(
                    lying = horizontal,
                    sizeDp = deerW,
                    phase = dayPhase,
                    termIndex = inkTermIndex,
                    animate = LocalAppContentIsActive.current,
                )
            }
        }

        // Mist, drawn over the deer.
        BiographyInkMist(
            dayPhase = dayPhase, termIndex = inkTermIndex,
            width = sw, height = h, horizonY = layout.horizonY,
            opacity = model.fog,
            leftFade = layout.window * 1.1f,
        )

        // The particle field is skipped under reduced motion.
        if (!reduceMotion) {
            BiographyParticles(
                model = model, width = sw, height = h, horizonY = layout.horizonY,
            )
        }

        // Warm radial vignette, drawn after the particle field.
        Box(Modifier.fixedSize(sw, h).drawBehind {
            // Keeps the inner half-height clear: with h 300, span is 330, so the stop at 150/330 ≈
            // 0.45 stays transparent and the tint ramps to 6% alpha at the radius, which is scaled
            // by density.
            val span = h * 1.1f
            drawRect(
                brush = Brush.radialGradient(
                    0.0f to Color.Transparent,
                    (h * 0.5f) / span to Color.Transparent,
                    1.0f to hex("6B5A48", 0.06f),
                    center = Offset(size.width / 2f, size.height / 2f),
                    radius = span * density,
                ),
            )
        })
    }
}

/**
 * The seasonal particle field: deterministically seeded particles that drift with the wind
 * and fall through the scene, drawn per season on a [ReferenceTimeline].
 */
@Composable
fun BiographyParticles(
    model: BiographySceneModel,
    width: Float,
    height: Float,
    horizonY: Float,
    modifier: Modifier = Modifier,
) {
    // Wind maps to 18 particles at 0, 48 at 0.5 and 78 at 1, truncated by toInt.
    val count = (18.0 + 60 * model.wind).toInt()
    val speed = 18.0 + 70 * model.wind
    // Height is not a key because seedY is scaled by height at draw time, so only a change in
    // count or width reseeds.
    val seeds = remember(count, width) {
        // A fixed seed keeps the field identical for the same count and width.
        val rnd = ReferenceSeededRandom(seed = 5)
        List(count) {
            // The four next() calls fill seedX, seedY, speed and phase in that order, so
            // reordering them changes every particle.
            ParticleSeed(rnd.next() * width, rnd.next(), rnd.next() + 0.5, rnd.next() * 100)
        }
    }
    val autumnA = hex("C98E52", 0.55f)
    val autumnB = hex("B8A26C", 0.55f)
    val spring = hex("F0B8C2", 0.6f)
    val fireflyCore = hex("F5E6A8")
    val winterStroke = hex("9FB0C4", 0.50f)
    ReferenceTimeline(width.dp, height.dp, modifier) { t, g, _ ->
        seeds.forEachIndexed { i, p ->
            val seedSpeed = p.speed
            val phase = p.phase
            // Summer fireflies at night all fall at a slow constant 6; every other case falls at
            // 22 times the seed's speed.
            val fall = when {
                model.season == BiographySceneSeason.Summer && model.isNight -> 6.0
                else -> 22.0 * seedSpeed
            }
            // The product is taken modulo width before the subtraction, and the result can be
            // negative; with width 400, seedX 50 and a drift of 130, x is -80, which the next line
            // wraps to 320, so particles move leftward.
            var x = (p.seedX - t * speed * seedSpeed % width) % width
            if (x < 0) x += width
            // Falling wraps back to the top; with height 300, seedY 0.5, fall 22, t 10 and phase
            // 5, y is (150 + 220 + 5) % 300 = 75.
            val y = (p.seedY * height + fall * t + phase) % height
            // Sideways sway of up to 3 units, offset per particle by its phase.
            val sway = sin(1.3 * t + phase) * 3
            when (model.season) {
                BiographySceneSeason.Autumn -> {
                    // Local wind offset applied at draw time, never stored in the seed.
                    g.fill(refEllipse(x + sway, y, 4.0, 2.4), if (i % 3 == 0) autumnA else autumnB)
                }
                BiographySceneSeason.Winter -> {
                    // Faster flakes are larger; a seed speed of 1.0 gives a radius of 2.6.
                    val r = seedSpeed * 1.4 + 1.2
                    val path = refEllipse(x + sway, y, r, r)
                    g.fill(path, Color.White.copy(alpha = 0.92f))
                    g.stroke(path, winterStroke, lineWidth = 0.5f)
                }
                BiographySceneSeason.Spring -> {
                    g.fill(refEllipse(x + sway, y, 3.0, 2.0), spring)
                }
                BiographySceneSeason.Summer -> {
                    if (model.isNight) {
                        // The sine is rescaled so alpha pulses between 0.3 and 0.8.
                        val alpha = (sin(2 * t + phase) * 0.5 + 0.5) * 0.5 + 0.3
                        // Fireflies are held at or below 0.6 of the horizon's y, so they never
                        // rise higher on screen.
                        val gy = kotlin.math.max(y, horizonY * 0.6)
                        g.fill(refEllipse(x, gy, 2.0, 2.0), fireflyCore.copy(alpha = alpha.toFloat()))
                    } else if (model.wind > 0.5) {
                        g.fill(refEllipse(x, y, 1.5, 1.5), Color.White.copy(alpha = 0.35f))
                    }
                }
            }
        }
    }
}
