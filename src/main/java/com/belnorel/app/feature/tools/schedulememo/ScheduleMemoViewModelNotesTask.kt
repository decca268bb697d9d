/*
 * Runs fetchNotes through runCatchingNonCancel, returning the notes list or its failure as a
 * Result.
 */
package com.belnorel.app.feature.tools.schedulememo

import com.belnorel.app.core.session.UserSession

internal suspend fun ScheduleMemoViewModel.runNotesTask(
    session: UserSession
): Result<List<ToolNote>> = runCatchingNonCancel { fetchNotes(session) }
