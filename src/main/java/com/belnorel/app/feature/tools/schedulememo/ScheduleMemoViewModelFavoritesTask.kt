/*
 * Runs fetchFavorites through runCatchingNonCancel, returning the favorites list or its failure as
 * a Result.
 */
package com.belnorel.app.feature.tools.schedulememo

import com.belnorel.app.core.session.UserSession

internal suspend fun ScheduleMemoViewModel.runFavoritesTask(
    session: UserSession
): Result<List<ToolAuspiciousFavorite>> = runCatchingNonCancel { fetchFavorites(session) }
