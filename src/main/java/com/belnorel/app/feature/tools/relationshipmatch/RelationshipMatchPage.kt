/*
 * Renders the relationship-pairing page, its empty state and the shared helpers its child views
 * call. RelationshipMatchPage collects the view model's flows, the session profiles and the like
 * records, and creates many remembered state holders. It hands all of them, unread, to
 * RelationshipMatchBoxContent, which draws the page. The top-level helpers change those same
 * holders and call the view model, so a swap, partner choice or action toggle flows back into the
 * collected state and recomposes the page. A load key built from the profile id, the profile ids
 * and the demo flag restarts partner resolution and loading whenever any of them changes.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.iosTextShadow
import com.belnorel.app.design.pressable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.season.support.BiographyGentle
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkGlyphWeight
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.ink.InkTopBarCapsuleButton
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.SFSymbolIcon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val DemoHotOutset = 12

// Transparent over the upper part of the scene, fading into the deep paper colour at the bottom.
private val SceneBottomFade = Brush.verticalGradient(
    0.0f to Color.Transparent,
    0.58f to Color.Transparent,
    0.78f to BiographyStyle.paperDeep.copy(alpha = 0.55f),
    1.0f to BiographyStyle.paperDeep
)

/**
 * Page entry point. The default model is remembered per composition, so it survives recomposition
 * but not leaving the page; the store defaults to the shared instance. Every flow is collected
 * here, but only book, mode and profiles are read through delegates in this body. Other values go
 * down as State objects, so when they change only the composables that read them recompose, not
 * this whole function.
 */
