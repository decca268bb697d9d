/*
 * Renders the poetry screen: a painted scene for the current poem sits above a scrolling column
 * with the poem's controls, its optional full text and one card per famous line. The page
 * composable holds all UI state: the gloss tip, copy feedback, the whole-poem toggle, the share
 * flags and the top-bar scrim level. It sends user actions to the library, the interaction store
 * and the share helper. SceneBlock draws the crossfading picture with the date block on top, and
 * turns swipes, taps and accessibility actions into step and gloss callbacks. HaloText keeps text
 * readable over the picture.
 */
package com.belnorel.app.feature.tools.poetry

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.trackScreen
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.EaseInOut
import com.belnorel.app.design.EaseOut
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.SeasonChineseCalendar
import com.belnorel.app.ink.InkDaylight
import com.belnorel.app.ink.InkTopBarScrimBackdrop
import com.belnorel.app.ink.InkTopBarScroll
import com.belnorel.app.shared.AppLightCompletion
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.PullStretchScrollColumn
import com.belnorel.app.shared.pullStretchScene
import com.belnorel.app.shared.rememberReduceMotion
import com.belnorel.app.shared.rememberTopPullStretch
import java.time.Instant
import java.time.LocalTime
import kotlin.math.abs
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

// 诗还没载入时场景所用的占位规格。
private val waitingSpec = PoetrySceneSpec(
    PoetryLexicon.currentSeason(Instant.now()),
    null,
    PoetrySceneSpec.Weather.Clear,
    PoetrySceneSpec.Water.None,
    PoetrySceneSpec.Flora.Seasonal,
    emptySet(),
    emptySet(),
    true,
    false,
    "",
)

/**
 * Builds the whole screen from the library's current entry and the profile. Every action
 * (stepping, copying, sharing, dismissing) is handled here and passed down as a lambda.
 */
