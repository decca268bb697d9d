/*
 * Draws the day card for the look-back entry fixed at construction. It uses that entry's day key
 * for notes, traces and forecast, and sends edit and delete actions to the page model.
 */
package com.belnorel.app.feature.mindtrace.ui

import android.annotation.SuppressLint
import androidx.compose.runtime.Composable
import com.belnorel.app.feature.mindtrace.data.MindTraceLookBack
import com.belnorel.app.feature.mindtrace.data.MindTraceReader

@SuppressLint("ComposableNaming")
internal class LookBackSheetDayCardContent(
    private val opened: MindTraceLookBack,
    private val reader: MindTraceReader,
    private val model: MindTracePageModel,
) {
    @Composable operator fun invoke() {
    // isToday is fixed to false, so this card never gets the today flag, even when the look-back
    // day equals todayKey.
    MindTraceDayCard(
        dayKey = opened.dayKey,
        notes = reader.notes(opened.dayKey),
        traces = reader.traces(opened.dayKey),
        entry = reader.forecast(opened.dayKey),
        isToday = false,
        store = model.store,
        onEdit = { note -> model.editMoodNote(note) },
        onDelete = { note -> model.pendingDeleteNoteID = note.id },
    )
    }
}
