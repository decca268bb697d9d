/*
 * Loads the session's dream favorites as a Result, turning any failure into a failure value but
 * rethrowing cancellation so the caller's coroutine still stops.
 */
package com.belnorel.app.feature.tools.dreamjournal

import com.belnorel.app.core.session.UserSession
import java.util.concurrent.CancellationException

internal suspend fun fetchDreamFavoritesCatching(
    repository: DreamServing,
    session: UserSession,
): Result<List<ToolDreamFavorite>> =
    try {
        Result.success(repository.fetchDreamFavorites(session))
    } catch (error: CancellationException) {
        throw error
    } catch (error: Throwable) {
        Result.failure(error)
    }