@Composable
fun PoetryAppreciationPage(
    library: PoetryAppreciationLibrary,
    profile: HomeProfile,
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit = {},
    store: AppLightInteractionStore = AppLightInteractionStore.shared,
) {
    // Runs on every recomposition, before any scene is drawn.
    PoetrySymbols.ensureRegistered()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    val insets = LocalAppSafeInsets.current
    // Collected as state so that copy markers recompute whenever the store's records change.
    val records by store.records.collectAsState()
    rememberReduceMotion()

    // Top-bar scrim opacity as reported by InkTopBarScroll. It is read by the scrim backdrop and
    // by the top bar.
    var scrimStep by remember { mutableFloatStateOf(0f) }
    val glossState = remember { mutableStateOf<BiographyGloss?>(null) }
    var gloss by glossState
    val lightFeedbackState = remember { mutableStateOf<AppLightFeedback?>(null) }
    var lightFeedback by lightFeedbackState
    val showsWholePoemState = remember { mutableStateOf(false) }
    var showsWholePoem by showsWholePoemState
    val showsPoolsState = remember { mutableStateOf(false) }
    val readingTabState = remember { mutableStateOf(PoetryReadingTabs.Translation) }
    val shareOpenState = remember { mutableStateOf(false) }
    var shareOpen by shareOpenState
    val shareChosenState = remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    val pullStretch = rememberTopPullStretch(scrollState)

    val entry = library.current
    // Keyed on the entry id, so the spec, day phase and lunar day are frozen until a different
    // entry arrives. The passing of time alone never redraws the scene. With no entry, the id is
    // -1, the chapter is 1 and the spec is null, and the null spec later falls back to
    // waitingSpec. A spec's phaseOverride wins over the current phase.
    val sceneState = remember(entry?.id) {
        val entrySpec = entry?.let { PoetryLexicon.spec(it) }
        PoetrySceneState(
            entry?.id ?: -1,
            entry?.chapter ?: 1,
            entrySpec,
            entrySpec?.phaseOverride ?: phaseOf(LocalTime.now()),
            SeasonChineseCalendar.components(Instant.now()).day,
        )
    }
    val spec = sceneState.spec
    val dayPhase = sceneState.dayPhase
    val dismissGloss = { gloss = null }
    // Keyed on the library instance, so loading is attempted once per library rather than on every
    // recomposition.
    LaunchedEffect(library) { library.loadIfNeeded() }
    // Each revision change folds the full text and drops any gloss, so a newly shown poem always
    // opens collapsed.
    LaunchedEffect(library.revision) {
        showsWholePoem = false
        gloss = null
    }
    // drop(1) skips the value emitted when collection starts, so only real scrolling dismisses the
    // gloss.
    LaunchedEffect(scrollState) { snapshotFlow { scrollState.value }.drop(1).collect { gloss = null } }
    val lifecycleOwner = LocalLifecycleOwner.current
    // 从系统分享面板回到页面时收起分享状态（未选目标则记为未完成）。
    DisposableEffect(lifecycleOwner, shareOpen) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && shareOpen) {
                scope.launch { PoetryShareResetTask(shareOpenState, shareChosenState).run() }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Store key for a line, built as chapter and order joined by a bar. For example, chapter 12
    // and line order 3 give "12|3".
    val copyKey: (PoetryEntry, PoetryFamousLine) -> String = { e, l -> "${e.chapter}|${l.order}" }
    // Linear scan over all records, matching kind, owner and key. It is called once per famous
    // line on each composition.
    val isCopied: (PoetryEntry, PoetryFamousLine) -> Boolean = { e, l ->
        records.any {
            it.kind == AppLightInteractionKind.PoemLine &&
                it.ownerID == profile.id &&
                it.subjectID == copyKey(e, l)
        }
    }
    val copiedRecords = remember(records, profile.id) {
        records.filter { it.kind == AppLightInteractionKind.PoemLine && it.ownerID == profile.id }
    }
    // Preview profiles can read but never write to the store.
    val canLeaveTrace = !profile.isPreview

    BoxWithConstraints(
        modifier
            .fillMaxSize()
            .background(BiographyStyle.paperDeep)
            .trackScreen(AnalyticsScreen.poetryShare, shareOpen),
    ) {
        val sceneWidth = maxWidth
        // The scene takes 46% of the height left after the insets. For example, a maxHeight of
        // 800dp with 40dp top and 34dp bottom insets gives 726 × 0.46 ≈ 334dp.
        val sceneHeight = (maxHeight - insets.top - insets.bottom) * 0.46f
        // Animates over 450 ms with the same easing as the scene crossfade, so the backdrop colour
        // keeps pace with the picture.
        val sky by animateColorAsState(
            poetrySkyTop(spec ?: waitingSpec, dayPhase),
            tween(450, easing = EaseInOut),
            label = "poetrySky",
        )
        // 场景后的天色与纸色底。
        Column(Modifier.fillMaxSize()) {
            // A fixed 700dp sky band sits behind the top of the page, with paper colour filling
            // whatever height remains.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(700.dp)
                    .background(sky),
            )
            Box(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(BiographyStyle.paperDeep),
            )
        }

        // pullOffset is a lambda, so the scene reads the live scroll value each time it is invoked
        // rather than one captured at composition.
        PullStretchScrollColumn(scrollState, pullStretch, Modifier.fillMaxSize()) {
            // The picture, then the paper: heading, poem and reading tabs, more poems and pools, copied lines.
            PoetryScrollColumnContent(
                pullStretch, sceneState, entry, library, sceneWidth, sceneHeight, spec, scope, insets, glossState,
                isCopied, copiedRecords, canLeaveTrace, store, profile, context, dismissGloss, scrollState,
                showsWholePoemState, showsPoolsState, readingTabState, copyKey, lightFeedbackState, shareChosenState,
                shareOpenState,
            )
        }
        // Reports a scrim step as scrolling passes through the scene height. The comparison avoids
        // writing an unchanged value back into state.
        InkTopBarScroll(scrollState, sceneHeight) { step ->
            if (step != scrimStep) scrimStep = step
        }
        InkTopBarScrimBackdrop(
            opacity = scrimStep,
            drawContainer = false,
        )
        // The second argument is true only when an entry exists and the library is off today's
        // poem. The first action logs and dismisses. The second logs, clears the gloss and steps
        // forward by one.
        PoetryTopBar(
            scrimStep,
            !library.isOnToday && library.current != null,
            {
                Analytics.click("top_bar_dismiss")
                onDismiss()
            },
            {
                Analytics.click("top_bar_gloss")
                gloss = null
                scope.launch { library.step(1) }
            },
        )

        // zIndex 5 lifts the tip bar above its siblings, which use the default z-order. It springs
        // up from the bottom edge and leaves over 200 ms.
        AnimatedVisibility(
            gloss != null,
            Modifier.align(Alignment.BottomCenter).zIndex(5f),
            enter = slideInVertically(SwiftUIAnimation.spring(0.34f, 0.86f)) { it } + fadeIn(),
            exit = slideOutVertically(tween(200, easing = EaseOut)) { it } + fadeOut(tween(200)),
        ) { PoetryGlossCardContent(glossState, insets)(this) }
        // Shows the current feedback in vermilion and writes any change back through the callback,
        // for example clearing it when done.
        AppLightCompletion(
            lightFeedback,
            { lightFeedback = it },
            BiographyStyle.vermilion,
        )
    }
}

