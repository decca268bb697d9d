/*
 * Builds the schedule-memo page and keeps a ScheduleMemoViewModel in step with the session, the
 * lifecycle and the system clock. ScheduleMemoPage gathers page-local state, a scroll controller
 * and callbacks into one ScheduleMemoPageContext that every section composable reads from. Effects
 * turn model signals into UI: saved or done note IDs become light feedback, messages clear on a
 * timer, and a settle that newly appears scrolls into view. Most sections read the model's book
 * and draw a real view when one exists, or a placeholder or fallback when it is null. Sections
 * register their positions through scheduleAnchor so the controller can scroll to ids such as
 * "ask" and "settle".
 */
package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.shared.AppKeyboard
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.rememberTopPullStretch
import java.time.Instant
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import com.belnorel.app.ink.InkPalette
import java.time.LocalDateTime
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.shared.pullStretchScene
import kotlinx.coroutines.launch
import androidx.compose.animation.animateContentSize
import androidx.compose.ui.draw.alpha
import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.withLineSpacing
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.shared.SFSymbolIcon
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.feature.season.SeasonTopBarProfile
import com.belnorel.app.feature.season.support.BiographyKicker
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.shared.TopBarProfileChip
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.runtime.key
import com.belnorel.app.design.plainClickable
import com.belnorel.app.shared.AppPresentationStyle
import java.time.LocalDate
import java.time.LocalTime
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

/**
 * Entry composable for the page. A passed model or sessionStateFlow takes precedence over the ones
 * built or looked up here, and isPreview decides whether this composable starts the first load
 * itself.
 */