@Composable
fun RelationshipMatchPage(
    profile: HomeProfile,
    onDismiss: () -> Unit,
    onCreateProfile: () -> Unit = {},
    onOpenProfileBiography: (HomeProfile) -> Unit = {},
    onOpenCurrentReference: () -> Unit = {},
    onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit = {},
    model: RelationshipPairViewModel = remember { RelationshipPairViewModel() },
    store: RelationshipPairStore = RelationshipPairStore.shared
) {
    val session = LocalAppSession.current
    val likeStore = AppLightInteractionStore.shared
    val scope = rememberCoroutineScope()
    val bookState = model.book.collectAsState()
    val book by bookState
    val phaseState = model.phase.collectAsState()
    val modeState = model.mode.collectAsState()
    val mode by modeState
    val partnerState = model.partner.collectAsState()
    val candidatesState = model.candidates.collectAsState()
    val relationIdState = model.relationId.collectAsState()
    val profilesState = session.profiles.collectAsState()
    val profiles by profilesState
    val likesState = likeStore.records.collectAsState()
    var dragOffset by remember { mutableStateOf(0f) }
    var showHint by remember { mutableStateOf(false) }
    var usedHints by remember { mutableStateOf(setOf<String>()) }
    var clarifyAnswer by remember { mutableStateOf<String?>(null) }
    val glossState = remember { mutableStateOf<BiographyGloss?>(null) }
    var gloss by glossState
    val forceDemoState = remember { mutableStateOf(false) }
    var forceDemo by forceDemoState
    var updateTick by remember { mutableStateOf<String?>(null) }
    var demoPlaying by remember { mutableStateOf(false) }
    val focusState = remember { mutableStateOf<RelationshipPairFocus?>(null) }
    var glossError by remember { mutableStateOf<String?>(null) }
    val confirmTickState = remember { mutableIntStateOf(0) }
    val confirmTick by confirmTickState
    val showsSwapSheetState = remember { mutableStateOf(false) }
    val showsWhyState = remember { mutableStateOf(false) }
    val openNotesState = remember { mutableStateOf(setOf<String>()) }
    val focusJobState = remember { mutableStateOf<Job?>(null) }
    val lightFeedbackState = remember { mutableStateOf<AppLightFeedback?>(null) }
    val previewDemoState = remember { mutableStateOf<RelationshipPairBook?>(null) }
    val scrimStepState = remember { mutableStateOf(0f) }
    val scrollState = rememberScrollState()
    // Rebuilt only when the book instance changes; a null book still yields a TodayCopy built from
    // null.
    val displayCopy = remember(book) { TodayCopy(book?.copy) }
    // The key changes when the shown profile changes, when any profile is added, removed or
    // reordered in the session list, or when the demo flag flips. Each change cancels and restarts
    // the load effect below.
    val loadKey = RelationshipMatchLogic.loadKey(profile.id, profiles.map { it.id }, forceDemo)
    // Runs once per entry. If consume() reports a pending demo request, forceDemo becomes true,
    // the load key changes, and the load effect restarts with preferDemo set.
    LaunchedEffect(Unit) {
        if (RelationshipMatchDemoTransfer.consume()) {
            forceDemo = true
        }
    }
    // Partner resolution runs before load in the same coroutine, so load starts only after
    // resolvePartner returns. The profiles come from session.profiles.value at run time, not from
    // the collected snapshot used to build the key.
    LaunchedEffect(loadKey) {
        model.resolvePartner(
            current = profile,
            profiles = session.profiles.value
        )
        model.load(
            current = profile,
            session = session.userSession.value,
            preferDemo = forceDemo
        )
    }
    // The first composition keeps the current scroll position; later mode changes scroll back to the top.
    var firstMode by remember { mutableStateOf(true) }
    LaunchedEffect(mode) {
        if (firstMode) {
            firstMode = false
        } else {
            scrollState.animateScrollTo(0, tween(250, easing = easeOut))
        }
    }
    // Skips the first run so that opening the page does not scroll. Each show-in-picture call
    // after that scrolls to the top over 350 ms.
    var firstToken by remember { mutableStateOf(true) }
    // confirmTick is only ever bumped by showInPicture, so this scroll always leads that helper's
    // delayed focus highlight.
    LaunchedEffect(confirmTick) {
        if (firstToken) {
            firstToken = false
        } else {
            scrollState.animateScrollTo(0, tween(350, easing = easeOut))
        }
    }
    // snapshotFlow emits the current position when collection starts, then again on every scroll
    // change. Any scroll movement, even one pixel, closes an open gloss. The null check avoids
    // writing state that is already null.
    LaunchedEffect(scrollState) {
        snapshotFlow { scrollState.value }
            .collect {
                if (gloss != null) {
                    gloss = null
                }
            }
    }
    val safe = LocalAppSafeInsets.current
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(BiographyStyle.paperDeep)
    ) {
        // Arguments are positional. Several share a type, such as the MutableState<Boolean>
        // holders for the swap sheet, the demo flag and the why panel. Swapping two of them would
        // still compile and would silently wire the wrong state, so this order must match
        // RelationshipMatchBoxContent's parameter list exactly.
        RelationshipMatchBoxContent(
            safe, scrollState, profile, onDismiss, onCreateProfile, displayCopy, session, model, scope,
            bookState, onOpenProfileBiography, phaseState, modeState, partnerState, focusState,
            candidatesState, showsSwapSheetState, forceDemoState, onOpenScheduleMemo,
            onOpenCurrentReference, likeStore, store, likesState, showsWhyState, openNotesState,
            glossState, focusJobState, confirmTickState, lightFeedbackState, previewDemoState,
            scrimStepState, profilesState, relationIdState
        )
    }
}

/**
 * Thin accessors that only get or set a holder's value. They let callers pass the MutableState
 * objects themselves and read or write them without delegates.
 */
internal fun readFloat(state: MutableState<Float>): Float = state.value
internal fun writeFloat(state: MutableState<Float>, value: Float) { state.value = value }
internal fun readDialogShown(state: MutableState<Boolean>): Boolean = state.value
internal fun writeDialogShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readStringSet(state: MutableState<Set<String>>): Set<String> = state.value
internal fun readFeedback(state: MutableState<AppLightFeedback?>): AppLightFeedback? = state.value
internal fun readGloss(state: MutableState<BiographyGloss?>): BiographyGloss? = state.value
internal fun readConfirmShown(state: MutableState<Boolean>): Boolean = state.value
internal fun writeConfirmShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readPairBook(state: MutableState<RelationshipPairBook?>): RelationshipPairBook? = state.value
internal fun readSwapShown(state: MutableState<Boolean>): Boolean = state.value
internal fun writeSwapShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readFocus(state: MutableState<RelationshipPairFocus?>): RelationshipPairFocus? = state.value
/**
 * Used by showInPicture to hold the running focus job, bump the scroll counter and set the
 * highlighted focus.
 */
