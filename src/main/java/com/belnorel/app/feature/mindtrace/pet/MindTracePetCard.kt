/*
 * Shows a mood pet card: a sky-coloured stage where a pet drawn from a MindTracePetSim walks and
 * reacts, a slot for top-bar content, and a bottom row with a caption, a mood chip and a switch
 * button. MindTracePetCard owns the sim and a time state. A frame loop refreshes that time about
 * 30 times a second, and each refresh recomposes PetStage, which advances the sim to that time and
 * draws the frame it returns. Taps on the stage are converted to dp and routed to the sim as poke
 * or tapElsewhere, then bump a counter so the stage recomposes. With reduce motion on, the loop
 * never starts and the stage draws a static frame.
 */
package com.belnorel.app.feature.mindtrace.pet

import android.provider.Settings
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.Haptics
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.mindtrace.MindTraceAnalytics
import com.belnorel.app.feature.mindtrace.data.MindTraceText
import com.belnorel.app.feature.today.model.TodayDaypart
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Height of the gradient strip at the bottom of the stage that blends the scene into the page
 * colour.
 */
private val fadeHeight = 56.dp

/** Respects the system animations-disabled setting ("减弱动态效果"): true when
 *  `Settings.Global.ANIMATOR_DURATION_SCALE == 0`, false if it can't be read. */
@Composable
fun rememberReduceMotion(): Boolean {
    val context = LocalContext.current
    // Keyed on the context only, so the setting is read once per context; a change made while the
    // card stays composed is not picked up.
    return remember(context) {
        try {
            // A missing setting falls back to the 1f default, which counts as motion allowed.
            Settings.Global.getFloat(
                context.contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1f,
            ) == 0f
        } catch (e: Throwable) {
            // Any failure while reading the setting leaves animations on.
            false
        }
    }
}

/**
 * 心情桌宠卡片。
 *
 * - Canvas 绘制宠物 + 天空背景，内部 sim 以约 30Hz 的节拍驱动走动 / 表情 / 叫声 / 气泡。
 * - 顶部为 [content] 插槽，底部为文案、心情 chip 与切换按钮。
 */
