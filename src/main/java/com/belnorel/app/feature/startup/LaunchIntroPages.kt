/*
 * Shows a swipeable set of intro pages. A fractional progress value drives the cross-fading
 * seasonal backdrops, the page text (which shifts and fades), the header's term label and the
 * footer. Progress combines an animated float page position with the live horizontal drag offset.
 * The caller owns the integer page: a LaunchedEffect eases the float toward each new page, while
 * the pointer handler sorts gestures by direction and passes the release to onDragEnded, which
 * picks a target page or finishes and springs the drag back to zero. At most one settle job is
 * kept, and each new touch cancels it; analytics record the start, each later step, and completion
 * or skip through finish.
 */
package com.belnorel.app.feature.startup

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.DurationBasedAnimationSpec
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.analytics.TrackScreen
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.ContinuousCapsuleShape
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.Haptics
import com.belnorel.app.design.LocalReduceMotion
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.centeredStroke
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.iosTextShadow
import com.belnorel.app.design.pressable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.today.TodayVerticalText
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.feature.today.model.TodayPhenology
import com.belnorel.app.feature.today.scene.TodaySceneBase
import com.belnorel.app.feature.today.scene.TodaySeasonScene
import com.belnorel.app.ink.InkMiscIntroPaperScrims
import com.belnorel.app.ink.InkMiscLaunch

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sqrt