private fun readJob(state: MutableState<Job?>): Job? = state.value
private fun writeJob(state: MutableState<Job?>, value: Job?) { state.value = value }
private fun readCounter(state: MutableIntState): Int = state.intValue
private fun writeCounter(state: MutableIntState, value: Int) { state.intValue = value }
private fun writeFocus(state: MutableState<RelationshipPairFocus?>, value: RelationshipPairFocus?) { state.value = value }
private fun writeFeedback(state: MutableState<AppLightFeedback?>, value: AppLightFeedback?) { state.value = value }
private fun readSwapPending(state: MutableState<Boolean>): Boolean = state.value
private fun writeSwapPending(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readPickerOpen(state: MutableState<Boolean>): Boolean = state.value
private fun writePickerOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Switching is offered only on a real, non-demo book in Pair mode with at least one session
 * profile. For example, a non-demo book in Pair mode with two profiles gives true. A demo book
 * gives false whatever the mode or profiles.
 */
internal fun canSwitchPartner(
    stateValue: RelationshipPairViewModel.Mode,
    profiles: List<HomeProfile>,
    book: RelationshipPairBook
): Boolean = when {
    book.isDemo -> false
    stateValue != RelationshipPairViewModel.Mode.Pair -> false
    profiles.isEmpty() -> false
    else -> true
}

/**
 * Stricter about the anchor than canSwitchPartner and unconcerned with the profile list. It needs
 * a non-demo book, Pair mode and a non-null anchor.
 */
internal fun canOpenBiographies(
    mode: RelationshipPairViewModel.Mode,
    anchor: HomeProfile?,
    book: RelationshipPairBook
): Boolean = !book.isDemo && mode == RelationshipPairViewModel.Mode.Pair && anchor != null

/**
 * Fire-and-forget: it returns before loading finishes. userSession is read when the coroutine
 * starts. choosePartner and confirmSwap rely on the defaults, so their reloads are neither forced
 * nor demo-preferring.
 */
internal fun reload(
    scope: CoroutineScope,
    viewModel: RelationshipPairViewModel,
    profile: HomeProfile,
    session: AppSession,
    force: Boolean = false,
    preferDemo: Boolean = false
) {
    scope.launch {
        viewModel.load(profile, session.userSession.value, force, preferDemo)
    }
}

/**
 * Highlights one part of the picture after the page scrolls to the top. Bumping the counter
 * triggers the 350 ms scroll effect, and the focus appears at 450 ms, after the scroll ends. It
 * stays 2300 ms, then clears. A call at t=0 shows the focus from 450 to 2750 ms. A second call at
 * t=1000 cancels the first job, leaving the first focus visible until 1450, when the new kind
 * replaces it, and it clears at 3750.
 */
internal fun showInPicture(
    scope: CoroutineScope,
    jobState: MutableState<Job?>,
    counterState: MutableIntState,
    focusState: MutableState<RelationshipPairFocus?>,
    kind: RelationshipPairFocus
) {
    // Without cancelling, an older job's delayed write of null could clear a newer highlight
    // early.
    readJob(jobState)?.cancel()
    writeCounter(counterState, readCounter(counterState) + 1)
    writeJob(jobState, scope.launch {
        delay(450)
        writeFocus(focusState, kind)
        delay(2300)
        writeFocus(focusState, null)
    })
}

/**
 * Unknown ids are ignored: the function returns before hiding the confirm dialog, so the dialog
 * stays open. On a match it hides the dialog, records the choice against the anchor and starts a
 * non-forced reload.
 */
internal fun choosePartner(
    model: RelationshipPairViewModel,
    anchor: HomeProfile,
    partnerProfiles: List<HomeProfile>,
    confirmShownState: MutableState<Boolean>,
    scope: CoroutineScope,
    session: AppSession,
    targetId: String
) {
    val target = partnerProfiles.firstOrNull { it.id == targetId } ?: return
    confirmShownState.value = false
    model.choose(target, anchor)
    reload(scope, model, anchor, session)
}

/**
 * Applies a confirmed swap. newForever wins over changesPairingRule: the stored relation is
 * cleared and nothing is remembered under cacheKey. Pair mode is always turned off.
 */
internal fun confirmSwap(
    anchor: HomeProfile,
    session: AppSession,
    model: RelationshipPairViewModel,
    pairModeState: MutableState<Boolean>,
    confirmShownState: MutableState<Boolean>,
    scope: CoroutineScope,
    selfAnchor: HomeProfile,
    partnerAnchor: HomeProfile,
    cacheKey: String,
    changesPairingRule: Boolean,
    newForever: Boolean
) {
    if (newForever) {
        RelationshipPairViewModel.clearRelation(selfAnchor, partnerAnchor)
    } else if (changesPairingRule) {
        RelationshipPairViewModel.remember(cacheKey, selfAnchor, partnerAnchor)
    }
    pairModeState.value = false
    // When the left-hand person changes, the partner is remembered for the new self profile and
    // the session switches to it; no reload or model change happens here. Otherwise the page keeps
    // its anchor, picks the new partner, resolves the relation and reloads, in that order.
    if (selfAnchor.id != anchor.id) {
        RelationshipPairViewModel.rememberPartner(partnerAnchor.id, selfAnchor.id)
        session.selectProfile(selfAnchor)
    } else {
        confirmShownState.value = false
        model.choose(partnerAnchor, anchor)
        model.resolveRelation(anchor)
        reload(scope, model, anchor, session)
    }
}

/**
 * The subject id joins the week key returned at call time, the anchor id (which may be null) and
 * the book's pairKey. A done mark therefore belongs to one pair in one week key, and a new week
 * key gives a fresh id.
 */
internal fun actionSubject(anchor: HomeProfile?, book: RelationshipPairBook): String =
    RelationshipMatchLogic.actionSubjectId(RelationshipMatchLogic.weekKey(), anchor?.id, book.pairKey)

/**
 * Works as a toggle. If the action is already recorded for this anchor and subject, the record is
 * removed and no feedback is shown. Otherwise the record is stored and seal feedback is set for
 * the page to show. The owner id comes from anchor, while the subject id is built from
 * anchorProfile, so the two parameters play different roles.
 */
internal fun toggleActionDone(
    interactionStore: AppLightInteractionStore,
    anchor: HomeProfile,
    copy: TodayCopy,
    anchorProfile: HomeProfile?,
    feedbackState: MutableState<AppLightFeedback?>,
    action: RelationshipPairBook.Action,
    book: RelationshipPairBook
) {
    val subjectId = actionSubject(anchorProfile, book)
    if (interactionStore.contains(AppLightInteractionKind.RelationshipAction, anchor.id, subjectId)) {
        interactionStore.remove(AppLightInteractionKind.RelationshipAction, anchor.id, subjectId)
        return
    }
    interactionStore.record(
        AppLightInteractionKind.RelationshipAction,
        anchor.id,
        subjectId,
        action.doText,
        "关系合盘 · ${book.a.name} 和 ${book.b.name} 这周一起做的",
        action.id
    )
    writeFeedback(
        feedbackState,
        AppLightFeedback(
            copy.t("sealLabel", "已落印"),
            copy.t("sealTitle", "这周这一件，两个人一起算数了"),
            action.doText,
            "checkmark.seal"
        )
    )
}

/**
 * Draws content twice in one Box: first with the wide, fainter halo, then with the tight, stronger
 * one on top, so text gets a soft glow plus a crisp edge. Because content is composed twice, any
 * state it remembers exists twice.
 */
@Composable
internal fun HaloLayers(
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.TopStart,
    content: @Composable (Shadow) -> Unit,
) {
    val shadowK = iosTextShadow(BiographyStyle.paperDeep.copy(alpha = 0.90f), 3.dp)
    val shadowW = iosTextShadow(BiographyStyle.paperDeep.copy(alpha = 0.70f), 10.dp)
    Box(modifier = modifier, contentAlignment = alignment) {
        // The wide halo copy is decorative and hidden from accessibility.
        Box(contentAlignment = Alignment.TopStart, modifier = Modifier.clearAndSetSemantics { }) {
            content(shadowW)
        }
        content(shadowK)
    }
}

/**
 * Puts person a at the start and person b at the end, with a weighted spacer between. b's extra 84
 * dp of start padding keeps the names clear of the swap chip, which is centred at the bottom over
 * the row. onPersonClick gets 0 for a and 1 for b.
 */
@Composable
internal fun SceneCaption(
    book: RelationshipPairBook,
    copy: TodayCopy,
    enabled: Boolean,
    showSwap: Boolean,
    onPersonClick: (Int) -> Unit,
    onSwap: () -> Unit,
    modifier: Modifier,
) {
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.BottomCenter) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Bottom) {
            // The second line is "一" followed by the person's measure word and object name.
            PersonTag(
                book.a.name,
                "一" + book.a.measure + book.a.objectName,
                trailing = false,
                enabled = enabled,
                { onPersonClick(0) },
            )
            Spacer(Modifier.weight(1f))
            Box(modifier = Modifier.padding(start = 84.dp), contentAlignment = Alignment.TopStart) {
                PersonTag(
                    book.b.name,
                    "一" + book.b.measure + book.b.objectName,
                    trailing = true,
                    enabled = enabled,
                    { onPersonClick(1) },
                )
            }
        }
        if (showSwap) {
            Box(modifier = Modifier.padding(bottom = 2.dp), contentAlignment = Alignment.TopStart) {
                SwapChip(copy, onSwap)
            }
        }
    }
}

