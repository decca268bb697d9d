/*
 * Adapts DreamRepository to the DreamServing interface by forwarding each call with unchanged
 * arguments and returning the repository's result, with no caching, checks or state of its own.
 */
package com.belnorel.app.feature.tools.dreamjournal

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession

/**
 * Forwards only the compose, history and favorite operations, so the category, entry and search
 * lookups of DreamRepository can't be reached through this class. Passing in a repository chooses
 * which client serves every call.
 */
class DreamRepositoryServing(private val repository: DreamRepository = DreamRepository()) : DreamServing {
    override suspend fun composeDream(
        dream: String,
        feeling: String?,
        dreamDate: String,
        profile: HomeProfile?,
        session: UserSession?,
    ): DreamComposeBook = repository.composeDream(dream, feeling, dreamDate, profile, session)

    override suspend fun fetchDreamHistory(session: UserSession?): List<ToolDreamHistory> =
        repository.fetchDreamHistory(session)

    override suspend fun fetchDreamFavorites(session: UserSession?): List<ToolDreamFavorite> =
        repository.fetchDreamFavorites(session)

    override suspend fun saveDreamHistory(request: ToolDreamHistoryRequest, session: UserSession?): ToolDreamHistory =
        repository.saveDreamHistory(request, session)

    override suspend fun saveDreamFavorite(request: ToolDreamFavoriteRequest, session: UserSession?): ToolDreamFavorite =
        repository.saveDreamFavorite(request, session)

    override suspend fun deleteDreamHistory(id: String, session: UserSession?) {
        repository.deleteDreamHistory(id, session)
    }

    override suspend fun deleteDreamFavorite(id: String, session: UserSession?) {
        repository.deleteDreamFavorite(id, session)
    }
}
