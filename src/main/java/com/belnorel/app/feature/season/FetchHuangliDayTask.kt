/*
 * Suspends to fetch one day's huangli record for a date and session through the view model's
 * repository.
 */
package com.belnorel.app.feature.season

import com.belnorel.app.core.session.UserSession

import java.time.Instant

private class FetchHuangliDayTask(
    private val model: SeasonViewModel,
    private val date: Instant,
    private val session: UserSession,
) {
    suspend fun run(): SeasonHuangliDayRecord? = model.repository.fetchHuangliDay(date, session)
}