/**
 * When enabled, it builds the two halo layers by hand rather than through HaloLayers. Only the top
 * layer then carries the click target, the 44 dp minimum height and the button description. The
 * layers use the same colours and radii as HaloLayers. When disabled it falls back to HaloLayers,
 * without a forward glyph or click handling.
 */
@Composable
private fun PersonTag(
    name: String,
    objectText: String,
    trailing: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val alignment = if (trailing) Alignment.BottomEnd else Alignment.BottomStart
    val haloContent: @Composable (Shadow) -> Unit = { halo ->
            Column(
                horizontalAlignment = if (trailing) Alignment.End else Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // fill = false lets a long name shrink down to 70 % before it pushes the
                    // forward glyph out of the row.
                    ShrinkText(
                        name,
                        TodayType.serif(17f, bold = true).copy(shadow = halo),
                        BiographyStyle.ink,
                        modifier = Modifier.weight(1f, fill = false),
                        minScale = 0.7f,
                    )
                    if (enabled) InkGlyph(
                        InkGlyphKind.Forward,
                        Modifier.alpha(0.55f),
                        9.dp,
                        InkGlyphWeight.Bold,
                        color = BiographyStyle.ink,
                    )
                }
                Text(
                    objectText,
                    color = BiographyStyle.ink.copy(alpha = 0.9f),
                    style = TodayType.serif(13f).copy(shadow = halo),
                )
            }
    }
    if (enabled) Box(contentAlignment = alignment) {
        // 软晕在底、clearAndSetSemantics 让两层 glyph 不重复被读。
        Box(Modifier.clearAndSetSemantics { }) {
            haloContent(
                iosTextShadow(BiographyStyle.paperDeep.copy(alpha = 0.7f), 10.dp),
            )
        }
        Box(
            Modifier
                .heightIn(min = 44.dp)
                .pressable(pressedScale = 1f, pressedAlpha = 1f, onClick = onClick)
                .semantics {
                    contentDescription = ChineseScript.display("看${name}的小传")
                    role = Role.Button
                },
            contentAlignment = alignment,
        ) {
            haloContent(
                iosTextShadow(BiographyStyle.paperDeep.copy(alpha = 0.9f), 3.dp),
            )
        }
    } else HaloLayers(alignment = alignment, content = haloContent)
}

