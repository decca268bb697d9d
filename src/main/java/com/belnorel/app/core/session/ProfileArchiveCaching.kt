/*
 * Contract for per-profile archive caches. Preloading needs a session and does not suspend, while
 * removing and clearing do suspend.
 */
package com.belnorel.app.core.session

import com.belnorel.app.core.model.HomeProfile

interface ProfileArchiveCaching {
    fun preloadProfile(profile: HomeProfile, session: UserSession)
    suspend fun removeCache(profile: HomeProfile)
    suspend fun clearCache()
}