@Composable
fun LaunchIntroPages(
    page: Int,
    onPageChange: (Int) -> Unit,
    season: TodaySeasonScene,
    phenology: TodayPhenology,
    topInset: Float,
    bottomInset: Float,
    onFinish: () -> Unit,
    enabled: Boolean = true,
    size: DpSize,
    modifier: Modifier = Modifier,
) {
    val reduceMotion = LocalReduceMotion.current
    val ink = InkMiscLaunch.ink
    val paper = InkMiscLaunch.paper
    val lastIndex = introPages.lastIndex
    val isLast = page >= lastIndex
    val widthPt = size.width.value
    // Float page position that trails the integer page while animating; remembered once, so only
    // the first composition seeds it from page.
    val pageValue = remember { mutableFloatStateOf(page.toFloat()) }
    // Horizontal drag offset in dp, positive when the finger moves right; it is subtracted from
    // pageValue, so a leftward drag pushes progress forward.
    val dragX = remember { mutableFloatStateOf(0f) }
    val coroutineScope = rememberCoroutineScope()
    // The latest launched settle animation, kept so the next touch can cancel it before writing
    // dragX itself.
    val settleJob = remember { mutableStateOf<Job?>(null) }
    // The pointerInput block restarts only when enabled changes, so these holders let it read the
    // current page, callbacks and width without restarting.
    val currentPage = rememberUpdatedState(page)
    val currentOnPageChange = rememberUpdatedState(onPageChange)
    val currentOnFinish = rememberUpdatedState(onFinish)
    val currentWidthPt = rememberUpdatedState(widthPt)
    val density = LocalDensity.current

    // Restarting on each page change cancels any running page animation, so the new one starts
    // from wherever pageValue currently is; on first composition the values match and nothing
    // runs.
    LaunchedEffect(page) {
        if (pageValue.floatValue != page.toFloat()) {
            val from = pageValue.floatValue
            animate(
                initialValue = from,
                targetValue = page.toFloat(),
                animationSpec = pageChangeSpec(reduceMotion),
            ) { value, _ -> pageValue.floatValue = value }
        }
    }

    // Example: pageValue 2, width 400 dp, dragX -100 gives 2 + 0.25 = 2.25. The divisor is floored
    // at 1 to avoid dividing by zero, and the clamp keeps overscroll past the first or last page
    // from moving progress beyond the ends.
    val progress = ((pageValue.floatValue - dragX.floatValue / max(widthPt, 1f))).coerceIn(0f, lastIndex.toFloat())

    Box(
        modifier = modifier
            .size(size)
            .pointerInput(enabled) {
                if (!enabled) return@pointerInput
                awaitEachGesture {
                    // Waits for a down that no other handler has consumed yet.
                    val down = awaitFirstDown(requireUnconsumed = true)
                    settleJob.value?.cancel()
                    val tracker = VelocityTracker()
                    tracker.addPosition(down.uptimeMillis, down.position)
                    var horizontal: Boolean? = null
                    // The page at touch start; the release decision uses it even if the caller
                    // changes page mid-gesture.
                    val lockPage = currentPage.value
                    var dx = 0f
                    var dy = 0f
                    while (true) {
                        val event = awaitPointerEvent()
                        // If the tracked pointer is missing from an event, the gesture ends here
                        // with no settle launched.
                        val change = event.changes.firstOrNull { it.id == down.id } ?: return@awaitEachGesture
                        if (change.changedToUp()) break
                        // Distances are kept in dp so they compare directly with widthPt.
                        dx = (change.position.x - down.position.x) / density.density
                        dy = (change.position.y - down.position.y) / density.density
                        tracker.addPosition(change.uptimeMillis, change.position)
                        // Direction is decided once, when movement first exceeds the slop.
                        // Example: dx 10, dy 12 gives a length of about 15.6, which is over 14,
                        // and since |dx| < |dy| the whole gesture counts as vertical.
                        if (horizontal == null && hypot(dx, dy) > POINTER_SLOP_DP) {
                            horizontal = abs(dx) > abs(dy)
                        }
                        // Only a horizontal drag consumes its changes and moves dragX; a vertical
                        // one leaves events for other handlers.
                        if (horizontal == true) {
                            change.consume()
                            dragX.floatValue = dx
                        }
                    }
                    // Taps and vertical gestures end here; any offset left by a cancelled settle
                    // springs back to zero.
                    if (horizontal != true) {
                        if (dragX.floatValue != 0f) {
                            settleJob.value = coroutineScope.launch {
                                animate(
                                    initialValue = dragX.floatValue,
                                    targetValue = 0f,
                                    animationSpec = pageSpringSpec(reduceMotion),
                                ) { value, _ -> dragX.floatValue = value }
                            }
                        }
                        return@awaitEachGesture
                    }
                    // Velocity is converted from px/s to dp/s to match dx.
                    val velocity = tracker.calculateVelocity().x / density.density
                    // Projects the finger 0.0625 s ahead. Example: dx -60 at -1200 dp/s predicts
                    // -135, which lets a quick flick count as a longer drag.
                    val predictedDx = dx + velocity * 0.0625f
                    // Launched in the composition scope so the settle outlives this gesture block
                    // and the next touch can cancel it.
                    settleJob.value = coroutineScope.launch {
                        onDragEnded(
                            dx = dx,
                            dy = dy,
                            predicted = predictedDx,
                            widthPt = currentWidthPt.value,
                            page = lockPage,
                            lastIndex = lastIndex,
                            reduceMotion = reduceMotion,
                            dragXNow = dragX.floatValue,
                            setDragX = { dragX.floatValue = it },
                            finish = { finish(lockPage >= lastIndex, lockPage, currentOnFinish) },
                            changePage = { target -> currentOnPageChange.value(target) },
                        )
                    }
                }
            },
    ) {
        Box(Modifier.fillMaxSize()) {
            // Example: progress 2.25 gives p 2 and t 0.25, so backdrop 2 is fully opaque and
            // backdrop 3, drawn after it and so on top, shows at 0.25. Index 1, kept by the
            // rounding filter, gets 0.
            val p = floor(progress).toInt()
            val t = progress - p
            (introPages.indices)
                .filter { abs(it - progress.roundToInt()) <= 1 }
                .forEach { i ->
                    val opacity = when (i) {
                        p -> 1f
                        p + 1 -> t
                        else -> 0f
                    }
                    LaunchIntroBackdrop(
                        baseFor(season, i),
                        termIndex(season, i),
                        size,
                        i - progress,
                        Modifier.alpha(opacity),
                    )
                }
        }
        // The scrims sit above the backdrops and below the text, header and footer.
        InkMiscIntroPaperScrims(size, topInset.dp)

        // Screens under 720 dp tall scale the hero down and use smaller type and spacing.
        val compact = size.height < 720.dp
        for (i in introPages.indices) {
            // Only pages within 1.6 of progress are composed; a page's own alpha reaches zero at a
            // distance of 2/3.
            if (abs(i - progress) < 1.6f) {
                IntroPageContent(
                    page = i,
                    size = size,
                    progress = progress,
                    compact = compact,
                    topInset = topInset,
                    bottomInset = bottomInset,
                    ink = ink,
                    paper = paper,
                    selected = i == page,
                )
            }
        }
        // Rounded progress switches the term label once a drag passes the halfway point, before
        // the page itself changes.
        IntroHeader(
            page = progress.roundToInt(),
            termLabel = { termLabel(phenology, season, it) },
            topInset = topInset,
            ink = ink,
            paper = paper,
        )
        // The footer follows the integer page, so the dots and buttons change only when the page
        // is committed, not during a drag.
        IntroFooter(
            page = page,
            isLast = isLast,
            bottomInset = bottomInset,
            ink = ink,
            paper = paper,
            onSkip = {
                Analytics.click("footer_finish")
                finish(isLast, page, currentOnFinish)
            },
            onNext = {
                Analytics.click("footer_finish_2")
                if (isLast) finish(isLast, page, currentOnFinish)
                else { Haptics.selection(); onPageChange(page + 1) }
            },
        )
    }

    // Keyed on Unit, so onboardingStart fires once each time this screen enters composition.
    LaunchedEffect(Unit) {
        Analytics.track(
            AnalyticsEvent.onboardingStart,
            mapOf("flow" to AnalyticsValue.string("launch_intro")),
        )
    }
    // The first run of the page effect is skipped, so onboardingStep reports only pages reached
    // after the initial one.
    var firstPageSeen = remember { mutableStateOf(false) }
    LaunchedEffect(page) {
        if (!firstPageSeen.value) {
            firstPageSeen.value = true
            return@LaunchedEffect
        }
        Analytics.track(
            AnalyticsEvent.onboardingStep,
            mapOf(
                "flow" to AnalyticsValue.string("launch_intro"),
                "step_index" to AnalyticsValue.int(page),
            ),
        )
    }
    TrackScreen(AnalyticsScreen.launchIntro)
}

