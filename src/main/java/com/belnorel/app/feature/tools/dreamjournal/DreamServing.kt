/*
 * Declares suspend calls that compose a dream interpretation and that list, save and delete dream
 * history and favorites. Each call takes an optional session. Saves return the stored record, and
 * deletes take only an id.
 */
package com.belnorel.app.feature.tools.dreamjournal

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession

/** 解梦服务接口。 */
interface DreamServing {
    suspend fun composeDream(dream: String, feeling: String?, dreamDate: String, profile: HomeProfile?, session: UserSession?): DreamComposeBook
    suspend fun fetchDreamHistory(session: UserSession?): List<ToolDreamHistory>
    suspend fun saveDreamHistory(request: ToolDreamHistoryRequest, session: UserSession?): ToolDreamHistory
    suspend fun deleteDreamHistory(id: String, session: UserSession?)
    suspend fun fetchDreamFavorites(session: UserSession?): List<ToolDreamFavorite>
    suspend fun saveDreamFavorite(request: ToolDreamFavoriteRequest, session: UserSession?): ToolDreamFavorite
    suspend fun deleteDreamFavorite(id: String, session: UserSession?)
}
