/*
 * Adapts SeasonNetwork GET calls onto AppNetworkClient. Query pairs become URLQueryItems, and the
 * response is decoded as a generic JsonElement, so any JSON shape is accepted. That element is
 * then written back out as a JSON string for the caller. The client comes from the factory on
 * first use and is reused afterwards.
 */
package com.belnorel.app.feature.season

import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.network.URLQueryItem
import com.belnorel.app.core.session.UserSession
import kotlinx.serialization.json.JsonElement

/**
 * [SeasonNetwork] 的实现：直接委托给 [AppNetworkClient]。
 *
 * [client] 用 lazy 委托：首次访问时才调用工厂创建 [AppNetworkClient]。
 */
class CoreSeasonNetwork(
    private val client: () -> AppNetworkClient = { AppNetworkClient() },
) : SeasonNetwork {
    private val lazyClient: AppNetworkClient by lazy { client() }

    override suspend fun get(
        path: String,
        queryItems: List<Pair<String, String>>,
        session: UserSession,
    ): String {
        // Headers are passed as an empty map, and 30.0 is passed as the last argument.
        val jsonElement = lazyClient.getWith(
            JsonElement.serializer(),
            path,
            queryItems.map { URLQueryItem(it.first, it.second) },
            session,
            emptyMap(),
            30.0,
        )
        return jsonElement.toString()  // 重序列化为 JSON 串
    }
}
