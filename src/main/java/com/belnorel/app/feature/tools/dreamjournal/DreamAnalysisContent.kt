package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

@Composable
private fun AnimatedVisibilityScope.dreamAnalysisContent(
    viewModel: DreamJournalViewModel,
    hasProfileForLens: Boolean,
) {
    // The trimmed text is passed, so surrounding whitespace never reaches the analysis page.
    val dream = viewModel.trimmedText
    DreamAnalysisPage(
        dream = dream,
        includeProfile = hasProfileForLens,
        elapsedSeconds = 5.0,
        onCancel = { viewModel.cancelCompose() },
    )
}
