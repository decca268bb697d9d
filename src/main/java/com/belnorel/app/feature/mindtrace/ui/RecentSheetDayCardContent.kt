/*
 * Draws the recent sheet's card for the day key bound at construction, taking that day's notes,
 * traces and forecast from the reader.
 */
package com.belnorel.app.feature.mindtrace.ui

import android.annotation.SuppressLint
import androidx.compose.runtime.Composable
import com.belnorel.app.feature.mindtrace.data.MindTraceReader

@SuppressLint("ComposableNaming")
internal class RecentSheetDayCardContent(
    private val key: String,
    private val reader: MindTraceReader,
    private val model: MindTracePageModel,
) {
    @Composable operator fun invoke() {
    // Today is detected by comparing the key with model.todayKey. Deleting only marks the note id
    // as pending on the model.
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
