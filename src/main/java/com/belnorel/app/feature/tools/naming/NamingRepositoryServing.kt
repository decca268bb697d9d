/*
 * Fulfils NamingComposeServing by forwarding each call, with its arguments unchanged, to one
 * NamingRepository. Results and ChineseScript name registration therefore come from that
 * repository. This class does not expose the free-preview unlock.
 */
package com.belnorel.app.feature.tools.naming

import com.belnorel.app.core.session.UserSession

/**
 * With no argument, it builds a NamingRepository with that repository's default network client and
 * registration lambdas.
 */
class NamingRepositoryServing(
    private val repository: NamingRepository = NamingRepository(),
) : NamingComposeServing {
    override suspend fun composeNames(
        request: NamingComposeRequest,
        session: UserSession,
    ): NamingComposeResponse = repository.composeNames(request, session)

    override suspend fun fetchNamingHistory(
        session: UserSession,
    ): List<ToolNamingHistory> = repository.fetchNamingHistory(session)

    override suspend fun fetchNamingFavorites(
        session: UserSession,
    ): List<ToolNamingFavorite> = repository.fetchNamingFavorites(session)

    override suspend fun saveNamingFavorite(
        request: ToolNamingFavoriteRequest,
        session: UserSession,
    ): ToolNamingFavorite = repository.saveNamingFavorite(request, session)

    /**
     * The deletes return Unit, so any exception thrown by the repository call reaches the caller
     * unchanged.
     */
    override suspend fun deleteNamingHistory(
        id: String,
        session: UserSession,
    ) {
        repository.deleteNamingHistory(id, session)
    }

    override suspend fun deleteNamingFavorite(
        id: String,
        session: UserSession,
    ) {
        repository.deleteNamingFavorite(id, session)
    }
}