/**
 * Gives a soft haptic, records complete or skip with the page index, then calls the latest
 * onFinish. The caller decides complete: the footer passes isLast and a swipe passes lockPage >=
 * lastIndex.
 */
internal fun finish(complete: Boolean, page: Int, onFinish: State<() -> Unit>) {
    Haptics.impact(Haptics.Impact.Soft)
    Analytics.track(
        if (complete) AnalyticsEvent.onboardingComplete else AnalyticsEvent.onboardingSkip,
        mapOf(
            "flow" to AnalyticsValue.string("launch_intro"),
            "step_index" to AnalyticsValue.int(page),
        ),
    )
    onFinish.value()
}

/**
 * Six pages. Their order is tied to IntroHero's index mapping and to introOffsets, which must have
 * the same length because it is indexed by page.
 */
private val introPages = listOf(
    LaunchIntroPageContent("今日", "一座随节气变化的院子", "天、树、雪和灯，跟着二十四节气走。每天推门进来，先看今天怎么过。"),
    LaunchIntroPageContent("今日心情", "今天心里的天，拨一下", "心情气压和天气，先用一句人话告诉你；你拨一下，看和它差多少。"),
    LaunchIntroPageContent("小传", "一幅画出来的你", "留下一个日期，几点也行：那一天的天与地，画成手卷，一页页读。"),
    LaunchIntroPageContent("岁时", "往前看，日子排成一线", "节气、节日、你记下的日子，提前几天就排好；点一天，看那天宜不宜。"),
    LaunchIntroPageContent("心迹", "回头看，一天一页", "心情是这页的天，院子里做过的事是这页的字。陪着你的小家伙，也会跟着心情变样。"),
    LaunchIntroPageContent("我的", "你留下的，都收在这儿", "档案、日子、心事和收听，收成一生的手卷。不用登录，不用注册。"),
)

// Steps ahead of the current season base shown behind each page; 0 keeps today's scene.
private val introOffsets = listOf(0, 2, 3, 5, 6, 0)
/**
 * Eight scene bases in cyclic order; offsets from introOffsets wrap modulo 8.
 */
private val baseOrder = listOf(
    TodaySceneBase.SpringEarly, TodaySceneBase.Spring, TodaySceneBase.SummerEarly, TodaySceneBase.Summer,
    TodaySceneBase.AutumnEarly, TodaySceneBase.Autumn, TodaySceneBase.Winter, TodaySceneBase.WinterDeep,
)

/**
 * Fixed term name shown in the header for each shifted base. Every base in baseOrder has an entry.
 */
private val termByBase = mapOf(
    TodaySceneBase.SpringEarly to "惊蛰",
    TodaySceneBase.Spring to "清明",
    TodaySceneBase.SummerEarly to "小满",
    TodaySceneBase.Summer to "夏至",
    TodaySceneBase.AutumnEarly to "白露",
    TodaySceneBase.Autumn to "霜降",
    TodaySceneBase.Winter to "小雪",
    TodaySceneBase.WinterDeep to "大寒",
)

