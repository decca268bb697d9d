/*
 * Suspending port that takes a path, query pairs and a user session and returns the response
 * string.
 */
package com.belnorel.app.feature.season

import com.belnorel.app.core.session.UserSession

/**
 * 流转数据的网络端口：把「登录用户 + path + query」交出去，返回响应字符串。
 */
interface SeasonNetwork {
    suspend fun get(
        path: String,
        queryItems: List<Pair<String, String>> = emptyList(),
        session: UserSession,
    ): String
}
