/*
 * Fetches relationship-match history records for a user session through an AppNetworkClient, which
 * is a new instance unless one is passed in.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.session.UserSession
import kotlinx.serialization.builtins.ListSerializer

class RelationshipMatchRepository(
    private val network: AppNetworkClient = AppNetworkClient()
) {
    /**
     * ListSerializer decodes the response from this path as a list of records; getWith also
     * receives an empty list, an empty map and 30.0.
     */
    suspend fun fetchHistory(session: UserSession): List<RelationshipMatchLegacyRecord> =
        network.getWith(
            ListSerializer(RelationshipMatchLegacyRecord.serializer()),
            "/relationship-match/history",
            emptyList(),
            session,
            emptyMap(),
            30.0
        )
}
