/*
 * Draws the dream journal tool page: a sky scene with mist glyphs above a paper column that holds
 * the writing area and results, under a top bar whose scrim follows scrolling. DreamJournalBoxPage
 * remembers every piece of UI state and runs the effects that load history, fetch the day book,
 * trim and mark the dream text, and steer scrolling. It then bundles that state into a
 * DreamJournalBox and invokes it inside a BoxWithConstraints. The box reads those holders and
 * writes back to them through Paper's callbacks, so the page's effects react to what the user does
 * there. The page draws the delete confirmation and the light feedback over the box.
 */
package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.design.easeInOut
import com.belnorel.app.feature.tools.todayreference.ReferencePullStretchState
import com.belnorel.app.ink.InkTopBarScrim
import com.belnorel.app.ink.InkTopBarScrimBackdrop
import com.belnorel.app.ink.InkTopBarScroll
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionRecord
import com.belnorel.app.shared.AppLightInteractionStore

import kotlinx.coroutines.CoroutineScope
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.feature.today.reference.TodayReferenceDayBookStore
import com.belnorel.app.feature.tools.todayreference.rememberReferencePullConnection
import com.belnorel.app.shared.AppConfirmationDialog
import com.belnorel.app.shared.AppDialog
import com.belnorel.app.shared.AppLightCompletion
import com.belnorel.app.shared.rememberReduceMotion
import kotlinx.coroutines.launch

/**
 * Carries the page's values and state holders into the drawing code. The MutableState fields are
 * shared with the page's effects, so the box asks the page to act by writing one of them, for
 * example scrollTarget or pendingDelete.
 */
internal class DreamJournalBox(
    val safe: SafeInsets,
    val pullState: ReferencePullStretchState,
    val density: Density,
    val scroll: ScrollState,
    val profile: HomeProfile,
    val isProfilePickerPresented: Boolean,
    val onDismiss: () -> Unit,
    val onCreateProfile: () -> Unit,
    val onToggleProfilePicker: () -> Unit,
    val vm: DreamJournalViewModel,
    val skyTop: State<Color>,
    val sceneModel: DreamSceneModel,
    val mistGlyphs: List<DreamMistGlyph>,
    val isResult: Boolean,
    val reduceMotion: Boolean,
    val hasProfileForLens: Boolean,
    val focusRequester: FocusRequester,
    val focusManager: FocusManager,
    val scope: CoroutineScope,
    val onOpenMoodJournal: () -> Unit,
    val userSession: State<UserSession?>,
    val lightStore: AppLightInteractionStore,
    val liveHits: MutableState<List<DreamLiveLexicon.Hit>>,
    val isWriting: MutableState<Boolean>,
    val showsFullDream: MutableState<Boolean>,
    val lightRecords: State<List<AppLightInteractionRecord>>,
    val gloss: MutableState<DreamGloss?>,
    val scrollTarget: MutableState<Boolean>,
    val pendingDelete: MutableState<ToolDreamHistory?>,
    val lightFeedback: MutableState<AppLightFeedback?>,
    val bookAnchor: MutableState<LayoutCoordinates?>,
    val scrimStep: MutableFloatState,
)

/**
 * Lays out the page from back to front: the fixed sky and paper background, the scrolling content
 * shifted down by the pull stretch, the top bar with its scrim, then the gloss sheet and the
 * analysis overlay. It must run inside the BoxWithConstraints that supplies boxScope, because
 * every size comes from those constraints.
 */