@Composable
fun MindTracePetCard(
    context: MindTracePetContext,
    daypart: TodayDaypart,
    width: Dp,
    flag: Boolean,
    onSwitch: () -> Unit,
    topInset: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit = {},
    angle: Dp = 0.dp,
    clock: PetClock = PetClock.system,
    reduceMotion: Boolean = rememberReduceMotion(),
) {
    // 持久实例：跨重组保留。
    val sim = remember { MindTracePetSim() }
    // Tap counter — bumped on every tap so the stage recomposes.
    val state = remember { mutableIntStateOf(0) }

    // Current clock time, refreshed by the frame pump below.
    val nowTick = remember { mutableDoubleStateOf(clock.now()) }

    // Only the Night daypart makes the pet sleepy; each daypart maps to exactly one ambient
    // preset.
    val kind = context.kind
    val sleepy = daypart == TodayDaypart.Night
    val ambient = when (daypart) {
        TodayDaypart.Dawn -> MindTracePetAmbient.dawn
        TodayDaypart.Day -> MindTracePetAmbient.day
        TodayDaypart.Dusk -> MindTracePetAmbient.dusk
        TodayDaypart.Night -> MindTracePetAmbient.night
    }

    val topInsetD = topInset.value.toDouble()
    // The stage is the inset plus a fixed 250; for example, an inset of 47 gives a 297-tall stage,
    // and cardHeight reuses the same number as dp.
    val stageHeight = topInsetD + 250.0
    val size = PSize(
        width = width.value.toDouble(),
        height = stageHeight,
    )
    val cardHeight = Dp(stageHeight.toFloat())
    // Lower edge of the top bar measured from the card top; it is passed to PetStage as headY for
    // both the backdrop and the pet drawing.
    val bottomY = topInsetD + AppTopBarMetrics.height.value.toDouble()
    val sky = MindTracePetArt.inkSkyTop(ambient)
    val caption = MindTracePetCopy.caption(context)
    // One translucent fill shared by the caption pill and the switch button, so the two stay
    // matched.
    val hexColor = hex("FFFCF5", 0.72f)
    // A plain array inside remember, so flipping it does not trigger recomposition; it only lets
    // the reset effect skip its first launch.
    val firstRun = remember { booleanArrayOf(true) }
    val mood = context.mood

    // Reset the sim when kind, mood or sleepiness changes (not on the first composition).
    LaunchedEffect(kind, mood, sleepy) {
        // The first launch keeps the freshly built sim; later launches happen only when kind, mood
        // or sleepiness changes, and those reset it.
        if (firstRun[0]) {
            firstRun[0] = false
        } else {
            sim.reset()
        }
    }

    // Frame pump.
    // Reduce-motion: don't run the per-frame clock; the sim is simply not advanced.
    // Skipping the loop entirely stops the per-frame recompositions and the pet sits still.
    LaunchedEffect(reduceMotion, clock) {
        // With reduce motion on, nowTick keeps the value read at first composition, and the stage
        // changes only when a tap bumps the counter.
        if (reduceMotion) return@LaunchedEffect
        // Starting at 0 makes the first frame always pass the gate.
        var last = 0L
        while (true) {
            withFrameNanos { nanos ->
                if (nanos - last >= 33_000_000L) { // ~30 Hz
                    last = nanos
                    // The gate is 33 ms: at 60 Hz every second frame passes (33.4 ms), and at 120
                    // Hz every fourth frame passes. Each write recomposes PetStage, which then
                    // advances the sim to this time.
                    nowTick.doubleValue = clock.now()
                }
            }
        }
    }

    // Stretch factor for the stage, scaled from the bottom edge.
    val angleF = (kotlin.math.min(kotlin.math.max(angle.value.toDouble(), 0.0), 360.0).toFloat()) / cardHeight.value + 1f

    Box(
        modifier
            .size(width, cardHeight)
            // Sky fill above the card's top edge.
            .drawBehind {
                // drawBehind does not clip, so this paints a 900 dp band of sky colour above the
                // card's top edge, outside the card's bounds.
                drawRect(
                    color = sky,
                    topLeft = Offset(0f, -900.dp.toPx()),
                    size = Size(this.size.width, 900.dp.toPx()),
                )
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // Clip to the card's sides and bottom, leaving room above the top edge.
        Box(
            Modifier
                .size(width, cardHeight)
                .drawWithContent {
                    // The clip runs from 800 dp above the top to the bottom edge. The scaled stage
                    // can grow upward into the sky band but is cut at the sides and the bottom.
                    val top = -800.dp.toPx()
                    val w = this.size.width
                    val h = this.size.height
                    clipRect(0f, top, w, h, ClipOp.Intersect) {
                        this@drawWithContent.drawContent()
                    }
                },
        ) {
            Box(
                Modifier
                    .size(width, cardHeight)
                    .graphicsLayer {
                        // Scale is 1 plus the angle (clamped to 0..360) divided by the card
                        // height. For example, angle 30 on a 300-tall card gives 1.1, so the stage
                        // grows by about 30 upward.
                        scaleX = angleF
                        scaleY = angleF
                        // A bottom-centre pivot keeps the bottom edge fixed while scaling, so all
                        // the growth goes upward and sideways.
                        transformOrigin = TransformOrigin(0.5f, 1f)
                    },
            ) {
                // Reading the counter here makes this scope recompose on every tap. That keeps
                // taps visible even when the frame loop is not running.
                val stateCount = state.intValue
                // reactFlag carries reduceMotion; PetStage uses it to choose between a static
                // frame and the advancing sim.
                PetStage(
                    sim = sim,
                    count = stateCount,
                    onTick = { state.intValue = state.intValue + 1 },
                    nowValue = nowTick.doubleValue,
                    clock = clock,
                    kind = kind,
                    context = context,
                    ambient = ambient,
                    sleepy = sleepy,
                    size = size,
                    headY = bottomY,
                    sky = sky,
                    caption = caption,
                    reactFlag = reduceMotion,
                )

                // Bottom fade into the page colour.
                Box(Modifier.size(width, cardHeight), contentAlignment = Alignment.BottomStart) {
                    // Drawn after the stage inside the scaled layer, so the fade scales together
                    // with the scene and sits over its lowest 56 dp.
                    Box(
                        Modifier
                            .width(width)
                            .height(fadeHeight)
                            .background(
                                Brush.verticalGradient(
                                    listOf(BiographyStyle.paperDeep.copy(alpha = 0f), BiographyStyle.paperDeep),
                                ),
                            ),
                    )
                }
            }
        }

        // Top bar slot below the inset.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = topInset)
                .padding(horizontal = AppTopBarMetrics.horizontalPadding)
                .height(AppTopBarMetrics.height),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The caller's content sits in a right-aligned row that starts below topInset and has
            // the top bar's height.
            content()
        }

        // A full-card overlay whose row is pinned to the bottom edge, on top of the stage.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 14.dp, end = 14.dp)
                    .padding(bottom = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom,
            ) {
                // fill = false lets the caption take less than its weight. Long text is cut at
                // three lines, leaving room for the chip and button.
                Text(
                    text = MindTraceText.tidy(caption),
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .padding(end = 16.dp)
                        .background(hexColor, RoundedCornerShape(13.dp))
                        .padding(horizontal = 11.dp, vertical = 6.dp),
                    color = BiographyStyle.ink2,
                    overflow = TextOverflow.Clip,
                    maxLines = 3,
                    style = TodayType.serifFixed(11.5f),
                )
                // PetMoodChip + PetSwitchButton
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // Compact mode selects the smaller face, padding and font sizes inside the
                    // chip.
                    PetMoodChip(context = context, compact = true)
                    PetSwitchButton(color = hexColor, onSwitch = onSwitch)
                }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// 私有子视图
// ---------------------------------------------------------------------------

/** [count] is only a recomposition input; it changes on every tap. */
@Composable
private fun PetStage(
    sim: MindTracePetSim,
    count: Int,
    onTick: () -> Unit,
    nowValue: Double,
    clock: PetClock,
    kind: MindTracePetKind,
    context: MindTracePetContext,
    ambient: MindTracePetAmbient,
    sleepy: Boolean,
    size: PSize,
    headY: Double,
    sky: Color,
    caption: String,
    reactFlag: Boolean,
) {
    val width = size.width

    // Reduce-motion: render only the static frame and skip reactions.
    val frame = if (reactFlag) {
        // The static frame needs only the mood, not the time or the full context; nothing in the
        // sim moves forward.
        sim.staticFrame(kind, sleepy, size, context.mood)
    } else {
        // Advancing happens during composition, so each recomposition from the frame pump or a tap
        // moves the sim forward to nowValue.
        sim.advance(nowValue, kind, sleepy, size, context)
    }
    // Under reduce motion a fixed age replaces the sim's value, so any reaction is drawn at that
    // constant age rather than one that changes over time.
    val reactAge = if (reactFlag) 99.0 else sim.reactAge(nowValue)
    // The call state is still queried from the sim even under reduce motion.
    val callState = sim.callState(nowValue)

    // Canvas 绘制使用的是密度独立像素，手势拿到的是物理像素，必须除以 density。
    val density = LocalDensity.current.density

    // 头顶命中 → poke；其他处点击 → tapElsewhere。
    // headTop 仅用于命中判定；用 rememberUpdatedState 让手势回调读到最新值。
    val headTop = MindTracePetArt.headTopY(size, frame, kind)
    // pointerInput restarts only when the stage size changes, so the tap lambda otherwise keeps
    // the values from when it started. These updated-state holders let each tap read the current frame's x, head top,
    // kind, sleepiness and context.
    val currentX by rememberUpdatedState(frame.x)
    val currentHeadTop by rememberUpdatedState(headTop)
    val currentKind by rememberUpdatedState(kind)
    val currentSleepy by rememberUpdatedState(sleepy)
    val currentContext by rememberUpdatedState(context)

    Box(
        Modifier
            .size(width.dp, size.height.dp)
            .semantics {
                // The description includes the current caption and is rebuilt whenever the stage
                // recomposes.
                contentDescription =
                    ChineseScript.display("心情桌宠，${caption}。轻点它打个招呼，点一下地面叫它过来")
                role = Role.Button
            }
            .pointerInput(size.width, size.height) {
                detectTapGestures { offset ->
                    // Canvas drawing uses dp; the tap offset is in px, so divide by
                    // density to get the dp coordinate the pet simulator expects.
                    val pt = Pt(offset.x / density.toDouble(), offset.y / density.toDouble())
                    // A tap hits the pet when it is within 48 of the pet's x and falls between 8
                    // above the head top and 12 below the ground. For example, with x 180, head
                    // top 150 and ground 260, a tap at (200, 145) gives 20 < 48, 145 > 142 and 145
                    // < 272, so it counts as a hit.
                    val groundYv = MindTracePetArt.groundY(size)
                    val hit = abs(pt.x - currentX) < 48 &&
                        pt.y > currentHeadTop - 8 &&
                        pt.y < groundYv + 12
                    // Light haptic on every tap, regardless of target.
                    Haptics.impact(Haptics.Impact.Light)
                    val now = clock.now()
                    // For the egg kind, every tap is a poke no matter where it lands.
                    if (hit || currentKind == MindTracePetKind.egg) {
                        sim.poke(now, currentKind, currentSleepy, currentContext)
                    } else {
                        sim.tapElsewhere(pt, now, currentKind, currentSleepy, size, currentContext)
                    }
                    // Bumping the counter recomposes the stage at once so the sim's response
                    // shows, even when no frame loop is running.
                    onTick()
                }
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // The backdrop sits under the canvas; both use the stage size in dp and the same headY.
        MindTracePetBackdrop(kind, ambient, size.width, size.height, headY)
        Canvas(Modifier.size(width.dp, size.height.dp)) {
            // Besides the frame, the drawing gets the reaction age and call state computed above,
            // plus the sky colour and the live room layer.
            drawMindTracePet(
                size.width,
                size.height,
                kind,
                context.mood,
                ambient,
                frame,
                reactAge,
                callState,
                headY,
                sky,
                RoomLayer.live,
            )
        }

        // speech bubble
        val bubble: MindTracePetSim.Bubble? = sim.bubble(nowValue)
        // A bubble exists only while the sim returns one for the current time; its alpha comes
        // from the sim as well.
        if (bubble != null) {
            // The bubble centre is clamped to at least 96 from each side. On a 360-wide stage, a
            // pet at x 40 places the bubble at 96, and a pet at 330 places it at 264.
            val minX = kotlin.math.min(kotlin.math.max(frame.x, 96.0), width - 96)
            // The bubble centre sits 16 above the head top but never above 70. A head top of 60
            // gives 70, and a head top of 150 gives 134.
            val maxY = kotlin.math.max(70.0, headTop - 16)
            Box(
                modifier = Modifier
                    .alpha(bubble.alpha.toFloat())
                    .petPosition(
                        x = minX.toFloat().dp,
                        y = maxY.toFloat().dp,
                    ),
                contentAlignment = Alignment.TopStart,
            ) {
                PetBubble(bubble.text)
            }
        }
    }
}

/** 按中心点定位：(x, y) 为内容中心，不占用布局空间。 */
private fun Modifier.petPosition(x: Dp, y: Dp): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(
        constraints.copy(minWidth = 0, maxWidth = Int.MAX_VALUE, minHeight = 0, maxHeight = Int.MAX_VALUE),
    )
    // Reporting a 0×0 size makes the child take no layout space, and the offset by half its size
    // centres it on (x, y). Measuring without bounds keeps parent width from wrapping the bubble.
    layout(0, 0) {
        placeable.place(
            x = x.roundToPx() - placeable.width / 2,
            y = y.roundToPx() - placeable.height / 2,
        )
    }
}

/**
 * A single-line pill of text with a small downward triangle under it, both filled with the same
 * colour.
 */
@Composable
private fun PetBubble(text: String) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = text,
            modifier = Modifier
                .iosShadow(Color.Black.copy(alpha = 0.08f), 3.dp, y = 1.dp, shape = RoundedCornerShape(50))
                .background(hex("FFFCF5"), RoundedCornerShape(50))
                .border(0.7.dp, hex("1F1D1B", 0.12f), RoundedCornerShape(50))
                .padding(horizontal = 11.dp, vertical = 6.dp),
            color = BiographyStyle.ink,
            softWrap = false,
            maxLines = 1,
            style = TodayType.serifFixed(12.5f, bold = true),
        )
        // 气泡尾巴
        Canvas(
            modifier = Modifier
                .size(9.dp, 5.dp)
                // 上移 1dp，与气泡贴合
                .layout { measurable, constraints ->
                    val placeable = measurable.measure(constraints)
                    // The tail reports a height 1 dp shorter and is placed 1 dp up, so it overlaps
                    // the pill's bottom border instead of leaving a seam.
                    val oy = 1.dp.roundToPx()
                    layout(placeable.width, placeable.height - oy) {
                        placeable.place(0, -oy)
                    }
                },
        ) {
            // The triangle spans the full width along the top and meets at the bottom centre, so
            // it points down toward the pet.
            val path = Path().apply {
                moveTo(0f, 0f)
                lineTo(size.width, 0f)
                lineTo(size.width / 2f, size.height)
                close()
            }
            drawPath(path, hex("FFFCF5"))
        }
    }
}