@Composable
fun ScheduleMemoPage(
    profile: HomeProfile,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    entryContext: ScheduleMemoEntryContext? = null,
    isProfilePickerPresented: Boolean = false,
    onToggleProfilePicker: () -> Unit = {},
    onCreateProfile: () -> Unit = {},
    onOpenAlmanac: (Instant) -> Unit = {},
    reminderScheduler: ScheduleReminderScheduling = NoopScheduleReminderScheduler,
    model: ScheduleMemoViewModel? = null,
    sessionStateFlow: StateFlow<UserSession?>? = null,
    isPreview: Boolean = true,
) {
    // Runs on every composition, before anything below draws the scene.
    ScheduleSymbols.ensureRegistered()
    val scope = rememberCoroutineScope()
    // With no model passed in, one view model is created per profile.id on the composition's
    // coroutine scope. Switching profiles builds a fresh model, while recompositions reuse it.
    val viewModel = model ?: remember(profile.id) {
        ScheduleMemoViewModel(profile = profile, entryContext = entryContext, scope = scope, scheduler = reminderScheduler)
    }
    // An explicit session flow wins over the app-wide one from LocalAppSession.
    val userSession = sessionStateFlow ?: LocalAppSession.current.userSession
    val session = userSession.collectAsState()
    val localState = remember { ScheduleMemoPageState() }
    val density = LocalDensity.current
    val focusManager = LocalFocusManager.current
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    val scrollState = rememberScrollState()
    val pullStretch = rememberTopPullStretch(scrollState)
    val scrollController = remember { ScheduleScrollController(scroll = scrollState) }
    // The context is rebuilt only when the view model identity changes. Its lambdas keep the focus
    // manager, keyboard controller and callbacks from that composition. onOpenAlmanac turns a null
    // date into Instant.now().
    val ctx = remember(viewModel) {
        ScheduleMemoPageContext(
            profile = profile,
            vm = viewModel,
            state = localState,
            scope = scope,
            controller = scrollController,
            onCreateProfile = onCreateProfile,
            onOpenAlmanac = { date -> onOpenAlmanac(date?.let(ScheduleMemoDates::toInstant) ?: Instant.now()) },
            dismissKeyboard = { AppKeyboard.dismiss(focusManager = focusManager, softwareKeyboardController = softwareKeyboardController) },
            userSession = { userSession.value },
        )
    }
    // The initial load runs once per profile.id, and only when isPreview is true.
    if (isPreview) {
        LaunchedEffect(profile.id) { viewModel.load(session = session.value) }
    }
    // Keyed on the session value, so every new session object, including null, is pushed into the
    // model.
    LaunchedEffect(session.value) { viewModel.updateSession(session = session.value) }
    // Coming back to the foreground gives the model a chance to reload if the calendar day moved
    // while the page was hidden.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.refreshIfDayChanged() }
    ScheduleMemoDayChangeEffect(viewModel)
    val book = viewModel.book
    val copy = viewModel.copy
    // The list is used as an effect key and compared by equality. The effect below reruns only
    // when the set of dates changes, not on every recomposition.
    val allDates = book?.days?.map { it.date } ?: emptyList()
    LaunchedEffect(allDates) {
        // A day is opened automatically only when no settle is showing, so an open settle keeps
        // the user's place.
        if (
            allDates.isNotEmpty() &&
            viewModel.settle == null
        ) {
            // Prefers the day flagged isFirst and otherwise takes the first listed day. For
            // example, with days [03-01, 03-04 (isFirst)], 03-04 is expanded.
            val firstDate = book?.days?.firstOrNull { day -> day.isFirst }?.date
            val date = firstDate ?: allDates.first()
            localState.expandedDate = date
            // Adds to showsNotes rather than replacing it, so notes the user already opened stay
            // open.
            localState.showsNotes = localState.showsNotes + date
        }
    }
    val justSavedNoteID = viewModel.justSavedNoteID
    LaunchedEffect(justSavedNoteID) {
        // Null means there is nothing to announce. Because the effect is keyed on the id, each
        // newly saved note raises the feedback once.
        viewModel.justSavedNoteID ?: return@LaunchedEffect
        localState.lightFeedback =
            AppLightFeedback(
                label = copy.t("sealLabel", "已记下"),
                title = copy.t("sealTitle", "这个日子，算数了"),
                message = copy.t(
                    "sealMessage",
                    "到日子前会提醒你；要先准备的，在「要记着的日子」里勾。",
                ),
                systemImage = "checkmark.seal",
            )
    }
    val justDoneNoteID = viewModel.justDoneNoteID
    LaunchedEffect(justDoneNoteID) {
        // Same pattern as the saved-note feedback: each new done-note id shows one stamp and
        // toast.
        viewModel.justDoneNoteID ?: return@LaunchedEffect
        localState.lightFeedback =
            AppLightFeedback(
                label = copy.t("doneStamp", "办成"),
                title = copy.t("doneToast", "这件事，办成了"),
                message = "记在这一页，不打分。",
                systemImage = "checkmark.seal",
            )
    }
    val message = viewModel.message
    LaunchedEffect(message) {
        // A new message cancels this coroutine and starts a fresh 2.3 s wait. The equality check
        // leaves a different message untouched if the value changed while this wait was still
        // running.
        val capturedMessage = viewModel.message ?: return@LaunchedEffect
        delay(timeMillis = 2_300)
        if (viewModel.message == capturedMessage) viewModel.clearMessage()
    }
    // Starts as true when a settle already exists at first composition, so an existing settle
    // never triggers the automatic scroll.
    var hadSettle by remember { mutableStateOf(viewModel.settle != null) }
    val shown = viewModel.settle != null
    // Scroll to the settle section when it newly appears.
    LaunchedEffect(shown) {
        // Reads the model again inside the effect and records the result, so only a false-to-true
        // change scrolls.
        val hasSettle = viewModel.settle != null
        if (hasSettle && !hadSettle) {
            // The settle sheet registers its anchor only after it has been laid out, so the lookup
            // waits for the fold-in before scrolling to the top anchor fraction.
            delay(timeMillis = 400)
            scrollController.scrollTo(id = "settle", fraction = scrollController.topAnchorFraction)
        }
        hadSettle = hasSettle
    }
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(BiographyStyle.paperDeep),
    ) {
        ScheduleMemoPageContent(
            controller = scrollController,
            density = density,
            scroll = scrollState,
            state = localState,
            ctx = ctx,
            isProfilePickerPresented = isProfilePickerPresented,
            onToggleProfilePicker = onToggleProfilePicker,
            onDismiss = onDismiss,
            vm = viewModel,
            pullStretch = pullStretch,
            book = book,
            copy = copy,
        )
    }
}

/**
 * Each broadcast it receives just asks the model to refresh, and the model decides whether the day
 * actually changed.
 */
private class ScheduleDateChangeReceiver(
    private val model: ScheduleMemoViewModel,
) : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        model.refreshIfDayChanged()
    }
}

