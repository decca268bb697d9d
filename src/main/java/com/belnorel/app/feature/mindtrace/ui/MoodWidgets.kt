/*
 * Draws two mood widgets: a half-circle dial for picking a continuous 1–5 mood, and a strip of day
 * columns comparing forecast and recorded moods. On the dial, a touch on the arc band is converted
 * from pixels to dp, turned into a value by valueAt, and sent out through onValueChange. The
 * caller passes the value back in, and two Animatables follow it: they snap while a drag is in
 * progress and animate once it ends. angleFor maps a value to a screen angle for the Canvas and
 * the face icons, and valueAt inverts it. The strip divides its width evenly among days, and each
 * column toggles the selected day key.
 */
package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.Haptics
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.mindtrace.data.MoodCompareDay
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

// MARK: - 悬置表盘：气压计
//
//  1–5 五档一拉到底，指针绕圆心摆动；刻度收在弧的内缘，同色。

private fun Modifier.positionCenter(x: Dp, y: Dp): Modifier = this.layout { m, _ ->
    val p = m.measure(Constraints())
    // The child is measured unconstrained and the layout takes its own size, so the place offset
    // puts its centre at (x, y). A 36dp box placed at (100dp, 50dp) gets its top-left corner at
    // (82dp, 32dp).
    layout(p.width, p.height) { p.place(x.roundToPx() - p.width / 2, y.roundToPx() - p.height / 2) }
}

@Composable
fun MoodPressureDial(
    value: Double,
    onValueChange: (Double) -> Unit,
    modifier: Modifier = Modifier,
    onTick: (MoodLevel) -> Unit = {},
) {
    // The pointer handler is keyed only on geometry and is not restarted when value or the
    // callbacks change, so it reads them through these updated states.
    val currentValue by rememberUpdatedState(value)
    val currentOnValue by rememberUpdatedState(onValueChange)
    val currentOnTick by rememberUpdatedState(onTick)
    // Seeded with the rounded starting value, so the first haptic fires only when a drag crosses
    // into a different level.
    var lastTick by remember { mutableStateOf(value.roundToInt()) }
    var isDragging by remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    val needle = remember { Animatable(value.toFloat()) }
    // 弧带：收手后动画到位，拖动里直接跟手
    val swept = remember { Animatable(value.toFloat()) }

    // 跟手一档一响：取整后的档位变化时触感并回调
    fun tickIfNeeded(v: Double = currentValue) {
        // Reads the value passed in, such as the one just sent to onValueChange. It acts only when
        // the rounded level differs from lastTick.
        val tick = v.roundToInt()
        if (tick == lastTick) return
        lastTick = tick
        Haptics.selection()
        currentOnTick(MoodLevel.clamping(tick))
    }

    // Runs again on each new value and when a drag starts or ends. Ending a drag sets isDragging
    // to false, which starts the settle animations toward the last value the caller supplied.
    LaunchedEffect(value, isDragging) {
        if (!isDragging) {
            launch { needle.animateTo(value.toFloat(), SwiftUIAnimation.magnetic(tension = 320f)) }
            launch { swept.animateTo(value.toFloat(), tween(360, easing = FastOutSlowInEasing)) }
        } else { needle.snapTo(value.toFloat()); swept.snapTo(value.toFloat()) }
    }

    BoxWithConstraints(modifier.fillMaxWidth()) {
        val d = LocalDensity.current
        // These are plain dp numbers, and all geometry below stays in dp until drawing or touch
        // reading. Example: a 360 by 200 dp box gives cx 180, cy 182 and radius min(138, 156) =
        // 138.
        val w = maxWidth.value
        val h = maxHeight.value
        // 圆心贴近底边
        val cx = w / 2f
        val cy = h - 18f
        // 半径同时受宽、高约束，弧带不溢出

        val radius = min(cx - 42f, h - 44f)

        // The highlighted face follows the rounded caller value, not the animated needle, so it
        // jumps as soon as the value rounds to a different level.
        val level = MoodLevel.clamping(value.roundToInt())

        Box(
            Modifier.fillMaxSize()
                .pointerInput(radius, w, h) {
                    // 拖动：只在弧带附近响应，触点坐标换算成 dp 后取值
                    fun track(x: Float, y: Float) {
                        // A touch outside the band is ignored without ending the gesture, so a
                        // finger that drifts back onto the band takes control again.
                        if (!inBand(radius, cx, cy, x, y)) return
                        isDragging = true
                        val next = valueAt(cx, cy, x, y)
                        currentOnValue(next)
                        tickIfNeeded(next)
                    }
                    awaitEachGesture {
                        val down = awaitFirstDown()
                        // Pointer positions are in pixels; dividing by density puts them in the
                        // same dp space as cx, cy and radius.
                        track(down.position.x / d.density, down.position.y / d.density)
                        var pointer = down
                        while (true) {
                            val event = awaitPointerEvent()

                            // Only the first pointer is followed. The loop ends when that pointer
                            // is missing from an event or when it lifts.
                            val next = event.changes.firstOrNull { it.id == pointer.id } ?: break
                            if (next.changedToUpIgnoreConsumed()) break
                            pointer = next
                            track(pointer.position.x / d.density, pointer.position.y / d.density)
                        }
                        // Reached after either break, so the LaunchedEffect then animates the
                        // needle and band to rest.
                        isDragging = false
                    }
                },
        ) {
            // ---- Canvas：弧 / 刻度 / 指针 ----
            Canvas(Modifier.fillMaxSize()) {
                drawDial(w, h, cx, cy, radius, value = needle.value.toDouble(), sweptValue = swept.value.toDouble())
            }

            // ---- 五枚刻度脸 ----
            for (item in MoodLevel.entries) {
                // Each face sits 24dp outside the arc at its level's angle. Level 1, at angle π,
                // lands at (cx − radius − 24, cy); level 3, at 3π/2, lands directly above the
                // centre.
                val angle = angleFor(item.rawValue.toDouble())

                val tick = 24f
                val tx = cx + cos(angle).toFloat() * (radius + tick)

                val ty = cy + sin(angle).toFloat() * (radius + tick)

                val active = (item == level)
                // Each level has its own scale animation, inside the loop over entries.
                val k by animateFloatAsState(if (active) 1.25f else 1f, SwiftUIAnimation.spring(0.3f, 0.75f), label = "dialFace")
                Box(
                    Modifier.positionCenter(tx.dp, ty.dp).size(36.dp).scale(k).alpha(if (active) 1f else 0.62f),
                    contentAlignment = Alignment.Center,
                ) { TodayMoodFace(item.rawValue, 20.dp, BiographyStyle.ink) }
            }

            Box(
                Modifier.positionCenter(cx.dp, cy.dp).size(9.dp).background(BiographyStyle.vermilion, CircleShape),
            ) { Box(Modifier.fillMaxSize().border(1.dp, Color.White.copy(alpha = 0.7f), CircleShape)) }

            // ---- 弧两端的“低 / 高”标注 ----
            val labelStyle = TodayType.serifFixed(10f)
            MtText("低", labelStyle, BiographyStyle.ink3, Modifier.positionCenter((cx - radius - 2).dp, (cy + 10).dp))
            MtText("高", labelStyle, BiographyStyle.ink3, Modifier.positionCenter((cx + radius + 2).dp, (cy + 10).dp))
        }
    }
}

