/*
 * Recomposes the dream text under another profile lens and installs the resulting book in the view
 * model, caching it for the open record and saving the draft.
 */
package com.belnorel.app.feature.tools.dreamjournal

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.relensIfNeeded(
    requestKey: String,
    viewModel: DreamJournalViewModel,
    text: String,
    feelingKey: String,
    dateString: String,
    lens: HomeProfile,
    session: UserSession,
) {
    val result: Result<DreamComposeBook> =
        try {
            Result.success(viewModel.repository.composeDream(text, feelingKey, dateString, lens, session))
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            Result.failure(error)
        }
    // A failed compose returns quietly, leaving the current book and draft untouched.
    val composed = result.getOrNull() ?: return

    // Drop the result if the scope was cancelled or the context changed meanwhile.
    if (!isActive || requestKey != viewModel.contextKey) return
    viewModel.setBook(composed)
    // The cache is updated only when a record is open, so that record keeps the relensed book.
    viewModel.currentRecordID?.let { recordId -> viewModel.openedBooks[recordId] = composed }
    viewModel.persistDraft()
}
