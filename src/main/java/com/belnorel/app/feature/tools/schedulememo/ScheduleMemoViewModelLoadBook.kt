/*
 * Fetches the schedule pick book and applies the outcome to view model state. On success it caches
 * the book under cacheKey and marks the view Ready, while a failure keeps any book already shown.
 */
package com.belnorel.app.feature.tools.schedulememo

import com.belnorel.app.core.network.getLocalizedDescription
import com.belnorel.app.core.session.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive

internal suspend fun ScheduleMemoViewModel.loadBookAndApply(
    scope: CoroutineScope,
    requestEvent: String,
    requestRange: SchedulePickRange,
    requestPrefer: SchedulePickPrefer,
    session: UserSession,
    cacheKey: String,
    silent: Boolean
) {
    // Started with async so the fetch overlaps loadRecords below.
    val bookDeferred = scope.async { fetchBookTask(requestEvent, requestRange, requestPrefer, session) }
    loadRecords()
    val bookResult = bookDeferred.await()
    // Skip applying state if the scope was cancelled while waiting.
    if (!scope.coroutineContext.isActive) return
    bookResult.fold(
        onSuccess = { fetchedBook ->
            servedFromCache = false
            SchedulePickCache.store(fetchedBook, cacheKey, today())
            book = fetchedBook
            phase = ScheduleMemoViewModel.Phase.Ready
            applyPendingEntryContext()
        },
        onFailure = { error ->
            if (book == null) {
                phase = ScheduleMemoViewModel.Phase.Failed(getLocalizedDescription(error))
            } else {
                // A previously loaded book stays on screen, and silent only suppresses the error
                // message.
                phase = ScheduleMemoViewModel.Phase.Ready
                if (!silent) {
                    showMessage(getLocalizedDescription(error))
                }
            }
        }
    )
}