/**
 * A base missing from baseOrder falls back to position 0. Example: Summer sits at position 3, and
 * page 3 adds 5, so (3 + 5) % 8 = 0 gives SpringEarly.
 */
private fun baseFor(season: TodaySeasonScene, index: Int): TodaySceneBase {
    val currentIndex = baseOrder.indexOf(season.base).let { if (it >= 0) it else 0 }
    return baseOrder[(currentIndex + introOffsets[index]) % baseOrder.size]
}

/**
 * Pages with offset 0 use the real current term; shifted pages use a representative term for their
 * base, which keeps the backdrop consistent with baseFor.
 */
private fun termIndex(season: TodaySeasonScene, index: Int): Int {
    return if (introOffsets[index] == 0) season.term.rawValue
    else introRepresentativeTerm(baseFor(season, index))
}

/**
 * Pages with offset 0 (the first and last) show the live term name plus its hou label; shifted
 * pages show the fixed name from termByBase.
 */
private fun termLabel(phenology: TodayPhenology, season: TodaySeasonScene, index: Int): String {
    return if (introOffsets[index] == 0) "${phenology.termName}${phenology.houLabel}"
    else termByBase[baseFor(season, index)] ?: phenology.termName
}

/**
 * Distance in dp a finger must travel before the gesture is classified as horizontal or vertical.
 */
private const val POINTER_SLOP_DP = 14f

/**
 * Used both for the LaunchedEffect that moves pageValue and for the drag settle when the page
 * changes, so the two animations run in step.
 */
private fun pageChangeSpec(reduceMotion: Boolean): TweenSpec<Float> = if (reduceMotion) {
    tween(durationMillis = 200, easing = easeOut)
} else tween(durationMillis = 700, easing = easeInOut)

/**
 * Used when the drag springs back without a page change, or after a tap or vertical gesture.
 */
private fun pageSpringSpec(reduceMotion: Boolean): FiniteAnimationSpec<Float> = if (reduceMotion) tween(durationMillis = 200, easing = easeOut)
else SwiftUIAnimation.spring(0.5f, 0.9f)

/**
 * Decides what a finished horizontal drag does, then animates dragX back to zero. It suspends
 * until that animation ends or its job is cancelled.
 */
internal suspend fun onDragEnded(
    dx: Float,
    dy: Float,
    predicted: Float,
    widthPt: Float,
    page: Int,
    lastIndex: Int,
    reduceMotion: Boolean,
    dragXNow: Float,
    setDragX: (Float) -> Unit,
    finish: () -> Unit,
    changePage: (Int) -> Unit,
) {
    // On the last page, a release that is leftward, zero, or mostly vertical (|dx| <= 0.8|dy|)
    // finishes the intro. It returns without animating dragX; only a rightward, mostly horizontal
    // drag can go back a page.
    if (page >= lastIndex && (dx <= 0f || abs(dx) <= abs(dy) * 0.8f)) {
        finish()
        return
    }
    // Either a drag past 18% of the width or a predicted position past 45% moves one page, and
    // never past either end. Example: at width 400, dx -80 passes -72 and goes forward, while dx
    // -40 with predicted -190 passes -180 and also goes forward.
    val target = when {
        ((dx < -widthPt * 0.18f) || (predicted < -widthPt * 0.45f)) && page < lastIndex -> page + 1
        ((dx > widthPt * 0.18f) || (predicted > widthPt * 0.45f)) && page > 0 -> page - 1
        else -> page
    }
    if (target != page) Haptics.selection()
    // With a page change, dragX and pageValue both use pageChangeSpec. Example: release at page 2
    // with dragX -100 on width 400 gives progress 2.25 + 0.75e as the shared easing e goes from 0
    // to 1, with no jump.
    val spec = if (target != page) pageChangeSpec(reduceMotion) else pageSpringSpec(reduceMotion)
    // Called before animate, because animate suspends until the settle is done.
    if (target != page) changePage(target)
    animate(initialValue = dragXNow, targetValue = 0f, animationSpec = spec) { value, _ -> setDragX(value) }
}

