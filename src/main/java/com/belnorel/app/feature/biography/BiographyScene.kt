/*
 * Paints a layered ink landscape for the biography screen inside a fixed-size, clipped box.
 * BiographySceneView stacks the backdrop, road, remedy rock, deer, mist, particles, paper vignette
 * and a warmth tint, and later layers draw over earlier ones. A stage number gates the layers: a
 * higher stage shows more of them, and the default of 6 shows all. The road's shape comes from
 * biographyRoadPath and biographyFootprintsPath, and celestialPoint places the sun on a day or
 * night arc from the model's dayPhase.
 */
package com.belnorel.app.feature.biography

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.LocalAppContentIsActive
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.hex
import com.belnorel.app.feature.biography.ink.BiographyDeerPose
import com.belnorel.app.feature.biography.ink.BiographyInkBackdrop
import com.belnorel.app.feature.biography.ink.BiographyInkBackdropSpec
import com.belnorel.app.feature.biography.ink.BiographyInkDeerView
import com.belnorel.app.feature.biography.ink.BiographyInkMist
import com.belnorel.app.feature.biography.ink.BiographyInkRock
import com.belnorel.app.feature.biography.ink.BiographyParticles
import com.belnorel.app.feature.biography.ink.BiographySceneLayout
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.feature.biography.ink.inkSeasonIndex
import com.belnorel.app.feature.biography.ink.inkTermIndex
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.today.scene.InkPainter
import com.belnorel.app.feature.today.scene.inkEllipsePath
import com.belnorel.app.feature.today.scene.inkRadial
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import com.belnorel.app.shared.rememberReduceMotion
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin

// The road band: a wide end near the viewer at startX narrowing towards endX at the horizon.
fun biographyRoadPath(startX: Float, endX: Float, horizon: Float, height: Float): Path {
    val path = Path()
    // Example with horizon 100 and height 400: near = 220 and far = 144. The top edge runs from
    // 204 to 141 and the bottom edge from 147 back to 238, so the band is 34 thick at startX and 6
    // thick at endX.
    val near = horizon + height * 0.3f
    val far = horizon + height * 0.11f
    path.moveTo(startX, near - 16f)
    val span = startX - endX
    // The control points sit 30% of the span in from the far end and 35% in from the near end. If
    // startX is less than endX, span is negative and both offsets flip direction with it.
    val farCtrl = endX + span * 0.3f
    val nearCtrl = startX - 0.35f * span
    path.cubicTo(nearCtrl, near - 30f, farCtrl, far + 2f, endX, far - 3f)
    // The path runs out along the upper edge, drops 6 units at endX and comes back along the lower
    // edge. close() then joins near + 18 to near - 16.
    path.lineTo(endX, 3f + far)
    path.cubicTo(farCtrl, far + 10f, nearCtrl, near + 6f, startX, near + 18f)
    path.close()
    return path
}

// Small alternating ovals that shrink as they recede along the road.
fun biographyFootprintsPath(startX: Float, count: Int, horizon: Float, height: Float): Path {
    val path = Path()
    for (i in 0 until count) {
        // t runs from 0 up to but not including 1, so the last print never reaches the far end. A
        // count of zero or less gives an empty path. With count 9 and i = 8, t is 0.889 and x is
        // startX - 251, and the oval measures about 3.2 by 5.3.
        val t = i.toFloat() / count
        val x = startX - 20f - 260f * t
        // Even and odd prints are shifted up and down by 4 so the trail alternates sides.
        val y = (0.28f - 0.14f * t) * height + horizon + (if (i % 2 == 0) -4f else 4f)
        path.addOval(Rect(x, y, 5f - 2f * t + x, 8f - t * 3f + y))
    }
    return path
}

// Places a w x h box centred on (cx, cy).
fun Modifier.positioned(cx: Float, cy: Float, w: Float, h: Float): Modifier =
    offset((cx - w / 2f).dp, (cy - h / 2f).dp).fixedSize(w, h)

