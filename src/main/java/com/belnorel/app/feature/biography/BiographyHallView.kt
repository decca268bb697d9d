/*
 * Shows one profile's biography hall and keeps the hall's shared state: touch points, the gloss
 * and hotspot cards, chapter positions, the sticky bar and the top scrim. BiographyHallViewContent
 * draws the body. Touches are recorded into a BiographyTouchBox, and a tap on the birth scene is
 * mapped by sceneHotspot to a hotspot that tapSpot turns into a hotspot card anchored at the last
 * touch. Opening a gloss clears the hotspot card and opening a hotspot card clears the gloss, so
 * at most one of them is set. A single collector watches the scroll offset, the bar position and
 * the chapter tops, and updates the scrim, stickiness, current chapter and card state. jump
 * scrolls to a chapter from the recorded tops.
 */
package com.belnorel.app.feature.biography

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.waitForUpOrCancellation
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.biography.ink.BiographyDeerPose
import com.belnorel.app.feature.biography.ink.BiographyHotspot
import com.belnorel.app.feature.biography.ink.BiographySceneLayout
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.feature.biography.ink.BiographySceneView
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.biography.ui.BiographyGlossCard
import com.belnorel.app.feature.today.BiographyChapter
import com.belnorel.app.shared.TopBarProfile
import com.belnorel.app.shared.TopBarProfileSwitcherOverlay
import com.belnorel.app.shared.rememberTopPullStretch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Height of the hall's top bar in dp; the scroll spy keeps its rule below it. */
internal const val BarHeight = 52f

/**
 * The biography hall: the birth scene, the heading, the chapter bar and the six chapter sheets,
 * with the gloss and hotspot cards over them. The body is [BiographyHallViewContent].
 */