/** Listens for date, clock and time zone changes while the effect is active. */
private fun DisposableEffectScope.registerDateTimeReceiver(
    context: Context,
    model: ScheduleMemoViewModel,
): DisposableEffectResult {
    val receiver = ScheduleDateChangeReceiver(model)
    val filter =
        IntentFilter().apply {
            addAction(Intent.ACTION_DATE_CHANGED)
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }
    // Registers with the given context. The returned disposable unregisters from that same context
    // when the effect leaves composition.
    context.registerReceiver(receiver, filter)
    return ScheduleReceiverDisposable(context, receiver)
}

/**
 * Keeps the exact context and receiver pair, because unregisterReceiver needs the same receiver
 * instance that was registered. It throws if that receiver is no longer registered, so dispose
 * must run once per registration.
 */
private class ScheduleReceiverDisposable(
    private val context: Context,
    private val receiver: BroadcastReceiver,
) : DisposableEffectResult {
    override fun dispose() {
        context.unregisterReceiver(receiver)
    }
}

private fun MutableState<Boolean>.isScheduleFlagSet(): Boolean = value

private fun MutableState<Boolean>.setScheduleFlag(value: Boolean) {
    this.value = value
}

/**
 * Reports layout coordinates to the controller every time the node is positioned, so scrollTo(id)
 * always works from the latest measured position.
 */
fun Modifier.scheduleAnchor(
    controller: ScheduleScrollController,
    id: String,
): Modifier = onGloballyPositioned { controller.register(id, it) }

/** Sky-top color of today's scene, or of the current time when no book is open. */
internal fun ScheduleMemoViewModel.skyTop(): Color {
    // Without a book, the colour comes from the palette for the current solar term and time of
    // day. With a book, it comes from the scene model built from the book's scene and day master.
    val p = book
    if (p == null) {
        val (termIndex, phase) = fallbackInk()
        return InkPalette(termIndex, phase).skyTop.color
    }
    // A missing day master is replaced by a fixed default, so the scene model always receives a
    // value.
    return ScheduleSceneModel.makeToday(p.scene, p.person.dayMaster ?: "甲").inkSkyTop
}

/** Term index and day phase of the given time, used when no book is open. */
internal fun fallbackInk(now: LocalDateTime = LocalDateTime.now()): Pair<Int, Double> =
    ScheduleSceneModel.currentTermIndex(now) to ScheduleSceneModel.phase(now)

/**
 * Top scene band of the page, drawn at width by heightDp. topInset is passed to the scene, and
 * pullPx is handed to pullStretchScene so the scene stretches on overscroll.
 */
