/*
 * Draws an ink-style compass in Compose. There are three pieces: a plate painted onto a canvas
 * scaled to dp, a stone dial that animates that plate to a rotation and lays a central reading
 * pool and fixed needles over it, and a smaller home ring with chips placed at given headings.
 * Bearings use one convention, 0° at the top and increasing clockwise, which compassPoint turns
 * into screen angles by subtracting 90°. Painting steps that change blur, blend or the canvas
 * transform save those values first and write them back in finally blocks, so later layers start
 * from the earlier state. The dial's spoken description and the pool's text both choose between an
 * unavailable case, a searching case and a full reading.
 */
package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.iosShadow
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.InkPainter
import com.belnorel.app.feature.today.scene.inkEllipsePath
import com.belnorel.app.ink.InkRGB
import com.belnorel.app.shared.rememberReduceMotion
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

// Fraction of the home ring's radius at which anchor and record chips sit.
private const val homeRingMarkerRadius = 0.55f

// The twenty-four mountain names, in catalogue order, one per 15° clockwise from the top.
private val dialMountainNames: List<String> = CompassMountain.builtInCatalog.map { it.name }

// Branches · corners (the four corner trigrams) · cardinals — used to weight the mountain labels.
private val dialBranches = setOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")
/**
 * Corner names get ink2 in the label loop. Names in neither set fall through to a slightly fainter
 * ink2.
 */
private val dialCorners = setOf("乾", "坤", "艮", "巽")
/**
 * Every cardinal name is also in dialBranches, so cardinals keep the full ink colour and are drawn
 * bold as well.
 */
private val dialCardinal = setOf("子", "午", "卯", "酉")

/**
 * Each label is paired with its bearing in degrees clockwise from the top. CompassHomeRing draws
 * these labels at 0.925 of its half-diameter, outside the plate.
 */
private val homeRingCardinals = listOf("北" to 0.0, "东" to 90.0, "南" to 180.0, "西" to 270.0)

/// Draws `text` centred on `at`, restoring the canvas, blur and blend afterwards.
fun InkCtx.drawCenteredText(
    measurer: TextMeasurer,
    text: String,
    style: TextStyle,
    color: Color,
    at: Offset,
) {
    // Measuring at density 1 matters because paintCompassInk has already scaled the canvas by
    // density. The style's sizes therefore land in dp rather than being scaled twice. The colour
    // is copied into the style because paint draws with the style's colour.
    val result = measurer.measure(ChineseScript.display(text), style.copy(color = color), density = Density(1f, 1f))
    // Blur and blend are properties of the context, not the canvas, so they are saved here and
    // written back in finally together with canvas.restore().
    val savedBlur = blurSigma
    val savedBlend = blend
    canvas.save()
    try {
        // Shifts by half the measured size so the text box's centre lands on at. For example, a
        // 20×14 box asked for at (100, 50) is painted from (90, 43).
        translate(at.x - result.size.width / 2f, at.y - result.size.height / 2f)
        result.multiParagraph.paint(canvas)
    } finally {
        canvas.restore()
        blurSigma = savedBlur
        blend = savedBlend
    }
}

/// Point at `r` from `c` on bearing `deg`, where 0° is up and angles run clockwise.
fun compassPoint(c: Offset, r: Float, deg: Double): Offset {
    // Subtracting 90° turns a bearing with 0 at the top into a screen angle with 0 to the right.
    // Screen y grows downward, so increasing angles run clockwise. For example, deg 90 gives a = 0
    // and the point (c.x + r, c.y), to the right of the centre.
    val a = (deg - 90) * PI / 180
    return Offset(c.x + cos(a).toFloat() * r, c.y + r * sin(a).toFloat())
}

/// A brushed ring; the stroke runs slightly past a full turn so its ends overlap.
fun compassRing(ctx: InkCtx, p: InkPainter, c: Offset, r: Float, color: Color, width: Float) {
    // There are 41 points from index 0 to 40, sweeping 2.04π radians from −π/2 (the top). The
    // final 0.04π, which is 7.2°, overlaps the start of the stroke.
    val points = (0..40).map { i ->
        val a = i.toDouble() / 40 * 2.04 * PI - PI / 2
        Offset(c.x + cos(a).toFloat() * r, c.y + sin(a).toFloat() * r)
    }
    // The requested width is cut to 80% and passed as both brush widths.
    val w = width * 0.8f
    p.brush(ctx, points, w, w, color, 0.5f)
}

