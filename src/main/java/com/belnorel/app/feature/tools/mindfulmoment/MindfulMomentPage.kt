/*
 * Builds one controller around a MindfulAudio and the page's coroutine scope, holds the page state
 * in remembered MutableStates, and passes all of it to MindfulMomentBoxContent. While the
 * controller's phase is Running, an effect ticks it with the wall-clock time every 250 ms. When
 * the phase turns Finished, a second effect records one MindfulSit light and picks a takeaway.
 * didRecordThisSitState guards that effect against running twice until resetTakeaway clears it.
 * The other composables here draw the ready screen, the setup and recent-sits lists, the running
 * and finished stage, and the close bar, and all of them share the Choice pill.
 */
package com.belnorel.app.feature.tools.mindfulmoment

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.feature.biography.ink.inkSkyTop
import com.belnorel.app.feature.mindtrace.ui.MtText
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.shared.AppConfirmationDialog
import com.belnorel.app.shared.AppDialog
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionRecord
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.rememberReduceMotion
import java.util.Date
import kotlinx.coroutines.delay

/**
 * 静心片刻: owns the controller (with its [MindfulAudio]) and the page state, ticks the countdown
 * while a sit runs, records each finished sit once as a [AppLightInteractionKind.MindfulSit]
 * light, and hands everything to [MindfulMomentBoxContent].
 */
@Composable
fun MindfulMomentPage(
    profileId: String,
    onDismiss: () -> Unit,
    onOpenMoodJournal: () -> Unit,
    lightStore: AppLightInteractionStore = AppLightInteractionStore.shared,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered with no keys, so the page keeps one controller for its whole time in composition;
    // the audio gets the application context, not the composition's own context.
    val controller = remember {
        MindfulMomentController(audio = MindfulAudio(context.applicationContext), scope = scope)
    }
    val reduceMotion = rememberReduceMotion()
    val records by lightStore.records.collectAsState()
    // Recomputed only when the store's records or the profile change: the first five MindfulSit
    // records owned by this profile, in the store's order.
    val recentSits = remember(records, profileId) {
        records.filter { it.kind == AppLightInteractionKind.MindfulSit && it.ownerID == profileId }.take(5)
    }
    val sceneModel = remember { BiographySceneModel.makeBare() }
    // Starts at the current hour and is set again when a sit finishes.
    val hourState = remember { mutableStateOf(MindfulHour.current()) }
    // Holds the top-bar scrim step, from 0 to 1 in quarter steps, like the values ReadyScroll
    // reports.
    val scrimStepState = remember { mutableFloatStateOf(0f) }
    val takeawayState = remember { mutableStateOf<MindfulTakeaway?>(null) }
    val takeawayWrittenState = remember { mutableStateOf(false) }
    // Guard that makes each finished sit record once; only resetTakeaway sets it back to false.
    val didRecordThisSitState = remember { mutableStateOf(false) }
    val showsLeaveConfirmState = remember { mutableStateOf(false) }

    // The returned result's disposal runs when the page leaves composition or the controller
    // instance changes.
    DisposableEffect(controller) { MindfulMomentDisposable(controller) }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, controller) {
        // Only ON_RESUME is acted on; every other lifecycle event is ignored.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) controller.handleResumed()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The observer and its owner go to the returned disposable; the effect re-runs and
        // registers again if the lifecycle owner changes.
        MindfulMomentLifecycleDisposable(lifecycleOwner, observer)
    }
    // The countdown follows the wall clock; ticking only refreshes it.
    LaunchedEffect(controller.phase) {
        // The effect restarts on every phase change, so pausing ends this loop and resuming starts
        // a fresh one.
        while (controller.phase == MindfulMomentController.Phase.Running) {
            controller.tick(System.currentTimeMillis())
            delay(250)
        }
    }
    LaunchedEffect(controller.phase) {
        // Runs only on entering Finished with no record made yet; a recomposition or a second
        // Finished without a reset does nothing.
        if (controller.phase != MindfulMomentController.Phase.Finished || didRecordThisSitState.value) return@LaunchedEffect
        // The flag is set before any other work, so a relaunch of this effect returns at the
        // guard.
        didRecordThisSitState.value = true
        val now = Date()
        val hour = MindfulHour.current()
        hourState.value = hour
        val dayKey = AppLightInteractionStore.dayKey(now)
        // Counted from the capped recentSits list (at most five) before this sit is recorded
        // below, so the current sit is not included.
        val sitsToday = recentSits.count { AppLightInteractionStore.dayKey(it.occurredAt) == dayKey }
        takeawayState.value = MindfulTakeaway.pick(controller.soundscape, hour, dayKey, sitsToday)
        // Rounds the seconds sat to whole minutes, with a floor of 1: 89 s gives 1.48 and so 1, 90
        // s gives 1.5 and so 2, and 20 s gives 0, which is raised to 1.
        val minutes = kotlin.math.max(1, Math.round(controller.satSeconds / 60.0).toInt())
        // The id is "sit-" plus the epoch millis. The detail is the duration phrase with "香尽" for
        // a full sit, otherwise the minutes above. The seconds sat are stored as an integer
        // string.
        lightStore.record(
            AppLightInteractionKind.MindfulSit,
            profileId,
            "sit-${now.time}",
            "坐了一炷 · ${controller.soundscape.title}",
            if (controller.completedFully) "${controller.duration.phrase}，香尽" else "坐了 $minutes 分钟",
            controller.satSeconds.toInt().toString(),
            now,
        )
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // MindfulMomentBoxContent returns a function of the BoxWithConstraints scope, which is
        // invoked here with this.
        MindfulMomentBoxContent(
            isReady = controller.phase == MindfulMomentController.Phase.Ready,
            reduceMotion = reduceMotion,
            controller = controller,
            onDismiss = onDismiss,
            sceneModel = sceneModel,
            recentSits = recentSits,
            onOpenMoodJournal = onOpenMoodJournal,
            hourState = hourState,
            scrimStepState = scrimStepState,
            takeawayState = takeawayState,
            takeawayWrittenState = takeawayWrittenState,
            didRecordThisSitState = didRecordThisSitState,
            showsLeaveConfirmState = showsLeaveConfirmState,
        ).invoke(this)
    }
    // The dialog's visibility is showsLeaveConfirmState, and any dismissal from the dialog writes
    // its new value back there.
    AppDialog(
        isPresented = showsLeaveConfirmState.value,
        onPresentedChange = { showsLeaveConfirmState.value = it },
    ) {
        AppConfirmationDialog(
            title = "香还点着，要走吗？",
            message = "走了这一炷就熄了。",
            onDismiss = { showsLeaveConfirmState.value = false },
            onConfirm = {
                showsLeaveConfirmState.value = false
                controller.stopAll()
                onDismiss()
            },
            confirmLabel = "熄香离开",
            dismissLabel = "再坐会儿",
        )
    }
}

