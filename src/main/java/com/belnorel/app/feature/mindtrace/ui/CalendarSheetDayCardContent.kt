/*
 * Draws the calendar sheet's card for whichever day key each call passes. The reader supplies the
 * card's data, and edits go back to the page model.
 */
package com.belnorel.app.feature.mindtrace.ui

import android.annotation.SuppressLint
import androidx.compose.runtime.Composable
import com.belnorel.app.feature.mindtrace.data.MindTraceReader

@SuppressLint("ComposableNaming")
internal class CalendarSheetDayCardContent(
    private val reader: MindTraceReader,
    private val model: MindTracePageModel,
) {
    @Composable operator fun invoke(key: String) {
    // The today flag comes from comparing the key with model.todayKey. Delete only stores the note
    // id as pending on the model.
    MindTraceDayCard(
        dayKey = key,
        notes = reader.notes(key),
        traces = reader.traces(key),
        entry = reader.forecast(key),
        isToday = key == model.todayKey,
        store = model.store,
        onEdit = { note -> model.editMoodNote(note) },
        onDelete = { note -> model.pendingDeleteNoteID = note.id },
    )
    }
}