@Composable
fun BiographyHallView(
    profile: HomeProfile,
    viewModel: BiographyViewModel,
    onDismiss: () -> Unit,
    onUnroll: () -> Unit,
    linkActions: BiographyPageLinks = BiographyPageLinks(),
    profiles: List<HomeProfile>? = null,
    isProfilePickerPresented: Boolean = false,
    onProfilePickerChange: (Boolean) -> Unit = {},
    onSelectProfileForLedger: (HomeProfile) -> Unit = {},
    onCreateProfileFromLedger: () -> Unit = {},
) {
    // The user session is read as a delegate, so the retry and archive calls get its value at the
    // time they run.
    val session = LocalAppSession.current
    val userSession by session.userSession.collectAsState()
    val sessionProfiles = session.profiles.collectAsState()
    // Profiles passed in take priority over the session's list; the updated-state holder lets the
    // content read the latest list.
    val listed = rememberUpdatedState(profiles ?: sessionProfiles.value)
    val insets = LocalAppSafeInsets.current
    val density = LocalDensity.current
    val haptic = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    val pullStretch = rememberTopPullStretch(scrollState)
    // One touch box, shared by the touch recorder and the card anchors.
    val touch = remember { BiographyTouchBox() }
    val gloss = remember { mutableStateOf<BiographyGloss?>(null) }
    val spotInfo = remember { mutableStateOf<BiographySpotInfo?>(null) }
    val glossAnchor = remember { mutableStateOf(Offset.Zero) }
    val glossScrollY = remember { mutableFloatStateOf(0f) }
    val contentRootTopPx = remember { mutableFloatStateOf(0f) }
    val viewportPx = remember { mutableFloatStateOf(0f) }
    val currentChapter = remember { mutableStateOf(BiographyChapter.day) }
    // Chapter tops in pixels, keyed by chapter; jump and the scroll collector both read them.
    val chapterTops = remember { mutableStateMapOf<BiographyChapter, Float>() }
    val barTopPx = remember { mutableFloatStateOf(0f) }
    val expanded = remember { mutableStateOf(emptySet<BiographyChapter>()) }
    val barSticky = remember { mutableStateOf(false) }
    val pickerOpenedAtY = remember { mutableStateOf(0f) }
    val scrimStep = remember { mutableFloatStateOf(0f) }
    // The hall's top edge in dp: the status inset plus the 52 dp bar.
    val topInset = insets.top.value + BarHeight
    // Rebuilt whenever any of its inputs changes, so it never holds an old scroll state or
    // density.
    val jumper = remember(haptic, chapterTops, topInset, density, scope, scrollState) {
        ChapterJumpHandler(haptic, chapterTops, topInset, density, scope, scrollState)
    }
    // showGloss anchors the gloss at the last touch point and scroll offset and clears the hotspot
    // card, so only one card is open.
    val chapterEnv = HallChapterEnv(
        profile = profile,
        viewModel = viewModel,
        links = linkActions,
        retryBook = { viewModel.retryBook(profile, userSession) },
        showGloss = { g ->
            glossAnchor.value = touch.point
            glossScrollY.floatValue = touch.scrollY
            spotInfo.value = null
            gloss.value = g
        },
        jump = jumper,
    )
    // The archive (chart, GeJu, energy) fills the chart table and the lucky block.
    LaunchedEffect(profile.id) { viewModel.loadArchive(profile, userSession) }
    // The effects below read the picker flag and callback through these holders, so they see the
    // current values.
    val pickerPresented = rememberUpdatedState(isProfilePickerPresented)
    val pickerChange = rememberUpdatedState(onProfilePickerChange)
    val pickerBaseline = remember { mutableStateOf<Float?>(null) }
    // When the picker opens, the recorded opening offset becomes the baseline; it is cleared to
    // null when the picker closes.
    LaunchedEffect(isProfilePickerPresented) {
        pickerBaseline.value = if (isProfilePickerPresented) pickerOpenedAtY.value else null
    }
    // Launched once, so the density and topInset given to the collector are those of the first
    // composition.
    LaunchedEffect(Unit) {
        // toMap copies the chapter tops into the emitted value, so an added or moved chapter
        // produces a new Triple; snapshotFlow skips values equal to the previous one.
        snapshotFlow { Triple(scrollState.value, barTopPx.floatValue, chapterTops.toMap()) }.collect(
            BiographyScrollCollector(
                density, touch, topInset, scrimStep, pickerBaseline, pickerPresented, pickerChange,
                gloss, spotInfo, glossScrollY, barSticky, viewportPx, currentChapter,
            ),
        )
    }
    BoxWithConstraints(Modifier.fillMaxSize().background(BiographyStyle.paperDeep)) {
        // The content call returns a function of the BoxWithConstraints scope, which is applied to
        // this scope here.
        BiographyHallViewContent(
            statusTop = insets.top.value,
            navBottom = insets.bottom.value,
            draft = viewModel.draft.value,
            viewModel = viewModel,
            touch = touch,
            pullStretch = pullStretch,
            scrollState = scrollState,
            profile = profile,
            topScrim = scrimStep.floatValue,
            isProfilePickerPresented = isProfilePickerPresented,
            onDismiss = onDismiss,
            onProfilePickerPresentedChange = onProfilePickerChange,
            onUnroll = onUnroll,
            haptic = haptic,
            topInset = topInset,
            density = density,
            scope = scope,
            session = session,
            onCreateProfile = onCreateProfileFromLedger,
            onSelectProfile = onSelectProfileForLedger,
            contentRootTopPx = contentRootTopPx,
            viewportPx = viewportPx,
            gloss = gloss,
            spotInfo = spotInfo,
            glossAnchor = glossAnchor,
            glossScrollY = glossScrollY,
            chapterEnv = chapterEnv,
            currentChapter = currentChapter,
            chapterTops = chapterTops,
            barTopPx = barTopPx,
            expanded = expanded,
            barSticky = barSticky,
            pickerOpenedAtY = pickerOpenedAtY,
            profiles = listed,
        )(this)
    }
}

/** Scrolls so the chapter's top sits 78 dp below [topInset]; a chapter not laid out yet is ignored. */
internal fun jump(
    haptic: HapticFeedback,
    chapterTops: SnapshotStateMap<BiographyChapter, Float>,
    topInset: Float,
    density: Density,
    scope: CoroutineScope,
    scrollState: ScrollState,
    chapter: BiographyChapter,
) {
    // A chapter with no recorded top returns before the haptic, so nothing happens.
    val topPx = chapterTops[chapter] ?: return
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    // For example, a top of 2000 px with topInset 76 dp at density 3 targets 2000 - 154 × 3 = 1538
    // px. ScrollState clamps the scroll to its range, so a negative target ends at 0.
    scope.launch { scrollState.animateScrollTo((topPx - (topInset + 78f) * density.density).toInt()) }
}

/**
 * Closes both cards at once.
 */
internal fun dismissCards(gloss: MutableState<BiographyGloss?>, spotInfo: MutableState<BiographySpotInfo?>) {
    gloss.value = null
    spotInfo.value = null
}