/**
 * Shows a face and the mood word in a pill whose colours depend on the mood only when there is
 * mood data; without data it uses the neutral colour and the placeholder word.
 */
@Composable
private fun PetMoodChip(context: MindTracePetContext, compact: Boolean) {
    val mood = context.mood
    val hasMoodData = context.hasMoodData
    // Face level for PetMoodFace: happy 5, low 1, otherwise 3.
    val faceLevel = if (mood == MindTracePetMood.happy) 5 else if (mood == MindTracePetMood.low) 1 else 3

    val moodColor: Color = if (!hasMoodData) hex("D9D0BC") else when (mood) {
        MindTracePetMood.happy -> hex("F2BE4E")
        MindTracePetMood.low -> hex("7C75BC")
        else -> hex("D9D0BC")
    }
    // Text colour has three cases: low with data, happy with data, and everything else, including
    // any mood without data.
    val textColor: Color = if (hasMoodData && mood == MindTracePetMood.low) {
        Color.White
    } else if (mood == MindTracePetMood.happy && hasMoodData) {
        hex("4A3410")
    } else {
        hex("2B2A52")
    }
    // Used only as the key for the pop-in effect. Without data it stays fixed whatever the mood
    // is, so mood changes do not replay the animation until data arrives.
    val wordText = if (hasMoodData) mood.word else "none"

    // mood 文案变化时从 0 弹回 1（缩放 0.8 → 1、透明度 0 → 1）；首次组合不播放。
    val appear = remember { androidx.compose.animation.core.Animatable(1f) }
    // Marks whether the effect has already run, so the first composition shows the chip without
    // animating.
    val first = remember { mutableIntStateOf(0) }
    androidx.compose.runtime.LaunchedEffect(wordText) {
        if (first.intValue == 0) {
            first.intValue = 1
            return@LaunchedEffect
        }
        // Snapping to 0 and then springing to 1 replays the pop. Because the value is read inside
        // graphicsLayer, the spring redraws the layer without recomposing the chip.
        appear.snapTo(0f)
        appear.animateTo(1f, SwiftUIAnimation.spring(0.35f, 0.7f))
    }

    val shape = RoundedCornerShape(50)

    // chip — PetMoodFace + Text
    androidx.compose.foundation.layout.Row(
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .graphicsLayer {
                val s = appear.value
                // Scale follows the progress linearly: 0 gives 0.8 and 0.5 gives 0.9. Alpha is
                // clamped because a spring can overshoot past 1.
                val scale = 0.8f + 0.2f * s
                scaleX = scale
                scaleY = scale
                alpha = s.coerceIn(0f, 1f)
            }
            .iosShadow(moodColor.copy(alpha = moodColor.alpha * 0.45f), 6.dp, y = 2.dp, shape = shape)
            .background(moodColor, shape)
            .border(0.8.dp, Color.White.copy(alpha = 0.55f), shape)
            .padding(start = 8.dp, end = 10.dp)
            .padding(vertical = if (compact) 5.5.dp else 5.dp)
            .semantics {
                // 与 chip 上可见的文字一致。
                contentDescription = ChineseScript.display(
                    "当前状态：${if (hasMoodData) mood.word else "待记录"}",
                )
            },
    ) {
        // The face level is 5 for happy, 1 for low and 3 otherwise, drawn in the same colour as
        // the text.
        PetMoodFace(faceLevel, Dp(if (compact) 15f else 17f), textColor)
        Text(
            text = if (hasMoodData) mood.word else "待记录",
            color = textColor,
            softWrap = false,
            maxLines = 1,
            style = TodayType.serifFixed(if (compact) 13f else 15f, bold = true),
        )
    }
}

