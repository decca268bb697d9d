/*
 * Draws the interactive home-care scene: a seasonal ink backdrop, a static house, animated room
 * lights, a lattice layer, kitchen smoke, a deer, seasonal particles and a vignette, with tappable
 * room hotspots and a selection mark on top. HomeCareScene stacks these layers in one clipped Box,
 * so their order decides what covers what. Each hand-drawn canvas scales by density, so the
 * layout's coordinates are used as dp. The caller owns the selection and the light records; taps
 * only go out through onSelect. homeCareSunPoint gives the sun position that the backdrop uses for
 * the current phase.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.localAppContentIsActive
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.biography.groundedPosition
import com.belnorel.app.feature.biography.ink.BiographyInkBackdrop
import com.belnorel.app.feature.biography.ink.BiographyInkBackdropSpec
import com.belnorel.app.feature.biography.ink.BiographyInkDeerView
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.inkCirclePath
import com.belnorel.app.feature.today.scene.inkEllipsePath
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkRadial
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import com.belnorel.app.shared.rememberReduceMotion
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

private val TransparentInk = Color(0f, 0f, 0f, 0f)
private val warmLight = InkRGB("F6D1A0")

private fun HomeCareSceneLayoutSeasonIndex(season: BiographySceneModel.Season): Int = when (season) {
    BiographySceneModel.Season.Spring -> 0
    BiographySceneModel.Season.Summer -> 1
    BiographySceneModel.Season.Autumn -> 2
    BiographySceneModel.Season.Winter -> 3
}

/**
 * Maps dayPhase to a progress t along one arc. Phases strictly between 0.22 and 0.8 run 0→1 over
 * the day, and other phases use a 0.42-wide night span that wraps past 1.0. Phase 0.9 gives
 * (0.9−0.8)/0.42 ≈ 0.24, and 0.1 gives (1.1−0.8)/0.42 ≈ 0.71. At exactly 0.22 the night branch
 * gives t = 1, and at 0.8 it gives t = 0. x then runs from 14% to 86% of the width, and y rises by
 * sin(t·π), up to 62% of hillBase, above hillBase − 10. y is clamped to at least 22, so t = 0.5
 * gives y = 0.38·hillBase − 10 unless that is under 22.
 */
fun homeCareSunPoint(layout: HomeCareSceneLayout, dayPhase: Double): Offset {
    val t: Double
    if (dayPhase > 0.22 && dayPhase < 0.8) {
        t = (dayPhase - 0.22) / 0.58
    } else {
        t = ((dayPhase + if (dayPhase < 0.5) 1.0 else 0.0) - 0.8) / 0.42
    }
    val x = layout.width * (0.14f + 0.72f * t.toFloat())
    val y = max(layout.hillBase - (sin(t * PI).toFloat() * layout.hillBase * 0.62f) - 10f, 22f)
    return Offset(x, y)
}

