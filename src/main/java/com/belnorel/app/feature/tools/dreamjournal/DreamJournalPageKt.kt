package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.LayoutCoordinates
import com.belnorel.app.shared.AppLightFeedback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun readFlagOne(state: MutableState<Boolean>): Boolean = state.value

fun writeFlagOne(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun writeFlagTwo(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun readFloat(state: MutableFloatState): Float = state.floatValue

fun setWriting(manager: FocusManager, flag: MutableState<Boolean>, writer: FocusRequester, on: Boolean) {
    // The flag is set before focus moves, so it already matches the new mode when focus is
    // requested or cleared.
    writeFlagOne(flag, on)
    // A failed focus request is swallowed, so the writing flag stays on even when the field can't
    // take focus.
    if (on) runCatching {
        writer.requestFocus()
    } else {
        manager.clearFocus()
    }
}

// Resets the editor for a new dream, then re-enters writing mode after a short pause.
fun startNewDream(
    model: DreamJournalViewModel,
    scope: CoroutineScope,
    showSeal: MutableState<Boolean>,
    manager: FocusManager,
    writing: MutableState<Boolean>,
    writer: FocusRequester,
) {
    model.beginNew()
    writeFlagTwo(showSeal, false)
    // Writing mode is re-entered only if this scope survives the 400 ms delay; the model reset and
    // hidden seal above take effect at once either way.
    scope.launch {
        delay(400)
        setWriting(manager, writing, writer, true)
    }
}

fun readGloss(state: MutableState<DreamGloss?>): DreamGloss? = state.value

fun readFlagTwo(state: MutableState<Boolean>): Boolean = state.value

private fun readHistory(state: MutableState<ToolDreamHistory>): ToolDreamHistory = state.value

fun readHits(state: MutableState<List<DreamLiveLexicon.Hit>>): List<DreamLiveLexicon.Hit> = state.value

private fun readFlagThree(state: MutableState<Boolean>): Boolean = state.value

fun writeFlagThree(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFeedback(state: MutableState<AppLightFeedback>): AppLightFeedback = state.value

private fun readCoordsOne(state: MutableState<LayoutCoordinates?>): LayoutCoordinates? = state.value

private fun readCoordsTwo(state: MutableState<LayoutCoordinates?>): LayoutCoordinates? = state.value

private fun readTodayBook(state: MutableState<com.belnorel.app.core.api.TodayDayBook?>): com.belnorel.app.core.api.TodayDayBook? = state.value
