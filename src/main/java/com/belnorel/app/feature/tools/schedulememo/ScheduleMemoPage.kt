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
    ScheduleSymbols.ensureRegistered()
    val scope = rememberCoroutineScope()
    // A supplied model always wins. Otherwise a new one is built only when profile.id changes, so
    // later changes to context or scheduling are not picked up.
    val viewModel = model ?: remember(profile.id) {
        ScheduleMemoViewModel(profile = profile, entryContext = entryContext, scope = scope, scheduler = reminderScheduler)
    }
    val userSession = sessionStateFlow ?: LocalAppSession.current.userSession
    val session = userSession.collectAsState()
    val localState = remember { ScheduleMemoPageState() }
    val density = LocalDensity.current
    val focusManager = LocalFocusManager.current
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    val scrollState = rememberScrollState()
    val pullStretch = rememberTopPullStretch(scrollState)
    val scrollController = remember { ScheduleScrollController(scroll = scrollState) }
    // Rebuilt only when viewModel changes, so the callbacks captured here stay as they were then.
    // The session is read at call time.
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
    // Loading runs only when isPreview is true, once per profile.id.
    if (isPreview) {
        LaunchedEffect(profile.id) { viewModel.load(session = session.value) }
    }
    LaunchedEffect(session.value) { viewModel.updateSession(session = session.value) }
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.refreshIfDayChanged() }
    ScheduleMemoDayChangeEffect(viewModel)
    val book = viewModel.book
    val copy = viewModel.copy
    // Empty when no book is loaded yet.
    val allDates = book?.days?.map { it.date } ?: emptyList()
    LaunchedEffect(allDates) {
        // Skipped while a settle section exists, so the auto-expanded day does not compete with
        // the settle scroll.
        if (
            allDates.isNotEmpty() &&
            viewModel.settle == null
        ) {
            // Prefers the day marked isFirst and falls back to the earliest listed date. The date
            // is added to showsNotes rather than replacing what is already there.
            val firstDate = book?.days?.firstOrNull { day -> day.isFirst }?.date
            val date = firstDate ?: allDates.first()
            localState.expandedDate = date
            localState.showsNotes = localState.showsNotes + date
        }
    }
    val justSavedNoteID = viewModel.justSavedNoteID
    LaunchedEffect(justSavedNoteID) {
        // A null ID means there is nothing new to report, so clearing it never shows feedback.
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
        // The message is cleared only if it is still the same one after 2.3 s, so a newer message
        // is never removed early by an older timer.
        val capturedMessage = viewModel.message ?: return@LaunchedEffect
        delay(timeMillis = 2_300)
        if (viewModel.message == capturedMessage) viewModel.clearMessage()
    }
    // Seeded from the state at first composition, so a settle section already present on entry
    // does not trigger a scroll. Only a change from null to non-null scrolls.
    var hadSettle by remember { mutableStateOf(viewModel.settle != null) }
    val shown = viewModel.settle != null
    // Scroll to the settle section when it newly appears.
    LaunchedEffect(shown) {
        val hasSettle = viewModel.settle != null
        if (hasSettle && !hadSettle) {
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
