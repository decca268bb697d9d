/*
 * Loads compass data over the shared network client: a day's reference, optionally tied to a
 * profile, and a list of archived houses, each request carrying the caller's session and a
 * 30-second timeout.
 */
package com.belnorel.app.feature.tools.directioncompass

import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.network.URLQueryItem
import com.belnorel.app.core.session.UserSession
import java.time.Instant
import kotlinx.serialization.builtins.ListSerializer

class DirectionCompassRepository(
    private val network: AppNetworkClient = AppNetworkClient(),
) {
    suspend fun fetchCompassReference(date: Instant, profileId: String?, session: UserSession): DirectionCompassReference {
        val queryItems = buildList {
            add(URLQueryItem("date", CompassDateCoding.dayString(date)))
            // A null or empty profileId leaves the parameter out entirely, so the request then
            // carries only the date.
            if (!profileId.isNullOrEmpty()) add(URLQueryItem("profileId", profileId))
        }
        return network.getWith(DirectionCompassReference.serializer(), path = "/compass/reference", queryItems = queryItems, session = session, emptyMap<String, String>(), timeoutSeconds = 30.0)
    }

    /**
     * Sends no query parameters, so which houses come back depends only on the session passed with
     * the request.
     */
    suspend fun fetchYangzhaiHouses(session: UserSession): List<CompassArchiveHouse> =
        network.getWith(
            serializer = ListSerializer(CompassArchiveHouse.serializer()),
            path = "/yangzhai/houses",
            queryItems = emptyList(),
            session = session,
            emptyMap<String, String>(),
            timeoutSeconds = 30.0,
        )
}
