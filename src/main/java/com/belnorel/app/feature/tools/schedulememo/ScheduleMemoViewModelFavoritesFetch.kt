/*
 * Loads the session's auspicious favorites from the view model's repository, letting any exception
 * reach the caller.
 */
package com.belnorel.app.feature.tools.schedulememo

import com.belnorel.app.core.session.UserSession

internal suspend fun ScheduleMemoViewModel.fetchFavorites(
    session: UserSession
): List<ToolAuspiciousFavorite> {
    return repository.fetchAuspiciousFavorites(session)
}