@Composable
internal fun SceneBlock(
    ctx: ScheduleMemoPageContext,
    width: Dp,
    heightDp: Float,
    topInset: Float,
    pullPx: () -> Float,
) {
    val vm = ctx.vm
    val book = vm.book
    val height = heightDp.dp
    val scene = book?.scene
    val dayMaster = book?.person?.dayMaster
    // Remembered on scene, day master and book presence, so the scene model is rebuilt only when
    // one of these changes.
    val model: ScheduleSceneModel? =
        remember(scene, dayMaster, book != null) {
            // Without a day master the scene falls back to "\u7532".
            book?.let { ScheduleSceneModel.makeToday(it.scene, it.person.dayMaster ?: "\u7532")
            }
        }
    // The target is a boolean, so a 500 ms fade plays only between the fallback and a real scene,
    // not between two real books. Inside, book and model are checked again because the outgoing
    // state can still be drawn after either has turned null; the check also smart-casts them.
    Crossfade(
        targetState = book != null && model != null,
        animationSpec = tween(500),
        label = "scheduleScene",
    ) { haveReal ->
        if (haveReal && book != null && model != null) {
            // Lamps are recomputed when the book, the notes or the favorites change, with settled
            // and kept state read through the model.
            val lamps = remember(book, vm.notes, vm.favorites) {
                ScheduleMemoPageLogic.lamps(
                    book = book,
                    isSettled = DaySettledLamp(vm),
                    isKept = DayKeptLamp(vm),
                )
            }
            // Stones depend on the book alone.
            val stones = remember(book) { ScheduleMemoPageLogic.stones(book) }
            // The frost-in effect is skipped when the model started from cache, so restored
            // content appears at once.
            Box(
                Modifier.size(width, height)
                    .scheduleFrostIn(enabled = !vm.startedFromCache, radius = 14.dp),
            ) {
                Box(
                    Modifier.size(width, height).pullStretchScene(height, pullPx),
                ) {
                    ProvideScheduleFigureArt(ScheduleMemoSceneFigures.scheduleMemoFigure) {
                        // Tapping a lamp expands that day and scrolls to it on the page scope. The
                        // scene highlights whichever date is currently expanded.
                        ScheduleMemoSceneView(
                            model = model,
                            width = width.value,
                            height = heightDp,
                            lamps = lamps,
                            stones = stones,
                            selectedLampId = ctx.state.expandedDate,
                            inset = topInset,
                            onLampTap = { id ->
                                ctx.state.expandedDate = id
                                ctx.scope.launch { scrollToDay(ctx, id) }
                            },
                            tint = BiographyStyle.paperDeep,
                        )
                    }
                }
                RangeBlock(
                    ctx,
                    book,
                    Modifier
                        .align(Alignment.BottomStart)
                        .padding(horizontal = 24.dp)
                        .padding(bottom = 14.dp),
                )
            }
        } else {
            // Computed once when the fallback first draws and not re-keyed, so the fallback sky
            // stays fixed even as the clock moves on.
            val ink = remember { fallbackInk() }
            val palette = remember { InkPalette(ink.first, ink.second.toDouble()) }
            Box(Modifier.size(width, height)) {
                Box(
                    Modifier.fillMaxSize().background(
                        Brush.verticalGradient(
                            0f to palette.skyTop.color,
                            0.78f to palette.skyMid.color,
                            1f to palette.paper.color,
                        ),
                    ),
                )
                // Keeps the sky clear down to 72 % of the height, reaches 60 % paper at 84 %, and
                // is fully opaque at the bottom, blending into the page below.
                Box(
                    Modifier.fillMaxSize().background(
                        Brush.verticalGradient(
                            0f to Color.Transparent,
                            0.72f to Color.Transparent,
                            0.84f to BiographyStyle.paperDeep.copy(alpha = 0.6f),
                            1f to BiographyStyle.paperDeep,
                        ),
                    ),
                )
                val phase = vm.phase
                // Only the Failed phase shows its message with a retry button. Loading and idle
                // phases show just the gradient and range.
                if (phase is ScheduleMemoViewModel.Phase.Failed) {
                    Column(
                        Modifier.align(Alignment.Center).padding(top = 40.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Text(
                            phase.message,
                            style = TodayType.serif(15f),
                            color = BiographyStyle.ink2,
                            textAlign = TextAlign.Center,
                        )
                        // Retry runs loadScheduleMemo on the page scope, so a retry still running
                        // when the page leaves is cancelled with it.
                        BiographySealButton(
                            title = "再翻一次",
                            onClick = {
                                Analytics.click("scene_block_load")
                                ctx.scope.launch { loadScheduleMemo(vm, ctx) }
                            },
                            filled = false,
                            modifier = Modifier.width(140.dp),
                        )
                    }
                }
                // With a null book, RangeBlock previews a range starting tomorrow.
                RangeBlock(
                    ctx,
                    null,
                    Modifier
                        .align(Alignment.BottomStart)
                        .padding(horizontal = 24.dp)
                        .padding(bottom = 14.dp),
                )
            }
        }
    }
}

/**
 * Heading plus the stack of sheets. f is the full page width, and the heading receives f - 48 dp
 * to match its 24 dp padding on each side; for example, f = 390 dp gives 342 dp.
 */
@Composable
internal fun Paper(ctx: ScheduleMemoPageContext, book: SchedulePickBook?, f: Dp) {
    val vm = ctx.vm
    val copy = vm.copy
    // ── 标题 ───────────────────────────────────────
    Heading(ctx, book, f - 48.dp, Modifier.padding(horizontal = 24.dp).padding(top = 10.dp))

    // Frost plays only on a fresh load, never for content restored from cache.
    val frost = !vm.startedFromCache
    // While a reload is running, the old days stay visible at 45 % opacity instead of being
    // replaced.
    val loading = vm.phase == ScheduleMemoViewModel.Phase.Loading
    Column(
        Modifier.padding(horizontal = 14.dp).padding(top = 26.dp)
            .animateContentSize(SwiftUIAnimation.spring(0.42f, 0.88f)),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // The "ask" anchor lets the controller scroll back to the event picker.
        ScheduleSheet(Modifier.then(Modifier.scheduleAnchor(ctx.controller, "ask"))) {
            AskSheetBlock(ctx, vm.catalog)
        } // 想问什么（事件选择）
        // Both branches have the same shape: a days sheet, a settle sheet while a settle exists,
        // notes only for non-preview profiles, and the why section. Placeholders fill each slot
        // until a book exists.
        if (book != null) {
            ScheduleSheet {
                Column(
                    Modifier.alpha(if (loading) 0.45f else 1f).scheduleFrostIn(frost),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) { DaysSheet(ctx, book) }
            }
            if (vm.settle != null) FoldReveal(true) {
                // PaperSettleSheetFirst(ctx) returns ColumnScope content, which is invoked with
                // the sheet's own scope. The "settle" anchor is the target of the automatic scroll
                // in ScheduleMemoPage.
                ScheduleSheet(Modifier.then(Modifier.scheduleAnchor(ctx.controller, "settle"))) { PaperSettleSheetFirst(ctx)(this) }
            }
            // Preview profiles have no notes sheet at all.
            if (!ctx.profile.isPreview) {
                ScheduleSheet {
                    Column(
                        Modifier.scheduleFrostIn(frost),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                    ) { NotesSheet(ctx) }
                }
            }
            ScheduleSheet { WhySheet(ctx, book) } // 为什么是这几天
        } else {
            // 还没有结果时用占位 Sheet
            ScheduleSheet { DaysPlaceholder(ctx) }
            if (vm.settle != null) FoldReveal(true) {
                ScheduleSheet(Modifier.then(Modifier.scheduleAnchor(ctx.controller, "settle"))) { PaperSettleSheetSecond(ctx)(this) }
            }
            if (!ctx.profile.isPreview) ScheduleSheet { NotesPlaceholder(ctx) }
            ScheduleSheet { Kicker(copy.t("secWhy", "为什么是这几天"), 4) }
        }
    }

    // 预览提示
    if (ctx.profile.isPreview) {
        // Preview profiles end the page with an explanation and a button that routes to profile
        // creation.
        Column(
            Modifier.padding(horizontal = 24.dp).padding(top = 28.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                copy.t("sampleNote", "现在是通用择日，只看历书。建一份自己的档案，挑日子就会加上你的八字，也会避开冲你属相的日子。"),
                color = BiographyStyle.ink2, style = TodayType.serif(13f).withLineSpacing(3f),
            )
            BiographySealButton(
                title = copy.t("btnCreate", "建一份自己的档案"), symbol = "plus",
            ) { Analytics.click("paper_create_profile"); ctx.onCreateProfile() }
        }
    }
}

/**
 * Tappable banner that invites the user to create a profile. The whole row, label and chevron
 * included, is one press target that logs and calls onCreateProfile.
 */
@Composable
internal fun SampleInvite(c: ScheduleMemoPageContext, modifier: Modifier) {
    val shape = ContinuousRoundedRectShape(12.dp)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 44.dp)
            .background(BiographyStyle.vermilionSoft, shape)
            .border(0.7.dp, BiographyStyle.vermilion.copy(alpha = 0.18f), shape)
            .semantics { contentDescription = ChineseScript.display("现在是通用择日，只看历书；建一份自己的档案，会加上你的八字") }
            .pressable {
                Analytics.click("sample_invite_create_profile")
                c.onCreateProfile()
            }
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Takes the leftover width and may shrink to 85 % scale, so the trailing label and chevron
        // keep their full size.
        ShrinkText(
            "现在只看历书；建档后加上你的八字",
            TodayType.serif(13f), BiographyStyle.ink2,
            modifier = Modifier.weight(1f), minScale = 0.85f,
        )
        Text("建档", color = BiographyStyle.vermilion, style = TodayType.serif(13f, bold = true))
        SFSymbolIcon("chevron.right", size = 10.dp, color = BiographyStyle.vermilion, weight = FontWeight.Bold)
    }
}

