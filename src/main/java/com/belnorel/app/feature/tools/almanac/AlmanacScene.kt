/*
 * Paints the almanac tool's ink graphics in Compose: a sun or moon that rides an arc set by the
 * day phase, a moon disc whose lit part follows the lunar day, a tappable ring of twelve hour
 * slots, and a compass rose stamped with grouped seals. Each drawing goes through paintInk, whose
 * receiver g fills, strokes, blurs and clips paths; positions are worked out in dp, and the moon
 * and the tap handler divide pixel values by density to get there. Plain functions hold the
 * geometry and the grouping (litPath, hourAngle, hourSlotAngle, hourSlotForAngle,
 * groupedDirectionMarks), so the composables only lay out and paint. The hour ring keeps no state
 * of its own: the caller passes the selected slot in and gets changes back through onSelect.
 * Angles follow the screen convention, measured clockwise from the +x axis with y pointing down,
 * so 90° points straight down.
 */
package com.belnorel.app.feature.tools.almanac

import android.graphics.Matrix
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.feature.biography.ink.BiographyInk
import com.belnorel.app.feature.biography.ink.BiographySceneLayout
import com.belnorel.app.feature.biography.paintInk
import com.belnorel.app.feature.season.SeasonHuangliHourRecord
import com.belnorel.app.feature.season.almanac.AlmanacLexicon
import com.belnorel.app.feature.today.scene.inkRadial
import com.belnorel.app.feature.tools.almanac.scene.BiographySceneModel
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Branch names indexed by slot; slot 0 is drawn at the bottom of the ring (hourSlotAngle(0) is
 * 90°), and the slots run clockwise.
 */
private val hourBranches = listOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")

/**
 * Places one sun or moon inside a window-sized box; its position, size and fog dimming are all
 * derived from model.dayPhase and model.fog before composition.
 */
