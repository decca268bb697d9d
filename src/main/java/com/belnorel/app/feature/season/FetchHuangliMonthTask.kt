/*
 * Suspends to fetch a list of huangli month metadata for a date and session via the model's
 * repository.
 */
package com.belnorel.app.feature.season

import com.belnorel.app.core.session.UserSession

import java.time.Instant

private class FetchHuangliMonthTask(
    private val model: SeasonViewModel,
    private val date: Instant,
    private val session: UserSession,
) {
    suspend fun run(): List<SeasonHuangliMonthMeta>? = model.repository.fetchHuangliMonth(date, session)
}
