/*
 * Serves profile-hub board data from two shared caches, one of day books per profile and one of
 * relationship pair books per profile pair. Stores come from injected lambdas, so each call
 * resolves the store afresh. Cached reads never load; ensure calls may load and return null on
 * failure, but rethrow cancellation.
 */
package com.belnorel.app.feature.profile

import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.profile.deps.ProfileHubBoardSource
import com.belnorel.app.feature.today.reference.TodayReferenceDayBookStore
import com.belnorel.app.feature.tools.relationshipmatch.RelationshipPairBook
import com.belnorel.app.feature.tools.relationshipmatch.RelationshipPairStore
import com.belnorel.app.feature.tools.relationshipmatch.RelationshipPairViewModel
import java.util.concurrent.CancellationException

/** Board backed by the today day-book cache and the pair-book cache;
 *  cached* only read the caches, ensure* fill an entry on demand. */
internal class CoreToolBoardSource(
    private val store: () -> TodayReferenceDayBookStore =
        { TodayReferenceDayBookStore.shared },
    private val pairStore: () -> RelationshipPairStore =
        { RelationshipPairStore.shared },
) : ProfileHubBoardSource {
    override fun cachedDayBook(profile: HomeProfile): TodayDayBook? =
        store().cached(profile)

    // Any failure from ensure other than cancellation yields null instead of propagating.
    override suspend fun ensureDayBook(profile: HomeProfile, session: UserSession): TodayDayBook? =
        runCatching { store().ensure(profile, session = session) }
            .onFailure { if (it is CancellationException) throw it }
            .getOrNull()

    // Passes the relation derived exactly as ensurePairBook derives it, so a read matches what
    // ensure stored.
    override fun cachedPairBook(primary: HomeProfile, partner: HomeProfile): RelationshipPairBook? =
        pairStore().cached(
            primary, partner,
            relation = RelationshipPairViewModel.relation(primary, partner),
        )

    override suspend fun ensurePairBook(
        primary: HomeProfile, partner: HomeProfile, session: UserSession,
    ): RelationshipPairBook? = try {
        val relation = RelationshipPairViewModel.relation(primary, partner)
        pairStore().ensure(primary, partner, relation = relation, session = session)
    } catch (e: CancellationException) {
        // This catch must come before the generic one, or a cancelled coroutine would get null
        // instead of stopping.
        throw e
    } catch (e: Exception) {
        // Any other failure, including one from computing the relation, becomes null.
        null
    }
}
