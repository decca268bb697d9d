/*
 * Draws a calm river scene in Compose: a gradient water band with ripple lines, day lanterns
 * floating across it, and a panel with a mood orb and up to three cause seals. MoodRiverStrip puts
 * MoodLanternLayer on top of MoodRiverLayer inside a rounded paper box, and shows a hint text
 * instead when the list is empty. Each lantern's position comes from its list index plus a fixed
 * per-day hash from seed, so the same dayKey always lands in the same spot. A frame-throttled
 * wall-clock state drives the drift and the grow-in of the selected lantern. Canvas drawing runs
 * inside inDp, so every coordinate is in dp, not pixels.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.LocalReduceMotion
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.feature.mindtrace.calendar.moodYearGridTint
import com.belnorel.app.feature.mindtrace.data.MoodCause
import com.belnorel.app.feature.mindtrace.ui.MtText
import com.belnorel.app.feature.mindtrace.ui.TodayMoodFace
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

// MARK: - 水面灯场景层

// 一盏灯 = 一天,等间隔浮在水平流带上。

// 2001-01-01T00:00:00Z 的毫秒时间戳,作为飘动相位的时间起点
private const val ReferenceDateEpochMs = 978307200000L

/** 以 (x, y) 为中心放置内容,内容按自身大小测量。 */
fun Modifier.positionCenter(x: Dp, y: Dp): Modifier = layout { measurable, _ ->
    val placeable = measurable.measure(Constraints())
    // The layout reports the child's own size but places the child so that (x, y) is its centre.
    // The child is measured with unbounded Constraints(), so the parent's limits are ignored.
    // Example: a 68 px tile at x = 100dp on density 2 is placed at 200 − 34 = 166 px.
    layout(placeable.width, placeable.height) {
        placeable.place(x.roundToPx() - placeable.width / 2, y.roundToPx() - placeable.height / 2)
    }
}

// 以 dp 为绘制单位
private inline fun DrawScope.inDp(block: DrawScope.() -> Unit) =
    scale(density, density, pivot = Offset.Zero) { block() }

/**
 * Gives the oval inscribed in the box with top-left (x, y) and size w×h. Callers pass centre minus
 * radius to get a shape centred on a point.
 */
private fun ellipsePath(x: Float, y: Float, w: Float, h: Float): Path =
    Path().apply { addOval(Rect(x, y, x + w, y + h)) }

/** 河面流带:竖向渐变水带 + 六道水纹细线。 */
@Composable
fun MoodRiverLayer(
    width: Dp,
    height: Dp,
    isNight: Boolean,
    modifier: Modifier = Modifier,
    topFraction: Float = 0.66f,
    bottomFraction: Float = 0.86f,
) {
    Canvas(modifier.size(width, height)) {
        inDp {
            // Band edges are fractions of the height in dp. With the defaults on a 200dp canvas,
            // the band runs from 132 to 172.
            val yTop = height.value * topFraction
            val yBot = height.value * bottomFraction
            val ink = if (isNight) hex("9FB4D8") else hex("5E7A8C")
            // Alpha rises from 0 at both edges to a peak in the middle, so the band has no hard
            // border.
            drawRect(
                brush = Brush.verticalGradient(
                    listOf(ink.copy(alpha = 0f), ink.copy(alpha = if (isNight) 0.22f else 0.20f), ink.copy(alpha = 0f)),
                    startY = yTop, endY = yBot
                ),
                topLeft = Offset(0f, yTop),
                size = Size(width.value, yBot - yTop)
            )
            val band = if (isNight) Color.White.copy(alpha = 0.16f) else hex("2C3A44").copy(alpha = 0.12f)
            // 水纹细线:(横向起点, 带内纵向位置, 宽度比例)
            listOf(Triple(0.10f, 0.22f, 0.30f), Triple(0.46f, 0.18f, 0.26f), Triple(0.70f, 0.28f, 0.20f), Triple(0.24f, 0.50f, 0.24f), Triple(0.58f, 0.62f, 0.30f), Triple(0.12f, 0.78f, 0.18f)).forEach { (fx, fy, frac) ->
                val x = fx * width.value
                // fy is a position inside the band, not inside the whole canvas, so the ripples
                // follow when the band fractions change.
                val y = yTop + (yBot - yTop) * fy
                val w = width.value * frac
                val ripple = Path().apply {
                    moveTo(x, y)
                    // The control point sits 2.4 dp below the midpoint, so each ripple sags
                    // slightly downward.
                    quadraticTo(x + w / 2, y + 2.4f, x + w, y)
                }
                drawPath(ripple, band, style = Stroke(width = 0.8f, cap = StrokeCap.Round))
            }
        }
    }
}