/** Opens the hotspot card for [hotspot] at the last touch point. */
internal fun tapSpot(
    draft: BiographyDraft,
    haptic: HapticFeedback,
    touch: BiographyTouchBox,
    viewModel: BiographyViewModel,
    spotInfo: MutableState<BiographySpotInfo?>,
    glossAnchor: MutableState<Offset>,
    glossScrollY: MutableFloatState,
    gloss: MutableState<BiographyGloss?>,
    hotspot: BiographyHotspot,
) {
    // The event name is built from the lowercased hotspot name.
    Analytics.click("biography_scene_spot_${hotspot.name.lowercase()}")
    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    val plain = viewModel.plain
    // The text prefers the view model's plain version where it exists. Remedy belongs to the
    // weather chapter with its remedy line and element, Road uses the journey theme, and Seals,
    // Lamps, Road and Deer carry no element.
    val (chapter, body, element) = when (hotspot) {
        BiographyHotspot.Seals -> Triple(BiographyChapter.day, draft.birth.line, null)
        BiographyHotspot.Figure -> Triple(BiographyChapter.figure, plain?.figure ?: draft.figure.line, draft.figure.element)
        BiographyHotspot.Weather -> Triple(BiographyChapter.weather, plain?.weather ?: draft.weather.line, draft.weather.dominant)
        BiographyHotspot.Lamps -> Triple(BiographyChapter.lamps, plain?.lamps ?: draft.support.line, null)
        BiographyHotspot.Remedy -> Triple(BiographyChapter.weather, draft.weather.remedyLine ?: draft.weather.line, draft.weather.remedyElement)
        BiographyHotspot.Road -> Triple(BiographyChapter.stage, viewModel.journey.value?.theme ?: draft.structure.plain, null)
        BiographyHotspot.Deer -> Triple(BiographyChapter.people, plain?.peopleHero ?: draft.thesis.lesson, null)
    }
    // The card is anchored at the last recorded touch, and the gloss is cleared so the hotspot
    // card is the only one open.
    glossAnchor.value = touch.point
    glossScrollY.floatValue = touch.scrollY
    gloss.value = null
    spotInfo.value = BiographySpotInfo(hotspot, chapter.title, body, chapter, element)
}

/**
 * Adapts the scene callback's argument order to tapSpot.
 */
internal fun handleScenePoint(
    hit: BiographyHotspot,
    draft: BiographyDraft,
    viewModel: BiographyViewModel,
    touch: BiographyTouchBox,
    glossAnchor: MutableState<Offset>,
    gloss: MutableState<BiographyGloss?>,
    spotInfo: MutableState<BiographySpotInfo?>,
    glossScrollY: MutableFloatState,
    haptic: HapticFeedback,
) = tapSpot(draft, haptic, touch, viewModel, spotInfo, glossAnchor, glossScrollY, gloss, hit)

/** Records every touch-down point and calls [onTap] when a press ends unconsumed. */
internal fun Modifier.touchRecorder(onPoint: (Offset) -> Unit, onTap: () -> Unit): Modifier = composed {
    // The holders let pointerInput(Unit) keep a single coroutine while always calling the latest
    // callbacks.
    val down = rememberUpdatedState(onPoint)
    val far = rememberUpdatedState(onTap)
    pointerInput(Unit) { recordTouches(down, far) }
}

/**
 * requireUnconsumed = false reports a touch-down even when another handler consumed it.
 * waitForUpOrCancellation returns null when the release is consumed or the pointer leaves, and
 * then onTap is not called.
 */
internal fun touchGesture(down: State<(Offset) -> Unit>, far: State<() -> Unit>): suspend AwaitPointerEventScope.() -> Unit = {
    val first = awaitFirstDown(requireUnconsumed = false)
    down.value(first.position)
    if (waitForUpOrCancellation() != null) far.value()
}

/** The accent shades of one element. */
internal class BiographyAccent(val deep: Color)

/**
 * A null element gives no accent.
 */
internal fun uiAccentPalette(element: String?): BiographyAccent? =
    element?.let { BiographyAccent(BiographyElementPalette.color(it)) }

/** Room kept at the trailing edge for the profile popover; wider while the top bar is clear. */
internal fun profilePopoverTrailingInset(clearBar: Boolean): Float = if (clearBar) 16f else 12f