/**
 * All arguments are dp values, and px scales them by the draw density. The band is drawn up to
 * sweptValue and the needle at value, so the two can differ during animation.
 */
private fun DrawScope.drawDial(w: Float, h: Float, cx: Float, cy: Float, radius: Float, value: Double, sweptValue: Double) {
    val density = this.density
    fun px(v: Float): Float = v * density
    fun pt(r: Float, v: Double): Offset {
        val a = angleFor(v)
        return Offset(px(cx + cos(a).toFloat() * r), px(cy + r * sin(a).toFloat()))
    }
    // Takes angles in radians, not mood values, and builds a polyline from lo to hi.
    fun arc(r: Float, lo: Double, hi: Double): Path {
        val span = hi - lo
        // One segment per 0.03 rad, with at least 2; the base arc from π to 2π gets 104 segments.
        // A zero span makes all points coincide.
        val n = max((kotlin.math.abs(span) / 0.03).toInt(), 2)
        val path = Path()
        for (i in 0..n) {
            val a = lo + span * (i.toDouble() / n)
            val p = Offset(px(cx + cos(a).toFloat() * r), px(cy + sin(a).toFloat() * r))
            if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
        }
        return path
    }

    // 底弧
    drawPath(arc(radius, PI, 2 * PI), color = BiographyStyle.ink3.copy(alpha = 0.55f), style = Stroke(width = px(1f), cap = StrokeCap.Round))
    // 整档与半档刻度（同色、贴弧内）
    for (t in 1..5) drawLine(BiographyStyle.ink2.copy(alpha = 0.7f), pt(radius - 7f, t.toDouble()), pt(radius + 1f, t.toDouble()), strokeWidth = px(1.2f), cap = StrokeCap.Round)
    // Whole-level ticks run from 7dp inside the arc to 1dp outside it. Half-level ticks are
    // shorter and stay inside the arc.
    for (half in listOf(1.5, 2.5, 3.5, 4.5)) drawLine(BiographyStyle.ink3.copy(alpha = 0.5f), pt(radius - 4f, half), pt(radius, half), strokeWidth = px(0.8f), cap = StrokeCap.Round)

    // 心情弧带：从低端画到当前值（≥3.5 暖、≤2.5 冷，中间墨色）
    val sa = sweptValue.coerceIn(1.0, 5.0)
    // The colour is chosen from the animated band value, so it can change partway through an
    // animation. Exactly 2.5 takes the last branch and exactly 3.5 the first.
    val arcColor = if (sa >= 3.5) hex("E8B55A") else if (sa > 2.5) BiographyStyle.ink3 else hex("8F88C4")
    drawPath(arc(radius - 9f, PI, angleFor(sa)), color = arcColor.copy(alpha = 0.42f), style = Stroke(width = px(6f), cap = StrokeCap.Round))

    // 朱砂指针，带向下错开的淡影
    val l1 = pt(radius - 16f, value)
    // A negative radius puts this point on the far side of the centre, which gives the needle a
    // 14dp tail behind the pivot.
    val l2 = pt(-14f, value)
    // The shadow is drawn first so the needle covers it. It is shifted 1dp down and is 2dp wider.
    drawLine(BiographyStyle.vermilion.copy(alpha = 0.25f), Offset(l2.x, l2.y + px(1f)), Offset(l1.x, l1.y + px(1f)), strokeWidth = px(2.2f) + px(2f), cap = StrokeCap.Round)
    drawLine(BiographyStyle.vermilion, l2, l1, strokeWidth = px(2.2f), cap = StrokeCap.Round)
}

