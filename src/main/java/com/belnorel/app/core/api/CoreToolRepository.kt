/*
 * Fetches fortune data for a HomeProfile through AppNetworkClient. Every profile-based call first
 * requires a non-empty apiBirthTime and throws missingProfileBirthTime before any request is made;
 * it then sends birthTime and gender as query items. When no usable session exists, the day-book
 * and mood calls attach anonymous installation identity headers. The overview call builds its
 * request by hand, decodes a DTO and maps it through referenceOverview. Every request here uses a
 * 30-second timeout.
 */
package com.belnorel.app.core.api

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.network.AppNetworkError
import com.belnorel.app.core.network.URLQueryItem
import com.belnorel.app.core.session.AppInstallationIdentity
import com.belnorel.app.core.session.UserSession
import kotlin.math.roundToInt

class CoreToolRepository(
    val network: AppNetworkClient = AppNetworkClient(),
) {
    suspend fun fetchDayBook(
        profile: HomeProfile,
        anchor: String? = null,
        session: UserSession?,
    ): TodayDayBook {
        // A null birth time and an empty one both throw, so a request is never sent without this
        // parameter.
        val birthTime =
            profile.apiBirthTime?.takeIf { it.isNotEmpty() }
                ?: throw AppNetworkError.missingProfileBirthTime
        val query =
            buildList {
                add(URLQueryItem(name = "birthTime", value = birthTime))
                add(URLQueryItem(name = "gender", value = profile.gender.toString()))
                // An empty anchor is treated like null, so the anchor parameter is left off
                // entirely rather than sent blank.
                anchor?.takeIf { it.isNotEmpty() }?.let { add(URLQueryItem(name = "anchor", value = it)) }
                val hourPrecision = profile.hourPrecision
                // Both conditions must hold. If isHourPending is true but the precision is null,
                // no hourPrecision item is added.
                if (profile.isHourPending && hourPrecision != null) {
                    add(URLQueryItem(name = "hourPrecision", value = hourPrecision))
                }
            }
        // A local-preview session counts as no session, so getWith receives null and the request
        // goes out as anonymous.
        val resolvedSession =
            when {
                session == null -> null
                session.isLocalPreview -> null
                else -> session
            }
        // The identity headers are sent only when the resolved session is null; an authenticated
        // request carries no extra headers.
        val extraHeaders =
            if (resolvedSession == null) {
                mapOf(
                    "AZL7-Identity-Id" to AppInstallationIdentity.identityId,
                    "AZL7-Identity-Type" to "android_anonymous",
                )
            } else {
                emptyMap()
            }
        return network.getWith(
            TodayDayBook.serializer(),
            "/fortune/day",
            queryItems = query,
            session = resolvedSession,
            extraHeaders = extraHeaders,
            timeoutSeconds = 30.0,
        )
    }

    suspend fun fetchDayMoods(
        profile: HomeProfile,
        from: String,
        to: String,
        session: UserSession?,
    ): MoodDayBookRange {
        val birthTime =
            profile.apiBirthTime?.takeIf { it.isNotEmpty() }
                ?: throw AppNetworkError.missingProfileBirthTime
        // The from and to values are passed through exactly as given. This call never sends an
        // anchor or hourPrecision.
        val query =
            listOf(
                URLQueryItem(name = "birthTime", value = birthTime),
                URLQueryItem(name = "gender", value = profile.gender.toString()),
                URLQueryItem(name = "from", value = from),
                URLQueryItem(name = "to", value = to),
            )
        val resolvedSession =
            when {
                session == null -> null
                session.isLocalPreview -> null
                else -> session
            }
        val extraHeaders =
            if (resolvedSession == null) {
                mapOf(
                    "AZL7-Identity-Id" to AppInstallationIdentity.identityId,
                    "AZL7-Identity-Type" to "android_anonymous",
                )
            } else {
                emptyMap()
            }
        return network.getWith(
            MoodDayBookRange.serializer(),
            "/fortune/day/moods",
            queryItems = query,
            session = resolvedSession,
            extraHeaders = extraHeaders,
            timeoutSeconds = 30.0,
        )
    }

    suspend fun fetchFortuneOverview(
        profile: HomeProfile,
        session: UserSession?,
    ): ToolFortuneSummary {
        val birthTime =
            profile.apiBirthTime?.takeIf { it.isNotEmpty() }
                ?: throw AppNetworkError.missingProfileBirthTime
        val query =
            listOf(
                URLQueryItem(name = "birthTime", value = birthTime),
                URLQueryItem(name = "gender", value = profile.gender.toString()),
            )
        // Unlike the other calls, this one builds the request directly, so the identity headers
        // can be added to it afterwards.
        val request =
            network.makeRequest(
                path = "/fortune/overview",
                queryItems = query,
                method = "GET",
                session = session,
                timeoutSeconds = 30.0,
            )
        // Only a literally null session adds the anonymous headers. A local-preview session is
        // passed to makeRequest unchanged, with no filtering as in the day-book call.
        if (session == null) {
            request.setValue(AppInstallationIdentity.identityId, "AZL7-Identity-Id")
            request.setValue(
                "android_anonymous",
                "AZL7-Identity-Type",
            )
        }
        // The response is decoded into the raw DTO shape, not into ToolFortuneSummary, and must be
        // converted before it is returned.
        val raw =
            network.perform(
                request,
                HomeFortuneSummaryDTO.serializer(),
                null,
            )
        return ToolFortuneSummary.referenceOverview(raw)
    }

    suspend fun fetchGuestFortuneOverview(profile: HomeProfile): ToolFortuneSummary {
        // The guest variant forces the anonymous path by passing a null session.
        return fetchFortuneOverview(profile = profile, session = null)
    }

    /**
     * This call needs no profile, so no birth-time check applies, and it sends neither a session
     * nor identity headers.
     */
    suspend fun fetchDemoFortune(): ToolFortuneSummary {
        return network.getWith(
            ToolFortuneSummary.serializer(),
            "/fortune/demo",
            queryItems = emptyList(),
            session = null,
            extraHeaders = emptyMap(),
            timeoutSeconds = 30.0,
        )
    }
}

