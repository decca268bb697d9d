/*
 * The same wrapper for dream history: repository errors become Result.failure, while
 * CancellationException is rethrown instead of being captured as a failure.
 */
package com.belnorel.app.feature.tools.dreamjournal

import com.belnorel.app.core.session.UserSession
import java.util.concurrent.CancellationException

internal suspend fun fetchDreamHistoryCatching(
    repository: DreamServing,
    session: UserSession,
): Result<List<ToolDreamHistory>> =
    try {
        Result.success(repository.fetchDreamHistory(session))
    } catch (error: CancellationException) {
        throw error
    } catch (error: Throwable) {
        Result.failure(error)
    }
