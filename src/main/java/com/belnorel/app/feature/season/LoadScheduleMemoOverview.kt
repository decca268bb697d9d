/*
 * Fetches auspicious favorites and history from the repository at the same time and returns them
 * as a pair, favorites first.
 */
package com.belnorel.app.feature.season

import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.tools.schedulememo.ToolAuspiciousFavorite
import com.belnorel.app.feature.tools.schedulememo.ToolAuspiciousHistory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/** 收藏宜忌 + 历史宜忌并行拉取,各自失败时静默返回 null。 */
internal suspend fun CoroutineScope.loadScheduleMemoOverview(
    repository: SeasonDataServing,
    session: UserSession,
): Pair<List<ToolAuspiciousFavorite>?, List<ToolAuspiciousHistory>?> {
    val favoritesTask = async {
        try {
            repository.fetchAuspiciousFavorites(session)
        } catch (e: Exception) {
            null
        }
    }
    val historyTask = async {
        try {
            repository.fetchAuspiciousHistory(session)
        } catch (e: Exception) {
            null
        }
    }
    return favoritesTask.await() to historyTask.await()
}