// The biography scene: ink backdrop, road, remedy marker, deer, mist, particles,
// paper vignette and a warmth tint. Each layer appears once [stage] reaches its level.
@Composable
fun BiographySceneView(model: BiographySceneModel, layout: BiographySceneLayout,
                       modifier: Modifier = Modifier,
                       stage: Int = 6,
                       pose: BiographyDeerPose = BiographyDeerPose.Standing,
                       warmth: Double = 0.0) {
    val term = model.inkTermIndex
    val dayPhase = model.dayPhase
    // The palette is rebuilt only when term or dayPhase changes.
    val palette = remember(term, dayPhase) { InkPalette(term, dayPhase) }
    val reduceMotion = rememberReduceMotion()
    // This shadows the warmth parameter, so the tint below reads the animated value. It eases to
    // each new target over 1200 ms.
    val warmth by animateFloatAsState(
        warmth.toFloat(),
        tween(1200, easing = easeInOut),
        label = "biography-warmth",
    )
    // An unbounded wrapContentSize lets the box keep the full scene size even when the incoming
    // constraints are smaller. clipToBounds then crops drawing to that rectangle.
    Box(
        modifier.wrapContentSize(Alignment.TopStart, unbounded = true)
            .fixedSize(layout.sceneWidth, layout.height).clipToBounds(),
    ) {
        BiographyInkBackdrop(
            BiographyInkBackdropSpec(
                dayPhase, term, layout.sceneWidth, layout.height, layout.horizonY,
                // no sun when the hour is unknown or the model hides it
                if (model.hourUnknown || model.hidesDaySun) null else celestialPoint(model, layout),
                model.fog, model.frost, model.grass, model.inkSeasonIndex),
            Modifier,
            false,
        )
        // Stage 1 shows only the backdrop and vignette, stages 3 and 4 add the deer, mist and
        // particles, stage 5 adds the remedy, and stage 6 adds the road. The backdrop and the tint
        // are drawn at every stage.
        if (shows(stage, 6)) RoadLayer(model, layout, palette)
        if (shows(stage, 5)) RemedyLayer(model, layout)
        if (pose != BiographyDeerPose.Hidden && shows(stage, 3)) DeerLayer(model, layout, pose)
        if (shows(stage, 3))
            BiographyInkMist(dayPhase, term, layout.sceneWidth, layout.height, layout.horizonY,
                opacity = model.fog, leftFade = layout.window * 1.10f)
        if (shows(stage, 3) && !reduceMotion)
            // Particles are left out whenever reduce-motion is on.
            BiographyParticles(model, layout.sceneWidth, layout.height, layout.horizonY)
        if (shows(stage, 1)) PaperVignette(layout)
        Canvas(Modifier.fixedSize(layout.sceneWidth, layout.height)) {
            // A warmth of 0 leaves the tint fully transparent, and a warmth of 1 gives it an alpha
            // of 0.10.
            drawRect(hex("F2B48E").copy(alpha = 0.10f * warmth))
        }
    }
}

private fun shows(stage: Int, level: Int): Boolean = stage >= level

// Sun position on its arc: dayPhase 0.22..0.80 maps to the day arc, the rest to the night arc.
fun celestialPoint(model: BiographySceneModel,
                   layout: BiographySceneLayout): Offset {
    val d = model.dayPhase
    // The day branch maps dayPhase 0.22..0.80 onto t 0..1. The night branch covers 0.80..1.22,
    // with early hours lifted by 1 to wrap past midnight. For example, d = 0.51 gives t = 0.5, and
    // d = 0.1 gives (1.1 - 0.8) / 0.42 ≈ 0.71.
    val t = if (d > 0.22 && d < 0.80) (d - 0.22) / 0.58
            else ((d + if (d < 0.5) 1 else 0) - 0.80) / 0.42
    // x moves from sceneWidth - 0.90 × window at t = 0 to sceneWidth - 0.10 × window at t = 1. y
    // peaks at t = 0.5 and is clamped to at least 24. With horizonY 200, the peak is 200 - 124 -
    // 10 = 66.
    return Offset(
        layout.sceneWidth - layout.window * (0.10f + 0.80f * (1f - t.toFloat())),
        max(layout.horizonY - sin(t * PI).toFloat() * layout.horizonY * 0.62f - 10f, 24f),
    )
}