@Composable
fun HomeCareScene(
    layout: HomeCareSceneLayout,
    lights: Map<HomeCareArea, HomeCareRoomLight>,
    selected: HomeCareArea,
    segment: HomeCareTimeSegment,
    dayPhase: Double,
    season: BiographySceneModel.Season,
    seed: Int,
    onSelect: (HomeCareArea) -> Unit,
    modifier: Modifier = Modifier,
) {
    val reduceMotion = rememberReduceMotion()
    val sceneActive = localAppContentIsActive.current
    val width = layout.width
    val height = layout.height
    // Only used to dim the deer; its cut-offs 0.21 and 0.8 sit next to, but not exactly on, the
    // sun's 0.22 and 0.8.
    val night = dayPhase < 0.21 || dayPhase > 0.8
    val seasonIndex = HomeCareSceneLayoutSeasonIndex(season)
    // Remembered with no keys, so the value read on first composition stays for the life of this
    // call site.
    val wind = remember { BiographySceneModel.makeBare().wind }
    // Rebuilt whenever seed or dayPhase changes; the light layer, smoke and vignette all read it.
    val palette = remember(seed, dayPhase) { InkPalette(seed, dayPhase) }

    // layout.width and height are used directly as dp, and clipping keeps the smoke, deer and
    // particles from spilling past the scene.
    Box(modifier = modifier.size(width.dp, height.dp).clipToBounds()) {
        BiographyInkBackdrop(
            spec = BiographyInkBackdropSpec(
                phase = dayPhase,
                termIndex = seed,
                width = width,
                height = height,
                horizonY = layout.ground,
                sun = homeCareSunPoint(layout, dayPhase),
                season = seasonIndex,
            ),
        )

        // 院墙、屋顶与门窗画在静态层，灯光另由动画层绘制。
        Canvas(Modifier.size(width.dp, height.dp)) {
            // Scaling by density lets the drawing functions work in the same dp units as the
            // layout; save/restore keeps the scale from leaking into later draws.
            drawIntoCanvas { canvas ->
                canvas.save()
                canvas.scale(density, density)
                val c = InkCtx(canvas)
                drawHomeCareHouse(
                    ctx = c,
                    layout = layout,
                    phase = dayPhase,
                    termIndex = seed,
                    season = season,
                )
                canvas.restore()
            }
        }

        // Placed after the house canvas and before the lattice canvas, so the lattice is drawn
        // over the room glow.
        HomeCareLightLayer(
            layout = layout,
            lights = lights,
            palette = palette,
            reduceMotion = reduceMotion,
        )

        Canvas(Modifier.size(width.dp, height.dp)) {
            drawIntoCanvas { canvas ->
                canvas.save()
                canvas.scale(density, density)
                val c = InkCtx(canvas)
                drawHomeCareLattice(
                    c = c,
                    layout = layout,
                    phase = dayPhase,
                    termIndex = seed,
                )
                canvas.restore()
            }
        }

        HomeCareSmoke(
            layout = layout,
            lights = lights,
            segment = segment,
            palette = palette,
            reduceMotion = reduceMotion,
            sceneActive = sceneActive,
        )
        HomeCareDeer(layout = layout, segment = segment, dayPhase = dayPhase, seed = seed, night = night)

        // 减弱动态时不画季节墨点。
        if (!reduceMotion) {
            // The same wind value drives both particle speed and amount.
            InkSceneParticles(season = season, variant = seed, scrollSpeed = wind, amount = wind, width = width.dp, height = height.dp, horizon = layout.ground)
        }

        // 四周压一圈暗角。
        Canvas(Modifier.size(width.dp, height.dp)) {
            drawIntoCanvas { canvas ->
                canvas.save()
                canvas.scale(density, density)
                val c = InkCtx(canvas)
                // The mist tone shifts toward the second colour as palette.night grows. Its alpha
                // is 0.06 + 0.08·night, so 0.14 at night = 1. The radial fill is clear inside half
                // the height and reaches that tint at 1.1× height, darkening only the edges.
                val mist = InkRGB("6B5A48").mix(InkRGB("0E1220"), palette.night)
                val vignette = inkRectPath(0f, 0f, width, height)
                c.fill(vignette, inkRadial(
                    colors = listOf(TransparentInk, mist.c(0.06 + palette.night * 0.08)),
                    center = Offset(width / 2f, height / 2f),
                    endRadius = height * 1.1f,
                    startRadius = height * 0.5f,
                ))
                canvas.restore()
            }
        }

        // Added last, so the hotspots sit above every drawn layer and receive the taps.
        HomeCareHotspots(
            layout = layout,
            lights = lights,
            selectedArea = selected,
            reduceMotion = reduceMotion,
            onSelect = onSelect,
        )
    }
}

/**
 * Animates one light level per HomeCareArea and paints it over the house. Each fill is wrapped in
 * save or saveLayer with an alpha: alphas ≤ 0.001 draw nothing, alphas ≥ 0.999 skip the offscreen
 * layer, and blur and blend are restored in finally blocks even if a fill throws.
 */
