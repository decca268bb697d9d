package com.belnorel.app.feature.ask

import androidx.compose.foundation.lazy.LazyListState

// Animates the article list to the given item index.
internal suspend fun scrollArticleToItem(listState: LazyListState, index: Int) {
    // Suspends until the animation ends or the calling coroutine is cancelled.
    listState.animateScrollToItem(index)
}