// Small pill button that logs a click and opens the swap sheet.
@Composable
private fun SwapChip(copy: TodayCopy, onClick: () -> Unit) {
    Row(
        Modifier
            .height(34.dp)
            .pressable { Analytics.click("swap_chip_open_swap_sheet"); onClick() }
            .background(BiographyStyle.paper.copy(alpha = 0.95f), CircleShape)
            .border(0.8.dp, BiographyStyle.hair, CircleShape)
            .padding(horizontal = 12.dp)
            .semantics {
                contentDescription = ChineseScript.display("换一换：换画左画右的人、左右对调、选关系")
                role = Role.Button
            },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SFSymbolIcon("arrow.left.arrow.right", size = 10.dp, color = BiographyStyle.ink, weight = FontWeight.Bold)
        Text(copy.t("swapTitle", "换一换"), style = TodayType.serif(12.5f, true), color = BiographyStyle.ink)
    }
}

/* ---------- 空态 ---------- */

@Composable
internal fun EmptyBody(
    profile: HomeProfile,
    copy: TodayCopy,
    horizontalPadding: Float,
    exampleBook: RelationshipPairBook?,
    store: RelationshipPairStore,
    onPreviewLoaded: (RelationshipPairBook) -> Unit,
    onCreateSelf: () -> Unit,
    onAddTarget: () -> Unit
) {
    // 优先用缓存的示例档，没有时再拉取一次
    LaunchedEffect(Unit) {
        // A cached demo is delivered at once and the effect ends without a fetch; the fetch runs
        // only on a cache miss.
        val cached = store.cachedDemo()
        if (cached != null) {
            onPreviewLoaded(cached)
            return@LaunchedEffect
        }
        // 拉取失败时静默处理，只是不显示示例卡。
        val fetched = runCatching { store.ensureDemo() }.getOrNull()
        if (fetched != null) onPreviewLoaded(fetched)
    }

    // 三个要点：标题与说明
    val points = listOf(
        Pair("站得多近", "远近一眼可见"),
        Pair("桥还是沟", "合、冲、害怎么摆"),
        Pair("谁给谁递东西", "五行互补互耗")
    )
    Column(modifier = Modifier.fillMaxWidth().padding(top = 10.dp)) {
        // 文案与按钮区左右各缩 24，示例卡另用 12 的边距
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp)) {
        // A preview profile has no real self yet, so the text asks for one to be created first;
        // otherwise it asks only for a second person.
        ShrinkText(
            text = if (profile.isPreview) {
                "先建自己的档案，再加一人，同入山水。"
            } else {
                "加一个人，元气把你们画进同一片山水。"
            },
            style = TodayType.serif(16f),
            color = BiographyStyle.ink,
            modifier = Modifier.padding(top = 20.dp),
            minScale = 0.80f
        )
        // 预览态引导先建档，否则直接加人；两种都走 onCreateSelf
        BiographySealButton(
            title = if (profile.isPreview) "建一份自己的档案" else "加一个人",
            modifier = Modifier.padding(top = 22.dp),
            symbol = "plus",
            onClick = {
                Analytics.click("empty_body_create_profile")
                onCreateSelf()
            }
        )
        // 三个要点并排，中间以细竖线分隔
        val hair = BiographyStyle.hair
        // negativeLeading pulls the row 10 dp to the leading side, and each EmptyPoint adds 10 dp
        // of horizontal padding. The first title therefore lines up with the 24 dp text edge
        // above, while the dividers keep full width.
        Row(
            modifier = Modifier
                .padding(top = 28.dp)
                .negativeLeading(10.dp)
                .fillMaxWidth()
                .drawBehind {
                    // Divider positions match the weighted layout: three equal columns split the
                    // width left after two hairline spacers. With a width of 300 px and a 2 px
                    // line, gap is 98.67, so lines sit at x 98.67 and 199.33. Each is inset 2 dp
                    // at top and bottom.
                    val w = 0.6.dp.toPx()
                    val gap = (size.width - 2 * w) / 3
                    for (i in 1 until 3) {
                        drawRect(
                            color = hair,
                            topLeft = Offset(i * gap + (i - 1) * w, 2.dp.toPx()),
                            size = Size(w, size.height - 4.dp.toPx())
                        )
                    }
                },
            verticalAlignment = Alignment.Top
        ) {
            points.forEachIndexed { i, (title, sub) ->
                EmptyPoint(title, sub, Modifier.weight(1f))
                // Spacers go only between points, and their width equals the drawn line, so the
                // columns line up with the dividers.
                if (i != points.lastIndex) Spacer(Modifier.width(0.6.dp))
            }
        }
        ShrinkText(
            text = "亲子、夫妻、恋人、朋友、同事，谁和谁都可以。",
            style = TodayType.serif(13f),
            color = BiographyStyle.ink3,
            modifier = Modifier.padding(top = 18.dp),
            minScale = 0.80f
        )
        }
        // 有示例档时显示示例卡
        if (exampleBook != null) {
            Box(
                modifier = Modifier.padding(horizontal = 12.dp).padding(top = 14.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The card's w is horizontalPadding minus 48: 24 for the 12 dp padding on each
                // side and 24 for the shadow room DemoPreviewCard adds. With 390 passed in, w is
                // 342, the outer box is 366, and with padding the whole takes 390.
                DemoPreviewCard(
                    exampleBook,
                    copy,
                    horizontalPadding - 48,
                    onAddTarget
                )
            }
        }
    }
}

