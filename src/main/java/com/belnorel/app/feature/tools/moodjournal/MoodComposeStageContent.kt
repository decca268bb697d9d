/*
 * Draws the mood entry stage as layers stacked in one constrained box: a painted sky scene on a
 * paper background, text above the scene, a bottom panel whose content follows the current step, a
 * closing receipt, a top bar and a day-picker modal. The caller owns every piece of changing state
 * and passes it in as Compose state holders. Callbacks write those holders, and the resulting
 * recomposition drives each layer. The integer step picks the panel content. The finishing flag
 * fades the panel out, blocks touches on it and fades the receipt in. The guide and done flags
 * override both of these. Layers are declared in paint order, so each later one draws over the
 * earlier ones.
 */
package com.belnorel.app.feature.tools.moodjournal

import com.belnorel.app.feature.biography.ink.BiographySceneLayout
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.EaseInOut
import com.belnorel.app.feature.mindtrace.MindTraceAnalytics
import com.belnorel.app.feature.mindtrace.data.MoodCause
import com.belnorel.app.feature.mindtrace.data.MoodForecastEntry
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.feature.mindtrace.data.MoodNote
import com.belnorel.app.feature.tools.moodjournal.painting.MoodSceneModel
import com.belnorel.app.shared.AppModal
import com.belnorel.app.shared.AppModalConfiguration

import java.time.Instant
import java.time.LocalDate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds its inputs only for the life of one stage. Besides plain values, it keeps references to
 * caller-owned MutableState holders, reading and writing them directly, so any composable that
 * reads the same holders recomposes when this class changes them.
 */
