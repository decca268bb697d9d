/*
 * Shows the analysis page for the view model's current trimmed dream text, and its footer action
 * cancels composing in the view model.
 */
package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

@Composable
internal fun AnimatedVisibilityScope.dreamAnalysisContent(
    viewModel: DreamJournalViewModel,
    hasProfileForLens: Boolean,
) {
    val dream = viewModel.trimmedText
    // The sharing flag is whether a profile exists for the lens, and the display time is a
    // constant from the view model's companion.
    DreamAnalysisPage(
        dreamText = dream,
        sharing = hasProfileForLens,
        durationSeconds = DreamJournalViewModel.analysisDwell,
        onFooter = { viewModel.cancelCompose() },
    )
}
