/*
 * Deletes a dream history record through the view model, passing whatever session the state holds
 * when the call runs.
 */
package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.runtime.State
import com.belnorel.app.core.session.UserSession

private suspend fun deleteDream(
    viewModel: DreamJournalViewModel,
    record: ToolDreamHistory,
    userSession: State<UserSession?>,
) {
    viewModel.delete(record, userSession.value)
}