/// Runs `body` on an InkCtx over this scope's canvas, scaled so that one unit is one dp.
inline fun DrawScope.paintCompassInk(body: (InkCtx) -> Unit) {
    // Scaling by density lets body draw in dp numbers. The save/restore pair keeps that scale out
    // of any later drawing in the same DrawScope.
    val canvas = drawContext.canvas
    canvas.save()
    canvas.scale(density, density)
    body(InkCtx(canvas))
    canvas.restore()
}

/// The stone disk of the compass: ink plate, paper face, tick rings, the twenty-four
/// mountains, the eight trigrams with their directions, and an optional bearing marker.
@Composable
fun CompassDialPlate(
    radius: Dp,
    modifier: Modifier = Modifier,
    /** Bearing in dial degrees (0° = up) marked with a glow and a red dot; null draws none. */
    marker: Double? = null,
) {
    // The text measurer is remembered across recompositions and shared by every label drawn on
    // this plate.
    val measurer = rememberTextMeasurer()
    // All ring radii and font sizes below are read from this metrics object, which is built from
    // the radius in dp.
    val metrics = CompassDialMetrics(radius = radius.value)
    Canvas(modifier.size((2 * radius.value).dp)) {
        paintCompassInk { ctx ->
            val plateSize = Offset(metrics.diameter, metrics.diameter)
            val center = Offset(plateSize.x / 2, plateSize.y / 2)
            val ink = BiographyStyle.ink
            val ink2 = BiographyStyle.ink2
            val ink3 = BiographyStyle.ink3
            // Built with the same constant arguments as the home ring's painter; only the width
            // and height differ.
            val painter = InkPainter(spec = SeasonSceneSpec(), termIndex = 9, hou = 1, w = plateSize.x, h = plateSize.y, phase = 0.5)
            val inkRGB = CompassInkColors.inkRGB
            val paperRGB = CompassInkColors.paperRGB

            // Dark plate with paper-coloured brush flecks along its edge.
            ctx.fill(painter.circle(center, radius.value), inkRGB.mix(InkRGB("1F1C1C"), 0.35).c(0.92))
            // Nine flecks are drawn. painter.fixed(t, 81) through fixed(t, 84) give each fleck its
            // start, span, rim radius and the value passed for its colour. As an example, a fixed
            // value of 0.5 gives a span of 0.5 radians and a rim radius of 0.97 of the plate
            // radius.
            for (t in 0 until 9) {
                val start = painter.fixed(t, 81).toDouble() * 2 * PI
                val span = painter.fixed(t, 82) * 0.5 + 0.25
                val rimR = (painter.fixed(t, 83) * 0.03f + 0.955f) * radius.value
                // The seven points run from start to start + span in raw screen radians, not
                // compass bearings.
                val wedge = (0..6).map { i ->
                    val a = span * i / 6 + start
                    Offset(center.x + cos(a).toFloat() * rimR, center.y + sin(a).toFloat() * rimR)
                }
                painter.brush(ctx, wedge, 0.3f, 0.2f, paperRGB.c(painter.fixed(t, 84) * 0.12 + 0.1), 2f)
            }

            // Paper face inside the rim.
            val rim = painter.circle(center, metrics.rimInner)
            // The face is filled after the plate and flecks, so it covers them inside rimInner.
            ctx.fill(rim, paperRGB.c(1.0))

            // Soft tinted washes at the four cardinal points, clipped to the face.
            val washBlur = ctx.blurSigma
            val washBlend = ctx.blend
            ctx.canvas.save()
            try {
                ctx.clip(rim)
                val innerBlur = ctx.blurSigma
                // The blur scales with the dial: 12% of the radius, so a 150 dp dial blurs by 18.
                ctx.blurSigma = 0.12f * radius.value
                try {
                    // Each wash is a circle of 0.34 × radius centred 0.8 × radius out along its
                    // bearing. It spans from 0.46 to 1.14 of the radius, and the clip trims
                    // whatever lies beyond the face.
                    for ((degree, rgb) in listOf(0.0 to InkRGB("C6D1DC"), 90.0 to InkRGB("CADBB8"),
                                                 180.0 to InkRGB("EDB39C"), 270.0 to InkRGB("EBCF9A"))) {
                        ctx.fill(painter.circle(compassPoint(center, 0.8f * radius.value, degree), 0.34f * radius.value),
                            rgb.c(0.34))
                    }
                } finally {
                    ctx.blurSigma = innerBlur
                }
            } finally {
                ctx.canvas.restore()
                ctx.blurSigma = washBlur
                ctx.blend = washBlend
            }

            // Paper grain, also clipped to the face.
            val grainBlur = ctx.blurSigma
            val grainBlend = ctx.blend
            ctx.canvas.save()
            try {
                ctx.clip(rim)
                // The grain is painted inside the same clip, so it stays on the paper face.
                painter.drawGrain(ctx)
            } finally {
                ctx.canvas.restore()
                ctx.blurSigma = grainBlur
                ctx.blend = grainBlend
            }

            // This ring at the face edge is drawn after the washes and grain so it stays visible
            // over them.
            compassRing(ctx, painter, center, metrics.rimInner, inkRGB.c(0.55), 0.8f)

            // 72 ticks every 5°: major every 15°, heaviest every 45°.
            for (i in 0 until 72) {
                val degree = i * 5.0
                val major = i % 3 == 0
                val principal = i % 9 == 0
                val inner = if (major) metrics.tickMajorInner else metrics.tickMinorInner
                val width = when {
                    principal -> 1.5f
                    major -> 1.0f
                    else -> 0.6f
                }
                // Each tick runs inward from tickOuter to its chosen inner radius. The second
                // width is three quarters of the first.
                painter.brush(
                    ctx,
                    listOf(compassPoint(center, metrics.tickOuter, degree),
                           compassPoint(center, inner, degree)),
                    width, 0.75f * width,
                    inkRGB.c(if (major) 0.82 else 0.45),
                )
            }

            // Red dot at north, halfway between the rim and the tick ends.
            val dotRadius = 0.018f * radius.value
            // The dot sits on bearing 0 at the mean of rimInner and tickOuter.
            ctx.fill(painter.circle(compassPoint(center, (metrics.rimInner + metrics.tickOuter) / 2, 0.0), dotRadius),
                InkRGB("C2453A").c(0.92))

            // The inset, 1.2% of the radius, sets where this ring sits just inside the major tick
            // ends. The mountain dividers start from the same radius.
            val ringInset = radius.value * 0.012f
            compassRing(ctx, painter, center, metrics.tickMajorInner - ringInset, inkRGB.c(0.35), 0.5f)

            // Mountain names, each drawn upright along its own bearing.
            for ((i, name) in dialMountainNames.withIndex()) {
                // Placement comes from list position: index i sits at i × 15°, so twenty-four
                // names cover the full circle.
                val degree = i * 15.0
                val cardinal = name in dialCardinal
                // Branches are checked before corners. The two sets share no names, so the order
                // only matters for names that are in neither set.
                val color = when {
                    name in dialBranches -> ink
                    name in dialCorners -> ink2
                    else -> ink2.copy(alpha = ink2.alpha * 0.9f)
                }
                // The canvas is translated to the centre before rotating, because rotation turns
                // about the origin. Drawing at (0, −mountainRadius) then puts the label on its
                // bearing with its top facing outward.
                val labelBlur = ctx.blurSigma
                val labelBlend = ctx.blend
                ctx.canvas.save()
                try {
                    ctx.translate(center.x, center.y)
                    ctx.rotateDegrees(degree)
                    ctx.drawCenteredText(measurer, name,
                        TodayType.serif(metrics.mountainFont, bold = cardinal), color,
                        Offset(0f, -metrics.mountainRadius))
                } finally {
                    ctx.canvas.restore()
                    ctx.blurSigma = labelBlur
                    ctx.blend = labelBlend
                }
            }
            // Dividers between the mountains.
            for (i in 0 until 24) {
                // Adding 7.5° puts each divider halfway between neighbouring mountain bearings,
                // for example at 7.5° between 0° and 15°.
                val degree = i * 15.0 + 7.5
                painter.brush(ctx, listOf(compassPoint(center, metrics.tickMajorInner - ringInset, degree),
                                          compassPoint(center, metrics.mountainRingInner, degree)), 0.5f, 0.4f,
                    inkRGB.c(0.26))
            }

            compassRing(ctx, painter, center, metrics.mountainRingInner, inkRGB.c(0.5), 0.7f)

            // Trigram and direction name for each of the eight directions.
            for (direction in CompassDirection.builtInCatalog) {
                val labelBlur = ctx.blurSigma
                val labelBlend = ctx.blend
                ctx.canvas.save()
                try {
                    ctx.translate(center.x, center.y)
                    ctx.rotateDegrees(direction.centerDegrees)
                    ctx.drawCenteredText(measurer, direction.trigram,
                        TodayType.serif(metrics.trigramFont, bold = true), ink,
                        Offset(0f, -metrics.trigramRadius))
                    ctx.drawCenteredText(measurer, direction.name,
                        TodayType.serifFixed(metrics.directionFont), ink3,
                        Offset(0f, -metrics.directionRadius))
                } finally {
                    ctx.canvas.restore()
                    ctx.blurSigma = labelBlur
                    ctx.blend = labelBlend
                }
            }

            // Dividers between the eight directions.
            for (i in 0 until 8) {
                // Adding 22.5° puts the dividers halfway between multiples of 45°. They reach from
                // the mountain ring down to the ring just outside the pool.
                val degree = i * 45.0 + 22.5
                painter.brush(ctx, listOf(compassPoint(center, metrics.mountainRingInner, degree),
                                          compassPoint(center, metrics.poolRadius + 0.02f * radius.value, degree)),
                    0.5f, 0.4f, inkRGB.c(0.24))
            }

            // This ring closes the direction band 2% of the radius beyond poolRadius, the same
            // radius where the dividers end.
            compassRing(ctx, painter, center, metrics.poolRadius + 0.02f * radius.value, inkRGB.c(0.5), 0.7f)

            // The marker is drawn last, so it sits above every label. It is placed 4% of the
            // radius outside mountainRingInner, inside the mountain band. It is given in plate
            // degrees, so it turns with the plate when CompassStoneDial rotates it.
            if (marker != null) {
                val point = compassPoint(center, metrics.mountainRingInner + 0.04f * radius.value, marker)
                val markerBlur = ctx.blurSigma
                val markerBlend = ctx.blend
                ctx.canvas.save()
                try {
                    val glowBlur = ctx.blurSigma
                    // The glow uses a blur of 3% of the radius on a circle of 5% of the radius.
                    ctx.blurSigma = radius.value * 0.03f
                    val glowRadius = 0.05f * radius.value
                    try {
                        ctx.fill(painter.circle(point, glowRadius), InkRGB("F2C275").c(0.55))
                    } finally {
                        ctx.blurSigma = glowBlur
                    }
                } finally {
                    ctx.canvas.restore()
                    ctx.blurSigma = markerBlur
                    ctx.blend = markerBlend
                }
                // The dot is filled after the restore, so it takes the blur that was in effect
                // before the glow and sits sharp on top of it.
                ctx.fill(painter.circle(point, dotRadius), InkRGB("C2453A").c(0.95))
            }
        }
    }
}