@Composable
internal operator fun DreamJournalBox.invoke(boxScope: BoxWithConstraintsScope) {
    val cardWidth = boxScope.maxWidth
    val visibleHeight = boxScope.maxHeight - safe.top - safe.bottom
    /**
     * The scene's height and the scrim's fade start are 46% of the height between the safe insets.
     * For example, maxHeight 800.dp with a 40.dp top and a 20.dp bottom inset gives 740.dp × 0.46
     * = 340.4.dp.
     */
    val paperMinimum = visibleHeight * 0.46f

    // 下拉拉伸按视口高度换算，整页随拉动下移
    pullState.viewportPx = with(density) { boxScope.maxHeight.toPx() }
    /**
     * The viewport height is set before pullPx is read, so the stretch uses this frame's height.
     * Pull is in pixels and serves as the column's offset; converted to dp, it is also the scene's
     * pull.
     */
    val pull = pullState.pullPx()

    // 背景：顶段天色，其余铺满纸色
    Column(Modifier.fillMaxSize()) {
        // A fixed 700.dp band of the animated sky colour sits behind the scene. Below it, the
        // second box takes the remaining height by weight, so everything further down shows the
        // paper colour.
        Box(
            Modifier
                .fillMaxWidth()
                .height(700.dp)
                .background(skyTop.value)
        )
        Box(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(BiographyStyle.paperDeep)
        )
    }

    /**
     * Order matters here. The offset moves the whole scroll container with the pull, imePadding
     * shrinks it above the keyboard, and the scroll comes last so content scrolls inside that
     * padded area.
     */
    Column(
        Modifier
            .fillMaxSize()
            .offset { IntOffset(0, pull.toInt()) }
            .imePadding()
            .verticalScroll(scroll)
    ) {
        // The scene receives its sizes as raw dp floats: the card width, the paper minimum as its
        // maximum height, and the pull converted from pixels back to dp.
        SceneBlock(
            model = sceneModel,
            mist = mistGlyphs,
            maxW = cardWidth.value,
            maxH = paperMinimum.value,
            archive = isResult,
            at = vm.dreamDate,
            reduceMotion = reduceMotion,
            speedMul = InkTopBarScrim.barBottom(safe.top).value,
            pull = with(density) { pull.toDp() }.value,
        )
        // The paper background keeps the area under the scene opaque while the outer column slides
        // with the pull.
        Column(Modifier.fillMaxWidth().background(BiographyStyle.paperDeep)) {
            // Paper reports user actions only through these callbacks. Most of them just set a
            // shared holder, and the page's effects do the rest; onScrollToBook, for instance,
            // only raises scrollTarget. Opening a history entry and submitting both drop writing
            // focus before calling the model. A wake mark is recorded under the current record id,
            // or under today's day key when no record is open, and gets a fallback title when the
            // given one is empty.
            Paper(
                model = vm,
                profile = profile,
                userSessionHasBirth = hasProfileForLens,
                showsBook = isResult,
                liveHits = liveHits.value,
                isWriting = isWriting.value,
                showsFullDream = showsFullDream.value,
                focusRequester = focusRequester,
                lightRecords = lightRecords.value,
                onWritingChange = { isWriting.value = it },
                onSetWriting = { focused ->
                    setWriting(focusManager, isWriting, focusRequester, focused)
                },
                onShowsFullDreamChange = { showsFullDream.value = it },
                onGloss = { gloss.value = it },
                onScrollToBook = { scrollTarget.value = true },
                onStartNew = onStartNew(vm, scope, showsFullDream, focusManager, isWriting, focusRequester),
                onCreateProfile = onCreateProfile,
                onOpenMoodJournal = onOpenMoodJournal,
                onHistoryOpen = {
                    setWriting(focusManager, isWriting, focusRequester, false)
                    vm.open(it, profile, userSession.value)
                },
                onHistoryRemove = { pendingDelete.value = it },
                onKept = {
                    lightFeedback.value = AppLightFeedback(
                        title = "已收进夹页",
                        message = "这个梦留在夹页里了",
                        systemImage = "bookmark.fill",
                    )
                },
                onWakeMarked = { step, title ->
                    val bookedAt = vm.currentRecordID ?: AppLightInteractionStore.dayKey()
                    lightStore.record(
                        kind = AppLightInteractionKind.DreamMood,
                        ownerID = profile.id,
                        subjectID = bookedAt,
                        title = title.ifEmpty { "醒来之后" },
                        detail = step,
                        value = step,
                    )
                    lightFeedback.value = AppLightFeedback(
                        title = "已记下",
                        message = "梦不替白天做决定，先做这一小件",
                        systemImage = "seal",
                    )
                },
                modifier = Modifier.onGloballyPositioned { bookAnchor.value = it },
                submitCompose = {
                    Analytics.click("writing_sheet_is_writing")
                    setWriting(focusManager, isWriting, focusRequester, false)
                    vm.compose(profile, userSession.value)
                },
                userSessionForToggle = { userSession.value },
            )
        }
    }

    /**
     * The callback stores each new scrim step but skips equal values, so readers of scrimStep are
     * not invalidated for nothing. It also clears any open gloss whenever it reports a step. The
     * fade begins at the paper minimum.
     */
    InkTopBarScroll(scroll = scroll, fadeStartDp = paperMinimum) { step ->
        if (step != scrimStep.floatValue) scrimStep.floatValue = step
        if (gloss.value != null) gloss.value = null
    }
    /**
     * The backdrop and the top bar read the same scrimStep, so they fade together.
     */
    InkTopBarScrimBackdrop(progress = scrimStep.floatValue, isNight = false)
    DreamTopBar(
        progress = scrimStep.floatValue,
        statusInset = safe.top,
        profile = profile,
        isProfilePickerPresented = isProfilePickerPresented,
        onDismiss = onDismiss,
        onCreateProfile = onCreateProfile,
        onToggleProfilePicker = onToggleProfilePicker,
    )

    /**
     * The gloss sheet slides up from the bottom edge by its own full height over 200 ms. It shows
     * while gloss holds a value and hides once gloss is set back to null, as the scroll callback
     * above does.
     */
    AnimatedVisibility(
        visible = (gloss.value != null),
        modifier = with(boxScope) { Modifier.align(Alignment.BottomCenter) }.zIndex(5f),
        enter = slideInVertically(tween(200)) { it } + fadeIn(tween(200)),
        exit = slideOutVertically(tween(200)) { it } + fadeOut(tween(200)),
    ) { dreamGlossContent(gloss, safe) }

    /**
     * The analysis overlay sits at zIndex 10, above the gloss sheet at 5, and covers the page only
     * while the model reports it is composing.
     */
    AnimatedVisibility(
        visible = vm.isComposing,
        modifier = Modifier.zIndex(10f),
        enter = fadeIn(tween(350, easing = easeInOut)),
        exit = fadeOut(tween(350, easing = easeInOut)),
    ) { dreamAnalysisContent(vm, hasProfileForLens) }
}

