/*
 * Loads the session's notes from the view model's repository, and exceptions reach the caller.
 */
package com.belnorel.app.feature.tools.schedulememo

import com.belnorel.app.core.session.UserSession

internal suspend fun ScheduleMemoViewModel.fetchNotes(session: UserSession): List<ToolNote> =
    repository.fetchNotes(session)
