/*
 * Watches where the footer sits on screen and starts at most one next-page load each time it comes
 * into view. The pageTurnArmed flag gates each load. It is cleared when a load starts and set
 * again here only once the footer is far below the viewport.
 */
package com.belnorel.app.feature.ask

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import com.belnorel.app.core.analytics.Analytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Loads the next page when the load-more footer scrolls into view; re-arms once the footer is far below.
internal class FooterPageTurnWatcher(
    private val scroll: ScrollState,
    private val footerContentY: MutableFloatState,
    private val density: Float,
    private val viewportHeight: Float,
    private val feed: AskFeedModel,
    private val scope: CoroutineScope,
    private val pageTurnArmed: MutableState<Boolean>,
    private val isRefreshing: MutableState<Boolean>,
    private val reduceMotion: Boolean,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Emits again whenever the footer offset or the scroll changes. The value is the footer's
        // top relative to the viewport, converted by toPt with density.
        snapshotFlow { toPt(density, footerContentY.floatValue - scroll.value.toFloat()) }
            .collect { stageY ->
                if (viewportHeight <= 0f) return@collect
                if (AskTabPageMetrics.footerInView(stageY, viewportHeight)) {
                    if (
                        pageTurnArmed.value && !feed.isLoadingMore.value &&
                        !feed.isEmpty && !isRefreshing.value &&
                        !feed.isAwaitingCatalog.value
                    ) {
                        // Cleared before launching, so repeated emissions while the footer stays
                        // in view queue no further loads.
                        pageTurnArmed.value = false
                        Analytics.click("ask_page_turn")
                        // Runs in the constructor's scope, not the collector's, so collection
                        // keeps going while the page loads.
                        this@FooterPageTurnWatcher.scope.launch {
                            feed.loadNextPage(reduceMotion)
                        }
                    }
                } else if (AskTabPageMetrics.footerFarBelow(stageY, viewportHeight)) {
                    pageTurnArmed.value = true
                }
            }
    }
}