@Composable
private fun IntroPageContent(
    page: Int,
    size: DpSize,
    progress: Float,
    compact: Boolean,
    topInset: Float,
    bottomInset: Float,
    ink: Color,
    paper: Color,
    selected: Boolean,
) {
    val content = introPages[page]
    // Signed distance of this page from progress: negative for pages already passed, positive for
    // pages ahead.
    val offset = page - progress
    val titleHeight = if (compact) 168.dp else 184.dp
    Column(
        modifier = Modifier
            .size(size)
            .graphicsLayer {
                // The text shifts by 32% of the width per page of distance, slower than the
                // finger. Example: offset 0.4 moves it 0.128 of the width and gives alpha 0.4.
                translationX = size.width.toPx() * offset * 0.32f
                alpha = max(0f, 1f - abs(offset) * 1.5f)
            },
    ) {
        // Reserves room for the header, which is laid out separately on top.
        Spacer(Modifier.height(topInset.dp + 74.dp))
        // The hero takes whatever height is left after the fixed text block and the spacers.
        Box(
            modifier = Modifier.fillMaxWidth().weight(1f).scale(if (compact) 0.86f else 1f),
            contentAlignment = Alignment.Center,
        ) {
            IntroHero(page, selected)
        }
        // The text block has a fixed height, so the tag and title stay at the same place on every
        // page whatever the body length.
        Column(
            modifier = Modifier
                .height(titleHeight)
                .fillMaxWidth()
                .padding(horizontal = 28.dp),
            verticalArrangement = Arrangement.spacedBy(if (compact) 9.dp else 12.dp),
        ) {
            Text(
                text = content.tag,
                modifier = Modifier
                    .centeredStroke(ContinuousRoundedRectShape(2.dp), ink.copy(alpha = ink.alpha * 0.5f), 0.9.dp)
                    .padding(horizontal = 9.dp, vertical = 3.5.dp),
                color = ink.copy(alpha = ink.alpha * 0.86f),
                style = TodayType.serif(12f, true).copy(
                    letterSpacing = 2.sp,
                    shadow = iosTextShadow(paper.copy(alpha = 0.75f), 8.dp),
                ),
            )
            Text(
                text = content.title,
                color = ink,
                style = TodayType.serif(if (compact) 26f else 29f, true).copy(
                    letterSpacing = 1.sp,
                    shadow = iosTextShadow(paper.copy(alpha = 0.75f), 8.dp),
                ),
            )
            Text(
                text = content.body,
                color = ink.copy(alpha = ink.alpha * 0.74f),
                style = TodayType.serif(if (compact) 14f else 15f)
                    .withLineSpacing(7f)
                    .copy(shadow = iosTextShadow(paper.copy(alpha = 0.75f), 8.dp)),
            )
        }
        // Reserves room for the footer, which is laid out separately on top.
        Spacer(Modifier.height(bottomInset.dp + 92.dp))
    }
}

/**
 * Page 0 and any index not listed draw no hero, so only the backdrop shows there. selected lets a
 * hero react only to the committed page.
 */
@Composable
private fun IntroHero(page: Int, selected: Boolean) {
    when (page) {
        1 -> LaunchHeroMood(selected)
        2 -> LaunchHeroBiography(selected)
        3 -> LaunchHeroAhead(selected)
        4 -> LaunchHeroPet(selected)
        5 -> LaunchHeroMine(selected)
    }
}

/**
 * Draws the top bar. The term label cross-fades over 700 ms whenever termLabel(page) returns a
 * different string.
 */
@Composable
private fun IntroHeader(page: Int, termLabel: (Int) -> String, topInset: Float, ink: Color, paper: Color) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 28.dp)
            .padding(top = topInset.dp + 14.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            text = "灵栖元气",
            modifier = Modifier.padding(top = 2.dp),
            color = ink.copy(alpha = ink.alpha * 0.9f),
            style = TodayType.serif(16f, true).copy(
                letterSpacing = 3.sp,
                shadow = iosTextShadow(paper.copy(alpha = 0.70f), 6.dp),
            ),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Box(
                modifier = Modifier
                    .padding(top = 6.dp)
                    .size(18.dp)
                    .centeredStroke(RectangleShape, TodayPalette.seal, 1.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "今",
                    color = TodayPalette.seal,
                    style = TodayType.serif(10f).copy(shadow = iosTextShadow(paper.copy(alpha = 0.70f), 6.dp)),
                )
            }
            Crossfade(
                targetState = termLabel(page),
                animationSpec = tween(700, easing = easeInOut),
                label = "termLabel",
            ) { label ->
                TodayVerticalText(label, 15f, ink.copy(alpha = ink.alpha * 0.9f), 4.5f)
            }
        }
    }
}

/**
 * Draws the page dots, the skip button and the next or finish button, aligned to the bottom edge.
 */