/**
 * Headline answer for the chosen event. It picks the best day, then builds a note, an "other days"
 * line and an avoid line. The fixed phrasings are chosen by a seed derived from the book, so they
 * stay the same across recompositions.
 */
@Composable
internal fun AnswerBlock(c: ScheduleMemoPageContext, book: SchedulePickBook?, width: Dp) {
    val vm = c.vm
    // Without a book, a frosted skeleton holds the answer's place.
    if (book == null) {
        ScheduleAnswerView(
            key = "placeholder",
            headline = "",
            contentWidth = width, compact = false, note = null, other = null, avoid = null,
            loading = false,
            skeleton = true,
        )
        return
    }
    // Uses the event's verb, falls back to its name, and ends as an empty string when no event is
    // set.
    val verb = vm.event?.verb ?: vm.event?.name.orEmpty()
    val key = ScheduleMemoPageLogic.answerKey(book)
    val loading = vm.phase == ScheduleMemoViewModel.Phase.Loading
    // The day flagged isFirst wins; otherwise the first listed day is used, and with no days the
    // book headline is shown instead.
    val best = book.days.firstOrNull { it.isFirst } ?: book.days.firstOrNull()
    if (best != null) {
        // At most two hour labels are kept. For example, hours [A, B, C] give "A、B".
        val hours = best.hours.take(2).joinToString("、") { it.label }
        // Joins the non-empty parts among the edge and the hours phrase with "；". If both are
        // empty, the day's tags joined by " · " are used instead.
        val conf = listOf(best.edge.orEmpty(), if (hours.isNotEmpty()) "那天好时辰 $hours" else "")
            .filter { it.isNotEmpty() }
            .joinToString("；")
            .ifEmpty { best.tags.joinToString(" · ") }
        // Every day except the best one, matched by date.
        val others = book.days.filter { it.date != best.date }
        // The seed comes from the answer key, so the same book always picks the same phrasing.
        // `seed shr 3` gives the avoid line different bits from the others line.
        val seed = ScheduleMemoPageLogic.fnv(key)
        val othersLine = if (others.isEmpty()) ScheduleMemoPageLogic.pick(listOf("只挑出这一天", "这段日子里只留下这一天", "就这一天站得住"), seed)
            else others.joinToString(" · ") { "${ScheduleMemoDates.shortDate(it.date)} ${it.weekday}" }
        val isPreview = c.profile.isPreview
        // Preview wording speaks only of the almanac, while personal wording speaks of days that
        // clash with the person.
        val trustVariants = if (isPreview)
            listOf("往后四十五天，历书没有哪天把这件事写进忌里",
                "近一个半月，没有历书忌这件事的日子",
                "眼前这段日子，没有要特别躲开的")
        else
            listOf("近一个半月，没有冲你属相的日子",
                "往后四十五天，没有哪天冲着你",
                "眼前这段日子，没有要特别躲开的")
        // With nothing to avoid, one reassurance line is picked. Otherwise the avoid list is
        // summarised with the verb.
        val clear = if (book.avoid.isEmpty()) ScheduleMemoPageLogic.pick(trustVariants, seed shr 3)
                    else ScheduleMemoPageLogic.avoidSummary(book.avoid, verb)
        // The headline joins the verb with the best day's month-day and weekday.
        ScheduleAnswerView(
            key = key,
            headline = "$verb，先看 ${ScheduleMemoDates.monthDay(best.date)} ${best.weekday}",
            contentWidth = width, compact = false, note = conf, other = othersLine, avoid = clear,
            loading = loading,
            hasOtherRow = others.isEmpty(), hasAvoidRow = book.avoid.isEmpty(),
        )
        return
    }
    // No usable day: show the book's headline, or a fallback line.
    val timingOnly = book.headline ?: "前面这段路上，先把事说清楚，灯就亮了。"
    ScheduleAnswerView(
        key = key,
        headline = timingOnly,
        contentWidth = width, compact = false, note = null, other = null, avoid = null,
        loading = loading,
    )
}