/**
 * Clamps to 1–5 and maps linearly onto 180°–360°, returned in radians. A value of 3 gives 270°,
 * which is straight up because screen y points down; values outside the range pin to the ends.
 */
private fun angleFor(value: Double): Double = ((value.coerceIn(1.0, 5.0) - 1) / 4.0 * 180 + 180) * PI / 180

internal fun valueAt(cx: Float, cy: Float, x: Float, y: Float): Double {
    val dy = (y - cy).toDouble()
    val dx = (x - cx).toDouble()
    // A point below the centre whose vertical offset exceeds a quarter of its horizontal offset
    // snaps to an end: left gives 1, while right or straight below gives 5.
    if (dy > 0 && kotlin.math.abs(dy) > kotlin.math.abs(dx) * 0.25) return if (dx < 0) 1.0 else 5.0
    var angle = atan2(dy, dx) * 180 / PI
    // atan2 is positive only below the centre, so these shallow points are folded onto the nearest
    // end angle. For dx 40, dy 5, the snap test fails (5 is not greater than 10), atan2 gives
    // about 7°, and the angle becomes 0°, which is value 5.
    if (angle > 0) angle = if (dx < 0) -180.0 else 0.0
    // −180° maps to 1, −90° (straight above) maps to 3, and 0° maps to 5, so the result always
    // lies in 1–5.
    return ((angle + 180) / 180).coerceIn(0.0, 1.0) * 4 + 1
}

internal fun inBand(radius: Float, cx: Float, cy: Float, x: Float, y: Float): Boolean {
    val inner = max(radius - 34f, 0f); val outer = radius + 46f
    val dx = x - cx; val dy = y - cy
    // At or above the centre, the touch must lie in a ring from radius − 34 to radius + 46; with
    // radius 138 that is 104 to 184dp. Below the centre, only strips near each arc end count,
    // measured by horizontal distance and at most 16dp down.
    return if (dy <= 0) hypot(dx, dy) in inner..outer else (kotlin.math.abs(dx) in inner..outer && dy <= 16f)
}

// MARK: - 对比条：每日一格
//
//  预测在上、实测在下，朱点标完成；未来格淡化。

