/*
 * Declares the suspending, session-scoped data calls of the season feature, which
 * SeasonDataRepository implements over the network.
 */
package com.belnorel.app.feature.season

import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.tools.schedulememo.ToolAuspiciousFavorite
import com.belnorel.app.feature.tools.schedulememo.ToolAuspiciousHistory
import java.time.Instant

interface SeasonDataServing {
    suspend fun fetchWellness(date: Instant, session: UserSession): SeasonWellnessPayload
    suspend fun fetchHuangliDay(date: Instant, session: UserSession): SeasonHuangliDayRecord
    suspend fun fetchHuangliMonth(date: Instant, session: UserSession): List<SeasonHuangliMonthMeta>
    suspend fun fetchNotes(session: UserSession): List<SeasonNoteRecord>
    /**
     * Favorites and history default to an empty list, so an implementation may omit them; the
     * repository overrides both.
     */
    suspend fun fetchAuspiciousFavorites(session: UserSession): List<ToolAuspiciousFavorite> = emptyList()
    suspend fun fetchAuspiciousHistory(session: UserSession): List<ToolAuspiciousHistory> = emptyList()
}