/** Measures the content [amount] wider and places it shifted left by [amount], pulling it into the leading space. */
internal fun Modifier.negativeLeading(amount: Dp): Modifier =
    layout { measurable, constraints ->
        val extraPx = amount.roundToPx()
        val relaxed = if (constraints.hasBoundedWidth) {
            constraints.copy(
                minWidth = constraints.minWidth + extraPx,
                maxWidth = constraints.maxWidth + extraPx
            )
        } else {
            constraints
        }
        val placeable = measurable.measure(relaxed)
        // The parent is told the original width, so the extra hangs outside on the leading side.
        // For max 300 px and 30 px extra, the child measures up to 330, reports 300 and is placed
        // at -30. In right-to-left layouts placeRelative mirrors the offset, putting the overhang
        // on the right, which is the leading side there.
        val layoutWidth = placeable.width - extraPx
        layout(layoutWidth, placeable.height) { placeable.placeRelative(-extraPx, 0) }
    }

@Composable
private fun EmptyPoint(title: String, subtitle: String, modifier: Modifier) {
    // mergeDescendants makes accessibility read the title and subtitle as one item.
    Column(
        modifier
            .padding(horizontal = 10.dp)
            .semantics(mergeDescendants = true) {},
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        ShrinkText(
            title,
            TodayType.serif(14f, italic = true),
            BiographyStyle.ink,
            minScale = .8f
        )
        com.belnorel.app.core.i18n.Text(
            subtitle,
            color = BiographyStyle.ink3,
            maxLines = 2,
            style = TodayType.serif(12f)
        )
    }
}

