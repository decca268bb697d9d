/*
 * Declares nine suspend fetches for the timeline, one per tool record kind across the naming,
 * dream, auspicious, note, relationship and house features, along with an Empty implementation.
 * Each fetch takes the session and yields a list or null.
 */
package com.belnorel.app.feature.profile

import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.tools.dreamjournal.ToolDreamFavorite
import com.belnorel.app.feature.tools.dreamjournal.ToolDreamHistory
import com.belnorel.app.feature.tools.homearrangement.YangzhaiHouseResponse
import com.belnorel.app.feature.tools.naming.ToolNamingFavorite
import com.belnorel.app.feature.tools.naming.ToolNamingHistory
import com.belnorel.app.feature.tools.schedulememo.ToolAuspiciousFavorite
import com.belnorel.app.feature.tools.schedulememo.ToolAuspiciousHistory
import com.belnorel.app.feature.tools.schedulememo.ToolNote

/**
 * One suspend fetch per activity source, each taking the current session. A timeline combines
 * these separate lists; null marks a source that could not be reached.
 */
interface HomeTimelineRepository {
    /**
     * A result may be an empty list as well as null, and an empty list means a reached source with
     * no records, unlike the null case the doc above reserves for an unreachable source.
     */
    suspend fun fetchNamingHistory(session: UserSession): List<ToolNamingHistory>?
    suspend fun fetchNamingFavorites(session: UserSession): List<ToolNamingFavorite>?
    suspend fun fetchDreamHistory(session: UserSession): List<ToolDreamHistory>?
    suspend fun fetchDreamFavorites(session: UserSession): List<ToolDreamFavorite>?
    suspend fun fetchAuspiciousHistory(session: UserSession): List<ToolAuspiciousHistory>?
    suspend fun fetchAuspiciousFavorites(session: UserSession): List<ToolAuspiciousFavorite>?
    suspend fun fetchNotes(session: UserSession): List<ToolNote>?
    suspend fun fetchRelationshipHistory(session: UserSession): List<RelationshipMatchRecord>?
    suspend fun fetchHouses(session: UserSession): List<YangzhaiHouseResponse>?

    object Empty : HomeTimelineRepository {
        // Every override ignores the session and answers with an empty list, never null, so each
        // source reads as reached but holding nothing.
        override suspend fun fetchNamingHistory(session: UserSession): List<ToolNamingHistory>? = emptyList()
        override suspend fun fetchNamingFavorites(session: UserSession): List<ToolNamingFavorite>? = emptyList()
        override suspend fun fetchDreamHistory(session: UserSession): List<ToolDreamHistory>? = emptyList()
        override suspend fun fetchDreamFavorites(session: UserSession): List<ToolDreamFavorite>? = emptyList()
        override suspend fun fetchAuspiciousHistory(session: UserSession): List<ToolAuspiciousHistory>? = emptyList()
        override suspend fun fetchAuspiciousFavorites(session: UserSession): List<ToolAuspiciousFavorite>? = emptyList()
        override suspend fun fetchNotes(session: UserSession): List<ToolNote>? = emptyList()
        override suspend fun fetchRelationshipHistory(session: UserSession): List<RelationshipMatchRecord>? = emptyList()
        override suspend fun fetchHouses(session: UserSession): List<YangzhaiHouseResponse>? = emptyList()
    }
}
