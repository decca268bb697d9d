/*
 * Wraps AppNetworkClient calls for the schedule pick, the auspicious-date lookup, auspicious
 * history and favorites, and notes. Each call turns its arguments into a path, query items and a
 * session, and returns the decoded response. Only fetchSchedulePick builds query items
 * conditionally and swaps in anonymous installation identity headers when no usable session
 * exists; every other call passes its session through unchanged. Explicit timeouts are 30 seconds,
 * except the auspicious-dates lookup at 90. The repository holds no state beyond the network
 * client, so its calls need no particular order.
 */
package com.belnorel.app.feature.tools.schedulememo

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.network.AppNetworkError
import com.belnorel.app.core.network.URLQueryItem
import com.belnorel.app.core.session.AppInstallationIdentity
import com.belnorel.app.core.session.UserSession
import kotlinx.serialization.builtins.ListSerializer

/**
 * network is a public constructor parameter with a default, so a caller can supply its own client
 * instead of a fresh AppNetworkClient.
 */
class ScheduleMemoRepository(
    val network: AppNetworkClient = AppNetworkClient(),
) {
    /**
     * The query always carries range and prefer. birthTime and gender are added only for
     * non-preview profiles, and event only when it is non-empty. hourPrecision is added only for a
     * non-preview profile whose hour is pending and whose precision is non-null. For example, a
     * preview profile with a null event sends just range and prefer.
     */
    suspend fun fetchSchedulePick(
        profile: HomeProfile,
        event: String?,
        range: SchedulePickRange,
        prefer: SchedulePickPrefer,
        session: UserSession?,
    ): SchedulePickBook {
        val items = buildList {
            add(URLQueryItem("range", range.rawValue))
            add(URLQueryItem("prefer", prefer.rawValue))
            if (!profile.isPreview) {
                val birthTime = profile.apiBirthTime
                // A non-preview profile with a null or empty birth time fails here, before any
                // request is sent; the throw escapes both buildList and the function.
                if (birthTime.isNullOrEmpty()) {
                    throw AppNetworkError.missingProfileBirthTime
                }
                add(URLQueryItem("birthTime", birthTime))
                add(URLQueryItem("gender", profile.gender.toString()))
            }
            if (!event.isNullOrEmpty()) add(URLQueryItem("event", event))
            val hourPrecision = profile.hourPrecision
            if (!profile.isPreview && profile.isHourPending && hourPrecision != null) {
                add(URLQueryItem("hourPrecision", hourPrecision))
            }
        }
        // 本地预览会话不随请求发送，改用匿名安装身份
        val requestSession = session.takeUnless { it?.isLocalPreview == true }
        // takeUnless also leaves a null session null, so a signed-out caller gets the identity
        // headers too. A real session is sent with an empty header map.
        val headers = if (requestSession == null) {
            mapOf(
                "AZL7-Identity-Id" to AppInstallationIdentity.identityId,
                "AZL7-Identity-Type" to "android_anonymous",
            )
        } else {
            emptyMap<String, String>()
        }
        return network.getWith(
            SchedulePickBook.serializer(),
            path = "/schedule/pick",
            queryItems = items,
            session = requestSession,
            extraHeaders = headers,
            timeoutSeconds = 30.0,
        )
    }

    suspend fun fetchAuspiciousDates(
        activity: String,
        profile: HomeProfile,
        session: UserSession?,
    ): ToolAuspiciousSummary {
        // months is always sent as "6", and every occurrence of the character 属 is stripped from
        // the zodiac before it goes out as shengXiao. The 90-second timeout is three times the
        // timeout used by the other calls.
        return network.getWith(
            ToolAuspiciousSummary.serializer(),
            path = "/huangli/auspicious-dates",
            queryItems = listOf(
                URLQueryItem("activity", activity),
                URLQueryItem("shengXiao", profile.zodiac.replace("属", "")),
                URLQueryItem("months", "6"),
            ),
            session = session,
            extraHeaders = emptyMap(),
            timeoutSeconds = 90.0,
        )
    }

    suspend fun fetchAuspiciousHistory(session: UserSession?): List<ToolAuspiciousHistory> {
        return network.getWith(
            ListSerializer(ToolAuspiciousHistory.serializer()),
            path = "/huangli/history",
            queryItems = emptyList(),
            session = session,
            extraHeaders = emptyMap(),
            timeoutSeconds = 30.0,
        )
    }

    suspend fun saveAuspiciousHistory(
        request: ToolAuspiciousHistoryRequest,
        session: UserSession?,
    ): ToolAuspiciousHistory {
        // Posts the request body and returns the stored history entry as decoded from the
        // response.
        return network.postWith(
            ToolAuspiciousHistory.serializer(),
            ToolAuspiciousHistoryRequest.serializer(),
            path = "/huangli/history",
            queryItems = emptyList(),
            body = request,
            session = session,
            extraHeaders = emptyMap(),
            timeoutSeconds = 30.0,
        )
    }

    suspend fun fetchAuspiciousFavorites(session: UserSession?): List<ToolAuspiciousFavorite> {
        return network.getWith(
            ListSerializer(ToolAuspiciousFavorite.serializer()),
            path = "/huangli/favorites",
            queryItems = emptyList(),
            session = session,
            extraHeaders = emptyMap(),
            timeoutSeconds = 30.0,
        )
    }

    suspend fun saveAuspiciousFavorite(
        request: ToolAuspiciousFavoriteRequest,
        session: UserSession?,
    ): ToolAuspiciousFavorite {
        // Same shape as saveAuspiciousHistory, but against the favorites path, returning the
        // decoded favorite.
        return network.postWith(
            ToolAuspiciousFavorite.serializer(),
            ToolAuspiciousFavoriteRequest.serializer(),
            path = "/huangli/favorites",
            queryItems = emptyList(),
            body = request,
            session = session,
            extraHeaders = emptyMap(),
            timeoutSeconds = 30.0,
        )
    }

    /**
     * Nothing is returned, so a failure surfaces only as whatever network.delete throws.
     */
    suspend fun deleteAuspiciousHistory(id: String, session: UserSession?) {
        network.delete(path = "/huangli/history/$id", session = session)
    }

    suspend fun deleteAuspiciousFavorite(id: String, session: UserSession?) {
        network.delete(path = "/huangli/favorites/$id", session = session)
    }

    // ── 便签备忘录 ──

    suspend fun fetchNotes(session: UserSession?): List<ToolNote> {
        return network.getWith(
            ListSerializer(ToolNote.serializer()),
            path = "/notes",
            queryItems = emptyList(),
            session = session,
            extraHeaders = emptyMap(),
            timeoutSeconds = 30.0,
        )
    }

    /**
     * Returns the created note as the server echoes it, so callers can use the returned value
     * rather than the request.
     */
    suspend fun createNote(request: ToolNoteRequest, session: UserSession?): ToolNote {
        return network.postWith(
            ToolNote.serializer(),
            ToolNoteRequest.serializer(),
            path = "/notes",
            queryItems = emptyList(),
            body = request,
            session = session,
            extraHeaders = emptyMap(),
            timeoutSeconds = 30.0,
        )
    }

    /**
     * The id is appended to /notes/ as given.
     */
    suspend fun deleteNote(id: String, session: UserSession?) {
        network.delete(path = "/notes/$id", session = session)
    }
}