/**
 * The stone dial: a blurred shadow, the rotating plate, the reading pool in the middle,
 * and the fixed 向 / 坐 needles at top and bottom.
 */
@Composable
fun CompassStoneDial(
    radius: Dp,
    rotation: Double,
    mountain: CompassMountain?,
    direction: CompassDirection?,
    heading: Double?,
    locked: Boolean,
    unavailable: Boolean,
    modifier: Modifier = Modifier,
    /** Bearing marked on the plate, in plate degrees (0° = up). */
    markerAngle: Double? = null,
) {
    // When this flag is set, the animation below snaps to each new rotation instead of springing
    // to it.
    val reduceMotion = rememberReduceMotion()
    val metrics = CompassDialMetrics(radius = radius.value)
    // Every layer in the Box below shares this size, and the Box centres them. This keeps the
    // plate, pool, shadow and needle boxes aligned.
    val dialSize = (2 * radius.value).dp
    // Reduce Motion snaps the plate instead of springing it.
    val state = animateFloatAsState(
        targetValue = rotation.toFloat(),
        animationSpec = if (reduceMotion) snap() else spring(dampingRatio = 0.86f, stiffness = 385.5f, visibilityThreshold = 0.01f),
        label = "compassDialRotation",
    )
    // Built from the same inputs as the pool, so the spoken text and the visible reading are
    // chosen by matching cases.
    val accessibility = compassAccessibilityText(unavailable, mountain, direction, heading, locked)

    Box(
        modifier = modifier.size(dialSize).semantics(mergeDescendants = true) {
            contentDescription = ChineseScript.display(accessibility)
        },
        contentAlignment = Alignment.Center,
    ) {
        // Blurred ellipse shadow under the lower edge of the disk.
        Canvas(Modifier.size(dialSize)) {
            // The shadow is an ellipse centred 0.93 × radius below the plate centre. Its size
            // comes from the diameter scaled by 0.92 and 0.22, then halved. The blur is fixed at
            // 10 rather than scaled with the dial.
            paintCompassInk { ctx ->
                val savedBlur = ctx.blurSigma
                val savedBlend = ctx.blend
                ctx.canvas.save()
                try {
                    val shadowBlur = ctx.blurSigma
                    ctx.blurSigma = 10f
                    try {
                        ctx.fill(inkEllipsePath(
                            metrics.diameter / 2, metrics.diameter / 2 + 0.93f * radius.value,
                            metrics.diameter * 0.92f / 2, metrics.diameter * 0.22f / 2,
                        ), CompassInkColors.ink.copy(alpha = 0.2f))
                    } finally {
                        ctx.blurSigma = shadowBlur
                    }
                } finally {
                    ctx.canvas.restore()
                    ctx.blurSigma = savedBlur
                    ctx.blend = savedBlend
                }
            }
        }
        // Reading state.value inside the graphicsLayer block applies each animation frame as a
        // layer rotation. The plate does not have to recompose each frame. The marker is passed
        // in, so it rotates with the plate.
        CompassDialPlate(radius = radius, modifier = Modifier.graphicsLayer { rotationZ = state.value }, marker = markerAngle)
        // The pool sits outside the rotated layer, so its text stays upright.
        CompassPool(metrics, radius, mountain, direction, heading, locked, unavailable)
        Box(Modifier.size(dialSize), contentAlignment = Alignment.TopCenter) {
            // The top needle turns vermilion while locked, matching the pool's locked colours.
            CompassNeedle(radius, if (locked) BiographyStyle.vermilion else BiographyStyle.ink, "向", bold = true)
        }
        // The 坐 needle is the same needle, its whole box turned so it sits at the bottom pointing up.
        Box(Modifier.size(dialSize).graphicsLayer { rotationZ = 180f }, contentAlignment = Alignment.TopCenter) {
            // The bottom needle always uses ink3 and is never bold, whether the reading is locked
            // or not.
            CompassNeedle(radius, BiographyStyle.ink3, "坐", bold = false)
        }
    }
}