@Composable
private fun HomeCareLightLayer(
    layout: HomeCareSceneLayout,
    lights: Map<HomeCareArea, HomeCareRoomLight>,
    palette: InkPalette,
    reduceMotion: Boolean,
) {
    // 各区域的灯按记录亮度渐变。
    val lightLevels = HomeCareArea.entries.map { area ->
        val light = lights[area] ?: HomeCareRoomLight.None
        animateFloatAsState(
            targetValue = light.level.toFloat(),
            animationSpec = if (reduceMotion) tween(0) else tween(900, easing = easeInOut),
            label = "homeCareLight-${area.id}",
        ).value
    }
    // Stronger glow at night: 0.22 at night = 0, 0.77 at night = 1.
    val warmStrength = 0.22 + palette.night * 0.55
    val lightYellow = InkRGB("EFB874")

    Canvas(Modifier.size(layout.width.dp, layout.height.dp)) {
        drawIntoCanvas { canvas ->
            canvas.save()
            canvas.scale(density, density)
            val c = InkCtx(canvas)
            HomeCareArea.entries.forEachIndexed { index, area ->
                val rect = layout.rect(area)
                val level = lightLevels[index]

                // 客厅只亮上半部，其余整间房亮起。
                val lightRect = when (area) {
                    // Only the top 55% of the living-room rect is lit; other areas use their whole
                    // rect.
                    HomeCareArea.LivingRoom -> Rect(rect.minX, rect.minY, rect.maxX, rect.minY + rect.height * 0.55f)
                    else -> rect
                }

                if (area == HomeCareArea.Entryway) {
                    // The lantern point is the sum of two layout.x offsets, and it sits 16 below
                    // layout.y(0.57).
                    val bulb = Offset(layout.x(0.78f) + layout.x(0.03f), layout.y(0.57f) + 16f)
                    // 玄关小风灯：一小圈暖光
                    val lanternAlpha = 0.25f + 0.75f * level
                    if (!(lanternAlpha <= 0.001f)) {
                        val savedBlur = c.blurSigma
                        val savedBlend = c.blend
                        if (lanternAlpha >= 0.999f) {
                            c.canvas.save()
                        } else {
                            // The huge bounds make the layer cover anything drawn, and the paint
                            // alpha fades the whole fill evenly when restore composites it.
                            c.canvas.saveLayer(Rect(-100000f, -100000f, 100000f, 100000f), Paint().apply { alpha = lanternAlpha })
                        }
                        try {
                            c.fill(inkCirclePath(bulb.x, bulb.y, 30f), inkRadial(
                                colors = listOf(InkRGB("F4A850").c(0.5 * warmStrength + palette.night * 0.12), TransparentInk),
                                center = bulb,
                                endRadius = 30f,
                                startRadius = 2f,
                            ))
                        } finally {
                            c.canvas.restore()
                            c.blurSigma = savedBlur
                            c.blend = savedBlend
                        }
                    }
                    // The entryway's room glow is a circle as wide as the rect's shorter side. Its
                    // radial fill fades out at 0.55 of the rect width, so part of the circle stays
                    // clear.
                    if (!(level <= 0.001f)) {
                        val savedBlur = c.blurSigma
                        val savedBlend = c.blend
                        if (level >= 0.999f) {
                            c.canvas.save()
                        } else {
                            c.canvas.saveLayer(Rect(-100000f, -100000f, 100000f, 100000f), Paint().apply { alpha = level })
                        }
                        try {
                            c.fill(inkCirclePath(rect.midX, rect.midY, min(rect.width, rect.height) / 2), inkRadial(
                                colors = listOf(warmLight.c(0.78), warmLight.c(0.16), TransparentInk),
                                center = Offset(rect.midX, rect.midY),
                                endRadius = rect.width * 0.55f,
                            ))
                        } finally {
                            c.canvas.restore()
                            c.blurSigma = savedBlur
                            c.blend = savedBlend
                        }
                    }
                    // Acts as a continue: the entryway skips the generic blurred rectangle and
                    // gradient below.
                    return@forEachIndexed
                }

                // 先画一圈模糊的暖光，再画房间的暖色渐变。
                val glowAlpha = (level * warmStrength).toFloat()
                if (!(glowAlpha <= 0.001f)) {
                    val savedBlur = c.blurSigma
                    val savedBlend = c.blend
                    if (glowAlpha >= 0.999f) {
                        c.canvas.save()
                    } else {
                        c.canvas.saveLayer(Rect(-100000f, -100000f, 100000f, 100000f), Paint().apply { alpha = glowAlpha })
                    }
                    try {
                        val outerBlur = c.blurSigma
                        // The rectangle is 14 larger than lightRect, 7 per side, and stays centred
                        // on it; the 9 blur softens its edges into a halo. The inner finally
                        // restores the blur before the layer is restored.
                        c.blurSigma = 9f
                        try {
                            c.fill(
                                inkRectPath(
                                    lightRect.midX - (lightRect.width + 14f) / 2f,
                                    lightRect.midY - (lightRect.height + 14f) / 2f,
                                    lightRect.width + 14f,
                                    lightRect.height + 14f,
                                ),
                                lightYellow.color,
                            )
                        } finally {
                            c.blurSigma = outerBlur
                        }
                    } finally {
                        c.canvas.restore()
                        c.blurSigma = savedBlur
                        c.blend = savedBlend
                    }
                }
                // Capped at 0.95 of the level, so the room is never painted fully opaque at level
                // 1.
                val fillAlpha = level * 0.95f
                if (!(fillAlpha <= 0.001f)) {
                    val savedBlur = c.blurSigma
                    val savedBlend = c.blend
                    if (fillAlpha >= 0.999f) {
                        c.canvas.save()
                    } else {
                        c.canvas.saveLayer(Rect(-100000f, -100000f, 100000f, 100000f), Paint().apply { alpha = fillAlpha })
                    }
                    try {
                        // A vertical gradient from the top of lightRect to its bottom.
                        c.fill(
                            inkRectPath(lightRect),
                            inkLinear(
                                colors =
                                    listOf(
                                        warmLight.color,
                                        lightYellow.mix(warmLight, 0.35).color,
                                    ),
                                start = Offset(lightRect.midX, lightRect.minY),
                                end = Offset(lightRect.midX, lightRect.maxY),
                            ),
                        )
                    } finally {
                        c.canvas.restore()
                        c.blurSigma = savedBlur
                        c.blend = savedBlend
                    }
                }
            }
            canvas.restore()
        }
    }
}