// ── 容器 ──────────────────────────────────────────────────────

/** 表单容器：阴影 + 纸色背景 + 细白描边 + 连续圆角，内容变化时带弹簧动画 */
@Composable
fun ScheduleSheet(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // All sheets share the page radius, and a 0.8 dp white edge sits over a faint shadow.
    val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
    Column(
        modifier.fillMaxWidth()
            .iosShadow(hex("2B2A52", 0.07f), 14.dp, 0.dp, 6.dp, shape)
            .background(BiographyStyle.paper, shape)
            .border(0.8.dp, Color.White.copy(alpha = 0.7f), shape)
            .animateContentSize(SwiftUIAnimation.spring(0.36f, 0.86f))
            .padding(horizontal = 18.dp)
            .padding(top = 18.dp, bottom = 18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) { content() }
}

// ── 章标题 ────────────────────────────────────────────────────

@Composable
fun Kicker(title: String, number: Int) {
    // Every kicker on this page passes the same fixed 5 and false, so callers supply only the
    // number and the title.
    BiographyKicker(number, 5, title, false)
}

@Composable
fun Hairline() {
    Box(
        Modifier
            .fillMaxWidth().height(0.7.dp)
            .background(BiographyStyle.hair)
    )
}

@Composable
internal fun Tail(text: String) {
    // Small trailing note that can shrink to 70 % before it is cut.
    ShrinkText(
        text,
        TodayType.serif(11f),
        BiographyStyle.ink3.copy(alpha = 0.8f),
        Modifier.padding(horizontal = 24.dp).padding(top = 36.dp),
        0.7f,
    )
}

// ── TopBar ────────────────────────────────────────────────────

@Composable
internal fun TopBar(
    context: ScheduleMemoPageContext,
    showsSwitcher: Boolean,
    onSwitch: () -> Unit,
    onBack: () -> Unit,
    topInset: Dp,
) {
    // scrimStep sets the title's opacity directly. Past 0.5 it also outlines the back button.
    val scrim = context.state.scrimStep
    // Rebuilt only when the profile changes, so the chip does not rebuild its model on every
    // scroll step.
    val profile = remember(context.profile) { SeasonTopBarProfile(context.profile) }
    Row(
        Modifier
            .fillMaxWidth().padding(top = topInset)
            .padding(horizontal = AppTopBarMetrics.horizontalPadding).height(AppTopBarMetrics.height),
        horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically,
    ) {
        // Remembered on onBack, so the click lambda keeps its identity across scroll-driven
        // recompositions.
        val onDismissTap = remember(onBack) { { Analytics.click("top_bar_dismiss"); onBack() } }
        InkTopBarBackButton(onClick = onDismissTap, outlined = scrim > 0.5f)
        // With alpha tied to scrim, the title is invisible at scrim 0 and fully shown at 1.
        Text("择期备忘", color = BiographyStyle.ink, style = TodayType.serif(17f, true),
            modifier = Modifier.alpha(scrim))
        Box(Modifier.weight(1f))
        TopBarProfileChip(
            profile, showsSwitcher,
            context.onCreateProfile, onSwitch,
            label = "换一个人挑日子",
        )
    }
}

// Dims the page and slides up the date or time panel while one is open. The last panel kind
// and settle are remembered so the panel keeps its content while it animates out.
@Composable
internal fun SelectionOverlay(context: ScheduleMemoPageContext) {
  val vm = context.vm
  val state = context.state
  val settle = vm.settle
  // The overlay shows only when a panel kind is set and a settle exists. If either is missing,
  // both the backdrop and the panel hide.
  val isPresented = state.panel != null && settle != null
  var lastPanel by remember { mutableStateOf(ScheduleDatePanelKind.Day) }
  // Both assignments run during composition and keep only non-null values. While the panel slides
  // out, it still has a kind and a settle to draw.
  state.panel?.let { lastPanel = it }
  var lastSettle by remember { mutableStateOf<ScheduleMemoViewModel.Settle?>(null) }
  // Same purpose for the settle, so the closing panel keeps its initial date.
  settle?.let { lastSettle = it }
  Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
      AnimatedVisibility(visible = isPresented, enter = fadeIn(), exit = fadeOut()) {
              // Tapping anywhere on the dim backdrop closes the panel without applying a value.
              Box(
                  modifier = Modifier.fillMaxSize()
            .background(AppPresentationStyle.backdrop)
            .plainClickable {
              Analytics.click("selection_overlay_tap")
              state.panel = null
            }
        )
      }
      AnimatedVisibility(visible = isPresented, modifier = Modifier.align(Alignment.BottomCenter), enter = slideInVertically(AppPresentationStyle.spring()) { it }, exit = slideOutVertically(AppPresentationStyle.spring()) { it }) {
              // Keyed on the kind, so switching between day and time discards the picker's
              // internal state instead of reusing it.
              lastSettle?.let { s -> key(lastPanel) {
            val panel = lastPanel
            // All-day settles have no time of their own, so the time picker opens at 09:00 that
            // day. For example, an all-day 03-14 opens at 03-14 09:00.
            val day: LocalDateTime = if (lastPanel == ScheduleDatePanelKind.Time && s.allDay) {
                LocalDateTime.of(s.day.toLocalDate(), LocalTime.of(9, 0))
            } else s.day
            // The selectable years are computed from today's date each time the panel composes.
            val years = ScheduleMemoPageLogic.yearRange(LocalDate.now())
            // Confirm sends the value to setDay or setTime according to the panel kind, then
            // closes. Cancel only closes.
            ScheduleDatePanel(kind = panel, initial = day, yearRange = years, onCancel = { state.panel = null }, onConfirm = { v ->
              if (lastPanel == ScheduleDatePanelKind.Day) vm.setDay(v) else vm.setTime(v)
              state.panel = null
            })
        } }
        }
    }
}