/** Clears the last sit's takeaway so the next finished sit records and picks anew. */
internal fun resetTakeaway(
    takeawayWrittenState: MutableState<Boolean>,
    takeawayState: MutableState<MindfulTakeaway?>,
    didRecordThisSitState: MutableState<Boolean>,
) {
    takeawayWrittenState.value = false
    takeawayState.value = null
    // Clearing this guard lets the Finished effect record and pick a takeaway for the next sit.
    didRecordThisSitState.value = false
}

/** The ready phase: the scene with the unlit incense, then the setup and recent-sits sheets. */
@Composable
internal fun ReadyScroll(
    maxWidth: Dp,
    sceneH: Dp,
    sceneModel: BiographySceneModel,
    controller: MindfulMomentController,
    displayCatalogHour: MindfulHour,
    recentSits: List<AppLightInteractionRecord>,
    onScrimStepChange: (Float) -> Unit,
) {
    val scroll = rememberScrollState()
    // The top-bar scrim comes in over the first 40 px of scrolling, in quarter steps.
    LaunchedEffect(scroll.value) {
        // Scroll is divided by 40, clamped to 0–1, and floored to quarters: 25 px gives 0.625,
        // then 2.5, then 2, and so 0.5; 40 px or more gives 1.
        onScrimStepChange((scroll.value / 40f).coerceIn(0f, 1f).times(4f).toInt() / 4f)
    }
    Column(Modifier.fillMaxSize().verticalScroll(scroll)) {
        // The scene is as wide as the constraints and sceneH tall, filled with the scene's top sky
        // colour, with its content pinned to the bottom.
        Box(
            Modifier.width(maxWidth).height(sceneH).background(sceneModel.inkSkyTop),
            contentAlignment = Alignment.BottomCenter,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                MtText(displayCatalogHour.label + " · " + displayCatalogHour.headline, TodayType.serif(15f, bold = true), BiographyStyle.ink)
                // Unlit and at zero progress, because nothing burns before a sit starts.
                MindfulIncense(size = 120f, progress = 0.0, isLit = false, isNight = displayCatalogHour.isNight)
                MindfulCushion(size = 120f, isNight = displayCatalogHour.isNight)
            }
        }
        Column(
            Modifier.fillMaxWidth().background(BiographyStyle.paperDeep).padding(horizontal = 18.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // Each sheet function returns a composable that is called at once; the sits sheet is
            // left out when no sits exist.
            ReadyScrollSetupSheet(controller)()
            if (recentSits.isNotEmpty()) ReadyScrollSitsSheet(recentSits)()
        }
    }
}

