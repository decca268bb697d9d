/*
 * Suspend helpers for session startup. Thin extensions forward to AppSessionNetworking, one helper
 * clears two caches in a set order, and a timeout wrapper turns coroutine timeouts into
 * AnonymousLoginTimeoutError.
 */
package com.belnorel.app.core.session

import com.belnorel.app.core.network.AuthSessionResponse
import com.belnorel.app.core.network.ProfileDTO
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * 会话相关的挂起编排。
 */

/**
 * 首页归档刷新：拉取云端档案。
 */
internal suspend fun AppSessionNetworking.fetchRemoteProfiles(session: UserSession): List<ProfileDTO> =
    this.fetchProfiles(session)

/**
 * 会话清理：先清档案缓存，再清图片缓存。
 */
internal suspend fun AppSessionNetworking.clearLaunchSessionCache(caching: ProfileArchiveCaching) {
    // The profile archive cache is cleared first; if clearCache throws, the image cache is left
    // untouched.
    caching.clearCache()
    this.clearYangzhaiPlanImageCache()
}

/**
 * 用匿名凭证发起匿名登录。
 */
internal suspend fun AppSessionNetworking.requestAnonymousLogin(credential: String): AuthSessionResponse =
    this.anonymousLogin(credential)

/**
 * 在总时限内执行 [operation]；超时抛出 [AnonymousLoginTimeoutError]。
 */
internal suspend fun <T> withLaunchTimeoutOperation(
    durationMillis: Long,
    operation: suspend () -> T,
): T = try {
    withTimeout(durationMillis) { operation() }
} catch (_: TimeoutCancellationException) {
    // Only the timeout cancellation is translated here; other exceptions from operation propagate
    // unchanged.
    throw AnonymousLoginTimeoutError()
}