internal class MoodComposeStageContent(
    private val topInset: Float,
    private val sceneModel: MoodSceneModel,
    private val book: TodayDayBook,
    private val level: MoodLevel,
    private val shownLanterns: List<MoodLantern>,
    private val targetDayKey: String,
    private val orderedCauses: List<MoodCause>,
    private val focusManager: FocusManager,
    private val editing: MoodNote?,
    private val isBackfill: Boolean,
    private val openedAt: Instant,
    private val forecast: MoodForecastEntry,
    private val reduceMotion: Boolean,
    private val bottomInset: Float,
    private val profile: com.belnorel.app.core.model.HomeProfile,
    private val preferences: com.belnorel.app.core.prefs.AppPreferences,
    private val onOpenMindTrace: () -> Unit,
    private val onDone: () -> Unit,
    private val onClose: () -> Unit,
    private val finishing: MutableState<Boolean>,
    private val releasedAtMs: MutableLongState,
    private val step: MutableIntState,
    private val showsGuide: MutableState<Boolean>,
    private val pickedDay: MutableState<LocalDate>,
    private val keyboardHeight: State<Dp>,
    private val showsDone: MutableState<Boolean>,
    private val onCreateProfile: () -> Unit,
    private val orderedWords: List<String>,
    private val isHostedInMindTrace: Boolean,
    private val scope: CoroutineScope,
    private val onSit: () -> Unit,
    private val backfillDate: Instant?,
    private val onSave: (MoodDraft) -> Unit,
    private val leavesToTrace: MutableState<Boolean>,
    private val dial: MutableDoubleState,
    private val words: MutableState<Set<String>>,
    private val hintJob: MutableState<Job?>,
    private val hint: MutableState<String?>,
    private val showsDatePicker: MutableState<Boolean>,
    private val causes: MutableState<Set<MoodCause>>,
    private val text: MutableState<String>,
    private val suggestion: MutableState<String>,
    private val textFocused: MutableState<Boolean>,
) {
    // Defined as an extension on BoxWithConstraintsScope because it needs the incoming maxWidth
    // and maxHeight to size the scene, and the box's align modifier to pin the panel, receipt and
    // soft edge. It must be called inside a BoxWithConstraints.
    @Composable
    fun BoxWithConstraintsScope.Content() {
        val stageWidth = maxWidth
        // The scene takes two thirds of the available height, so an 800dp tall box gives a 528dp
        // scene.
        val stageHeight = maxHeight * 0.66f
        // The layout is rebuilt only when the scene size changes, so recompositions caused by
        // typing or dial moves reuse the same instance.
        val scene = remember(stageWidth, stageHeight) { BiographySceneLayout(stageWidth.value, stageHeight.value, 0) }
        // This is where the painting starts, just below the status inset and the app bar. With a
        // 24dp inset and a 56dp bar, painting is 80dp.
        val painting = topInset.dp + AppTopBarMetrics.height
        // This is the panel anchor used by the painting and the night shade. Following the example
        // above, it is 80 + 14 + 100 = 194dp.
        val panelTop = painting + 14.dp + 100.dp
            // The backdrop fills the scene height with the sky colour and everything below with
            // the deep paper colour, so no gap shows behind the scene or the panel.
            Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(stageHeight)
                        .background(sceneModel.inkSkyTop),
                )
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(BiographyStyle.paperDeep),
                )
            }
            // On step 0 the painting gets no causes and a false flag, so causes only appear once
            // the user is past the first step. Its tap callback logs the click and clears focus,
            // which dismisses the keyboard when the user taps the scene.
            MoodStagePainting(
                sceneModel, scene, book, level.rawValue, stageWidth, stageHeight, shownLanterns, finishing.value, targetDayKey,
                releasedAtMs.value,
                if (step.intValue == 0) emptyList() else orderedCauses,
                step.intValue != 0,
                panelTop + 30.dp,
                { MindTraceAnalytics.click("step_text_focused"); focusManager.clearFocus() },
            )
            // Night shade over the upper part of the sky.
            if (sceneModel.isNight) {
                // The shade reaches 36dp past panelTop, which is 6dp lower than the offset handed
                // to the painting, and it fades to transparent at the bottom.
                Box(
                    Modifier
                        .width(stageWidth)
                        .height(panelTop + 36.dp)
                        .background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.34f), Color.Black.copy(alpha = 0.18f), Color.Transparent))),
                )
            }
            // While finishing, the sky text receives step 9 instead of the real step. The subline
            // and question are recomputed on every recomposition from the current flags, the
            // picked day and the level.
            SkyText(
                sceneModel.isNight,
                stageWidth,
                topInset.dp,
                if (finishing.value) 9 else step.intValue,
                subline(showsGuide.value, finishing.value, editing != null, isBackfill, pickedDay.value, step.intValue, openedAt, forecast),
                question(sceneModel.isNight, finishing.value, editing != null, isBackfill, step.intValue, openedAt, level, orderedCauses),
                reduceMotion,
            )
            // The keyboard counts as open whenever the reported height is above zero. This
            // switches the panel's bottom padding and is also passed on to the panel content.
            val keyboardVisible = keyboardHeight.value > 0.dp
            // The panel is hidden only while finishing with neither the guide nor the done view
            // showing. It fades over 450ms, or instantly when reduced motion is on.
            val panelAlpha by
            animateFloatAsState(
                if (finishing.value && !showsGuide.value && !showsDone.value) 0f else 1f,
                if (reduceMotion) tween(0) else tween(450, easing = EaseInOut),
                label = "panelAlpha",
            )
            // This container is pinned to the bottom and holds three things: the panel, the soft
            // edge above it and the floating hint. The latter two are offset upward so they sit
            // over the scene.
            Box(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(),
            ) {
                // Under the same condition that hides the panel, a pointer handler on the Initial
                // pass consumes every change in an endless loop. Taps therefore never reach the
                // invisible buttons underneath. The bottom padding lifts the panel above the
                // keyboard: a 300dp keyboard gives 310dp, and with no keyboard the padding is
                // bottomInset + 14dp.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .alpha(panelAlpha)
                        .then(if (finishing.value && !showsGuide.value && !showsDone.value) Modifier.pointerInput(Unit) { awaitPointerEventScope { while (true) awaitPointerEvent(PointerEventPass.Initial).changes.forEach { it.consume() } } } else Modifier)
                        .background(BiographyStyle.paperDeep)
                        .padding(top = 10.dp, bottom = if (keyboardVisible) keyboardHeight.value + 10.dp else bottomInset.dp + 14.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Content is keyed by one integer, so switching between steps, the done view
                    // and the guide cross-fades the whole panel. The transition takes 300ms, or 0
                    // when reduced motion is on.
                    AnimatedContent(
                        targetState = when {
                            // The guide is checked first, so it wins over the done view when both
                            // flags are set.
                            showsGuide.value -> 9
                            // Values 8 and 9 are reserved for the done view and the guide; every
                            // other value passes the real step through.
                            showsDone.value -> 8
                            else -> step.intValue
                        },
                        transitionSpec = {
                            if (reduceMotion) {
                                // Even with zero-length fades, a transition still runs, so the
                                // content swaps on the next frame rather than skipping
                                // AnimatedContent.
                                fadeIn(tween(0)) togetherWith fadeOut(tween(0))
                            } else {
                                fadeIn(tween(300, easing = EaseInOut)) togetherWith fadeOut(tween(300, easing = EaseInOut))
                            }
                        },
                        label = "panelContent",
                    ) { panelStep ->
                    protocolPanelContentState().protocolPanelContent(
                        context = ProtocolPanelContentContext(
                            selectedStep = panelStep,
                            reduceMotion = reduceMotion,
                            profile = profile,
                            preferences = preferences,
                            wakeUpHintHidden = leavesToTrace.value,
                            wakeUpActive = showsDone.value,
                            guideActive = showsGuide.value,
                            keyboardVisible = keyboardVisible,
                            dial = dial.value,
                            words = words.value,
                            levelOrderedWords = orderedWords,
                            editing = editing != null,
                            activeEmotion = level,
                            emotionLanterns = shownLanterns,
                            text = text.value,
                            suggestion = suggestion.value,
                            causes = causes.value,
                            causeOrdered = orderedCauses,
                            openedAt = openedAt,
                            hosted = isHostedInMindTrace,
                            backfillDate = backfillDate,
                            isBackfill = isBackfill,
                            onFractionSelected = { fraction -> moodSetDial(dial, hintJob, hint, reduceMotion, scope, fraction) },
                            onDoneStep = { moodRetreat(onSit, focusManager, step); MindTraceAnalytics.click(AnalyticsAction.MOOD_STEP_DONE, mapOf("step" to step.intValue.toString())) },
                            showsDatePicker = showsDatePicker.value,
                            onDismissDatePicker = { showsDatePicker.value = false },
                            onPickDate = { showsDatePicker.value = true },
                            onToggleWord = { word -> words.value = moodToggleWord(words.value, word, reduceMotion) },
                            onToggleCause = { cause -> causes.value = moodToggleStringItem(causes.value, cause, reduceMotion) },
                            onTextChanged = { value -> text.value = value },
                            onPickSuggestion = { suggestionValue -> text.value = suggestionValue },
                            onOpenMindTrace = onOpenMindTrace,
                            onSave = {
                                MindTraceAnalytics.click(AnalyticsAction.SAVE_MOOD, mapOf("level" to level.rawValue.toString(), "edit" to (editing != null).toString(), "backfill" to isBackfill.toString()))
                                moodLeaveToMindTrace(
                                    profile = profile,
                                    preferences = preferences,
                                    leavesToTrace = leavesToTrace,
                                    finishing = finishing,
                                    showsGuide = showsGuide,
                                    onOpenMindTrace = onOpenMindTrace,
                                    onDone = onDone,
                                    hosted = isHostedInMindTrace,
                                )
                            },
                            onFinishingChanged = { finishing.value = it },
                            onReleasedAtChanged = { releasedAtMs.value = it },
                            onDismissDoneWithoutReceipt = {
                                scope.launch {
                                    // After the given pause (none when reduced motion is on), the
                                    // same leave routine used by onSave runs. It is launched in
                                    // the caller's scope so the callback returns at once. The
                                    // dialValue, wordValue, causeValue and textValue lambdas below
                                    // read their state when invoked rather than when the panel
                                    // composed, so they always see the latest values.
                                    delay(if (reduceMotion) 0 else 250)
                                    moodLeaveToMindTrace(
                                        profile = profile,
                                        preferences = preferences,
                                        leavesToTrace = leavesToTrace,
                                        finishing = finishing,
                                        showsGuide = showsGuide,
                                        onOpenMindTrace = onOpenMindTrace,
                                        onDone = onDone,
                                        hosted = isHostedInMindTrace,
                                    )
                                }
                            },
                            dialValue = { dial.value },
                            wordValue = { words.value },
                            causeValue = { causes.value },
                            textValue = { text.value },
                            createProfile = onCreateProfile,
                        ),
                    )
                    }
                }
                // Soft edge above the panel.
                Box(
                    Modifier
                        .align(Alignment.TopCenter)
                        .offset(y = (-26).dp)
                        .fillMaxWidth()
                        .height(26.dp)
                        .background(Brush.verticalGradient(listOf(BiographyStyle.paperDeep.copy(alpha = 0f), BiographyStyle.paperDeep))),
                )
                // The hint floats 52dp above the panel top, higher than the 26dp soft edge. It
                // slides in and out by half its own height over 200ms.
                AnimatedVisibility(
                    hint.value != null,
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .offset(y = (-52).dp),
                    enter = fadeIn(tween(200)) + slideInVertically(tween(200)) { it / 2 },
                    exit = fadeOut(tween(200)) + slideOutVertically(tween(200)) { it / 2 },
                ) {
                    // During the exit animation the hint may already be null while this text is
                    // still composed, so orEmpty keeps it renderable until it disappears.
                    BasicText(hint.value.orEmpty())
                }
            }

            // The receipt uses the exact condition that hides the panel, so the two swap. While
            // finishing, the receipt waits 500ms and then fades over 600ms, which starts it after
            // the panel's 450ms fade-out and ends it at 1100ms. Leaving through the done view or
            // the guide takes 250ms or 350ms.
            val roofAlpha by animateFloatAsState(
                if (finishing.value && !showsGuide.value && !showsDone.value) 1f else 0f,
                if (reduceMotion) tween(0)
                else if (showsDone.value) tween(250, easing = EaseInOut)
                else if (showsGuide.value) tween(350, easing = EaseInOut)
                else if (finishing.value) tween(600, 500, EaseInOut)
                else tween(600, easing = EaseInOut),
                label = "receiptAlpha",
            )
            // The receipt sits 64dp above the bottom inset. Because it is declared after the
            // panel, it draws on top of it.
            Box(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(bottom = bottomInset.dp + 64.dp)
                    .alpha(roofAlpha),
            ) {
                // The receipt shows the level, the ordered words and the ordered causes. The
                // causes are the full ordered list, not the user's current selection.
                FinishReceipt(level, orderedWords, orderedCauses, Modifier.align(Alignment.BottomCenter))
            }
            // The top bar is declared after the scene, panel and receipt, so it draws over them.
            // The true flag passed to it means a new entry is being made rather than an existing
            // one edited.
            TopBar(step.intValue, finishing.value, showsDone.value, editing == null, topInset.dp, reduceMotion,
                onClose = {
                    MindTraceAnalytics.click("top_bar_close")
                    if (showsDone.value) {
                        // Once the done view is showing, close goes through the leave routine
                        // instead of stepping back.
                        leave(profile, preferences, leavesToTrace, showsDone, showsGuide, onOpenMindTrace, onDone, false)
                    } else if (step.intValue == 0) {
                        // On the first step there is nothing to step back to, so close hands
                        // control to the caller.
                        onClose()
                    } else {
                        // On any later step, close moves back within the stage rather than
                        // dismissing it.
                        retreat(focusManager, step)
                    }
                },
                onOpenMindTrace = {
                    MindTraceAnalytics.click("top_bar_open_mind_trace")
                    onOpenMindTrace()
                },
            )

            // The modal is declared last so it draws over every other layer. Its visibility is
            // two-way bound to showsDatePicker, so the panel's pick and dismiss callbacks and the
            // modal's own dismissal all go through the same flag.
            AppModal(
            visible = showsDatePicker.value,
            onVisibleChange = { showsDatePicker.value = it },
            configuration = AppModalConfiguration.fixed(520.dp, keyboardAware = true),
            testTag = "mood_stage_backfill_day",
            ) {
                // The picker receives the holders themselves, not their values, so it can write
                // the chosen day and close the modal by itself.
                BackfillDayPicker(
                    pickedDay = pickedDay,
                    showsDatePicker = showsDatePicker,
                )
            }
    }
}