@Composable
fun AlmanacCelestial(
    model: BiographySceneModel,
    layout: BiographySceneLayout,
    moonDay: Int?,
    modifier: Modifier = Modifier,
) {
    val p = model.dayPhase
    val day = p > 0.22 && p < 0.80
    // Maps the phase to progress t from 0 to 1 across the sky. Day covers 0.22–0.80; night covers
    // 0.80–1.22, with phases below 0.5 shifted by +1 so the night wraps past midnight. Examples: p
    // = 0.51 gives t = 0.5; p = 0.90 gives t ≈ 0.24; p = 0.10 gives t ≈ 0.71.
    val t = if (day) (p - 0.22) / 0.58 else ((if (p < 0.5) p + 1 else p) - 0.80) / 0.42
    // t runs the body from 10% to 90% of the window width.
    val x = (0.80 * t + 0.10).toFloat() * layout.window
    // A sine arch that peaks at t = 0.5, rising 62% of the horizon height. With horizonY = 200 and
    // t = 0.5, y = 200 − 124 − 10 = 66. The result is never allowed above 24.
    val y = maxOf(layout.horizonY - (sin(t * PI) * layout.horizonY * 0.62).toFloat() - 10f, 24f)
    val size = if (day) 42f else 30f
    val term = model.inkTermIndex
    // Heavy fog (above 0.72) dims the whole body to 40% opacity through a multiplier on every
    // alpha.
    val fog = if (model.fog > 0.72) 0.4 else 1.0
    // The canvas is 4.8 times the body size so the blurred glow is not cut off; the day glow alone
    // has a radius of 1.05 × size before blur.
    val canvas = size * 4.8f
    val c = canvas / 2f
    Box(
        modifier.size(layout.window.dp, layout.height.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The offset subtracts half the canvas so the canvas centre sits on (x, y), then scales by
        // density because the offset lambda works in pixels.
        Box(
            Modifier
                .offset { IntOffset(((x - c) * density).roundToInt(), ((y - c) * density).roundToInt()) }
                .size(canvas.dp),
            contentAlignment = Alignment.Center,
        ) {
            Canvas(Modifier.size(canvas.dp)) {
                // Inside this block, c is shadowed by the pen; the outer half-canvas value c is
                // used only by the offset above.
                paintInk { val g = this
                    val c = BiographyInk.pen
                    val palette = InkPalette(term, p)
                    val center = Offset(canvas / 2f, canvas / 2f)
                    if (day) {
                        // Near dawn or dusk the sun takes the second, oranger red fully; otherwise
                        // it blends by palette.dusk.
                        val hot = InkRGB("E4573A").mix(InkRGB("E9783F"), if (model.isDawnOrDusk) 1.0 else palette.dusk)
                        val halo = size / 2f
                        val blur = g.blurSigma
                        // The blur sigma is shared drawing state, so it is set only for the glow
                        // and restored in finally; otherwise the solid disc below would also blur.
                        g.blurSigma = size * 0.55f
                        try {
                            g.fill(c.circle(center, halo * 2.1f), hot.c(0.22 * fog))
                        } finally {
                            g.blurSigma = blur
                        }
                        g.fill(c.circle(center, halo), hot.c(0.88 * fog))
                        // A small pale highlight, shifted up and to the left, over the sharp disc.
                        g.fill(c.circle(Offset(center.x - halo * 0.18f, center.y - halo * 0.20f), halo * 0.62f), InkRGB("FFD9B5").c(0.18 * fog))
                    } else {
                        val blur = g.blurSigma
                        // At night only a soft glow is painted here; the moon disc itself comes
                        // from AlmanacMoon, centred in the same box.
                        g.blurSigma = size * 0.60f
                        try {
                            g.fill(c.circle(center, size / 2f * 2.0f), InkRGB("F4F0E1").c(0.20 * fog))
                        } finally {
                            g.blurSigma = blur
                        }
                    }
                }
            }
            if (!day) {
                // A null moon day falls back to day 15, which is nearly full.
                AlmanacMoon(moonDay ?: 15, Modifier.size(size.dp).alpha(fog.toFloat()), term, p)
            }
        }
    }
}

/**
 * Paints a moon disc: a tinted dark base, the lit region from litPath, craters clipped to the lit
 * part, and a faint rim. The defaults give a night palette when called alone.
 */
@Composable
fun AlmanacMoon(day: Int, modifier: Modifier = Modifier, term: Int = 21, phase: Double = 0.95) {
    Canvas(modifier) {
        paintInk { val g = this
            // Size is divided by density so the radius and centre are in the dp units that the
            // drawing is done in.
            val r = minOf(size.width / density, size.height / density) / 2f
            val center = Offset(size.width / density / 2f, size.height / density / 2f)
            val c = BiographyInk.pen
            val palette = InkPalette(term, phase)
            // The day is clamped to 1–30, then turned into a fraction of a 29.53-day cycle: day 1
            // → 0, day 15 ≈ 0.474, day 30 ≈ 0.982.
            val age = (day.coerceIn(1, 30) - 1) / 29.53
            // Days 1–15 count as waxing, because day 16 gives an age of about 0.508.
            val waxing = age < 0.5
            // k sets where the terminator bulges: 1 on day 1 (nothing lit), about 0.08 on day 8
            // (near half), and about −0.99 on day 15 (nearly full).
            val k = cos(2 * age * PI)
            // The base is more opaque at night: its alpha runs from 0.14 up to 0.42 as
            // palette.night goes from 0 to 1.
            g.fill(c.circle(center, r), InkRGB("2B3350").mix(InkRGB("2B2723"), palette.dayness).c(palette.night * 0.28 + 0.14))
            val path = litPath(center, r, k, waxing)
            g.fill(path, InkRGB("F4F0E1").c(0.94))
            val blur = g.blurSigma
            val blend = g.blend
            // The canvas is saved so the clip to the lit path applies only to the craters; restore
            // removes it before the rim is stroked.
            g.canvas.save()
            try {
                g.clip(path)
                listOf(
                    Triple(-0.25f, -0.20f, 0.22f),
                    Triple(0.20f, 0.15f, 0.16f),
                    Triple(-0.05f, 0.35f, 0.12f),
                ).forEach { (x, y, rr) ->
                    g.fill(c.circle(Offset(center.x + x * r, center.y + y * r), rr * r), InkRGB("B9B6C4").c(0.30))
                }
            } finally {
                g.canvas.restore()
                g.blurSigma = blur
                g.blend = blend
            }
            // The rim is weaker when the palette is mostly night.
            g.stroke(c.circle(center, r - 0.3f), palette.ink.c(if (palette.night > 0.5) 0.16 else 0.30), 0.6f)
        }
    }
}

/**
 * Builds the lit part of a moon disc. The right half-circle is traced from top to bottom, then the
 * terminator returns from bottom to top through x = c.x + k·r at mid-height. So k = 1 encloses
 * nothing, k = 0 gives the right half, and k = −1 gives the full disc.
 */
fun litPath(c: Offset, r: Float, k: Double, waxing: Boolean): Path = Path().apply {
    // Start angle −90° with a +180° sweep is the right half in y-down coordinates; forceMoveTo
    // begins a fresh contour at the top.
    arcTo(Rect(c.x - r, c.y - r, c.x + r, c.y + r), -90f, 180f, true)
    // The loop has 37 points, with a running from π/2 (bottom) to 3π/2 (top) along an ellipse of
    // horizontal radius |k|·r.
    for (i in 0..36) {
        val a = i.toDouble() / 36 * PI + PI / 2
        lineTo(c.x + k.toFloat() * r * -cos(a).toFloat(), c.y + sin(a).toFloat() * r)
    }
    close()
    // A waning moon is the waxing shape mirrored about the vertical axis through the centre.
    if (!waxing) asAndroidPath().transform(Matrix().apply {
        postTranslate(-c.x, 0f)
        postScale(-1f, 1f)
        postTranslate(c.x, 0f)
    })
}

/**
 * Turns an atan2 angle (radians, y down) into a slot index, the inverse of hourSlotAngle. The +90
 * puts slot 0 at the bottom, and the +15 centres each 30° bucket on its slot. Example: straight
 * up, −π/2 → 15° → bucket 0 → slot 6.
 */
fun hourSlotForAngle(a: Double): Int {
    // Kotlin's % keeps the sign of a negative value, so the result is lifted back into 0–360. For
    // a = −π: −75 becomes 285 → bucket 9 → slot 3, the left side.
    val degrees = ((a * 180 / PI + 90 + 15) % 360).let { if (it < 0) it + 360 else it }
    val offset = (degrees / 30).toInt()
    return (offset + 6) % 12
}

/**
 * Draws the twelve slot wedges with hour ticks and an optional marker for the current time, and
 * shows the selected slot's name and range in the middle. A tap or an accessibility action reports
 * a slot index through onSelect.
 */
@Composable
fun AlmanacHourRing(
    slots: List<SeasonHuangliHourRecord>,
    selected: Int,
    onSelect: (Int) -> Unit,
    real: Double?,
    modifier: Modifier = Modifier,
    diameter: Float = 236f,
) {
    val r = diameter / 2
    val inner = r * 0.60f
    // Scales text linearly with the diameter, equal to 1 at the default 236.
    val scale = 0.45f * diameter / 236f + 0.55f
    val measurer = rememberTextMeasurer()
    val ink = BiographyStyle.ink
    val slot = slots.getOrNull(selected)
    val ji = slot?.isJi ?: false
    Box(
        modifier = modifier
            .size((12 + diameter).dp)
            .semantics(mergeDescendants = true) {
                contentDescription = ChineseScript.display("十二时辰轮，当前选中" + (hourBranches.getOrNull(selected) ?: "") + "时")
                stateDescription = ChineseScript.display(if (ji) "好时辰" else "歇一歇")
                // These actions step the selection with wrap-around: 11 goes to 0 and 0 goes to
                // 11.
                customActions = listOf(
                    CustomAccessibilityAction(ChineseScript.display("下一个时辰")) {
                        onSelect((selected + 1) % 12)
                        true
                    },
                    CustomAccessibilityAction(ChineseScript.display("上一个时辰")) {
                        onSelect((selected + 11) % 12)
                        true
                    },
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        val density = LocalDensity.current.density
        Canvas(
            Modifier
                .size((12 + diameter).dp)
                .pointerInput(slots, selected, diameter) {
                    detectTapGestures { tap ->
                        val center = Offset((diameter + 12) / 2f, (diameter + 12) / 2f)
                        // The tap position is in pixels; dividing by density puts it in the same
                        // dp space as center and the radii.
                        val dx = tap.x / density - center.x
                        val dy = tap.y / density - center.y
                        val distance = sqrt(dx * dx + dy * dy)
                        // Only taps in a band from 0.9 × inner to 8 past the outer radius count;
                        // at the default size that is about 63.7 to 126.
                        if (distance < inner * 0.90f || distance > r + 8f) return@detectTapGestures
                        onSelect(hourSlotForAngle(atan2(dy.toDouble(), dx.toDouble())))
                    }
                },
        ) {
            paintInk { val g = this
                val center = Offset((diameter + 12) / 2f, (diameter + 12) / 2f)
                // Angular span of one wedge: a 30° slot less a 0.07 rad gap.
                val gap = 2 * 0.2267993877991494
                // There are 24 ticks, one per clock hour at 15° each. Odd hours fall on the
                // boundaries between slots, so they are longer and darker.
                for (k in 0 until 24) {
                    val major = k % 2 == 1
                    val angle = hourAngle(k.toDouble())
                    val path = Path()
                    path.moveTo(center.x + cos(angle).toFloat() * (r + 2.5f), center.y + sin(angle).toFloat() * (r + 2.5f))
                    path.lineTo(center.x + cos(angle).toFloat() * (r + if (major) 6f else 4.5f), center.y + sin(angle).toFloat() * (r + if (major) 6f else 4.5f))
                    g.stroke(path, ink.copy(alpha = if (major) 0.24f else 0.14f), 0.8f, cap = StrokeCap.Round)
                }
                // The wedges sit between a ring just outside inner and one just inside r.
                val rIn = inner + 3f
                val rOut = r - 4f
                for (i in 0 until 12) {
                    val s = slots.getOrNull(i)
                    val isJi = s?.isJi ?: false
                    val isSel = i == selected
                    val angle = hourSlotAngle(i)
                    val wedge = Path().apply {
                        // The outer arc runs clockwise across the wedge span; the inner arc below
                        // runs back counter-clockwise, so the two arcs and the closing line form
                        // one ring sector.
                        arcTo(Rect(center.x - rOut, center.y - rOut, center.x + rOut, center.y + rOut), Math.toDegrees(angle - gap * 0.5).toFloat(), Math.toDegrees(gap).toFloat(), true)
                        arcTo(Rect(center.x - rIn, center.y - rIn, center.x + rIn, center.y + rIn), Math.toDegrees(angle + gap * 0.5).toFloat(), -Math.toDegrees(gap).toFloat(), false)
                        close()
                    }
                    // Auspicious slots get a vermilion gradient and the others a faint ink one,
                    // both stronger when selected and varying from rOut to rIn.
                    val fill = if (isJi) inkRadial(listOf(BiographyStyle.vermilion.copy(alpha = if (isSel) 0.20f else 0.07f), BiographyStyle.vermilion.copy(alpha = if (isSel) 0.34f else 0.20f)), center, rOut, rIn)
                    else inkRadial(listOf(ink.copy(alpha = if (isSel) 0.07f else 0.025f), ink.copy(alpha = if (isSel) 0.15f else 0.065f)), center, rOut, rIn)
                    g.fill(wedge, fill)
                    // Stroking with the same brush at width 5 and round joins widens each wedge by
                    // 2.5 and rounds its corners.
                    g.stroke(wedge, fill, 5f, join = StrokeJoin.Round)
                    if (isSel) g.stroke(wedge, if (isJi) BiographyStyle.vermilion.copy(alpha = 0.85f) else ink.copy(alpha = 0.40f), 1f, join = StrokeJoin.Round)
                    // The slot name sits at the middle radius. It is largest when selected, bold
                    // when selected or auspicious, and scaled by scale.
                    drawCenteredText(measurer, hourBranches[i], TodayType.serifFixed((if (isSel) 16f else if (isJi) 14.5f else 13f) * scale, isJi || isSel), if (isJi) ink else if (isSel) BiographyStyle.ink2 else BiographyStyle.ink3, Offset(center.x + cos(angle).toFloat() * ((rOut + rIn) / 2f), center.y + sin(angle).toFloat() * ((rOut + rIn) / 2f)))
                }
                g.stroke(Path().apply { addOval(Rect(center.x - inner, center.y - inner, center.x + inner, center.y + inner)) }, BiographyStyle.hair, 0.6f)
                g.stroke(Path().apply { addOval(Rect(center.x - inner + 5f, center.y - inner + 5f, center.x + inner - 5f, center.y + inner - 5f)) }, BiographyStyle.hair.copy(alpha = BiographyStyle.hair.alpha * 0.6f), 0.5f)
                if (real != null) {
                    // real is in clock hours: 0 points down and 12 points up, like the tick
                    // angles.
                    val angle = hourAngle(real)
                    val path = Path().apply {
                        moveTo(center.x + cos(angle).toFloat() * (inner - 6f), center.y + sin(angle).toFloat() * (inner - 6f))
                        lineTo(center.x + cos(angle).toFloat() * rOut, center.y + sin(angle).toFloat() * rOut)
                    }
                    g.stroke(path, BiographyStyle.vermilion, 1.6f, cap = StrokeCap.Round)
                    val end = Offset(center.x + cos(angle).toFloat() * rOut, center.y + sin(angle).toFloat() * rOut)
                    g.fill(Path().apply { addOval(Rect(end.x - 3f, end.y - 3f, end.x + 3f, end.y + 3f)) }, BiographyStyle.vermilion)
                }
            }
        }
        Column(
            Modifier.width((inner * 1.7f).dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            // If the selected index is out of range, the centre falls back to slot 6's name.
            val branch = hourBranches.getOrNull(selected) ?: "午"
            Text(branch, color = if (ji) BiographyStyle.vermilion else ink, softWrap = false, maxLines = 1, style = TodayType.serif(40 * scale, true))
            Box(Modifier.width(18.dp).height(2.dp).background(if (ji) BiographyStyle.vermilion.copy(alpha = 0.7f) else ink.copy(alpha = 0.22f), CircleShape))
            // The hyphen becomes an en dash, and tabular digits keep the time width steady.
            Text(slot?.hourRange?.replace("-", "–") ?: "", color = BiographyStyle.ink3, softWrap = false, maxLines = 1, style = TodayType.sansFixed(maxOf(10f, scale * 11f), FontWeight.Medium).copy(fontFeatureSettings = "tnum"))
        }
    }
}

/**
 * Clock hour to angle: 15° per hour from 90°, so hour 0 is down, 6 is left and 12 is up.
 */
fun hourAngle(h: Double): Double = (90 + h * 15) * PI / 180
/**
 * Slot to wedge centre angle: 30° per slot, with slot 6 at −90° (up) and slot 0 at the bottom.
 */
fun hourSlotAngle(slot: Int): Double = ((slot - 6) * 30 - 90) * PI / 180

/**
 * Draws one line of text with its box centred on center.
 */
private fun DrawScope.drawCenteredText(
    measurer: TextMeasurer,
    text: String,
    style: TextStyle,
    color: Color,
    center: Offset,
) {
    val display = ChineseScript.display(text)
    // Measuring at density 1 makes a 13-unit font 13 layout units, the same dp-based units as the
    // centres the callers pass.
    val layout = measurer.measure(
        text = display,
        style = style.copy(color = color),
        softWrap = false,
        maxLines = 1,
        density = Density(1f, 1f),
    )
    drawText(layout, topLeft = Offset(center.x - layout.size.width / 2f, center.y - layout.size.height / 2f))
}

/**
 * Draws a compass with north up and a shaded 45° sector for each direction that has marks. A seal
 * listing that direction's spirits sits halfway out along it.
 */
@Composable
fun AlmanacDirectionRose(
    marks: List<Pair<String, String>>,
    modifier: Modifier = Modifier,
    diameter: Float = 148f,
) {
    val r = diameter / 2
    val measurer = rememberTextMeasurer()
    // Grouping is redone only when the marks list changes.
    val groups = remember(marks) { groupedDirectionMarks(marks) }
    Box(
        modifier = modifier
            .size(diameter.dp)
            .semantics(mergeDescendants = true) {
                contentDescription = ChineseScript.display(marks.joinToString("，") { (spirit, direction) -> "${spirit}神在$direction" })
            },
        contentAlignment = Alignment.TopStart,
    ) {
        Canvas(Modifier.size(diameter.dp)) {
            paintInk { val g = this
                val center = Offset(r, r)
                // Directions that AlmanacLexicon cannot place give a null angle and are skipped
                // here and for the seals.
                groups.forEach { (direction, _) ->
                    val angle = AlmanacLexicon.angle(direction)
                    if (angle != null) {
                        // Compass degrees (0 = north, clockwise) become screen radians by
                        // subtracting 90°.
                        val a = (angle - 90) * PI / 180
                        val outer = r - 1f
                        val wedge = Path().apply {
                            // The sector spans ±π/8 around the direction, between r − 1 and 0.64r.
                            arcTo(Rect(center.x - outer, center.y - outer, center.x + outer, center.y + outer), Math.toDegrees(a - PI / 8).toFloat(), Math.toDegrees(PI / 4).toFloat(), true)
                            arcTo(Rect(center.x - r * 0.64f, center.y - r * 0.64f, center.x + r * 0.64f, center.y + r * 0.64f), Math.toDegrees(a + PI / 8).toFloat(), -Math.toDegrees(PI / 4).toFloat(), false)
                            close()
                        }
                        g.fill(wedge, inkRadial(listOf(BiographyStyle.vermilion.copy(alpha = 0.05f), BiographyStyle.vermilion.copy(alpha = 0.20f)), center, r, r * 0.64f))
                    }
                }
                g.stroke(Path().apply { addOval(Rect(center.x - r, center.y - r, center.x + r, center.y + r)) }, BiographyStyle.hair, 0.8f)
                g.stroke(Path().apply { addOval(Rect(center.x - r * 0.62f, center.y - r * 0.62f, center.x + r * 0.62f, center.y + r * 0.62f)) }, BiographyStyle.hair, 0.6f)
                // Eight ticks at 45°; even indices are the cardinal directions and are longer and
                // darker.
                for (i in 0 until 8) {
                    val a = (i * 45.0 - 90) * PI / 180
                    val cardinal = i % 2 == 0
                    val path = Path().apply {
                        moveTo(center.x + cos(a).toFloat() * (r * 0.62f), center.y + sin(a).toFloat() * (r * 0.62f))
                        lineTo(center.x + cos(a).toFloat() * ((if (cardinal) 0.78f else 0.70f) * r), center.y + sin(a).toFloat() * ((if (cardinal) 0.78f else 0.70f) * r))
                    }
                    g.stroke(path, BiographyStyle.ink3.copy(alpha = if (cardinal) 0.8f else 0.5f), if (cardinal) 1f else 0.6f)
                }
                // Labels go clockwise from the top at 0.88r: north, east, south, west.
                listOf("北", "东", "南", "西").forEachIndexed { i, text ->
                    val a = (i * 90.0 - 90) * PI / 180
                    drawCenteredText(measurer, text, TodayType.serifFixed(11f), BiographyStyle.ink2, Offset(center.x + cos(a).toFloat() * (r * 0.88f), center.y + sin(a).toFloat() * (r * 0.88f)))
                }
                g.fill(Path().apply { addOval(Rect(center.x - 2f, center.y - 2f, center.x + 2f, center.y + 2f)) }, BiographyStyle.ink3)
            }
        }
        groups.forEach { (direction, spirits) ->
            val angle = AlmanacLexicon.angle(direction)
            if (angle != null) {
                val a = (angle - 90) * PI / 180
                // x and y are in dp; centeredAt converts them to pixels.
                val x = r + cos(a).toFloat() * (r * 0.50f)
                val y = r + sin(a).toFloat() * (r * 0.50f)
                DirectionSeal(spirits, Modifier.centeredAt(x, y))
            }
        }
    }
}

/**
 * Groups spirits by direction, keeping each direction in order of first appearance and the spirits
 * in input order. Example: [(A, 东), (B, 南), (C, 东)] gives [(东, [A, C]), (南, [B])]. An empty list
 * gives an empty result, and a spirit repeated in the same direction is kept twice.
 */
fun groupedDirectionMarks(marks: List<Pair<String, String>>): List<Pair<String, List<String>>> {
    val order = ArrayList<String>()
    val grouped = HashMap<String, MutableList<String>>()
    marks.forEach { (spirit, direction) ->
        if (grouped[direction] == null) order.add(direction)
        // order gets a direction just before its first list is created, so the order holds each
        // direction exactly once.
        grouped.getOrPut(direction) { ArrayList() }.add(spirit)
    }
    return order.map { direction -> direction to grouped[direction].orEmpty() }
}

/**
 * Lays out the child at its own measured size and centres it on (x, y) dp, while this layout fills
 * the largest size it is allowed.
 */
private fun Modifier.centeredAt(x: Float, y: Float): Modifier = layout { measurable, constraints ->
    val looseConstraints = Constraints(maxWidth = constraints.maxWidth, maxHeight = constraints.maxHeight)
    // Minimum constraints are dropped so the child is not stretched to fill the box.
    val placeable = measurable.measure(looseConstraints)
    val px = (x * density - placeable.width / 2f).roundToInt()
    val py = (y * density - placeable.height / 2f).roundToInt()
    layout(constraints.maxWidth, constraints.maxHeight) {
        placeable.place(px, py)
    }
}

/**
 * A small rotated vermilion stamp with all the spirits joined with no separator. Several spirits
 * get side padding and a smaller font; the size is at least 20 dp square.
 */
@Composable
private fun DirectionSeal(spirits: List<String>, modifier: Modifier = Modifier) {
    val shape = ContinuousRoundedRectShape(4.dp)
    Box(
        modifier
            .rotate(-3f)
            .iosShadow(BiographyStyle.vermilion.copy(alpha = 0.20f), 3.dp, 0.dp, 1.dp, shape)
            .background(BiographyStyle.vermilion.copy(alpha = 0.92f), shape)
            .padding(horizontal = if (spirits.size > 1) 3.dp else 0.dp)
            .height(20.dp)
            .widthIn(min = 20.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(spirits.joinToString(""), color = hex("FFF3E6"), softWrap = false, maxLines = 1, style = TodayType.serifFixed(if (spirits.size > 1) 10f else 11f, true))
    }
}
