/*
 * Draws the launch screen: a seasonal ink courtyard backdrop, drifting fog bands, a lunar and
 * phenology inscription, and a brand block with status text and an optional progress line.
 * LaunchView turns the LaunchPhase into three animated values through launchPhaseSpec: curtain
 * opening, brand alpha and inscription alpha. It also runs a one-time entry fade and a fog clock
 * that ticks at about 20fps, then hands all of these to LaunchViewBoxLambda for drawing. Once the
 * phase is Leaving and the curtain reaches 1, it waits startDelay milliseconds once and then calls
 * onFinished. BrandBlock stacks its three pieces with a custom Layout, and LaunchFogLayer paints
 * bands and a wash that thin out as the opening grows.
 */
package com.belnorel.app.feature.startup

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.TrackScreen
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.ContinuousCapsuleShape
import com.belnorel.app.design.EaseInOut
import com.belnorel.app.design.EaseOut
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.LocalReduceMotion
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.brightnessSaturation
import com.belnorel.app.design.centeredStroke
import com.belnorel.app.design.fillSoftEllipse
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.today.TodayVerticalText
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.feature.today.scene.TodayInkCourtyard
import com.belnorel.app.feature.today.scene.TodaySceneGeometry
import com.belnorel.app.feature.today.scene.TodaySeasonScene
import com.belnorel.app.root.LaunchPhase

import kotlinx.coroutines.delay

import kotlin.math.PI
import kotlin.math.max
import kotlin.math.sin

@Composable
fun LaunchView(
    statusText: String,
    modifier: Modifier = Modifier,
    showProgress: Boolean = false,
    phase: LaunchPhase = LaunchPhase.Loading,
    onFinished: () -> Unit = {},
    // 非 null 时固定雾时刻，不走帧时钟
    fixedFogTime: Float? = null,
    startDelay: Int = 0,
) {
    // 无障碍：动画减弱
    val reduceMotion = LocalReduceMotion.current
    // Read once and kept across recompositions, so the season and the inscription text stay fixed
    // for the life of this view.
    val value = remember { LaunchSceneCache.value() }
    val season = value.season
    val insets = LocalAppSafeInsets.current
    val ink = TodayPalette.ink
    val ink2 = TodayPalette.ink2

    // Set to zero after the first wait, so a restarted finishing effect calls onFinished without
    // delaying a second time.
    var activeDelay by remember { mutableIntStateOf(startDelay) }

    // 三段相位（Intro / Loading / Leaving）
    val cf = launchPhaseSpec(phase, reduceMotion)
    // The curtain animates to 0 only in Loading and to 1 in both Intro and Leaving; reaching 1 in
    // Leaving is what triggers the finish below.
    val curtainState = animateFloatAsState(if (phase == LaunchPhase.Loading) 0f else 1f, cf, label = "fogOpening")
    val curtain by curtainState
    // The brand is visible only while Loading.
    val logoTState = animateFloatAsState(if (phase == LaunchPhase.Loading) 1f else 0f, cf, label = "brandAlpha")
    // The inscription is hidden only during Intro.
    val textTState = animateFloatAsState(if (phase == LaunchPhase.Intro) 0f else 1f, cf, label = "inscriptionAlpha")
    // The intro page survives phase changes, so returning to the intro keeps the page reached.
    val introPage = remember { mutableIntStateOf(0) }

    // 入场渐显 720ms（动画减弱时 10ms）
    val appear = remember { Animatable(0f) }
    // Keyed on Unit, so the fade runs once and uses the reduceMotion value from the first
    // composition.
    LaunchedEffect(Unit) {
        appear.animateTo(1f, tween(if (reduceMotion) 10 else 720, easing = EaseOut))
    }
    // 雾时刻：固定值或由帧时钟推进
    val fogTimeState = remember { mutableFloatStateOf(fixedFogTime ?: 0f) }
    var fogTime by fogTimeState
    // 约 20fps 推进雾时刻，从当前值续接
    LaunchedEffect(reduceMotion, phase == LaunchPhase.Intro, fixedFogTime) {
        if (fixedFogTime != null) {
            fogTime = fixedFogTime; return@LaunchedEffect
        }
        if (reduceMotion) {
            fogTime = 0f; return@LaunchedEffect
        }
        if (phase == LaunchPhase.Intro) return@LaunchedEffect
        var start = -1L; var last = -1L
        while (true) {
            withFrameNanos { nanos ->
                if (start < 0L) start = nanos - (fogTime * 1_000_000_000f).toLong()
                // Writes at most once every 50 ms, so on a 60 Hz display only about every third
                // frame changes fogTime and recomposes readers.
                if (last < 0L || nanos - last >= 50_000_000L) {
                    last = nanos; fogTime = (nanos - start) / 1_000_000_000f
                }
            }
        }
    }

    BoxWithConstraints(modifier.fillMaxSize()) {
        // Backdrop, fog, inscription and brand, with the intro pages over them during Intro; the
        // pages report the end of the intro through onFinished.
        LaunchViewBoxLambda(
            season, reduceMotion, phase, appear, textTState, statusText, showProgress, insets,
            logoTState, curtainState, fogTimeState, value, onFinished, introPage,
        )(this)
        // This becomes true only after the Leaving tween ends, which takes 200 ms delay plus 1000
        // ms, or 200 ms with reduced motion; the effect then enters composition once.
        if (phase == LaunchPhase.Leaving && curtain >= 1f) {
            LaunchedEffect(Unit) {
                if (activeDelay > 0) delay(activeDelay.toLong())
                activeDelay = 0
                onFinished()
            }
        }
    }
    // The analytics flag is true only in the Loading phase.
    TrackScreen(AnalyticsScreen.launch, phase == LaunchPhase.Loading)
}

