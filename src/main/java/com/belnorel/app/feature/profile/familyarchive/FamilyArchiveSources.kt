/*
 * Gathers what the family archive reads: day books and pair books, each as a synchronous cached
 * read and a suspending ensure call. It also covers naming favorites and the relation helpers.
 * Pair books are keyed by both profiles plus a relation label. Unlike the repository,
 * fetchNamingFavorites here may return null.
 */
package com.belnorel.app.feature.profile.familyarchive

import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.tools.relationshipmatch.RelationshipPairBook

/**
 * Cached lookups are synchronous and nullable; ensure variants suspend and yield null without a
 * session or on failure.
 */
interface FamilyArchiveSources {
    fun cachedDayBook(profile: HomeProfile): TodayDayBook?
    fun cachedPairBook(primary: HomeProfile, partner: HomeProfile, relation: String): RelationshipPairBook?

    suspend fun ensureDayBook(profile: HomeProfile, session: UserSession?): TodayDayBook?
    suspend fun ensurePairBook(
        primary: HomeProfile,
        partner: HomeProfile,
        relation: String,
        session: UserSession?,
    ): RelationshipPairBook?
    suspend fun fetchNamingFavorites(session: UserSession?): List<FamilyArchiveNamingFavorite>?

    fun relation(a: HomeProfile, b: HomeProfile): String
    fun rememberPartner(partnerId: String, primaryId: String)
}
