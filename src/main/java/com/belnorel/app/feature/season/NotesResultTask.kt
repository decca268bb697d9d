/*
 * Returns the notes the model already holds when needsNotes is false, otherwise fetches them for
 * the session through the model. loadNotesResult builds the private task and runs it once.
 */
package com.belnorel.app.feature.season

import com.belnorel.app.core.session.UserSession

private class NotesResultTask(
    private val needsNotes: Boolean,
    private val model: SeasonViewModel,
    private val session: UserSession,
) {
    suspend fun run(): List<SeasonNoteRecord>? {
        if (!needsNotes) {
            return model.notes
        }
        return model.fetchNotes(session)
    }
}

internal suspend fun loadNotesResult(
    needsNotes: Boolean,
    model: SeasonViewModel,
    session: UserSession,
): List<SeasonNoteRecord>? = NotesResultTask(needsNotes, model, session).run()
