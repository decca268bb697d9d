/*
 * Downloads the user's naming favorites as a list and returns them with each item's createdAt
 * rewritten by normalizedForDisplay.
 */
package com.belnorel.app.feature.profile.familyarchive

import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.session.UserSession
import kotlinx.serialization.builtins.ListSerializer

class FamilyArchiveNamingRepository(
    private val network: AppNetworkClient = AppNetworkClient(),
) {
    suspend fun fetchNamingFavorites(session: UserSession?): List<FamilyArchiveNamingFavorite> {
        val payload = network.getWith(
            ListSerializer(FamilyArchiveNamingFavorite.serializer()),
            "/naming/favorites",
            emptyList(),
            session,
            emptyMap(),
            30.0,
        )
        // Each item is replaced by a copy with only createdAt changed, and an empty response
        // yields an empty list.
        return payload.map { favorite ->
            favorite.copy(createdAt = FamilyArchiveNamingFavorite.normalizedForDisplay(favorite.createdAt))
        }
    }
}
