/*
 * Suspends to fetch note records for a session through the view model's repository.
 */
package com.belnorel.app.feature.season

import com.belnorel.app.core.session.UserSession

private class FetchNotesTask(
    private val model: SeasonViewModel,
    private val session: UserSession,
) {
    suspend fun run(): List<SeasonNoteRecord>? = model.repository.fetchNotes(session)
}