/**
 * Cases are tried in order, so unavailable wins over any reading. A full reading needs mountain,
 * direction and heading all non-null. The pool needs only mountain and heading, so with a null
 * direction the pool shows the reading while this text still takes the last case.
 */
private fun compassAccessibilityText(
    unavailable: Boolean,
    mountain: CompassMountain?,
    direction: CompassDirection?,
    heading: Double?,
    locked: Boolean,
): String = when {
    unavailable -> "罗盘：这台设备读不到方向"
    mountain != null && direction != null && heading != null -> {
        // Rounding is half away from zero: 37.5 becomes 38 and −2.5 becomes −3.
        val degree = swiftRoundInt(heading)
        val suffix = if (locked) "，已锁定" else ""
        "罗盘：手机顶边朝${direction.name}，${mountain.name}山，${degree}度$suffix"
    }
    else -> "罗盘：正在找北"
}

/// Rounds half away from zero.
fun swiftRoundInt(x: Double): Int =
    if (x >= 0) floor(x + 0.5).toInt() else -floor(-x + 0.5).toInt()

/**
 * The round pool in the middle of the dial: the current mountain, heading and direction,
 * or a placeholder while searching or when the device cannot read a heading.
 */
@Composable
private fun CompassPool(
    metrics: CompassDialMetrics,
    radius: Dp,
    mountain: CompassMountain?,
    direction: CompassDirection?,
    heading: Double?,
    locked: Boolean,
    unavailable: Boolean,
) {
    // The pool's diameter in dp is twice poolRadius.
    val pool = (metrics.poolRadius * 2f).dp
    // Children are stacked and centred: the shadowed disk, then the optional locked ring, then the
    // text column.
    Box(modifier = Modifier, contentAlignment = Alignment.Center) {
        Box(Modifier.size(pool).iosShadow(CompassInkColors.ink.copy(alpha = 0.1f), 3.dp, 0.dp, 1.dp, CircleShape)
            .background(BiographyStyle.paperDeep, CircleShape)
            .border(0.7.dp, BiographyStyle.ink.copy(alpha = 0.45f), CircleShape))
        // Vermilion inner ring while the reading is locked.
        if (locked) Box(Modifier.size((metrics.poolRadius * 2f - 6).dp)
            .border(1.2.dp, BiographyStyle.vermilion.copy(alpha = 0.85f), CircleShape))
        // The column is 1.7 × poolRadius wide, narrower than the pool's 2 × poolRadius, which
        // keeps the text off the border.
        Column(
            modifier = Modifier.width((metrics.poolRadius * 1.7f).dp),
            verticalArrangement = Arrangement.spacedBy((0.012f * radius.value).dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) { when {
            // Unavailable is checked first, matching the spoken text, so it takes precedence even
            // when a reading is present.
            unavailable -> {
                Text("—", color = BiographyStyle.ink3, style = TodayType.serif(0.26f * radius.value, bold = true))
                Text("测不了向", color = BiographyStyle.ink3, style = TodayType.serifFixed(0.075f * radius.value))
            }
            // The searching placeholder shows while either mountain or heading is missing.
            // Direction is not required here.
            mountain == null || heading == null -> {
                Text("…", color = BiographyStyle.ink3, style = TodayType.serif(0.26f * radius.value, bold = true))
                Text("正在找北", color = BiographyStyle.ink3, style = TodayType.serifFixed(0.075f * radius.value))
            }
            else -> {
                // The mountain name turns vermilion when locked, in step with the top needle and
                // the inner ring.
                Text(mountain.name, color = if (locked) BiographyStyle.vermilion else BiographyStyle.ink,
                    style = TodayType.serif(0.3f * radius.value, bold = true))
                // The heading is rounded by swiftRoundInt, so 359.6 is shown as "360°".
                Text(swiftRoundInt(heading).toString() + "°", color = BiographyStyle.ink2, style = TodayType.sansFixed(0.1f * radius.value, FontWeight.SemiBold))
                // The direction line is drawn only when a direction is present. ShrinkText may
                // scale it down to 70% to fit the column width.
                direction?.let { info ->
                    ShrinkText("${info.name} · ${info.trigram} · ${info.element}", TodayType.serifFixed(0.068f * radius.value),
                        BiographyStyle.ink3, minScale = 0.7f)
                }
            }
        } }
    }
}

/// Triangle pointing down from the top edge, the full width of the box.
fun compassNeedlePath(width: Float, height: Float): Path {
    // The triangle's base is the top edge and its tip is the bottom middle. A 7.5 × 11 box gives
    // corners (0, 0) and (7.5, 0) and a tip at (3.75, 11).
    val path = Path()
    path.moveTo(0f, 0f)
    path.lineTo(width, 0f)
    path.lineTo(width / 2, height)
    path.close()
    return path
}

/// A labelled needle: the label above a small triangle, lifted above the top edge.
@Composable
private fun CompassNeedle(
    radius: Dp,
    color: Color,
    label: String,
    bold: Boolean,
    modifier: Modifier = Modifier,
) {
    // The negative offset moves the whole column up by 12% of the radius from the top of its box,
    // which is 18 dp on a 150 dp radius.
    Column(
        modifier = modifier.offset(y = -(0.12f * radius.value).dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The 坐 needle is drawn rotated, so its label is turned back upright.
        Box(Modifier.graphicsLayer { rotationZ = if (label == "坐") 180f else 0f }) {
            Text(label, color = color, style = TodayType.serifFixed(0.072f * radius.value, bold = bold))
        }
        // The triangle's box is 0.075 × radius wide and 0.11 × radius tall. drawBehind draws the
        // path to fill that size.
        Box(Modifier.size((0.075f * radius.value).dp, (0.11f * radius.value).dp).drawBehind {
            drawPath(compassNeedlePath(size.width, size.height), color)
        })
    }
}

/**
 * A small ink compass with the home anchors and local measurement records placed as chips
 * at their headings; the record with `selectedId` is outlined in vermilion.
 */
@Composable
fun CompassHomeRing(
    records: List<CompassLocalMeasurementRecord>,
    diameter: Dp,
    modifier: Modifier = Modifier,
    anchors: List<CompassHomeAnchor> = emptyList(),
    selectedId: String? = null,
) {
    // The measurer is remembered and used for the four cardinal letters drawn on the canvas.
    val measurer = rememberTextMeasurer()
    // Everything below is laid out in dp using this half-diameter.
    val radius = diameter.value / 2
    // TopStart alignment makes each chip's offset measured from the ring's top-left corner.
    Box(modifier = modifier.size(diameter), contentAlignment = Alignment.TopStart) {
        Canvas(modifier = Modifier.size(diameter)) {
            paintCompassInk { ctx ->
                val ctr = Offset(diameter.value / 2, diameter.value / 2)
                // For a 200 dp ring: radius 100, outer 80 and inner 74.4. This leaves a band out
                // to the edge for the cardinal letters at 92.5.
                val outer = radius * 0.8f
                val inner = outer * 0.93f
                val painter = InkPainter(spec = SeasonSceneSpec(), termIndex = 9, hou = 1, w = diameter.value, h = diameter.value, phase = 0.5)
                val ink = CompassInkColors.inkRGB
                val paper = CompassInkColors.paperRGB

                // Blurred shadow under the disk.
                val shadowSavedBlur = ctx.blurSigma
                val shadowSavedBlend = ctx.blend
                ctx.canvas.save()
                try {
                    val shadowBlur = ctx.blurSigma
                    // The shadow blur is 7% of the radius. The ellipse is centred 0.94 × outer
                    // below the centre, with sizes 0.78 × outer and 0.1 × outer.
                    ctx.blurSigma = 0.07f * radius
                    try {
                        val shadow = painter.ellipse(Offset(ctr.x, ctr.y + 0.94f * outer), outer * 0.78f, outer * 0.1f)
                        ctx.fill(shadow, ink.c(0.18))
                    } finally {
                        ctx.blurSigma = shadowBlur
                    }
                } finally {
                    ctx.canvas.restore()
                    ctx.blurSigma = shadowSavedBlur
                    ctx.blend = shadowSavedBlend
                }

                // Dark plate with paper-coloured brush flecks along its edge.
                ctx.fill(painter.circle(ctr, outer), ink.mix(InkRGB("1F1C1C"), 0.35).c(0.92))
                // The same nine-fleck pattern as the dial plate, scaled to outer instead of the
                // plate radius.
                for (i in 0 until 9) {
                    val start = painter.fixed(i, 81).toDouble() * 2 * PI
                    val span = painter.fixed(i, 82) * 0.5 + 0.25
                    val rimR = (painter.fixed(i, 83) * 0.03f + 0.955f) * outer
                    val wedge = (0..6).map { k ->
                        val a = k * span / 6 + start
                        Offset(ctr.x + cos(a).toFloat() * rimR, ctr.y + sin(a).toFloat() * rimR)
                    }
                    painter.brush(ctx, wedge, 0.3f, 0.2f, paper.c(painter.fixed(i, 84) * 0.12 + 0.1), 2f)
                }

                // Paper face with soft cardinal washes clipped to it.
                val bore = painter.circle(ctr, inner)
                ctx.fill(bore, paper.c(1.0))
                val washSavedBlur = ctx.blurSigma
                val washSavedBlend = ctx.blend
                ctx.canvas.save()
                try {
                    ctx.clip(bore)
                    val washBlur = ctx.blurSigma
                    ctx.blurSigma = 0.11f * radius
                    try {
                        // The washes match the dial plate's, but are measured from inner: centred
                        // 0.8 × inner out along each bearing, with a size of 0.34 × inner.
                        for ((d, colour) in listOf(0.0 to InkRGB("C6D1DC"), 90.0 to InkRGB("CADBB8"), 180.0 to InkRGB("EDB39C"), 270.0 to InkRGB("EBCF9A"))) {
                            ctx.fill(painter.circle(compassPoint(ctr, inner * 0.8f, d), 0.34f * inner), colour.c(0.34))
                        }
                    } finally {
                        ctx.blurSigma = washBlur
                    }
                } finally {
                    ctx.canvas.restore()
                    ctx.blurSigma = washSavedBlur
                    ctx.blend = washSavedBlend
                }

                compassRing(ctx, painter, ctr, inner, ink.c(0.55), 0.7f)
                // 24 ticks every 15°: major every 45°, heaviest every 90°.
                for (i in 0 until 24) {
                    // Ticks fall every 15°. oct marks every 45° and bold every 90°. For example, i
                    // = 6 is 90°: bold, width 1.2, running from 0.97 to 0.84 of inner.
                    val d = i * 15.0
                    val oct = i % 3 == 0
                    val bold = i % 6 == 0
                    val outerPt = compassPoint(ctr, 0.97f * inner, d)
                    val inPt = compassPoint(ctr, (if (oct) 0.84f else 0.9f) * inner, d)
                    val sw = if (bold) 1.2f else if (oct) 0.9f else 0.6f
                    painter.brush(ctx, listOf(outerPt, inPt), sw, 0.75f * sw, ink.c(if (oct) 0.78 else 0.42))
                }
                // Red dot at north.
                ctx.fill(painter.circle(compassPoint(ctr, inner * 0.905f, 0.0), 0.028f * radius), InkRGB("C2453A").c(0.92))

                // Hub with a centre dot.
                val hubR = inner * 0.3f
                // The hub has a radius of 0.3 × inner. It is filled in paperDeep, then outlined,
                // then marked with a centre dot of 3.2% of the radius.
                ctx.fill(painter.circle(ctr, hubR), BiographyStyle.paperDeep.copy(alpha = 0.9f))
                compassRing(ctx, painter, ctr, hubR, ink.c(0.4), 0.5f)
                ctx.fill(painter.circle(ctr, 0.032f * radius), ink.c(0.92))

                // The letters sit at 0.925 × radius, outside the plate's outer edge at 0.8 ×
                // radius.
                for ((label, deg) in homeRingCardinals) {
                    ctx.drawCenteredText(measurer, label, TodayType.serifFixed(0.17f * radius, bold = true),
                        BiographyStyle.ink, compassPoint(ctr, 0.925f * radius, deg))
                }
                // Small dots on the four intercardinal bearings.
                for (i in 0 until 4) {
                    // The dots fall at 45°, 135°, 225° and 315°, slightly inside the cardinal
                    // letters' radius.
                    ctx.fill(painter.circle(compassPoint(ctr, 0.915f * radius, i * 90.0 + 45.0), 0.022f * radius),
                        ink.c(0.45))
                }
            }
        }

        // Chips are placed after the Canvas in the Box, so they draw above it. Each chip's centre
        // sits 0.55 × radius out along its heading. On a 200 dp ring, heading 90 gives markerR 55
        // and chip 34, so the offset is (138, 83).
        for (anchor in anchors) {
            val a = (anchor.heading - 90) * PI / 180
            val markerR = homeRingMarkerRadius * radius
            val chip = 0.17f * diameter.value
            Box(
                Modifier.offset((cos(a).toFloat() * markerR + radius - chip / 2).dp,
                                (markerR * sin(a).toFloat() + radius - chip / 2).dp)
                    .size(chip.dp)
                    .background(BiographyStyle.ink, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Text(anchor.glyph, color = BiographyStyle.paper, style = TodayType.serifFixed(0.085f * diameter.value, bold = true))
            }
        }

        // Records use the same placement as anchors and are drawn after them. A record at the same
        // heading as an anchor covers it, and later records cover earlier ones.
        for (rec in records) {
            val a = (rec.heading - 90) * PI / 180
            val markerR = homeRingMarkerRadius * radius
            val chip = 0.17f * diameter.value
            // A record is highlighted when its id equals selectedId. If several records share that
            // id, all of them are highlighted.
            val isl = rec.id == selectedId
            Box(
                Modifier.offset((radius + cos(a).toFloat() * markerR - chip / 2).dp,
                                (radius + markerR * sin(a).toFloat() - chip / 2).dp)
                    .size(chip.dp)
                    .background(BiographyStyle.paper, CircleShape)
                    .border(0.8.dp, if (isl) BiographyStyle.vermilion else BiographyStyle.ink.copy(alpha = 0.7f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // Record glyphs are looked up from targetCode, whereas anchors carry their own
                // glyph.
                Text(CompassLexicon.glyph(rec.targetCode), color = if (isl) BiographyStyle.vermilion else BiographyStyle.ink,
                    style = TodayType.serifFixed(0.085f * diameter.value, bold = true))
            }
        }
    }
}
