/*
 * Builds a no-argument callback that starts a new dream by forwarding the view model, coroutine
 * scope, focus objects and the full-dream and writing states to startNewDream.
 */
package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Some names change on the way: showsFullDream is passed as showSeal and focusRequester as writer.
 */
internal fun onStartNew(
    viewModel: DreamJournalViewModel,
    scope: CoroutineScope,
    showsFullDream: MutableState<Boolean>,
    focusManager: FocusManager,
    isWriting: MutableState<Boolean>,
    focusRequester: FocusRequester,
): () -> Unit = {
    startNewDream(
        model = viewModel, scope = scope, showSeal = showsFullDream,
        manager = focusManager, writing = isWriting, writer = focusRequester,
    )
}