/**
 * The scene is drawn 300 dp tall, bottom-aligned inside a 206 dp card and clipped, so only its
 * lower 206 dp shows and the top 94 dp is cut. interactive = false keeps the preview from taking
 * gestures. The whole outer box, shadow margin included, is the tap target.
 */
@Composable
private fun DemoPreviewCard(
    book: RelationshipPairBook,
    copy: TodayCopy,
    w: Float,
    onClick: () -> Unit,
) {
    val shape = ContinuousRoundedRectShape(16.dp)
    val h = 206f
    // The outer box is 24dp larger than the card so the shadow has room around it.
    Box(
        modifier = Modifier
            .size((w + 24).dp, (24 + h).dp)
            .pressable { Analytics.click("demo_preview_card_show_demo"); onClick() }
            .semantics { contentDescription = ChineseScript.display("先看一份示例合卷：${book.a.name}和${book.b.name}"); role = Role.Button },
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .size(w.dp, h.dp)
                .iosShadow(hex("2B2A52", 0.08f), 12.dp, 0.dp, 6.dp, shape)
                .clip(shape)
                .border(0.8.dp, BiographyStyle.hair, shape),
            contentAlignment = Alignment.BottomStart,
        ) {
            Box(modifier = Modifier.fillMaxSize().clipToBounds(), contentAlignment = Alignment.BottomStart) {
                RelationshipPairSceneView(book, w, 300f, Modifier.requiredSize(w.dp, 300.dp), interactive = false)
            }
            // The fade starts at 45 % of the height and deepens toward the bottom, so the names
            // and headline stay readable over the scene.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            0.45f to Color.Transparent,
                            1.0f to BiographyStyle.paperDeep.copy(alpha = 0.88f),
                        ),
                    ),
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp)
                    .padding(bottom = 12.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                ) {
                    Text("${book.a.name} × ${book.b.name}", color = BiographyStyle.ink, style = TodayType.serif(15f, true))
                    Text(book.head.headline, color = BiographyStyle.ink2, style = TodayType.serif(12.5f), maxLines = 1)
                }
                Spacer(Modifier.width(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                    Text("看完整示例", color = BiographyStyle.vermilion, style = TodayType.serif(12.5f, true))
                    InkGlyph(InkGlyphKind.Forward, iconSize = 9.dp, weight = InkGlyphWeight.Bold, color = BiographyStyle.vermilion)
                }
            }
            // align places this tag at the top-left, apart from the BottomStart default of the
            // other layers.
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(12.dp)
                    .background(BiographyStyle.paper.copy(alpha = 0.9f), RoundedCornerShape(3.dp))
                    .border(0.6.dp, BiographyStyle.hair, RoundedCornerShape(3.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(copy.t("sampleTag", "示例"), color = BiographyStyle.ink2, style = TodayType.serifFixed(10f, true))
            }
        }
    }
}