/**
 * A 30-tall pill button; each press logs a click, plays a light haptic and then calls onSwitch, in
 * that order.
 */
@Composable
private fun PetSwitchButton(color: Color, onSwitch: () -> Unit) {
    val onClick: () -> Unit = {
        MindTraceAnalytics.click("switch_button_switch")
        Haptics.impact(Haptics.Impact.Light)
        onSwitch()
    }
    androidx.compose.foundation.layout.Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .height(30.dp)
            .background(color, RoundedCornerShape(50))
            .pressable(onClick = onClick)
            .padding(horizontal = 10.dp)
            .semantics {
                // The spoken label matches the visible button text.
                contentDescription = ChineseScript.display("换一换桌宠")
            },
    ) {
        PetSwitchGlyph(BiographyStyle.ink2)
        Text(
            text = "换一换桌宠",
            color = BiographyStyle.ink2,
            softWrap = false,
            maxLines = 1,
            style = TodayType.serifFixed(12f, bold = true),
        )
    }
}

/**
 * Draws a two-arrow cycle glyph: two 120° arcs on one circle, each ending in a filled triangle.
 */
@Composable
private fun PetSwitchGlyph(color: Color) {
    // 绘制双箭头
    Canvas(Modifier.size(14.dp, 12.5.dp)) {
        // Canvas draws in pixels, so every dp figure is multiplied by density. The centre (7,
        // 6.25) is the middle of the 14 × 12.5 box.
        val cx = density * 7f
        val cy = density * 6.25f
        val radius = density * 4.4f
        val strokeWidth = density * 1.45f

        fun drawArrow(start: Float, sweep: Float) {
            val rect = Rect(left = cx - radius, top = cy - radius, right = cx + radius, bottom = cy + radius)
            val path = Path().apply {
                // forceMoveTo starts a new subpath at the arc's start instead of drawing a line
                // from the path origin.
                arcTo(rect, startAngleDegrees = start, sweepAngleDegrees = sweep, forceMoveTo = true)
            }
            drawPath(path, color, style = Stroke(width = strokeWidth, cap = StrokeCap.Round, join = StrokeJoin.Round))
            // 箭头头部（实心三角）
            val endAngle = start + sweep
            // The arrowhead anchor is the arc's end point on the circle; angles follow Compose's
            // convention, with 0° at three o'clock and increasing clockwise.
            val rad = Math.toRadians(endAngle.toDouble())
            val ex = cx + cos(rad).toFloat() * radius
            val ey = cy + sin(rad).toFloat() * radius
            // The triangle is built pointing up from the end point and then rotated by the end
            // angle plus 90° about that point.
            val rot = endAngle + 90f
            withTransform({
                rotate(degrees = rot, pivot = Offset(ex, ey))
            }) {
                val arrow = Path().apply {
                    moveTo(ex, ey - 2.3f * density)
                    lineTo(ex + 3f * density, ey + 0.6f * density)
                    lineTo(ex - 3f * density, ey + 0.6f * density)
                    close()
                }
                drawPath(arrow, color)
            }
        }
        // The arcs cover 205°–325° and 25°–145°. They are 180° apart with 60° gaps, so the glyph
        // looks the same after a half turn.
        drawArrow(205f, 120f)
        drawArrow(25f, 120f)
    }
}