/** 月灯场景层:等间隔排开、徐徐飘动;被选中的那天 [selectedDayKey] 自 [selectedSinceMs] 起由小渐大并带光晕。 */
@Composable
fun MoodLanternLayer(
    lanterns: List<MoodLantern>,
    width: Dp,
    height: Dp,
    isNight: Boolean,
    modifier: Modifier = Modifier,
    selectedDayKey: String? = null,
    selectedSinceMs: Long = Long.MIN_VALUE / 4,
    bandTop: Float = 0.735f,
    bandHeight: Float = 0.07f,
    lanternScale: Float = 1f,
) {
    val reduceMotion = LocalReduceMotion.current
    // 浮动帧率限到约 24fps;Reduce Motion 且无选中时不刷新时钟
    var nowMs by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Pausing needs both conditions. A selected lantern still needs the clock for its grow-in,
    // even under reduce motion.
    val paused = reduceMotion && selectedDayKey == null
    // The effect is keyed on paused, so toggling it starts or cancels the loop. While paused,
    // nowMs keeps its last value.
    LaunchedEffect(paused) {
        if (paused) return@LaunchedEffect
        var lastFrame = 0L
        while (true) {
            withFrameNanos { nanos ->
                val ms = nanos / 1_000_000
                // 1000 / 24.0 ≈ 41.7 ms, so at 60 Hz roughly every third frame updates nowMs.
                // Frame time only gates the update; the stored value is wall-clock time because
                // selectedSinceMs and the reference epoch are wall-clock values.
                if (ms - lastFrame >= 1000 / 24.0) {
                    lastFrame = ms
                    nowMs = System.currentTimeMillis()
                }
            }
        }
    }
    // The spoken description counts the lanterns and is passed through ChineseScript.display
    // before it is set.
    val a11y = if (lanterns.isEmpty()) "河里还没有灯" else "河里漂着${lanterns.size}盏灯，每盏是一天的心情"
    Canvas(modifier.size(width, height).clearAndSetSemantics { contentDescription = ChineseScript.display(a11y) }) {
        if (lanterns.isEmpty()) return@Canvas
        inDp {
            // Under reduce motion tSec is 0, so every sine term below is constant and the lanterns
            // stay still.
            val tSec = if (reduceMotion) 0.0 else (nowMs - ReferenceDateEpochMs) / 1000.0
            val n = lanterns.size
            lanterns.forEachIndexed { i, lantern ->
                val sX = seed(lantern.dayKey, 3)
                // Two different salts give independent x and y jitter from the same dayKey.
                val sY = seed(lantern.dayKey, 7)
                // 横向:等间隔 + 微抖 + 缓慢飘动
                val x = ((i + 0.5f) / n * 0.88f + 0.06f) * width.value + (sX - 0.5).toFloat() * width.value * 0.03f +
                    sin(0.25 * tSec + sX * 6.28).toFloat() * 5
                // 纵向:落在流带内,微起伏
                val y = (bandTop + sY.toFloat() * bandHeight) * height.value +
                    sin(0.8 * tSec + sY * 6.28).toFloat() * 1.6f
                // Worked x for n = 4, i = 0: (0.5/4 × 0.88 + 0.06) = 0.17 of the width. Jitter
                // adds ±1.5% of the width, and drift adds ±5 dp with a period of 2π/0.25 ≈ 25 s.
                val center = Offset(x, y)
                var scale = 1f
                var pulse = 0f
                // Only the lantern matching selectedDayKey animates; the others keep scale 1 and
                // pulse 0. With the default selectedSinceMs, e is huge, so b clamps to 1 and pulse
                // to 0.
                if (selectedDayKey != null && selectedDayKey == lantern.dayKey) {
                    // 选中:0.9 秒内由 0.2 渐大到 1,光晕 2.8 秒内淡去
                    val e = (nowMs - selectedSinceMs) / 1000.0
                    // Example at e = 0.45 s: b = 0.5, scale = (1 − 0.125) × 0.8 + 0.2 = 0.9, and
                    // pulse = 1 − 0.45/2.8 ≈ 0.84.
                    val b = (e / 0.9).coerceIn(0.0, 1.0).toFloat()
                    scale = (1f - (1f - b).pow(3)) * 0.8f + 0.2f // easeOutCubic
                    pulse = max(0.0, 1.0 - e / 2.8).toFloat()
                }
                drawLantern(lantern, center, scale, pulse, tSec, isNight, reduceMotion, lanternScale)
            }
        }
    }
}