/**
 * The dream journal as the tool entry opens it: holds the state [DreamJournalBox] reads and writes, runs the
 * load, day-book, live-marking and flush effects of the page, and draws the box with the delete dialog and the
 * light feedback over it.
 */
@Composable
internal fun DreamJournalBoxPage(
    model: DreamJournalViewModel,
    session: HomeProfile,
    isProfilePickerPresented: Boolean,
    onRequestToggleProfilePicker: () -> Unit,
    onDismiss: () -> Unit,
    onRequestCreateProfile: () -> Unit,
    onOpenMoodJournal: () -> Unit,
    initialRecordID: String?,
) {
    val profile = session
    val appSession = LocalAppSession.current
    // Session and records are kept as State objects, not unwrapped values, so callbacks read the
    // current session when they run rather than the one captured at composition.
    val userSession = appSession.userSession.collectAsState()
    val lightStore = AppLightInteractionStore.shared
    val lightRecords = lightStore.records.collectAsState()
    val reduceMotion = rememberReduceMotion()
    val safe = LocalAppSafeInsets.current
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val focusRequester = remember { FocusRequester() }
    val scroll = rememberScrollState()
    val pullState = remember { ReferencePullStretchState() }
    // These remembered holders survive recomposition and are handed to the box. They reset only
    // when the page leaves composition.
    val liveHits = remember { mutableStateOf<List<DreamLiveLexicon.Hit>>(emptyList()) }
    val isWriting = remember { mutableStateOf(false) }
    val showsFullDream = remember { mutableStateOf(false) }
    val gloss = remember { mutableStateOf<DreamGloss?>(null) }
    val scrollTarget = remember { mutableStateOf(false) }
    val pendingDelete = remember { mutableStateOf<ToolDreamHistory?>(null) }
    val lightFeedback = remember { mutableStateOf<AppLightFeedback?>(null) }
    val bookAnchor = remember { mutableStateOf<LayoutCoordinates?>(null) }
    val scrimStep = remember { mutableFloatStateOf(0f) }
    var dayBook by remember { mutableStateOf<TodayDayBook?>(null) }
    // True only in the result workspace state. It switches the scene phase, the mist glyph source
    // and whether Paper shows the book.
    val isResult = model.workspaceState == DreamJournalViewModel.WorkspaceState.result
    // A preview profile, or one with a null or empty birth time, gets no lens.
    val hasProfileForLens = !profile.isPreview && !profile.apiBirthTime.isNullOrEmpty()

    // Today's day book gives the scene; without a birth time there is nothing to fetch. Every path ends in
    // relensIfNeeded.
    LaunchedEffect(profile.id) {
        // The cache is read first. ensure runs only when the cache misses and a birth time exists,
        // and runCatching turns a failed fetch into null, which leaves the scene on its bare
        // model.
        dayBook = TodayReferenceDayBookStore.shared.cached(profile)
        if (dayBook == null && !profile.apiBirthTime.isNullOrEmpty()) {
            dayBook = runCatching {
                TodayReferenceDayBookStore.shared.ensure(profile, session = userSession.value)
            }.getOrNull()
        }
        model.relensIfNeeded(profile, userSession.value)
    }
    // Keyed on the identity id, so history reloads when the signed-in identity changes. An initial
    // record is opened only if it is in the loaded history and not already current. Live hits are
    // then recomputed from whatever text the model holds.
    LaunchedEffect(userSession.value?.identityId) {
        model.load(userSession.value)
        if (initialRecordID != null && model.currentRecordID != initialRecordID) {
            model.history.firstOrNull { it.id == initialRecordID }?.let { model.open(it, profile, userSession.value) }
        }
        liveHits.value = DreamLiveLexicon.hits(model.dreamText)
    }
    LaunchedEffect(model.dreamText) {
        val text = model.dreamText
        // Counted in code points; trimming restarts this effect, which then marks the cut text.
        if (text.codePointCount(0, text.length) > DREAM_TEXT_LIMIT) {
            // For example, 2003 code points are cut to the first 2000. offsetByCodePoints gives
            // the char index after the 2000th code point, so a surrogate pair is never split.
            model.dreamText = text.substring(0, text.offsetByCodePoints(0, DREAM_TEXT_LIMIT))
            return@LaunchedEffect
        }
        val hits = DreamLiveLexicon.hits(text)
        // Assigned only when the list differs, so an equal result does not invalidate readers such
        // as the mistGlyphs calculation.
        if (hits != liveHits.value) liveHits.value = hits
    }
    // Keyed on the model instance, so the result of DreamJournalDisposable is disposed when the
    // page leaves composition or the model is replaced.
    DisposableEffect(model) { DreamJournalDisposable(model) }
    // Each time a new book arrives, the page leaves writing, collapses the full dream text and
    // jumps to the top, so the result is first seen from the scene. A null book changes nothing.
    LaunchedEffect(model.book) {
        if (model.book == null) return@LaunchedEffect
        setWriting(focusManager, isWriting, focusRequester, false)
        showsFullDream.value = false
        scroll.scrollTo(0)
    }
    // scrollTarget works as a one-shot request. Setting it true launches this effect, and the
    // effect sets it back to false itself.
    LaunchedEffect(scrollTarget.value) {
        if (!scrollTarget.value) return@LaunchedEffect
        bookAnchor.value?.let { anchor ->
            val top = anchor.positionInRoot().y - with(density) { InkTopBarScrim.barBottom(safe.top).toPx() }
            // Example: with the anchor at root y 900 px, the bar bottom at 100 px and scroll.value
            // 300, the page scrolls to 1100, which puts the book's top just below the bar. A
            // negative target is clamped to 0.
            scroll.animateScrollTo((scroll.value + top).toInt().coerceAtLeast(0), tween(500, easing = easeInOut))
        }
        // The reset comes after animateScrollTo has finished suspending, and also happens when no
        // anchor has been recorded yet, so the next request launches the effect again.
        scrollTarget.value = false
    }

    val day = dayBook
    // Recomputed only when the day book or the result state changes. Without a day book the bare
    // scene is used, and the phase is 0.25 for a result but 0.07 while writing.
    val sceneModel = remember(day, isResult) {
        val base = if (day != null) DreamSceneModel.makeToday(day.scene, day.person.dayMaster) else DreamSceneModel.makeBare()
        base.dream(phase = if (isResult) 0.25 else 0.07)
    }
    val book = model.book
    // In the result state with motifs, at most six glyphs are made, defaulting to "sparkles" and
    // an empty word when a motif lacks them. Otherwise there is one glyph per live hit, whose word
    // serves as both id and word.
    val mistGlyphs = remember(book, isResult, liveHits.value) {
        val motifs = book?.motifs
        if (isResult && !motifs.isNullOrEmpty()) {
            motifs.take(6).map { DreamMistGlyph(it.id, it.glyph ?: "sparkles", it.word ?: "") }
        } else {
            liveHits.value.map { DreamMistGlyph(it.word, it.glyph, it.word) }
        }
    }
    // The sky colour eases over 1200 ms whenever the scene's top colour changes, for example when
    // the day book arrives or the result state flips.
    val skyTop = animateColorAsState(sceneModel.inkSkyTop, tween(1200, easing = easeInOut), label = "dreamSky")

    // The nested scroll connection feeds scrolling into pullState, which the box reads as its pull
    // offset.
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(BiographyStyle.paperDeep)
            .nestedScroll(rememberReferencePullConnection(pullState)),
    ) {
        // A fresh holder is built on each recomposition from the current values and holders, then
        // invoked in this scope so it can read the constraints.
        DreamJournalBox(
            safe, pullState, density, scroll, profile, isProfilePickerPresented, onDismiss, onRequestCreateProfile,
            onRequestToggleProfilePicker, model, skyTop, sceneModel, mistGlyphs, isResult, reduceMotion,
            hasProfileForLens, focusRequester, focusManager, scope, onOpenMoodJournal, userSession, lightStore,
            liveHits, isWriting, showsFullDream, lightRecords, gloss, scrollTarget, pendingDelete, lightFeedback,
            bookAnchor, scrimStep,
        ).invoke(this)
    }

    // Feedback set by the box is shown here. onConsume stores whatever value the completion hands
    // back.
    AppLightCompletion(
        feedback = lightFeedback.value,
        onConsume = { lightFeedback.value = it },
        tint = BiographyStyle.vermilion,
    )
    // The dialog is open while a delete is pending, and any close clears the pending delete, just
    // as cancel does.
    AppDialog(open = pendingDelete.value != null, onOpenChange = { if (!it) pendingDelete.value = null }, role = AppTheme.danger) {
        AppConfirmationDialog(
            "删掉这条梦？",
            "删掉后梦境录里不再有它，夹页里的同一条也一起去掉。",
            { pendingDelete.value = null },
            {
                // The target is read before the holder is cleared. The delete runs in the page's
                // coroutine scope, and the dialog closes at once without waiting for it.
                val target = pendingDelete.value
                if (target != null) scope.launch { model.delete(target, userSession.value) }
                pendingDelete.value = null
            },
            confirmLabel = "删掉",
            cancelLabel = "留着",
            destructive = true,
        )
    }
}

/**
 * The longest dream text kept, counted in Unicode code points rather than UTF-16 chars.
 */
private const val DREAM_TEXT_LIMIT = 2000