private fun phaseOf(time: LocalTime): Double = InkDaylight.phase()

/**
 * With no entry, it returns the waiting text. Otherwise it joins dynasty, author and the bracketed
 * title, then the picture note (or nothing), then the swipe hint, for screen readers.
 */
internal fun sceneAccessibilityLabel(entry: PoetryEntry?, spec: PoetrySceneSpec?): String {
    if (entry == null) return "诗还在路上"
    val pictureNote = spec?.pictureNote ?: ""
    return "${entry.dynasty}${entry.author}《${entry.title}》。" + pictureNote + "左右滑动切换上一首、下一首"
}

/**
 * Sizes the scene to the given width and height. It stacks a crossfading picture, a bottom fade
 * into paper colour and the date block, all inside one accessible, swipeable and tappable box.
 */
@Composable
internal fun SceneBlock(
    pullOffset: () -> Float,
    state: PoetrySceneState,
    entry: PoetryEntry?,
    library: PoetryAppreciationLibrary,
    width: Dp,
    height: Dp,
    onTap: () -> Unit,
    onStep: (Int) -> Unit,
    onShowGloss: () -> Unit,
    label: String,
) {
    // clearAndSetSemantics replaces every child's semantics, so a screen reader meets one node
    // with the label and three custom actions. Each action returns true to report that it was
    // handled. All visible strings pass through ChineseScript.display.
    val accessibleScene = Modifier
        .size(width, height)
        .sceneSwipe(onStep)
        .plainClickable(onClick = onTap)
        .clearAndSetSemantics {
            contentDescription = ChineseScript.display(label)
            customActions = listOf(
                CustomAccessibilityAction(ChineseScript.display("上一首")) {
                    onStep(-1); true
                },
                CustomAccessibilityAction(ChineseScript.display("下一首")) {
                    onStep(1); true
                },
                CustomAccessibilityAction(ChineseScript.display("看画里有什么")) {
                    onShowGloss(); true
                },
            )
        }
    Box(modifier = accessibleScene) {
        // Keyed on the whole state object. A new sceneState, created only when the entry id
        // changes, fades in over 450 ms while the old one fades out.
        Crossfade(
            state,
            Modifier.size(width, height).pullStretchScene(height, pullOffset),
            tween(450, easing = EaseInOut),
            label = "poetryScene",
        ) { sceneState ->
            Box(Modifier.size(width, height)) {
                PoetryScene(
                    sceneState.spec ?: waitingSpec,
                    sceneState.chapter,
                    width,
                    height,
                    sceneState.dayPhase,
                    sceneState.lunarDay,
                )
                // Transparent down to 58% of the height, then blends to 55% paper colour at 78%
                // and to solid paper at the bottom. The picture thus melts into the page below.
                Box(
                    Modifier
                        .size(width, height)
                        .background(Brush.verticalGradient(
                            0.58f to Color.Transparent,
                            0.78f to BiographyStyle.paperDeep.copy(alpha = 0.55f),
                            1f to BiographyStyle.paperDeep,
                        )),
                )
            }
        }
        // Fills the same box as the scene. Its row aligns to the bottom and sits over the faded
        // part of the picture.
        DateBlock(
            entry = entry,
            library = library,
            modifier = Modifier
                .size(width, height)
                .padding(horizontal = 24.dp)
                .padding(bottom = 14.dp),
        )
    }
}

