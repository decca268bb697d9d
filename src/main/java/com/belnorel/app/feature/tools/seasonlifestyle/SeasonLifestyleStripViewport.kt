package com.belnorel.app.feature.tools.seasonlifestyle

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.first

// Suspends until the strip has been laid out with a non-zero viewport width.
internal suspend fun awaitStripViewport(state: LazyListState): Int =
    snapshotFlow { state.layoutInfo.viewportSize.width }.first { it > 0 }