@Composable
private fun RoadLayer(model: BiographySceneModel, layout: BiographySceneLayout,
                      palette: InkPalette) {
    // The painter is rebuilt only when the term, dayPhase or scene size changes.
    val painter = remember(model.inkTermIndex, model.dayPhase,
        layout.sceneWidth, layout.height) {
        InkPainter(SeasonSceneSpec(), model.inkTermIndex, 3, layout.sceneWidth,
            layout.height, model.dayPhase)
    }
    Canvas(Modifier.fixedSize(layout.sceneWidth, layout.height)) {
        paintInk {
            val c = this
            val road = biographyRoadPath(layout.roadStartX, layout.roadEndX,
                layout.horizonY, layout.height)
            // A larger palette.night lowers the mix ratio toward the paper colour. A larger
            // dayness raises the fill alpha above 0.62.
            val rut = palette.paper.mix(InkRGB("CDB78F"), 0.55 - palette.night * 0.25)
            c.fill(road, rut.c(0.62 + palette.dayness * 0.20))
            c.stroke(road, palette.ink.c(0.16), 0.8f)
            val dx = layout.roadStartX - layout.roadEndX
            // two wheel ruts along the road
            repeat(2) { side ->
                val off = if (side == 0) -4f else 5f
                // Each rut uses 7 points at t = 0, 1/6, …, 1 along the same depth curve as the
                // pebbles. The side offset shrinks by 60% toward the far end, and the sine term
                // adds a wobble of up to 0.7.
                painter.brush(c, (0..6).map { i ->
                    val t = i / 6f
                    Offset(layout.roadStartX - dx * t,
                        layout.horizonY + layout.height * (0.30f - 0.19f * t.pow(0.8f)) +
                            off * (1f - t * 0.6f) + sin(t * 9 + side) * 0.7f)
                }, 1.0f, 0.3f, palette.ink.c(0.13))
            }
            // pebbles scattered along the road
            for (i in 0 until (dx / 14).toInt()) {
                // The pebble count is dx / 14, so a dx of 280 gives 20 pebbles and a dx of zero or
                // less gives none. Keys 41 and 42 set each pebble's place along the road and its
                // sideways scatter. The scatter is scaled by 1 - t × 0.5, so the spread halves at
                // the far end.
                val t = painter.fixed(i, 41)
                val x = layout.roadStartX - dx * t
                val y = layout.horizonY + layout.height * (0.30f - 0.19f * t.pow(0.8f)) +
                    (painter.fixed(i, 42) - 0.5f) * 18f * (1f - t * 0.5f)
                // Key 43 feeds both radii, so a pebble's width and height grow together.
                c.fill(painter.ellipse(Offset(x, y), 1.0f + painter.fixed(i, 43) * 1.2f,
                    0.6f + painter.fixed(i, 43) * 0.5f), palette.ink.c(0.20))
            }
            // Nine footprints are drawn, and only for the Footprints detail.
            if (model.detail == BiographySceneModel.Detail.Footprints)
                c.fill(biographyFootprintsPath(
                    layout.roadStartX, 9, layout.horizonY, layout.height),
                    palette.ink.c(0.30))
        }
    }
}

@Composable
private fun RemedyLayer(model: BiographySceneModel, layout: BiographySceneLayout) {
    // The rock sits 0.72 figure widths left of figureX, on the same ground line, 0.20 of the
    // height below the horizon, that DeerLayer uses.
    val remX = layout.figureX - layout.figureWidth * 0.72f
    val remY = layout.horizonY + layout.height * 0.20f
    // Only the Earth remedy draws anything. Every other remedy leaves this layer empty.
    if (model.remedy == BiographySceneModel.Remedy.Earth) {
        val w = layout.figureWidth * 0.28f; val h = layout.figureWidth * 0.10f
        BiographyInkRock(Modifier.positioned(remX, remY, w, h).fixedSize(w, h))
    }
}

@Composable
private fun DeerLayer(model: BiographySceneModel, layout: BiographySceneLayout,
                      pose: BiographyDeerPose) {
    val lying = pose == BiographyDeerPose.Lying
    // A lying deer is drawn wider, at 0.46 of the figure width against 0.30 when standing.
    val dWidth = layout.figureWidth * (if (lying) 0.46f else 0.30f)
    val size = BiographyInkDeerView.size(dWidth, lying)
    // The deer is placed from a point 1.18 figure widths left of figureX on the shared ground
    // line, together with the deer's measured size.
    val origin = groundedPosition(layout.figureX - layout.figureWidth * 1.18f,
        layout.horizonY + layout.height * 0.20f, size.width, size.height)
    // The deer animates only while LocalAppContentIsActive is true.
    BiographyInkDeerView(
        lying, dWidth, model.dayPhase, model.inkTermIndex,
        Modifier.offset(origin.x.dp, origin.y.dp), animate = LocalAppContentIsActive.current,
    )
}

@Composable
private fun PaperVignette(layout: BiographySceneLayout) {
    Canvas(Modifier.fixedSize(layout.sceneWidth, layout.height)) {
        paintInk {
            val c = this
            // The radial fill runs from transparent to a faint brown and is centred on the middle
            // of the scene, which darkens the paper slightly away from the centre.
            c.fill(inkRectPath(0f, 0f, layout.sceneWidth, layout.height), inkRadial(
                listOf(Color.Transparent, hex("6B5A48").copy(alpha = 0.06f)),
                Offset(layout.sceneWidth / 2f, layout.height / 2f),
                layout.height * 1.10f, layout.height * 0.5f,
            ))
        }
    }
}

/**
 * ovalIn converts a top-left box into a centre and radii. For example, x = 0, y = 0, w = 10 and h
 * = 6 gives a centre of (5, 3) with radii 5 and 3.
 */
fun ovalIn(x: Float, y: Float, w: Float, h: Float): Path {
    val rx = w / 2f
    val ry = h / 2f
    return inkEllipsePath(x + rx, y + ry, rx, ry)
}
