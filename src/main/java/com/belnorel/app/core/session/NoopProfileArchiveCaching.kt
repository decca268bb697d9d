/*
 * Implements ProfileArchiveCaching with bodies that return Unit at once, so preloading, removing
 * and clearing do nothing.
 */
package com.belnorel.app.core.session

import com.belnorel.app.core.model.HomeProfile

/** 空实现：无归档缓存。 */
object NoopProfileArchiveCaching : ProfileArchiveCaching {
    override fun preloadProfile(profile: HomeProfile, session: UserSession) = Unit
    override suspend fun removeCache(profile: HomeProfile) = Unit
    override suspend fun clearCache() = Unit
}
