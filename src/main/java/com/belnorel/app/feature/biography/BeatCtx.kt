package com.belnorel.app.feature.biography

import com.belnorel.app.core.model.HomeProfile

/** Everything a beat needs to render: its position, content, profile and view model. */
internal class BeatCtx(
    val index: Int,
    val total: Int,
    val beat: BiographyBeat,
    val draft: BiographyDraft,
    val profile: HomeProfile,
    val viewModel: BiographyViewModel,
    val sealsDropped: Int,
    val stage: Int,
    val retryBook: () -> Unit,
)
