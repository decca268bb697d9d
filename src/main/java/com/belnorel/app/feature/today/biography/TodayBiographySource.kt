package com.belnorel.app.feature.today.biography

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession

/**
 * The Today card's view of the biography: cached and fetched drafts and books, a preload and the
 * card's art. A sample card draws its art without reading any stored draft.
 */
interface TodayBiographySource {
    fun cacheKey(profile: HomeProfile): String

    /** Synchronous read of an already-computed draft; null = none cached. */
    fun cachedDraft(profile: HomeProfile): TodayBiographyDraft?

    /** Synchronous read of an already-assembled book; null = none cached. */
    fun cachedBook(profile: HomeProfile): TodayBiographyBook?

    suspend fun draft(profile: HomeProfile, session: UserSession): TodayBiographyDraft?

    suspend fun book(profile: HomeProfile, session: UserSession): TodayBiographyBook?

    fun preload(profile: HomeProfile, session: UserSession?)

    /**
     * Art is composable, so it can only be called from composable code.
     */
    @Composable
    fun Art(
        profile: HomeProfile,
        draft: TodayBiographyDraft?,
        isSample: Boolean,
        modifier: Modifier
    )
}