@Composable
private fun IntroFooter(
    page: Int,
    isLast: Boolean,
    bottomInset: Float,
    ink: Color,
    paper: Color,
    onSkip: () -> Unit,
    onNext: () -> Unit,
) {
    val reduceMotion = LocalReduceMotion.current
    Column(verticalArrangement = Arrangement.Bottom, modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 28.dp)
                .padding(bottom = max(24f, bottomInset + 14f).dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.CenterVertically) {
                // With reduced motion the dots snap to their new width and opacity instead of
                // tweening.
                val spec: DurationBasedAnimationSpec<Dp> = if (reduceMotion) snap() else tween(250, easing = easeInOut)
                for (i in introPages.indices) {
                    // The current page's dot widens to 18 dp; the others stay 6 dp.
                    val width by animateDpAsState(
                        targetValue = if (i == page) 18.dp else 6.dp,
                        animationSpec = spec,
                        label = "dotW",
                    )
                    val alphaDot by animateFloatAsState(
                        targetValue = if (i == page) 0.86f else 0.24f,
                        animationSpec = if (reduceMotion) snap() else tween(250, easing = easeInOut),
                        label = "dotA",
                    )
                    Box(
                        modifier = Modifier
                            .size(width, 6.dp)
                            .background(ink.copy(alpha = ink.alpha * alphaDot), ContinuousCapsuleShape(6.dp)),
                    )
                }
            }
            Spacer(Modifier.weight(1f).widthIn(min = 8.dp))
            // The skip button is hidden on the last page, leaving only the finish action.
            AnimatedVisibility(
                visible = !isLast,
                enter = if (reduceMotion) fadeIn(tween(0)) else fadeIn(tween(250, easing = easeInOut)) + expandHorizontally(tween(250, easing = easeInOut)),
                exit = if (reduceMotion) fadeOut(tween(0)) else fadeOut(tween(250, easing = easeInOut)) + shrinkHorizontally(tween(250, easing = easeInOut)),
            ) {
                Box(
                    modifier = Modifier
                        .padding(end = 12.dp)
                        .pressable(onClick = onSkip)
                        .height(44.dp)
                        .background(paper.copy(alpha = 0.6f), ContinuousCapsuleShape(44.dp))
                        .centeredStroke(ContinuousCapsuleShape(44.dp), ink.copy(alpha = ink.alpha * 0.4f), 0.9.dp)
                        .padding(horizontal = 18.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "跳过",
                        color = ink,
                        style = TodayType.serif(14f, true).copy(letterSpacing = 1.sp),
                    )
                }
            }

            // On the last page the main button changes its label and gets wider padding, and
            // onNext finishes instead of advancing.
            Row(
                modifier = Modifier
                    .pressable(onClick = onNext)
                    .height(44.dp)
                    .background(ink.copy(alpha = ink.alpha * 0.92f), ContinuousCapsuleShape(44.dp))
                    .padding(horizontal = if (isLast) 26.dp else 20.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(
                    text = if (isLast) "走进院子" else "下一页",
                    color = paper,
                    style = TodayType.serif(15f, true).copy(letterSpacing = 1.5.sp),
                )
                ArrowRightGlyph(color = paper, size = 12.dp)
            }
        }
    }
}

/**
 * Draws a right-pointing arrow: a round-capped shaft plus a chevron. All points are fractions of
 * the canvas, so it scales with size.
 */
@Composable
fun ArrowRightGlyph(color: Color, size: Dp) {
    Canvas(modifier = Modifier.size(size)) {
        // Inside the Canvas lambda, plain size is still the Dp parameter and this.size is the
        // canvas Size; the stroke is 13% of the Dp size.
        val strokeWidth = size.toPx() * 0.13f
        val w = this.size.width
        val h = this.size.height
        drawLine(color = color, start = Offset(w * 0.04f, h * 0.5f), end = Offset(w * 0.94f, h * 0.5f), strokeWidth = strokeWidth, cap = StrokeCap.Round)
        Path().apply {
            moveTo(w * 0.58f, h * 0.14f)
            lineTo(w * 0.96f, h * 0.5f)
            lineTo(w * 0.58f, h * 0.86f)
        }.also { drawPath(path = it, color = color, style = Stroke(width = strokeWidth, cap = StrokeCap.Round, join = StrokeJoin.Round)) }
    }
}

/**
 * Euclidean length of (x, y), used to compare pointer movement against the direction slop.
 */
internal fun hypot(x: Float, y: Float): Float = sqrt(x * x + y * y)