/**
 * Draws four looping smoke puffs above the kitchen stack. It returns before creating any canvas
 * when the segment does not call for smoke and the kitchen's light is not Today.
 */
@Composable
private fun HomeCareSmoke(
    layout: HomeCareSceneLayout,
    lights: Map<HomeCareArea, HomeCareRoomLight>,
    segment: HomeCareTimeSegment,
    palette: InkPalette,
    reduceMotion: Boolean,
    sceneActive: Boolean,
) {
    // 厨房：时段需要或今天照看过厨房时冒淡烟。
    val kitchenActive = segment.kitchenSmokes || lights[HomeCareArea.Kitchen] == HomeCareRoomLight.Today
    if (!kitchenActive) return
    val stackTop = Offset(layout.x(0.13f), layout.y(0.39f))
    val smokeRGB = palette.ink.mix(palette.paper, 0.35)
    val smokeRise = layout.y(0.11f)
    // rememberInkSeconds is given the running flag !reduceMotion && sceneActive, so reduced motion
    // or an inactive scene stops the smoke from advancing.
    val smokeSeconds by rememberInkSeconds(!reduceMotion && sceneActive, 50L, 0.0)
    Canvas(Modifier.size(layout.width.dp, layout.height.dp)) {
        val sec = smokeSeconds
        drawIntoCanvas { canvas ->
            canvas.save()
            canvas.scale(density, density)
            val c = InkCtx(canvas)
            repeat(4) { i ->
                val u = ((sec * 0.09 + i * 0.25) % 1.0).toFloat()
                // The puff climbs smokeRise over a cycle and drifts 12 to the right, with a ±3
                // sine sway.
                val y = stackTop.y - u * smokeRise
                val x = stackTop.x + sin(sec * 0.7 + i * 1.7).toFloat() * 3f + u * 12f
                // It grows from 2.5 to 9.5 while its alpha falls from 0.22 to 0, so it fades as it
                // rises.
                val s = 2.5f + u * 7f
                val shade = (1 - u) * 0.22
                c.fill(inkEllipsePath(x, y - s * 0.2f, s, s * 0.8f), smokeRGB.c(shade))
                // A smaller inner ellipse at 80% of the outer shade thickens the puff's core.
                c.fill(inkEllipsePath(x, y - s * 0.05f, s * 0.55f, s * 0.45f), smokeRGB.c(0.8 * shade))
            }
            canvas.restore()
        }
    }
}

