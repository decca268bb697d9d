/*
 * Picks where a day's wellness payload comes from: the model's wellnessCache entry for dateKey
 * when needsWellness is false, otherwise a fetch through the model for the date and session.
 * loadWellnessResult builds the private task and runs it once.
 */
package com.belnorel.app.feature.season

import com.belnorel.app.core.session.UserSession

import java.time.Instant

private class WellnessResultTask(
    private val needsWellness: Boolean,
    private val model: SeasonViewModel,
    private val date: Instant,
    private val session: UserSession,
    private val dateKey: String,
) {
    suspend fun run(): SeasonWellnessPayload? {
        if (!needsWellness) {
            // A dateKey absent from the cache gives null, with no fetch.
            return model.wellnessCache[dateKey]
        }
        return model.fetchWellness(date, session)
    }
}

internal suspend fun loadWellnessResult(
    needsWellness: Boolean,
    model: SeasonViewModel,
    date: Instant,
    session: UserSession,
    dateKey: String,
): SeasonWellnessPayload? = WellnessResultTask(needsWellness, model, date, session, dateKey).run()
