package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.foundation.lazy.LazyListState

/**
 * Scorre l'album, con animazione, fino alla carta di indice `index`.
 */
internal suspend fun animateToItem(listState: LazyListState, index: Int) {
    // Suspends until the animated scroll ends.
    listState.animateScrollToItem(index)
}
