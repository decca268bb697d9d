/*
 * Serves the home timeline's data by passing each fetch to one of five tool repositories; with the
 * secondary constructor, all five share one network client. Every fetch runs through attempt, so
 * an exception from any source becomes null for that source alone. Relationship history is the
 * only fetch that reshapes data, mapping each feature record to the timeline's own record type.
 */
package com.belnorel.app.feature.profile

import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.tools.dreamjournal.DreamRepository
import com.belnorel.app.feature.tools.dreamjournal.ToolDreamFavorite
import com.belnorel.app.feature.tools.dreamjournal.ToolDreamHistory
import com.belnorel.app.feature.tools.homearrangement.HomeArrangementRepository
import com.belnorel.app.feature.tools.homearrangement.YangzhaiHouseResponse
import com.belnorel.app.feature.tools.naming.NamingRepository
import com.belnorel.app.feature.tools.naming.ToolNamingFavorite
import com.belnorel.app.feature.tools.naming.ToolNamingHistory
import com.belnorel.app.feature.tools.relationshipmatch.RelationshipMatchRepository
import com.belnorel.app.feature.tools.schedulememo.ScheduleMemoRepository
import com.belnorel.app.feature.tools.schedulememo.ToolAuspiciousFavorite
import com.belnorel.app.feature.tools.schedulememo.ToolAuspiciousHistory
import com.belnorel.app.feature.tools.schedulememo.ToolNote
import java.util.concurrent.CancellationException

/**
 * [HomeTimelineRepository] built over the per-module tool repositories. Each fetch
 * returns null when the underlying request fails; cancellation is rethrown.
 */
class CoreHomeTimelineRepository(
    private val naming: NamingRepository,
    private val dream: DreamRepository,
    private val schedule: ScheduleMemoRepository,
    private val relationship: RelationshipMatchRepository,
    private val houses: HomeArrangementRepository,
) : HomeTimelineRepository {

    /**
     * Builds all five repositories over the same client, while the primary constructor lets
     * callers supply the repositories directly.
     */
    constructor(network: AppNetworkClient) : this(
        naming = NamingRepository(network),
        dream = DreamRepository(network),
        schedule = ScheduleMemoRepository(network),
        relationship = RelationshipMatchRepository(network),
        houses = HomeArrangementRepository(network),
    )

    /**
     * A null result means the request failed, whereas an empty list means it succeeded with no
     * items.
     */
    override suspend fun fetchNamingHistory(session: UserSession): List<ToolNamingHistory>? =
        attempt { naming.fetchNamingHistory(session) }

    override suspend fun fetchNamingFavorites(session: UserSession): List<ToolNamingFavorite>? =
        attempt { naming.fetchNamingFavorites(session) }

    override suspend fun fetchDreamHistory(session: UserSession): List<ToolDreamHistory>? =
        attempt { dream.fetchDreamHistory(session) }

    override suspend fun fetchDreamFavorites(session: UserSession): List<ToolDreamFavorite>? =
        attempt { dream.fetchDreamFavorites(session) }

    override suspend fun fetchAuspiciousHistory(session: UserSession): List<ToolAuspiciousHistory>? =
        attempt { schedule.fetchAuspiciousHistory(session) }

    override suspend fun fetchAuspiciousFavorites(session: UserSession): List<ToolAuspiciousFavorite>? =
        attempt { schedule.fetchAuspiciousFavorites(session) }

    override suspend fun fetchNotes(session: UserSession): List<ToolNote>? =
        attempt { schedule.fetchNotes(session) }

    /**
     * The mapping runs inside attempt, so an exception while mapping any one record returns null
     * for the whole list rather than a partial list.
     */
    override suspend fun fetchRelationshipHistory(session: UserSession): List<RelationshipMatchRecord>? =
        attempt { relationship.fetchHistory(session).map { it.toTimelineRecord() } }

    override suspend fun fetchHouses(session: UserSession): List<YangzhaiHouseResponse>? =
        attempt { houses.fetchYangzhaiHouses(session) }

    /**
     * Being inline lets the non-suspend block call the repositories' suspend functions, because
     * the lambda body is inlined into the suspending caller.
     */
    private suspend inline fun <T> attempt(block: () -> T): T? =
        try {
            block()
        } catch (error: CancellationException) {
            // This clause must precede the Exception clause, since CancellationException is itself
            // an Exception and would otherwise turn a cancelled coroutine into an ordinary null
            // result.
            throw error
        } catch (error: Exception) {
            // Only Exception subclasses are absorbed here; Errors still propagate to the caller.
            null
        }
}