// 确定性 [0,1):由 key 与 salt 哈希得出,用于灯的位置/漂动
fun seed(key: String, salt: Int): Double {
    // Byte-wise xor-then-multiply hash over the UTF-8 bytes, with the salt added to the start
    // value. ULong arithmetic wraps modulo 2^64. The last four decimal digits divided by 10000
    // give steps of 0.0001 in [0, 0.9999].
    var h = 1469598103934665603uL + salt.toULong()
    for (b in key.toByteArray()) {
        // The mask keeps each byte at 0–255 instead of sign-extending negative bytes.
        h = h xor (b.toInt() and 0xFF).toULong()
        h *= 1099511628211uL
    }
    return (h % 10000u).toDouble() / 10000.0
}

private fun DrawScope.drawLantern(
    l: MoodLantern, c: Offset, scale: Float, pulse: Float,
    phase: Double, isNight: Boolean, reduceMotion: Boolean, sizeScale: Float,
) {
    val tint = moodYearGridTint(l.level)
    // Today's lantern has a larger base radius. Both the selection scale and the caller's
    // sizeScale multiply it.
    val r = (if (l.isToday) 8.5f else 7.0f) * scale * sizeScale
    // Level is clamped to 1..5 first, so out-of-range levels get the end tiers; for example, level
    // 3 gives 0.48.
    val tier = (max(1, min(5, l.level)) - 1) * 0.07f + 0.34f   // 低 0.34 ↔ 高 0.62:档越高越亮
    // The glow radius is 3.1r plus up to 26 from the pulse. Outside reduce motion it flickers
    // between 0.94× and 1×, and adding c.x to the phase keeps neighbouring lanterns out of step.
    val glowR = (3.1f * r + 26 * pulse) * (if (reduceMotion) 1f else 0.94f + 0.06f * sin(phase * 3.1 + c.x).toFloat())

    // 落到水面的软晕(纵向压扁)
    translate(left = c.x, top = c.y + 0.35f * r) {
        // The squash is applied after the translation, so the circle becomes a flat ellipse
        // centred 0.35r below the lantern, like a reflection on water.
        scale(1f, 0.55f, pivot = Offset.Zero) {
            drawPath(ellipsePath(-glowR, -glowR, glowR * 2, glowR * 2),
                Brush.radialGradient(listOf(tint.copy(alpha = min(tier + 0.25f * pulse, 1f)), tint.copy(alpha = 0f)),
                    center = Offset.Zero, radius = glowR))
        }
    }

    // The base ellipse spans c.y − 0.18r to c.y + 0.62r, just under the petals, which start at
    // c.y.
    drawPath(ellipsePath(c.x - r, c.y - 0.18f * r, r * 2, 0.8f * r), hex("3A322C").copy(alpha = if (isNight) 0.85f else 0.72f)) // 底座
    // 三片花瓣,描淡边
    val roof = hex(if (isNight) "F4EFE6" else "FBF6EA")
    // Petals sit at −0.58r, 0 and +0.58r. The middle one is taller (1.05r against 0.82r), and the
    // side tips lean outward by 0.06r.
    for (sx in listOf(-1, 0, 1)) {
        val x = c.x + sx * r * 0.58f
        val top = r * (if (sx == 0) 1.05f else 0.82f)
        val p = Path().apply {
            moveTo(x, c.y)
            quadraticTo(x - r * 0.42f, c.y - top * 0.55f, x + sx * r * 0.06f, c.y - top)
            quadraticTo(x + r * 0.42f, c.y - top * 0.55f, x, c.y)
        }
        drawPath(p, roof.copy(alpha = 0.94f))
        drawPath(p, hex("3A322C").copy(alpha = 0.28f), style = Stroke(width = 0.5f)) // 线描淡
    }
    // 灯火:暖黄底上叠心情色
    val bodyTop = c.y - 0.62f * r
    // Drop-shaped flame running from bodyTop − 0.62r to bodyTop + 0.18r, narrowest at both ends.
    val body = Path().apply {
        moveTo(c.x, bodyTop - 0.62f * r)
        quadraticTo(c.x + r * 0.42f, bodyTop - 0.10f * r, c.x, bodyTop + 0.18f * r)
        quadraticTo(c.x - r * 0.42f, bodyTop - 0.10f * r, c.x, bodyTop - 0.62f * r)
    }
    // An opaque warm fill goes first, then the mood tint at 55% on top, so the flame shows a mix
    // of both.
    drawPath(body, hex("FFE08A"))
    drawPath(body, tint.copy(alpha = 0.55f))
    // 今日灯:外加一圈朱砂描边
    if (l.isToday) drawPath(ellipsePath(c.x - 1.5f * r, c.y - 0.62f * r, 3f * r, 1.3f * r),
        BiographyStyle.vermilion.copy(alpha = 0.75f), style = Stroke(width = 0.9f))
}