@Composable
private fun SolidActionButton(
    text: String,
    sub: String,
    icon: InkGlyphKind?,
    fill: Color,
    fg: Color,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val shape = ContinuousRoundedRectShape(8.dp)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 46.dp)
            .shadow(
                elevation = if (enabled) 10.dp else 0.dp,
                shape = shape,
                clip = false,
                ambientColor = BiographyStyle.vermilion.copy(alpha = 0.24f),
                spotColor = BiographyStyle.vermilion.copy(alpha = 0.24f),
            )
            .clip(shape)
            .background(fill)
            .border(0.6.dp, fg.copy(alpha = 0.12f), shape)
            .pressable(enabled = enabled) { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            if (icon != null) InkGlyph(icon, iconSize = 15.dp, color = if (fill == BiographyStyle.ink2.copy(alpha = 0.4f)) BiographyStyle.ink2 else BiographyStyle.paper)
            Text(text, color = fg, style = TodayType.serif(16f, true))
            Text(sub, color = fg.copy(alpha = 0.7f), style = TodayType.serifFixed(11f))
        }
    }
}

/**
 * Shared footer for pairing pages. The padding above the disclaimer defaults to 36 dp.
 */
@Composable
fun PairTail(copy: TodayCopy, topPadding: Dp = 36.dp) {
    BiographyGentle(Modifier.padding(top = topPadding)) {
        Text(
            copy.t(
                "disclaimer",
                "关系合盘只是把两份生辰讲成一幅画，亲人、朋友、同事、伙伴都可以看；供相处时参考，不判断关系好坏，也不预测结果。",
            ),
            color = BiographyStyle.ink3.copy(alpha = 0.8f),
            style = TodayType.serif(11f).withLineSpacing(3f),
        )
    }
}


/**
 * alpha fades the title in and turns on the button scrims once it passes 0.5. The create-profile
 * capsule appears only for a preview profile, and both buttons log a click before calling back.
 */
@Composable
internal fun PairTopBar(
    profile: HomeProfile,
    alpha: Float,
    topPadding: Dp,
    onBack: () -> Unit,
    onCreateProfile: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = topPadding)
            .padding(horizontal = AppTopBarMetrics.horizontalPadding)
            .height(AppTopBarMetrics.height),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        InkTopBarBackButton(
            onClick = {
                Analytics.click("top_bar_dismiss")
                onBack()
            },
            showScrim = alpha > 0.5f,
        )
        Text(
            "关系合盘",
            color = BiographyStyle.ink,
            style = TodayType.serif(17f, true),
            modifier = Modifier.alpha(alpha),
        )
        Spacer(Modifier.weight(1f))
        if (profile.isPreview) {
            InkTopBarCapsuleButton(
                text = "建一份自己的档案",
                onClick = {
                    Analytics.click("top_bar_create_profile")
                    onCreateProfile()
                },
                showScrim = alpha > 0.5f,
            ) {
            }
        }
    }
}
