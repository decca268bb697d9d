/*
 * Suspends to fetch the wellness payload for a date and session through the view model's
 * repository, returning it unchanged.
 */
package com.belnorel.app.feature.season

import com.belnorel.app.core.session.UserSession

import java.time.Instant

private class FetchWellnessTask(
    private val model: SeasonViewModel,
    private val date: Instant,
    private val session: UserSession,
) {
    suspend fun run(): SeasonWellnessPayload? = model.repository.fetchWellness(date, session)
}