@Composable
fun MoodCompareStrip(
    days: List<MoodCompareDay>,
    selected: String?,
    onSelect: (String?) -> Unit,
    onClickAnalytics: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Past 15 days the columns use smaller faces and day numbers.
    val dense = days.size > 15
    val rail = 94.dp
    BoxWithConstraints(modifier.fillMaxWidth().height(rail)) {
        // Coercing the count to at least 1 avoids dividing by zero; an empty list simply produces
        // an empty row.
        val slot = maxWidth / days.size.coerceAtLeast(1)
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            days.forEachIndexed { i, d ->
                val on = selected == d.dayKey
                Box(Modifier.width(slot).height(rail)) {
                    // The analytics callback runs before the selection change. Tapping the
                    // selected day sends null, and tapping any other day sends its key.
                    CompareColumn(d, slot, rail, dense, on) { onClickAnalytics(); onSelect(if (selected == d.dayKey) null else d.dayKey) }
                    // 首个未来格左缘一道极细朱线
                    if (d.isFuture && i > 0 && !days[i - 1].isFuture) {
                        // Because i must be greater than 0, a strip that starts with a future day
                        // shows no line.
                        Box(
                            Modifier.align(Alignment.CenterStart)
                                .width(0.8.dp).height(rail - 14.dp)
                                .background(BiographyStyle.vermilion.copy(alpha = 0.45f)),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun CompareColumn(d: MoodCompareDay, slotW: Dp, rail: Dp, dense: Boolean, on: Boolean, onClick: () -> Unit) {
    val predSz = if (dense) 12.dp else 13.dp
    val recSz = if (dense) 14.dp else 15.dp
    Box(
        Modifier
            .width(slotW)
            .height(rail)
            .background(if (on) BiographyStyle.paperDeep else Color.Transparent, ContinuousRoundedRectShape(6.dp))
            .plainClickable(onClick = onClick),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(
            Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterVertically),
        ) {
            // 预测脸
            Box(Modifier.height(16.dp), contentAlignment = Alignment.Center) {
                val forecast = d.forecast
                when {
                    forecast != null -> Box(Modifier.alpha(if (d.isFuture) 0.6f else 1f)) {
                        TodayMoodFace(forecast, predSz, BiographyStyle.ink)
                    }
                    else -> Box(Modifier.size(9.dp).border(0.8.dp, BiographyStyle.hair, CircleShape)) // 空环：无预测
                }
            }
            Box(Modifier.width(8.dp).height(0.6.dp).background(BiographyStyle.hair))
            // 记录脸
            Box(Modifier.height(18.dp), contentAlignment = Alignment.Center) {
                val recorded = d.recorded
                when {
                    recorded != null -> TodayMoodFace(recorded, recSz, BiographyStyle.ink)
                    // A non-future day without a record shows a dashed empty circle, and a future
                    // day shows nothing. In both cases the fixed 18dp box keeps rows aligned
                    // across columns.
                    !d.isFuture -> Canvas(Modifier.size(9.dp)) {
                        // The radius is reduced by half the stroke width so the dashed stroke
                        // stays inside the 9dp canvas.
                        drawCircle(
                            BiographyStyle.ink3.copy(alpha = 0.35f),
                            size.minDimension / 2 - 0.8.dp.toPx() / 2,
                            style = Stroke(
                                width = 0.8.dp.toPx(),
                                pathEffect = PathEffect.dashPathEffect(floatArrayOf(1.5.dp.toPx(), 1.5.dp.toPx())),
                            ),
                        )
                    }
                }
            }
            // 完成标记
            Box(
                Modifier.size(4.dp).background(
                    if (d.done) BiographyStyle.vermilion.copy(alpha = 0.9f) else Color.Transparent,
                    CircleShape,
                ),
            )
            // Today's colour is checked first, so it wins over the faded colour for future days.
            MtText(
                d.dayNumber.toString(),
                TodayType.serifFixed(if (dense) 9f else 10f, d.isToday),
                when {
                    d.isToday -> BiographyStyle.vermilion
                    d.isFuture -> BiographyStyle.ink3.copy(alpha = 0.6f)
                    else -> BiographyStyle.ink3
                },
            )
        }
        // A short underline is drawn 2dp below the bottom edge of today's column, outside the
        // Column layout.
        if (d.isToday) Box(
            Modifier.align(Alignment.BottomCenter).offset(y = 2.dp).width(10.dp).height(1.5.dp)
                .background(BiographyStyle.vermilion.copy(alpha = 0.8f), CircleShape),
        )
    }
}