/** Maps the overview DTO to a summary, rounding scores and clamping them to 0..100. */
internal fun ToolFortuneSummary.Companion.referenceOverview(overview: HomeFortuneSummaryDTO): ToolFortuneSummary {
    // Each score becomes roundToInt, then is clamped into 0..100. For example, 57.5 becomes 58,
    // 104.2 becomes 100, -3.2 becomes 0, and null stays null. A NaN score would make roundToInt
    // throw. The meta, luckyInfo, candle and scores objects are always built, even when the source
    // section is missing; in that case every field inside them is null. The positional nulls fill
    // the remaining constructor parameters.
    return ToolFortuneSummary(
        period = overview.period,
        anchor = overview.anchor,
        meta =
            ToolFortuneMeta(
                baZi = overview.meta?.baZi,
                riGan = overview.meta?.riGan,
                riGanWuxing = overview.meta?.riGanWuxing,
                riZhuLevel = overview.meta?.riZhuLevel,
                luckyInfo =
                    ToolLuckyInfo(
                        luckyNumber = overview.meta?.luckyInfo?.luckyNumber,
                        luckyDirection = overview.meta?.luckyInfo?.luckyDirection,
                        luckyTimeRange = overview.meta?.luckyInfo?.luckyTimeRange,
                        luckyColor = overview.meta?.luckyInfo?.luckyColor,
                    ),
            ),
        focus =
            ToolFortuneFocus(
                key = overview.focus?.key,
                ganZhi = overview.focus?.ganZhi,
                candle =
                    ToolFortuneCandle(
                        open = overview.focus?.candle?.open?.let { minOf(100, maxOf(0, it.roundToInt())) },
                        high = overview.focus?.candle?.high?.let { minOf(100, maxOf(0, it.roundToInt())) },
                        low = overview.focus?.candle?.low?.let { minOf(100, maxOf(0, it.roundToInt())) },
                        close = overview.focus?.candle?.close?.let { minOf(100, maxOf(0, it.roundToInt())) },
                    ),
                scores =
                    ToolFortuneScores(
                        relationship =
                            overview.focus?.scores?.relationship?.let { minOf(100, maxOf(0, it.roundToInt())) },
                        wealth = overview.focus?.scores?.wealth?.let { minOf(100, maxOf(0, it.roundToInt())) },
                        health = overview.focus?.scores?.health?.let { minOf(100, maxOf(0, it.roundToInt())) },
                        career = overview.focus?.scores?.career?.let { minOf(100, maxOf(0, it.roundToInt())) },
                    ),
                null,
                todayBlessing = overview.focus?.todayBlessing,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
            ),
        null,
    )
}
