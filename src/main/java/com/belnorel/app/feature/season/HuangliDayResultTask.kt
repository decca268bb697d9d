/*
 * Picks where a day's huangli record comes from: the model's day cache, keyed by dateKey, when
 * needsDay is false, otherwise a fetch through the model. loadDayResult builds the private task
 * and runs it once.
 */
package com.belnorel.app.feature.season

import com.belnorel.app.core.session.UserSession

import java.time.Instant

private class HuangliDayResultTask(
    private val needsDay: Boolean,
    private val model: SeasonViewModel,
    private val date: Instant,
    private val session: UserSession,
    private val dateKey: String,
) {
    suspend fun run(): SeasonHuangliDayRecord? {
        if (!needsDay) {
            // A key absent from the cache gives null here, with no fetch attempted.
            return model.huangliDayCache[dateKey]
        }
        return model.fetchHuangliDay(date, session)
    }
}

internal suspend fun loadDayResult(
    needsDay: Boolean,
    model: SeasonViewModel,
    date: Instant,
    session: UserSession,
    dateKey: String,
): SeasonHuangliDayRecord? = HuangliDayResultTask(needsDay, model, date, session, dateKey).run()