/**
 * Places the ink deer near 70% of the scene width, grounded just below the ground line.
 */
@Composable
private fun HomeCareDeer(
    layout: HomeCareSceneLayout,
    segment: HomeCareTimeSegment,
    dayPhase: Double,
    seed: Int,
    night: Boolean,
) {
    val resting = segment.deerRests
    // A resting (lying) deer is drawn wider: 17% of the scene width against 11% standing.
    val width = layout.width * if (resting) 0.17f else 0.11f
    val size = BiographyInkDeerView.size(width, resting)
    // baseY sits 8.5% of the height below ground, plus 8% of the deer's width, so the larger
    // resting deer sits a little lower.
    val point = groundedPosition(
        x = layout.width * 0.7f,
        baseY = layout.ground + layout.height * 0.085f + width * 0.08f,
        width = size.width,
        height = size.height,
    )
    // 夜里压暗。
    Box(
        Modifier
            .offset(point.x.dp, point.y.dp)
            .alpha(if (night) 0.85f else 1f)
            .clearAndSetSemantics { },
    ) {
        BiographyInkDeerView(
            lying = resting,
            sizeDp = width,
            phase = dayPhase,
            termIndex = seed,
            animate = localAppContentIsActive.current,
        )
    }
}

/**
 * Lays an invisible tappable box over each area's hitRect, which can differ from the rect used for
 * drawing, and then the selection mark.
 */
@Composable
private fun HomeCareHotspots(
    layout: HomeCareSceneLayout,
    lights: Map<HomeCareArea, HomeCareRoomLight>,
    selectedArea: HomeCareArea,
    reduceMotion: Boolean,
    onSelect: (HomeCareArea) -> Unit,
) {
    Box(Modifier.size(layout.width.dp, layout.height.dp)) {
        HomeCareArea.entries.forEach { area ->
            val rect = layout.hitRect(area)
            Box(
                Modifier
                    .offset(rect.minX.dp, rect.minY.dp)
                    .size(rect.width.dp, rect.height.dp)
                    .plainClickable {
                        // Logged before the selection is passed to the caller.
                        Analytics.click("hotspots_select")
                        onSelect(area)
                    }
                    .semantics(mergeDescendants = true) {
                        role = Role.Button
                        // The spoken label is the area title plus a light-state suffix, passed
                        // through ChineseScript.display; areas absent from the map use the None
                        // suffix.
                        contentDescription = ChineseScript.display(area.title + accessibilityLight(lights[area] ?: HomeCareRoomLight.None))
                        selected = area == selectedArea
                    },
            )
        }
        // Drawn after the hotspot boxes inside the same Box, so the mark paints over them.
        HomeCareSelectionMark(layout = layout, selectedArea = selectedArea, reduceMotion = reduceMotion)
    }
}

/**
 * Gives the spoken suffix for each light state; None adds nothing, leaving the title alone.
 */
