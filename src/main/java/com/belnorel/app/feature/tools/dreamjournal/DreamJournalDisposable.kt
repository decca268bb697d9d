package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.runtime.DisposableEffectResult

/** Disposes the screen: persist the in-progress draft. */
internal class DreamJournalDisposable(private val viewModel: DreamJournalViewModel) : DisposableEffectResult {
    override fun dispose() {
        // Runs when the effect leaves composition, saving the draft in progress.
        viewModel.persistDraft()
    }
}
