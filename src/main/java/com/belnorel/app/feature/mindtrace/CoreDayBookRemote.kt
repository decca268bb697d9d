/*
 * Fetches day-book and day-mood JSON over GET, building query items from the profile and choosing
 * between a session and anonymous installation headers. Both fetches check birthTime first, then
 * resolve a session and drop local-preview sessions. They then pass that session, with
 * headers(session), to network.getWith under a 30-second timeout. The decoded JsonElement is
 * turned back into a string for the caller.
 */
package com.belnorel.app.feature.mindtrace

import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.network.AppNetworkError
import com.belnorel.app.core.network.URLQueryItem
import com.belnorel.app.core.session.AppInstallationIdentity
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.today.reference.DayBookProfile
import com.belnorel.app.feature.today.reference.DayBookRemote

import kotlinx.serialization.json.JsonElement

/**
 * 真远端实现：
 * - fetchDayBookJson → GET /fortune/day。须 birthTime；session 非本地预览时随请求带上，
 *   否则 header AZL7-Identity-Id / AZL7-Identity-Type。
 * - fetchDayMoodsJson → GET /fortune/day/moods（from..to 范围）。
 * 缺 birthTime 或请求失败时抛错。
 */
class CoreDayBookRemote(
    private val network: AppNetworkClient,
    private val session: () -> UserSession?,
) : DayBookRemote {
    /**
     * Anonymous identity headers go out only when no usable session remains. With a session the
     * map is empty, and the session itself is handed to the client.
     */
    private fun headers(effective: UserSession?): Map<String, String> =
        if (effective == null) {
            mapOf(
                "AZL7-Identity-Id" to AppInstallationIdentity.getIdentityId(),
                "AZL7-Identity-Type" to "android_anonymous",
            )
        } else {
            emptyMap()
        }

    override suspend fun fetchDayBookJson(profile: DayBookProfile, anchor: String, session: UserSession?): String {
        val birthTime = profile.apiBirthTime
        // Throws before any request is built when birthTime is null or empty.
        if (birthTime.isNullOrEmpty()) throw AppNetworkError.missingProfileBirthTime
        val query = mutableListOf(
            URLQueryItem(name = "birthTime", value = birthTime),
            URLQueryItem(name = "gender", value = profile.gender.toString()),
        )
        // An empty anchor is left out of the query entirely rather than sent blank.
        if (!anchor.isNullOrEmpty()) {
            query.add(URLQueryItem(name = "anchor", value = anchor))
        }
        // 仅在时辰待定且带档位时才送 hourPrecision。
        profile.hourPrecision?.takeIf { profile.isHourPending }?.let {
            query.add(URLQueryItem(name = "hourPrecision", value = it))
        }
        // 传入的 session 优先，否则取当前 session；本地预览 session 按匿名处理。
        val effective = session ?: this.session()
        val effectiveSession = effective?.takeIf { !it.isLocalPreview }
        // The response is parsed as generic JSON and re-serialized with toString, so callers get
        // text rather than a typed model.
        return network.getWith<JsonElement>(
            JsonElement.serializer(),
            path = "/fortune/day",
            queryItems = query,
            session = effectiveSession,
            headers = headers(effectiveSession),
            timeoutSeconds = 30.0,
        ).toString()
    }

    override suspend fun fetchDayMoodsJson(
        profile: DayBookProfile,
        from: String,
        to: String,
    ): String {
        val birthTime = profile.apiBirthTime
        if (birthTime.isNullOrEmpty()) throw AppNetworkError.missingProfileBirthTime
        // from and to are passed through exactly as given, with no format or order check here.
        val query = listOf(
            URLQueryItem(name = "birthTime", value = birthTime),
            URLQueryItem(name = "gender", value = profile.gender.toString()),
            URLQueryItem(name = "from", value = from),
            URLQueryItem(name = "to", value = to),
        )
        // Unlike fetchDayBookJson there is no session argument, so only the current session
        // provider is consulted.
        val session = this.session()?.takeIf { !it.isLocalPreview }
        return network.getWith<JsonElement>(
            JsonElement.serializer(),
            path = "/fortune/day/moods",
            queryItems = query,
            session = session,
            headers = headers(session),
            timeoutSeconds = 30.0,
        ).toString()
    }
}