/**
 * Each property reads through to the wrapped profile, so the top bar always sees its current
 * values.
 */
internal class HallTopBarProfile(val profile: HomeProfile) : TopBarProfile {
    override val id: String get() = profile.id
    override val name: String get() = profile.name
    override val isPreview: Boolean get() = profile.isPreview
}

/** The birth scene at the head of the hall; a tap picks the hotspot under it. */
@Composable
internal fun SceneBlock(
    profile: HomeProfile,
    viewModel: BiographyViewModel,
    draft: BiographyDraft?,
    width: Float,
    sceneHeight: Float,
    statusTop: Float,
    hotspot: BiographyHotspot?,
    onScenePoint: (BiographyHotspot) -> Unit,
    progress: () -> Float,
) {
    // The scene height is extended by the status inset.
    val height = sceneHeight + statusTop
    Box(Modifier.fillMaxWidth().height(height.dp).clipToBounds()) {
        // Without a draft the box still takes its full height, but draws nothing.
        if (draft == null) return@Box
        // The layout is rebuilt only when the width or height changes.
        val layout = remember(width, height) { BiographySceneLayout(width, height, 0) }
        // Keyed on the draft version and profile id; the journey is read when the model is built,
        // so a later journey change alone does not rebuild the scene.
        val model = remember(draft.version, profile.id) {
            BiographySceneModel.cached(draft, viewModel.journey.value, BiographySceneModel.Moment.Birth)
        }
        val onPoint = rememberUpdatedState(onScenePoint)
        // The camera shift moves the scene left, and the vertical offset follows scroll progress
        // at 0.3, so progress 100 moves it 30 dp. progress() is read during composition here.
        Box(
            Modifier.offset(x = (-layout.birthCameraX).dp, y = (progress() * 0.3f).dp)
                .pointerInput(layout) {
                    // Tap pixels are divided by density into the layout's dp units, and the
                    // gesture restarts when the layout changes.
                    detectTapGestures { p ->
                        onPoint.value(sceneHotspot(p.x / density, p.y / density, layout))
                    }
                },
        ) {
            BiographySceneView(model, layout, pose = BiographyDeerPose.Lying, focus = hotspot)
        }
    }
}

/** Maps a point in scene coordinates to the hotspot drawn there. */
internal fun sceneHotspot(x: Float, y: Float, layout: BiographySceneLayout): BiographyHotspot {
    // The deer sits 1.18 figure widths left of the figure's centre.
    val deerX = layout.figureX - layout.figureWidth * 1.18f
    // The first matching rule wins. With figureX 200 and figureWidth 40: the figure spans 180–220,
    // the deer 140.8–164.8 and the remedy 163.2–179.2, so the overlap at 163.2–164.8 goes to Deer.
    // Anything above 55% of the horizon height is Weather, whatever its x. Below the horizon,
    // points more than 22% of the height lower are Road and the rest are Seals; what remains,
    // between 55% of the horizon height and the horizon, is Lamps.
    return when {
        y < layout.horizonY * 0.55f -> BiographyHotspot.Weather
        kotlin.math.abs(x - layout.figureX) <= layout.figureWidth * 0.5f -> BiographyHotspot.Figure
        kotlin.math.abs(x - deerX) <= layout.figureWidth * 0.3f -> BiographyHotspot.Deer
        kotlin.math.abs(x - (layout.figureX - layout.figureWidth * 0.72f)) <= layout.figureWidth * 0.2f -> BiographyHotspot.Remedy
        y > layout.horizonY + layout.height * 0.22f -> BiographyHotspot.Road
        y > layout.horizonY -> BiographyHotspot.Seals
        else -> BiographyHotspot.Lamps
    }
}

