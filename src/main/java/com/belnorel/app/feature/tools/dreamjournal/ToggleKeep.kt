package com.belnorel.app.feature.tools.dreamjournal

import com.belnorel.app.core.session.UserSession

/**
 * Toggles the favorite (kept) flag and, only when it actually became kept, calls
 * [onKept] with [title].
 */
internal suspend fun toggleKeep(
    viewModel: DreamJournalViewModel,
    userSession: () -> UserSession?,
    onKept: (title: String) -> Unit,
    title: String,
) {
    // The session is fetched at toggle time; onKept fires only on a true result.
    if (viewModel.toggleFavorite(userSession.invoke())) onKept(title)
}
