/*
 * Jumps the album list straight to its first item, without animation.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToFirstItem(listState: LazyListState) {
    listState.scrollToItem(0)
}
