/*
 * Draws one step of the mood journal inside an animated content transition. The step shown depends
 * on stepIndex: the level dial, causes, the done card, the guest guide, or the write step for any
 * other index. All the state lives with the caller and arrives as mutable holders. This function
 * reads their current values for the step UIs and hands the holders to helpers such as advance,
 * toggleWord, refreshSuggestion, commit and leave, which update them. Most user actions log a
 * MindTraceAnalytics click before calling the helper or callback.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.feature.mindtrace.MindTraceAnalytics
import com.belnorel.app.feature.mindtrace.data.MindTraceClock
import com.belnorel.app.feature.mindtrace.data.MoodCause
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.feature.mindtrace.data.MoodNote
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.time.Instant
import java.time.LocalDate
import kotlin.collections.emptySet
import kotlin.text.trim

/**
 * The branch comes from stepIndex, not from step.intValue. The step holder is passed only to
 * advance, so what is drawn follows the index given to this call. Reads such as words.value,
 * text.value and suggestion.value happen here, so changes to those holders redraw the current
 * step.
 */
@Composable
internal fun AnimatedContentScope.AnimatedStepContent(
    stepIndex: Int,
    onCreateProfile: () -> Unit,
    onOpenMindTrace: () -> Unit,
    onDone: () -> Unit,
    level: MoodLevel,
    orderedWords: List<String>,
    editing: MoodNote?,
    shownLanterns: List<MoodLantern>,
    targetDayKey: String,
    isHostedInMindTrace: Boolean,
    profile: HomeProfile,
    preferences: AppPreferences,
    isBackfill: Boolean,
    scope: CoroutineScope,
    keyboard: Boolean,
    orderedCauses: List<MoodCause>,
    openedAt: Instant,
    onSit: () -> Unit,
    focusManager: FocusManager,
    backfillDate: Instant?,
    reduceMotion: Boolean,
    onSave: (MoodDraft) -> Unit,
    leavesToTrace: MutableState<Boolean>,
    showsDone: MutableState<Boolean>,
    showsGuide: MutableState<Boolean>,
    pickedDay: MutableState<LocalDate>,
    dial: MutableDoubleState,
    words: MutableState<Set<String>>,
    hintJob: MutableState<Job?>,
    hint: MutableState<String?>,
    showsDatePicker: MutableState<Boolean>,
    step: MutableIntState,
    causes: MutableState<Set<MoodCause>>,
    text: MutableState<String>,
    suggestion: MutableState<String>,
    textFocused: MutableState<Boolean>,
    finishing: MutableState<Boolean>,
    releasedAtMs: MutableLongState,
) {
    // The Column fills the width and puts 10dp between the children the chosen step emits.
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Any index other than 0, 1, 8 or 9 falls to the write step, so 2 through 7 and negative
        // values all show WriteStep. For the done card, shownLanterns.takeLast(7) keeps only the
        // newest seven. With 10 lanterns it passes the last 7 with lanternCount 10, and with 4 it
        // passes all 4 with count 4. doneLine gets the day of year from the current date in
        // MindTraceClock.zone.
        when (stepIndex) {
            // Mood level step
            0 -> LevelStep(
                isEditing = editing != null,
                allowPastDate = isBackfill,
                pickedDay = pickedDay.value,
                dial = dial.doubleValue,
                onDialChange = { dial.doubleValue = it },
                onClearWords = { words.value = emptySet() },
                level = level,
                words = words.value,
                onWordsChange = { toggleWord(words, scope, hintJob, hint, it) },
                onEditDate = { showsDatePicker.value = true },
                onAdvance = {
                    MindTraceAnalytics.click("level_step_advance")
                    advance(step)
                },
            )
            // Causes step
            1 -> CausesStep(
                picked = causes.value,
                onCausesChange = { toggleCause(causes, scope, hintJob, hint, it) },
                onAdvance = {
                    MindTraceAnalytics.click("causes_step_advance")
                    advance(step)
                },
            )
            // Done card
            8 -> DoneCard(
                level = level,
                words = orderedWords,
                doneLine = MoodStageLogic.doneLine(
                    level = level,
                    editing = editing != null,
                    dayOfYear = LocalDate.now(MindTraceClock.zone).dayOfYear,
                ),
                recentLanterns = shownLanterns.takeLast(7),
                lanternCount = shownLanterns.size,
                lanternTarget = targetDayKey,
                awayHome = isHostedInMindTrace,
                onLeave = { stayInMindTrace, actionKey ->
                    MindTraceAnalytics.click(actionKey)
                    leave(
                        profile, preferences, leavesToTrace, showsDone, showsGuide,
                        onOpenMindTrace, onDone, stayInMindTrace,
                    )
                },
            )
            // Guest guide
            9 -> GuestGuide(
                onCreateProfile = {
                    MindTraceAnalytics.click("guest_guide_create_profile")
                    onCreateProfile()
                },
                onKeepExploring = {
                    MindTraceAnalytics.click("guest_guide_finalize_exit")
                    finalizeExit(onOpenMindTrace, onDone, leavesToTrace)
                },
            )
            // Any other step shows the write step
            else -> WriteStep(
                keyboard = keyboard,
                level = level,
                isPreview = profile.isPreview,
                isEditing = editing != null,
                text = text.value,
                ghost = suggestion.value,
                textFocused = textFocused.value,
                onTextChange = { text.value = MoodStageLogic.clampText(it) },
                onFocusChange = { focused ->
                    textFocused.value = focused
                    // A blank note gets a fresh suggestion once the field loses focus
                    if (!focused && !finishing.value && text.value.trim().isEmpty()) {
                        // The check trims the text, but the stored value may still hold whitespace
                        // such as three spaces. Clearing it first leaves a truly empty field
                        // before the new ghost suggestion is set. The finishing check keeps this
                        // reset from running while a commit is under way.
                        text.value = ""
                        // refreshSuggestion writes into the suggestion holder, which feeds
                        // WriteStep's ghost text. The shuffle button below uses the same call with
                        // the same arguments, so both paths build suggestions from the same level,
                        // words, causes, editing note, backfill flag and opening time.
                        refreshSuggestion(
                            level, orderedWords, orderedCauses, editing, isBackfill, openedAt, suggestion,
                        )
                    }
                },
                onShuffle = {
                    refreshSuggestion(
                        level, orderedWords, orderedCauses, editing, isBackfill, openedAt, suggestion,
                    )
                },
                onSit = {
                    MindTraceAnalytics.click("write_step_sit")
                    onSit()
                },
                onCommit = {
                    MindTraceAnalytics.click("write_step_commit")
                    commit(
                        focusManager, level, orderedWords, orderedCauses, backfillDate, scope,
                        finishing, text, releasedAtMs, reduceMotion, onSave, showsDone,
                    )
                },
            )
        }
    }
}
