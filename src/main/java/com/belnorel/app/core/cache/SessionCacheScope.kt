/*
 * Builds a cache key for one login by joining type and id, so type "a" and id "b" give "a|b".
 */
package com.belnorel.app.core.cache

import com.belnorel.app.core.session.UserSession

/**
 * 按登录身份隔离缓存所用的 key（`identityType|identityId`）。
 */
data class SessionCacheScope(
    val identityType: String,
    val identityId: String,
) {
    constructor(session: UserSession) : this(session.identityType, session.identityId)
    val key: String get() = "$identityType|$identityId"
}
