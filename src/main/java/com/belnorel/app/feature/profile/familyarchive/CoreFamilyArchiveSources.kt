/*
 * Puts the shared day-book and relationship-pair stores, the naming repository and
 * FamilyArchiveRelation behind the FamilyArchiveSources interface. The stores and repository come
 * from factory lambdas that run on every call, so callers can swap them; by default the naming
 * lambda builds a new repository for each favorites fetch. Cached reads are plain synchronous
 * lookups. The ensure calls suspend, need a session, and return null without one.
 */
package com.belnorel.app.feature.profile.familyarchive

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.today.reference.TodayReferenceDayBookStore
import com.belnorel.app.feature.tools.relationshipmatch.RelationshipPairBook
import com.belnorel.app.feature.tools.relationshipmatch.RelationshipPairStore
import java.util.concurrent.CancellationException

class CoreFamilyArchiveSources(
    private val dayBookStore: () -> TodayReferenceDayBookStore = { TodayReferenceDayBookStore.shared },
    private val pairStore: () -> RelationshipPairStore = { RelationshipPairStore.shared },
    private val naming: () -> FamilyArchiveNamingRepository = { FamilyArchiveNamingRepository() },
) : FamilyArchiveSources {
    // Unlike ensureDayBook, this takes no session and does not suspend; it returns whatever the
    // store's cache lookup gives.
    override fun cachedDayBook(profile: HomeProfile) = dayBookStore().cached(profile)

    // Cancellation is passed on; any other failure becomes null instead of reaching the caller.
    override suspend fun ensureDayBook(profile: HomeProfile, session: UserSession?) =
        session?.let { current ->
            runCatching { dayBookStore().ensure(profile, session = current) }
                .onFailure { if (it is CancellationException) throw it }
                .getOrNull()
        }

    override fun relation(a: HomeProfile, b: HomeProfile) =
        FamilyArchiveRelation.relation(a, b)

    // The remembered pairing is kept by FamilyArchiveRelation, not by this instance, so every
    // instance sees it.
    override fun rememberPartner(partnerId: String, primaryId: String) {
        FamilyArchiveRelation.rememberPartner(partnerId, primaryId)
    }

    override fun cachedPairBook(primary: HomeProfile, partner: HomeProfile, relation: String) =
        pairStore().cached(primary, partner, relation = relation)

    // Cancellation is passed on; any other failure yields no book.
    override suspend fun ensurePairBook(
        primary: HomeProfile,
        partner: HomeProfile,
        relation: String,
        session: UserSession?,
    ): RelationshipPairBook? = try {
        // A null session skips the store and returns null, the same result as a failed load.
        session?.let { pairStore().ensure(primary, partner, relation = relation, session = it) }
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        null
    }

    // Cancellation is passed on; any other failed favorites fetch yields null.
    override suspend fun fetchNamingFavorites(session: UserSession?) =
        runCatching { naming().fetchNamingFavorites(session) }.onFailure { if (it is CancellationException) throw it }.getOrNull()
}