// 横向滑过触控阈值即切到上一首/下一首。
private fun Modifier.sceneSwipe(onStep: (Int) -> Unit): Modifier =
    pointerInput(onStep) {
        // Each gesture follows only the first pointer and sums its movement until it lifts or
        // vanishes from the event. A decision is made once, at the end.
        awaitEachGesture {
            // requireUnconsumed = false lets the swipe be seen even when the clickable on the same
            // box has already consumed the press.
            val down = awaitFirstDown(requireUnconsumed = false)
            var dragX = 0f
            var dragY = 0f
            while (true) {
                // The loop ends if the tracked pointer is missing from an event, as well as when
                // it lifts.
                val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                val delta = change.positionChange()
                dragX += delta.x
                dragY += delta.y
                if (!change.pressed) break
            }
            // Only horizontal-dominant drags past touch slop count. For example, dragX -40, dragY
            // 10 and slop 8 steps +1, so a left swipe goes to the next poem and a right swipe to
            // the previous one. Vertical drags are ignored, so scrolling never flips poems.
            if (abs(dragX) > viewConfiguration.touchSlop && abs(dragX) > abs(dragY)) {
                onStep(if (dragX < 0f) 1 else -1)
            }
        }
    }

// 两层纸色光晕叠字，让文字浮在画面上仍可读。
@Composable
private fun HaloText(
    text: String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    maxLines: Int = Int.MAX_VALUE,
    textAlign: TextAlign? = null,
) {
    // Draws the same text twice: a wide 10dp glow at 70% paper, then a tight 3dp glow at 90%
    // paper. The zero offset centres both glows on the glyphs. Both layers share maxLines and
    // ellipsis so their lines stay aligned.
    val density = LocalDensity.current
    val wideHalo = style.copy(
        shadow = Shadow(
            BiographyStyle.paperDeep.copy(alpha = 0.7f),
            Offset.Zero,
            with(density) { 10.dp.toPx() },
        ),
    )
    val tightHalo = style.copy(
        shadow = Shadow(
            BiographyStyle.paperDeep.copy(alpha = 0.9f),
            Offset.Zero,
            with(density) { 3.dp.toPx() },
        ),
    )

    Box(modifier = modifier) {
        Text(text, color = color, textAlign = textAlign, overflow = TextOverflow.Ellipsis, maxLines = maxLines, style = wideHalo)
        Text(text, color = color, textAlign = textAlign, overflow = TextOverflow.Ellipsis, maxLines = maxLines, style = tightHalo)
    }
}

/**
 * Bottom-aligned row. The left column takes up to the remaining width without forcing a fill and
 * holds the title and byline. The right column holds the pool label and the source.
 */
@Composable
private fun DateBlock(entry: PoetryEntry?, library: PoetryAppreciationLibrary, modifier: Modifier = Modifier) {
    val cutout = BiographyStyle.ink
    Row(modifier, verticalAlignment = Alignment.Bottom) {
        Column(Modifier.weight(1f, false), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // 标题超过 7 字时降一档字号。
            val title = entry?.title ?: "诗词鉴赏"
            // Counts code points, so a character outside the basic plane counts once. An
            // 8-character title gets 22sp and a 5-character one gets 28sp.
            val titleSps = if (title.codePointCount(0, title.length) > 7) 22f else 28f
            HaloText(title, TodayType.serif(titleSps, true).copy(letterSpacing = 2.sp), cutout, maxLines = 2)
            if (entry != null) Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                val smallSerif = TodayType.serif(13f)
                val inkStrong = cutout.copy(alpha = 0.9f)
                val separator = cutout.copy(alpha = 0.54f)
                HaloText(entry.dynasty, smallSerif, inkStrong)
                HaloText("·", smallSerif, separator)
                HaloText(entry.author, smallSerif, inkStrong)
                // The form and its separator appear only when displayForm is non-null.
                entry.displayForm?.let { HaloText("·", smallSerif, separator); HaloText(it, smallSerif, inkStrong) }
            }
            else {
                HaloText("在翻今天这一首", TodayType.serif(13f), cutout.copy(alpha = 0.9f))
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.End) {
            // Shows the "today" label while on today's poem and the pool title otherwise. The
            // source line below falls back to a browsing hint when the source is null or empty and
            // is clipped to one line.
            HaloText(if (library.isOnToday) "今天这首" else library.pool.title, TodayType.serif(16f, true), cutout)
            HaloText(entry?.source?.takeIf { it.isNotEmpty() } ?: "前后翻一翻", TodayType.serif(12f), cutout.copy(alpha = 0.9f), maxLines = 1)
        }
    }
}