@Composable
internal fun LaunchInscription(value: LaunchSceneCache.Value) {
    val ink = TodayPalette.ink
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // A 20dp square seal outline, offset 10dp down to line up with the vertical text beside
        // it.
        Box(
            Modifier
                .padding(top = 10.dp)
                .alpha(0.92f)
                .size(20.dp)
                .centeredStroke(RectangleShape, TodayPalette.seal, 1.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text("今", color = TodayPalette.seal, style = TodayType.serif(11f))
        }
        // The lunar line is drawn at 72% of the ink alpha and the term-plus-hou line at 90%, so
        // the second line reads stronger.
        TodayVerticalText(value.lunar, 12.5f, ink.copy(alpha = ink.alpha * 0.72f), 3.5f, Modifier.padding(top = 2.dp))
        TodayVerticalText(
            value.phenology.termName + value.phenology.houLabel,
            15.5f, ink.copy(alpha = ink.alpha * 0.9f), 4.5f,
        )
    }
}

// 相位动画：动画减弱 200ms；Leaving 1.0s easeInOut·延迟 200ms；其余 1.2s easeInOut
fun launchPhaseSpec(phase: LaunchPhase, reduceMotion: Boolean): FiniteAnimationSpec<Float> = when {
    // Reduced motion takes precedence over the phase, so every phase gets the same short tween.
    reduceMotion -> tween(200, easing = EaseOut)
    phase == LaunchPhase.Leaving -> tween(1000, delayMillis = 200, easing = EaseInOut)
    else -> tween(1200, delayMillis = 0, easing = EaseInOut)
}