/** Name, thesis headline and lesson under the scene. */
@Composable
internal fun Heading(
    profile: HomeProfile,
    draft: BiographyDraft,
    viewModel: BiographyViewModel,
    textWidth: Float,
    chapterEnv: HallChapterEnv,
    modifier: Modifier = Modifier,
) {
    Column(modifier.width(textWidth.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("${profile.name} · ${draft.birth.dateText}", style = TodayType.serif(13f), color = BiographyStyle.ink3)
        Text(draft.thesis.headline, style = TodayType.serif(26f, bold = true), color = BiographyStyle.ink)
        // The lesson prefers the plain-language line when the view model has one.
        Text(viewModel.plain?.lessonLine ?: draft.thesis.lesson, style = TodayType.serif(15f), color = BiographyStyle.ink2)
    }
}

/** Back, the current chapter once the bar is sticky, the profile picker and the unroll button. */
@Composable
internal fun HallTopBar(
    profile: HomeProfile,
    scrim: Float,
    barSticky: Boolean,
    currentChapter: BiographyChapter,
    isProfilePickerPresented: Boolean,
    onBack: () -> Unit,
    onPickerToggle: () -> Unit,
    onUnroll: () -> Unit,
    onChapterTap: (BiographyChapter) -> Unit,
) {
    val insets = LocalAppSafeInsets.current
    // Top padding is applied before the fixed height, so the bar covers the status inset plus 52
    // dp, matching topInset in BiographyHallView.
    Row(
        Modifier.fillMaxWidth().background(BiographyStyle.paper.copy(alpha = scrim))
            .padding(top = insets.top).height(BarHeight.dp).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("返回", style = TodayType.serif(15f), color = BiographyStyle.ink, modifier = Modifier.plainClickable(onClick = onBack))
        Box(Modifier.weight(1f)) {
            // The chapter title shows only while the bar is sticky; tapping it reports the current
            // chapter to onChapterTap.
            if (barSticky) {
                Text(currentChapter.title, style = TodayType.serif(15f, bold = true), color = BiographyStyle.ink,
                    modifier = Modifier.plainClickable { onChapterTap(currentChapter) })
            }
        }
        Text(profile.name + if (isProfilePickerPresented) " ▴" else " ▾", style = TodayType.serif(14f),
            color = BiographyStyle.ink2, modifier = Modifier.plainClickable(onClick = onPickerToggle))
        Text("展卷", style = TodayType.serif(14f, bold = true), color = BiographyStyle.vermilion,
            modifier = Modifier.plainClickable(onClick = onUnroll))
    }
}

/** Places a card below its anchor, or above it when there is no room below. */
@Composable
internal fun PlacedCard(
    visible: Boolean,
    yPt: Float,
    rise: Float,
    roomBelow: Boolean,
    h: Float,
    content: @Composable () -> Unit,
) {
    // Below the anchor, the card sits 18 dp under it. Above, it starts 240 dp higher, but not
    // above 0; for example, an anchor at 500 gives 260. It is then kept at most h - 60.
    val y = if (roomBelow) yPt + 18f else (yPt - 240f).coerceAtLeast(0f)
    Box(Modifier.fillMaxWidth().offset(y = y.coerceAtMost(h - 60f).dp).zIndex(1f)) {
        // rise * 2 is the slide distance in pixels for both enter and exit; the zIndex keeps the
        // card over the sheets.
        AnimatedVisibility(
            visible = visible,
            enter = fadeIn(tween(220)) + slideInVertically(tween(220)) { (rise * 2).toInt() },
            exit = fadeOut(tween(180)) + slideOutVertically(tween(180)) { (rise * 2).toInt() },
        ) { content() }
    }
}

/**
 * Shows the gloss in the shared gloss card, with onDismiss as its close action.
 */
@Composable
internal fun BiographyGossipCard(gloss: BiographyGloss, onDismiss: () -> Unit) =
    BiographyGlossCard(gloss = gloss, onClose = onDismiss)

/** The hotspot card: title, body and a link into the chapter it belongs to. */
@Composable
internal fun BiographySpotCard(
    info: BiographySpotInfo,
    shade: Color,
    onDismiss: () -> Unit,
    onJump: (BiographySpotInfo) -> Unit,
) {
    Column(
        Modifier.padding(horizontal = 16.dp).fillMaxWidth().background(BiographyStyle.paper).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(Modifier.size(8.dp).background(shade))
            Text(info.title, style = TodayType.serif(16f, bold = true), color = BiographyStyle.ink, modifier = Modifier.weight(1f))
            Text("×", style = TodayType.serif(16f), color = BiographyStyle.ink3, modifier = Modifier.plainClickable(onClick = onDismiss))
        }
        Text(info.body, style = TodayType.serif(14f), color = BiographyStyle.ink)
        // The link into the chapter appears only when the card has a chapter.
        if (info.chapter != null) {
            Text("翻到「${info.chapter.title}」", style = TodayType.serif(13f, bold = true), color = BiographyStyle.vermilion,
                modifier = Modifier.plainClickable { onJump(info) })
        }
    }
}