// MARK: - 月份面板

/** 心情球 + 至多 3 枚原因印,围绕 [origin] 按 [spread] 散开,并限制在 [width] 与 [minTop] 之内。 */
@Composable
fun MoodFloatingSeals(
    mood: Int,
    causes: List<MoodCause>,
    origin: Offset,
    spread: Float,
    width: Float,
    isNight: Boolean,
    modifier: Modifier = Modifier,
    minTop: Float = 110f,
) {
    // 四个落点:第一个给心情球,其余给原因印
    val anchors = listOf(
        Offset(origin.x - 0.78f * spread, origin.y - 0.55f * spread),
        Offset(origin.x - 0.12f * spread, origin.y - 1.05f * spread),
        Offset(origin.x + 0.62f * spread, origin.y - 0.85f * spread),
        Offset(origin.x + 0.86f * spread, origin.y - 0.28f * spread),
    )
    // 横向左右各留 30,纵向不高于 minTop
    fun clamp(offset: Offset): Offset = Offset(
        x = min(max(offset.x, 30f), width - 30f),
        y = max(offset.y, minTop),
    )
    Box(modifier.fillMaxSize().clearAndSetSemantics { }) { // 纯装饰,对无障碍隐藏
        // The orb always takes anchor 0; the seals use anchors 1 to 3.
        MoodOrb(mood, isNight, clamp(anchors[0]))
        // 取前 3 个原因,按选中顺序占槽
        val order = causes.take(3)
        // Looping over every MoodCause, not only the selected ones, keeps one AnimatedVisibility
        // per cause at a stable place in composition. A cause dropped from the list can then still
        // play its exit.
        MoodCause.entries.forEach { cause ->
            val slot = order.indexOf(cause) // -1=未选
            // 退场时沿用最后所在的槽位,原地淡出
            val lastSlot = remember { IntArray(1) }
            // lastSlot is remembered per cause and updated only while the cause is selected, so
            // during the exit shownSlot holds the cause's last position.
            if (slot >= 0) lastSlot[0] = slot
            // indexOf returns the first match, and causes beyond the first three are never shown.
            val shownSlot = if (slot >= 0) slot else lastSlot[0]
            androidx.compose.animation.AnimatedVisibility(
                visible = slot >= 0,
                enter = androidx.compose.animation.scaleIn(com.belnorel.app.design.SwiftUIAnimation.spring(0.45f, 0.7f), initialScale = 0.3f) + androidx.compose.animation.fadeIn(),
                exit = androidx.compose.animation.scaleOut(com.belnorel.app.design.SwiftUIAnimation.spring(0.45f, 0.7f), targetScale = 0.3f) + androidx.compose.animation.fadeOut(),
            ) {
                // Adding 1 skips the orb's anchor, mapping slots 0..2 to anchors 1..3.
                val p = clamp(anchors[shownSlot + 1])
                MoodSealTile(cause.name, Modifier.positionCenter(p.x.dp, p.y.dp))
            }
        }
    }
}