@Composable
internal fun BrandBlock(
    statusText: String,
    showProgress: Boolean,
    compact: Boolean,
    bottomInset: Dp,
    logoT: Float,
    modifier: Modifier = Modifier,
) {
    val ink = TodayPalette.ink
    val ink2 = TodayPalette.ink2
    // The lower bound for the brand-to-status gap used in the measure block below.
    val minGap = (if (compact) 60 else 92).dp
    Layout(
        content = {
            // 品牌两行左对齐
            Column(
                modifier = Modifier
                    .layoutId("brand")
                    .fillMaxWidth()
                    .padding(horizontal = 34.dp)
                    .graphicsLayer { alpha = logoT; translationY = (1f - logoT) * 14.dp.toPx() },
                verticalArrangement = Arrangement.spacedBy(if (compact) 10.dp else 12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The first brand line is bold serif, 30 or 34 sp depending on compact; the second
                // is regular serif with narrower tracking.
                Text("灵栖元气", color = ink.copy(alpha = ink.alpha * 0.92f),
                    style = TodayType.serif(if (compact) 30f else 34f, true).copy(letterSpacing = 6.sp))
                Text("把每一天过得从容", color = ink2,
                    style = TodayType.serif(if (compact) 15f else 16f).copy(letterSpacing = 3.sp))
            }
            Column(
                modifier = Modifier.layoutId("status").alpha(logoT),
                horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text(statusText, color = ink2.copy(alpha = ink2.alpha * 0.9f), textAlign = TextAlign.Center,
                    style = TodayType.sans(13f).copy(letterSpacing = 0.6.sp).withLineSpacing(4f))
                // The progress line is a fixed 120 × 1.5 dp strip.
                if (showProgress) LaunchProgressLine(color = ink, modifier = Modifier.size(120.dp, 1.5.dp))
            }
            Text("中国文化生活", color = ink.copy(alpha = ink.alpha * 0.38f),
                style = TodayType.sans(11f, FontWeight.Medium).copy(letterSpacing = 3.sp),
                modifier = Modifier.layoutId("caption").alpha(logoT).padding(
                    top = if (compact) 22.dp else 30.dp,
                    bottom = max(18f, 10f + bottomInset.value).dp,
                ))
        },
        modifier = modifier,
    ) { measurables, constraints ->
        // 品牌在上，状态与题签居中相接；剩余高度的一半（不少于 minGap）隔开品牌与状态
        val loose = constraints.copy(minWidth = 0, minHeight = 0)
        // first throws if an id is missing; the content lambda above always supplies all three
        // ids.
        val brand = measurables.first { it.layoutId == "brand" }
            .measure(loose.copy(minWidth = constraints.maxWidth))
        val status = measurables.first { it.layoutId == "status" }.measure(loose)
        val caption = measurables.first { it.layoutId == "caption" }.measure(loose)
        val height = constraints.maxHeight
        // Example: with a height of 800 px, brand 100, status 40 and caption 60, free is 600.
        val free = (height - brand.height - status.height - caption.height).coerceAtLeast(0)
        // Continuing the example, if minGap is 92 px the gap is max(92, 300) = 300 and top is 300.
        // The brand sits at 300, status at 700 and the caption at 740, ending exactly at 800.
        val gap = max(minGap.roundToPx(), free / 2)
        // When free is smaller than the gap, top clamps to 0 and the stack runs past the height.
        // For example, free 50 with a gap of 92 puts the bottom 42 px below it.
        val top = (free - gap).coerceAtLeast(0)
        layout(constraints.maxWidth, height) {
            brand.place(0, top)
            val statusY = top + (brand.height + gap)
            // Status and caption are centred horizontally and touch vertically with no gap between
            // them.
            status.place((constraints.maxWidth - status.width) / 2, statusY)
            val captionY = statusY + status.height
            caption.place((constraints.maxWidth - caption.width) / 2, captionY)
        }
    }
}

// 庭院底图：按 TodaySceneGeometry 映射窗口；veil 越大越模糊、越亮、越淡
@Composable
internal fun LaunchCourtyardBackdrop(season: TodaySeasonScene, veil: Float, reduceMotion: Boolean) {
    // Clamped so the blur, filter and scale below stay within their v = 0…1 ranges.
    val v = veil.coerceIn(0f, 1f)
    val density = LocalDensity.current
    BoxWithConstraints(Modifier.fillMaxSize().clipToBounds()) {
        // The geometry is built from dp values, and its rect is applied below as dp, so everything
        // stays in one unit.
        val geometry = TodaySceneGeometry(Size(maxWidth.value, maxHeight.value))
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(listOf(season.look.skyTop, season.look.groundTop))
            )
        )
        Box(
            Modifier.fillMaxSize()
                .then(if (!reduceMotion && v > 0f) Modifier.blur(2.2.dp * v) else Modifier)
                .brightnessSaturation(0.04f * v, 1f - v * 0.18f)
                .scale(v * 0.03f + 1f)
        ) {
            val scene = season
            // The courtyard is rebuilt only when the base or term changes, not on every veil step.
            val courtyard = remember(scene.base, scene.term) {
                TodayInkCourtyard(scene.base, scene.term.rawValue, 0.0)
            }
            TodayInkBaseView(
                courtyard,
                Modifier
                    .offset(geometry.imageRect.left.dp, geometry.imageRect.top.dp)
                    .size(geometry.imageRect.width.dp, geometry.imageRect.height.dp),
            )
        }
    }
}