/** Duration and soundscape choice (a soundscape tap previews it), the footnote and the start button. */
@Composable
internal fun SetupSheet(controller: MindfulMomentController) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        MtText("坐多久", TodayType.serif(14f, bold = true), BiographyStyle.ink2)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One pill per duration; the current controller duration is drawn as selected.
            MindfulDuration.entries.forEach { d ->
                Choice(d.title, d == controller.duration) { controller.select(d) }
            }
        }
        MtText("听什么", TodayType.serif(14f, bold = true), BiographyStyle.ink2)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            MindfulSoundscape.entries.forEach { s ->
                val label = if (controller.previewingSoundscape == s) "${s.title} ·试听" else s.title
                // A tap goes through togglePreview, not a plain select.
                Choice(label, s == controller.soundscape) { controller.togglePreview(s) }
            }
        }
        // Shown in vermilion only while the controller reports a playback issue.
        controller.playbackIssue?.let { MtText(it, TodayType.serif(13f), BiographyStyle.vermilion) }
        MtText(controller.preparationFootnote, TodayType.serif(12f), BiographyStyle.ink3)
        Box(
            Modifier.fillMaxWidth().height(48.dp)
                .background(BiographyStyle.ink, RoundedCornerShape(24.dp))
                .pressable { controller.start() },
            contentAlignment = Alignment.Center,
        ) {
            MtText("点一炷香 · ${controller.duration.phrase}", TodayType.serif(16f, bold = true), BiographyStyle.paper)
        }
    }
}

/** The last few sits, newest first. */
@Composable
internal fun SitsSheet(recentSits: List<AppLightInteractionRecord>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        MtText("最近坐过", TodayType.serif(14f, bold = true), BiographyStyle.ink2)
        recentSits.forEach { sit ->
            MtText("${sit.title} · ${sit.detail}", TodayType.serif(13f), BiographyStyle.ink3, maxLines = 1)
        }
    }
}

@Composable
private fun Choice(title: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        Modifier
            .background(if (selected) BiographyStyle.ink else BiographyStyle.paper, RoundedCornerShape(16.dp))
            .border(0.6.dp, BiographyStyle.hair, RoundedCornerShape(16.dp))
            .pressable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 7.dp),
    ) {
        MtText(title, TodayType.serif(13f), if (selected) BiographyStyle.paper else BiographyStyle.ink, maxLines = 1)
    }
}

/**
 * The sit itself: the burning incense with the time left, pause and finish; once finished, the
 * takeaway line, then the ways on.
 */
@Composable
internal fun Stage(
    sceneModel: BiographySceneModel,
    controller: MindfulMomentController,
    takeaway: MindfulTakeaway?,
    takeawayWritten: Boolean,
    onWritten: () -> Unit,
    onStartAgain: () -> Boolean,
    onAgain: () -> Unit,
    onDone: () -> Unit,
) {
    // Chooses between the running controls and the finished takeaway below.
    val finished = controller.phase == MindfulMomentController.Phase.Finished
    Column(
        Modifier.fillMaxSize().padding(top = LocalAppSafeInsets.current.top + AppTopBarMetrics.height + 24.dp, start = 24.dp, end = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        MindfulIncense(
            size = 160f,
            progress = controller.burnProgress,
            isLit = controller.phase == MindfulMomentController.Phase.Running,
            isNight = sceneModel.isNight,
            burntOut = finished && controller.completedFully,
        )
        if (!finished) {
            MtText(controller.remainingPhrase, TodayType.serif(18f, bold = true), BiographyStyle.ink)
            MtText(controller.guidanceText, TodayType.serif(14f), BiographyStyle.ink2, textAlign = TextAlign.Center)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The label follows the Paused phase; the same togglePause call serves both
                // states.
                Choice(if (controller.phase == MindfulMomentController.Phase.Paused) "继续" else "歇一下", false) { controller.togglePause() }
                Choice("收香", false) { controller.finishEarly() }
            }
        } else {
            // With no takeaway, only the buttons below are shown.
            takeaway?.let {
                MtText(MindfulTakeaway.verse(it.line, 12), TodayType.serif(18f, bold = true), BiographyStyle.ink, textAlign = TextAlign.Center)
                MtText(it.source, TodayType.serif(12f), BiographyStyle.ink3)
            }
            // The takeaway must be written first; only after that do the three ways on appear.
            if (!takeawayWritten) {
                Choice("记下这一句", false, onWritten)
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // onStartAgain returns a Boolean that this tap ignores.
                    Choice("再坐一炷", false) { onStartAgain() }
                    Choice("换个坐法", false, onAgain)
                    Choice("写写心情", false, onDone)
                }
            }
        }
    }
}

/** Close button over the page; [scrimOpacity] is handled by the scrim backdrop underneath. */
@Composable
@Suppress("UNUSED_PARAMETER")
internal fun TopBar(scrimOpacity: Float, onLeave: () -> Unit) {
    // The bar sits below the top safe inset, at the shared top-bar height and horizontal padding.
    Row(
        Modifier.fillMaxWidth()
            .padding(top = LocalAppSafeInsets.current.top)
            .height(AppTopBarMetrics.height)
            .padding(horizontal = AppTopBarMetrics.horizontalPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        InkTopBarBackButton(onClick = onLeave, glyph = InkGlyphKind.Close)
        MtText("静心片刻", TodayType.serif(16f, bold = true), BiographyStyle.ink, Modifier.padding(start = 10.dp))
    }
}