/** 心情球:心情色光晕 + 圆形底座 + 表情脸。 */
@Composable
private fun MoodOrb(mood: Int, isNight: Boolean, center: Offset) {
    val reduceMotion = LocalReduceMotion.current
    // A change of mood animates the tint over 0.4 s, or instantly under reduce motion.
    val faceTint by animateColorAsState(
        moodYearGridTint(mood), label = "orbTint",
        animationSpec = if (reduceMotion) tween(0) else com.belnorel.app.design.SwiftUIAnimation.easeInOut(0.4f),
    )
    // The children stack centred: a 54dp blurred halo, a 38dp base, then a 24dp face.
    Box(Modifier.positionCenter(center.x.dp, center.y.dp), Alignment.Center) {
        // 光晕
        Box(Modifier.size(54.dp).blur(8.dp).background(faceTint.copy(alpha = if (isNight) 0.34f else 0.28f), CircleShape))
        // 底座
        Box(
            Modifier.size(38.dp).iosShadow(Color.Black.copy(alpha = 0.12f), 4.dp, 0.dp, 2.dp, CircleShape)
                .background(hex("FBF8F1").copy(alpha = 0.92f), CircleShape)
                .border(1.2.dp, faceTint.copy(alpha = 0.9f), CircleShape)
        )
        TodayMoodFace(mood, 24.dp, BiographyStyle.ink)
    }
}

/** 朱砂小印:圆角方块内的文字,可轻微上下浮动。 */
@Composable
fun MoodSealTile(
    text: String, modifier: Modifier = Modifier,
    rotation: Float = -2f, bobbing: Boolean = true, phase: Double = 0.0,
) {
    // 上下浮动 ±3dp,2.6 秒往返;[phase] 秒数错开起始相位
    val bobY = if (bobbing) {
        val transition = androidx.compose.animation.core.rememberInfiniteTransition(label = "sealBob")
        // Moves from 3 to −3 over 2600 ms, then back. phase × 1000 becomes the StartOffset in ms;
        // for example, phase 0.5 gives 500.
        val dip by transition.animateFloat(
            initialValue = 3f, targetValue = -3f,
            animationSpec = androidx.compose.animation.core.infiniteRepeatable(
                animation = androidx.compose.animation.core.tween(2600, easing = easeInOut),
                repeatMode = androidx.compose.animation.core.RepeatMode.Reverse,
                initialStartOffset = androidx.compose.animation.core.StartOffset((phase * 1000).toInt()),
            ),
            label = "sealBobY",
        )
        // Without bobbing, the tile rests at 3 dp, the animation's start value.
        dip
    } else 3f
    val shape = com.belnorel.app.design.ContinuousRoundedRectShape(6.dp)
    // The offset is applied before rotate and size, so the bob moves the whole tile, shadow
    // included.
    Box(
        modifier = modifier.offset(y = bobY.dp).rotate(rotation).size(34.dp)
            .iosShadow(Color.Black.copy(alpha = 0.14f), 4.dp, 0.dp, 2.dp, shape)
            .background(hex("FBF6EA").copy(alpha = 0.94f), shape)
            .border(1.1.dp, BiographyStyle.vermilion.copy(alpha = 0.85f), shape),
        contentAlignment = Alignment.Center,
    ) {
        MtText(text, TodayType.serifFixed(17f, true), BiographyStyle.vermilion)
    }
}

// MARK: - 心河预览条
/** 心河预览条:水面 + 灯;没有灯时显示提示。 */
@Composable
fun MoodRiverStrip(
    lanterns: List<MoodLantern>,
    width: Dp,
    modifier: Modifier = Modifier,
    height: Dp = 76.dp,
    isNight: Boolean = false,
) {
    val shape = com.belnorel.app.design.ContinuousRoundedRectShape(12.dp)
    Box(
        modifier = modifier.size(width, height)
            .background(BiographyStyle.paperDeep, shape)
            .border(0.6.dp, BiographyStyle.hair, shape),
        contentAlignment = Alignment.TopStart,
    ) {
        // 流带几乎铺满整条高度
        MoodRiverLayer(width, height, isNight, topFraction = 0.04f, bottomFraction = 0.96f)
        // An empty list shows the centred hint instead of the lantern layer; the water band is
        // drawn either way.
        if (lanterns.isEmpty()) {
            Box(Modifier.size(width, height), Alignment.Center) {
                MtText("还没有灯。记下一天，河里就漂来一盏。", TodayType.serif(12f), BiographyStyle.ink3)
            }
        } else {
            // The band runs over 0.30–0.64 of the height, and lanterns are 1.2× larger. On the
            // default 76dp strip, centres fall between about 22.8 and 48.6 dp before bobbing.
            MoodLanternLayer(lanterns, width, height, isNight, bandTop = 0.30f, bandHeight = 0.34f, lanternScale = 1.20f)
        }
    }
}