/**
 * Range label laid over the bottom of the scene: the range name, the start and end dates, an
 * optional preference, and on the right the chosen event.
 */
@Composable
internal fun RangeBlock(
    context: ScheduleMemoPageContext,
    book: SchedulePickBook?,
    modifier: Modifier,
) {
    val vm = context.vm
    val start: String
    val end: String
    if (book != null) {
        start = ScheduleMemoDates.monthDay(book.from)
        end = ScheduleMemoDates.monthDay(book.to)
    } else {
        // Without a booking, preview the range starting tomorrow.
        val startDate = LocalDate.now().plusDays(1)
        // The minus one keeps the range inclusive. For example, for a 7-day range starting 03-02,
        // the end is 03-08.
        val endDate = startDate.plusDays(vm.range.days.toLong() - 1)
        start = ScheduleMemoDates.monthDay(ScheduleMemoDates.dayString(startDate))
        end = ScheduleMemoDates.monthDay(ScheduleMemoDates.dayString(endDate))
    }

    // A tight and a wide halo are both built in the paper colour. Blurs of 6 and 20 px with no
    // offset surround the glyphs evenly.
    val tightShadow = Shadow(
        color = BiographyStyle.paperDeep.copy(alpha = 0.9f),
        offset = Offset.Zero,
        blurRadius = 6f,
    )
    val wideShadow = Shadow(
        color = BiographyStyle.paperDeep.copy(alpha = 0.7f),
        offset = Offset.Zero,
        blurRadius = 20f,
    )

    // Adds a paper-coloured halo so the text stays legible over the background.
    fun style(base: TextStyle, wide: Boolean = false): TextStyle =
        base.copy(shadow = if (wide) wideShadow else tightShadow)

    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Bottom,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
            val headerStyle = style(TodayType.serif(26f, true))
            Text(
                book?.rangeName ?: vm.range.displayName,
                color = BiographyStyle.ink,
                style = headerStyle,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                val dateStyle = style(TodayType.serif(13f))
                Text(start, color = BiographyStyle.ink.copy(alpha = 0.9f), style = dateStyle)
                Text("到", color = BiographyStyle.ink.copy(alpha = 0.54f), style = dateStyle)
                Text(end, color = BiographyStyle.ink.copy(alpha = 0.9f), style = dateStyle)
                // The preference is shown only when it is not `any`. The book's name is used
                // first, then the model's display name.
                if (vm.prefer != SchedulePickPrefer.any) {
                    Text("·", color = BiographyStyle.ink.copy(alpha = 0.54f), style = dateStyle)
                    Text(
                        book?.preferName ?: vm.prefer.displayName,
                        color = BiographyStyle.ink.copy(alpha = 0.9f),
                        style = dateStyle,
                    )
                }
            }
        }
        // Flexible spacer with a 12 dp minimum, so the event column never touches the range text.
        Box(Modifier.weight(1f).widthIn(min = 12.dp))
        val event = vm.event
        // The right-hand column appears only after an event is chosen.
        if (event != null) {
            Column(
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    event.name,
                    color = BiographyStyle.ink,
                    style = style(TodayType.serif(18f, true).copy(letterSpacing = 2.sp)),
                )
                Text(
                    "挑一天",
                    color = BiographyStyle.ink.copy(alpha = 0.9f),
                    style = style(TodayType.serif(13f)),
                )
            }
        }
    }
}