private fun accessibilityLight(light: HomeCareRoomLight): String = when (light) {
    HomeCareRoomLight.Today -> "，今天照看过，灯亮着"
    HomeCareRoomLight.Recent -> "，这几天照看过"
    HomeCareRoomLight.Faint -> "，前些日子照看过"
    HomeCareRoomLight.None -> ""
}

/**
 * Draws a vermilion frame around the selected area and a title tag beside it. Six values animate
 * with one shared spec, so switching areas moves and resizes the frame and tag together, and
 * tween(0) makes them jump under reduced motion.
 */
@Composable
private fun HomeCareSelectionMark(layout: HomeCareSceneLayout, selectedArea: HomeCareArea, reduceMotion: Boolean) {
    val frame = layout.rect(selectedArea)
    val lightwell = selectedArea == HomeCareArea.Entryway
    // The tag goes 19 above the frame when its top is more than 30 from the scene's top, otherwise
    // 19 below its bottom.
    val tagAbove = frame.minY > 30f
    val animationSpec: FiniteAnimationSpec<Float> = if (reduceMotion) tween<Float>(0) else SwiftUIAnimation.spring<Float>(response = 0.36f, dampingFraction = 0.84f)
    val centerX by animateFloatAsState(targetValue = frame.midX, animationSpec = animationSpec, label = "homeCareMarkX")
    val centerY by animateFloatAsState(targetValue = frame.midY, animationSpec = animationSpec, label = "homeCareMarkY")
    // The entryway gets a circular mark padded 6 per side (12 in total); other areas get 5 per
    // side.
    val markWidth by animateFloatAsState(targetValue = frame.width + if (lightwell) 12f else 10f, animationSpec = animationSpec, label = "homeCareMarkW")
    val markHeight by animateFloatAsState(targetValue = frame.height + if (lightwell) 12f else 10f, animationSpec = animationSpec, label = "homeCareMarkH")
    // Clamped to [30, width − 30], so with width 360 a frame centred at x = 10 puts the tag at 30.
    val tagX by animateFloatAsState(targetValue = min(max(frame.midX, 30f), layout.width - 30f), animationSpec = animationSpec, label = "homeCareTagX")
    val tagY by animateFloatAsState(targetValue = if (tagAbove) frame.minY - 19f else frame.maxY + 19f, animationSpec = animationSpec, label = "homeCareTagY")
    val shape: Shape = if (lightwell) CircleShape else ContinuousRoundedRectShape(3.dp)
    // Semantics are cleared so the frame and tag text are not read apart from the hotspot's own
    // label.
    Box(Modifier.size(layout.width.dp, layout.height.dp).clearAndSetSemantics { }) {
        Box(
            Modifier
                .offset((centerX - markWidth / 2f).dp, (centerY - markHeight / 2f).dp)
                .size(markWidth.dp, markHeight.dp)
                .border(1.4f.dp, BiographyStyle.vermilion, shape),
        )
        Text(
            selectedArea.title,
            Modifier
                .centeredAt(tagX, tagY)
                .background(BiographyStyle.paper.copy(alpha = 0.96f), CircleShape)
                .border(0.6f.dp, BiographyStyle.vermilion.copy(alpha = 0.50f), CircleShape)
                .padding(horizontal = 7.dp, vertical = 3.dp),
            color = BiographyStyle.vermilion,
            softWrap = false,
            maxLines = 1,
            style = TodayType.serifFixed(11f, bold = true),
        )
    }
}

/**
 * Centres the child on (x, y), given in dp. The child is measured with unbounded Constraints(), so
 * it keeps its natural size, and this node takes the incoming max size. With density 2, x = 100
 * becomes 200 px, and a 60 px wide child is placed at 170.
 */
fun Modifier.centeredAt(x: Float, y: Float): Modifier =
    layout { measurable, constraints ->
        val placeable = measurable.measure(Constraints())
        val centerX = (x * density).toInt()
        val centerY = (y * density).toInt()
        layout(constraints.maxWidth, constraints.maxHeight) {
            placeable.place(centerX - placeable.width / 2, centerY - placeable.height / 2)
        }
    }