// 雾带层：opening 越大雾带越散开、越淡
@Composable
fun LaunchFogLayer(color: Color, time: Float, opening: Float, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        // Nothing is drawn past 0.87, where fade (1 − 1.15·opening) has already reached 0 and the
        // wash hit 0 at about 0.77.
        if (opening >= 0.87f) return@Canvas
        for (band in listOf(
            Band(0.22f, 0.62f, 0.78f, 0.03f, 0f, -1f),
            Band(0.5f, 0.74f, 0.86f, 0.022f, 1.7f, 1f),
            Band(0.78f, 0.7f, 0.9f, 0.026f, 3.1f, -1f),
            Band(0.36f, 0.3f, 0.42f, 0.04f, 4.2f, 1f),
        )) {
            // Sway amplitude is 5% of the width. With time in seconds from the fog clock, speed is
            // in cycles per second and phase is in radians.
            val sway = sin(band.speed * time * PI * 2 + band.phase).toFloat() * size.width * 0.05f
            // dir sends each band left or right, up to 95% of the width at opening 1, so the bands
            // part outward.
            val spread = size.width * opening * 0.95f * band.dir
            val center = Offset(size.width * 0.5f + sway + spread, size.height * band.ny)
            val fade = max(0f, 1f - 1.15f * opening)
            // The ellipse width grows from 1.9× the canvas width at opening 0, keeping the bands
            // wider than the screen.
            fillSoftEllipse(
                center,
                size.width * (0.6f * opening + 1.9f),
                size.height * band.nh,
                listOf(
                    color.copy(alpha = color.alpha * band.alpha * fade),
                    color.copy(alpha = color.alpha * band.alpha * 0.55f * fade),
                    Color.Transparent,
                ),
            )
        }
        // The flat wash fades faster than the bands, reaching 0 at opening ≈ 0.77.
        val wash = max(0f, 1f - 1.3f * opening)
        drawRect(color.copy(alpha = color.alpha * 0.34f * wash))
    }
}

// 等待指示：极细流光条
@Composable
private fun LaunchProgressLine(color: Color, modifier: Modifier = Modifier) {
    val reduceMotion = LocalReduceMotion.current
    val transition = rememberInfiniteTransition(label = "launchProgress")
    // Loops linearly from 0 to 1 every 1650 ms and jumps back to 0.
    val moving by transition.animateFloat(0f, 1f, infiniteRepeatable(tween(1650, easing = LinearEasing), RepeatMode.Restart), label = "progress")
    BoxWithConstraints(
        modifier.clip(ContinuousCapsuleShape(1.5.dp))
    ) {
        // A faint track at 12% alpha under the moving highlight.
        Box(Modifier.fillMaxSize().background(color.copy(alpha = color.alpha * 0.12f)))
        // The highlight is 42% of the bar width.
        val wpx = maxWidth.value * 0.42f
        // Moving from −wpx to the full width sweeps the highlight fully in and out. For example,
        // with a 120dp width it goes from −50.4 to 120. With reduced motion it stays still at
        // 0.29, which is (1 − 0.42) / 2, so it sits centred.
        val offX = if (reduceMotion) maxWidth.value * 0.29f else -wpx + (maxWidth.value + wpx) * moving
        Box(Modifier.offset(offX.dp).width(wpx.dp).height(maxHeight).background(
            Brush.horizontalGradient(listOf(color.copy(alpha = 0f), color.copy(alpha = color.alpha * 0.55f), color.copy(alpha = 0f)))
        ))
    }
}
