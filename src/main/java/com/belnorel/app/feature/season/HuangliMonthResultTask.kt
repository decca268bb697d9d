/*
 * Picks where a month's huangli metadata comes from: the model's month cache, keyed by monthKey,
 * when needsMonth is false, otherwise a fetch through the model for calendarDate. loadMonthResult
 * builds the private task and runs it once.
 */
package com.belnorel.app.feature.season

import com.belnorel.app.core.session.UserSession

import java.time.Instant

private class HuangliMonthResultTask(
    private val needsMonth: Boolean,
    private val model: SeasonViewModel,
    private val calendarDate: Instant,
    private val session: UserSession,
    private val monthKey: String,
) {
    suspend fun run(): List<SeasonHuangliMonthMeta>? {
        if (!needsMonth) {
            // The cached entry is a map, so its values are copied into a new list. A missing
            // monthKey gives null.
            return model.monthMetaCache[monthKey]?.values?.toList()
        }
        return model.fetchHuangliMonth(calendarDate, session)
    }
}

internal suspend fun loadMonthResult(
    needsMonth: Boolean,
    model: SeasonViewModel,
    calendarDate: Instant,
    session: UserSession,
    monthKey: String,
): List<SeasonHuangliMonthMeta>? = HuangliMonthResultTask(needsMonth, model, calendarDate, session, monthKey).run()
