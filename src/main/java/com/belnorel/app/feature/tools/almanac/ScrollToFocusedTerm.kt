/*
 * Finds the focused term in the span list by id and scrolls the lazy list so that term's cell sits
 * centred in the viewport. The shared first flag makes only one scroll jump; the scrolls after it
 * animate unless reduceMotion is set.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

/**
 * 把聚焦的节气滚到视口正中：首次或减弱动效时直接跳过去，其余时候带动画滚动。
 */
internal suspend fun scrollToFocusedTerm(
    spans: List<AlmanacTermSpan>,
    viewportPx: Float,
    cellPx: Float,
    reduceMotion: Boolean,
    listState: LazyListState,
    focus: AlmanacTermSpan,
    first: MutableState<Boolean>,
) {
    val index = spans.indexOfFirst { span ->
        span.id == focus.id
    }
    // When the focus is not in the list, nothing scrolls and the first flag stays set.
    if (index < 0) {
        return
    }
    // With a 1000 px viewport and 100 px cells the offset is -(500 − 50) = -450, which places the
    // cell at 450–550 px, the middle of the viewport. toInt drops any fraction.
    val offset = -(viewportPx / 2f - cellPx / 2f).toInt()
    if (isFirst(first) || reduceMotion) {
        setFirst(first, false)
        listState.scrollToItem(
            index = index,
            scrollOffset = offset,
        )
    } else {
        listState.animateScrollToItem(
            index = index,
            scrollOffset = offset,
        )
    }
}
