/*
 * Supplies day books and pair books for the hub. The cached methods read without suspending, while
 * the ensure methods suspend and take the user session. Every method may return null, so callers
 * need a fallback.
 */
package com.belnorel.app.feature.profile.deps

import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.tools.relationshipmatch.RelationshipPairBook

/**
 * Profile Hub 的首页内容读取依赖。
 */
interface ProfileHubBoardSource {
    fun cachedDayBook(profile: HomeProfile): TodayDayBook?
    fun cachedPairBook(primary: HomeProfile, partner: HomeProfile): RelationshipPairBook?
    suspend fun ensureDayBook(profile: HomeProfile, session: UserSession): TodayDayBook?
    suspend fun ensurePairBook(
        primary: HomeProfile,
        partner: HomeProfile,
        session: UserSession,
    ): RelationshipPairBook?

    object Empty : ProfileHubBoardSource {
        // Every method of Empty returns null and ignores its arguments, so Empty serves as a no-op
        // default.
        override fun cachedDayBook(profile: HomeProfile): TodayDayBook? = null
        override fun cachedPairBook(primary: HomeProfile, partner: HomeProfile): RelationshipPairBook? = null
        override suspend fun ensureDayBook(profile: HomeProfile, session: UserSession): TodayDayBook? = null
        override suspend fun ensurePairBook(
            primary: HomeProfile,
            partner: HomeProfile,
            session: UserSession,
        ): RelationshipPairBook? = null
    }
}
