/*
 * Collects page indexes and runs the side effects of landing on a page, in a fixed order. It first
 * returns early for an index outside the list or a card without an id. It then gives haptic
 * feedback, dismisses the hint, logs analytics, prefetches through the store and starts cover
 * loading. Last, it may append more cards.
 */
package com.belnorel.app.feature.ask

import androidx.compose.runtime.MutableState
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.design.Haptics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Handles each emitted page index: haptic feedback, hint dismissal, analytics,
 *  store prefetch, preloading of uncached upcoming covers, and appending more cards
 *  when AskReaderLogic says so. */
internal class AskSwipeCollector(
    val store: AskReaderStore, val session: AppSession,
    val scope: CoroutineScope, val listState: MutableState<List<AskCard>>,
    val hintState: MutableState<Boolean>, val more: () -> List<AskCard>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // An index outside the current list, for example after the list changed, ends the call
        // with no side effects.
        val cardAtPage = cardsOf(listState).getOrNull(value) ?: return
        // A card with a null id also skips everything, including haptics and analytics.
        val contentId = cardAtPage.id ?: return
        Haptics.impact(Haptics.Impact.Light)
        // The hint is dismissed only once the user is past the first page. Landing on index 0
        // leaves it as it is.
        if (isHintShown(hintState) && value > 0) setHintShown(hintState, false)
        Analytics.click(
            "ask_reader_swipe",
            mapOf(
                "content_id" to AnalyticsValue.string(contentId),
                "position" to AnalyticsValue.int(value),
            ),
        )
        store.prefetch(cardsOf(listState), value, session.userSession.value)
        val candidates =
            AskReaderLogic.upcomingArtPaths(cardsOf(listState), value) {
                // Only paths with no cached cover are kept, so covers that are already cached are
                // not loaded again.
                AskCoverLoader.cached(it) != null
            }
        if (candidates.isNotEmpty()) {
            // The loads run one after another in a single coroutine in scope, so emit does not
            // wait for them.
            scope.launch { candidates.forEach { AskCoverLoader.load(it) } }
        }
        // Whether to append is decided from the index and the list size at this point. The new
        // cards come from more.
        if (
            AskReaderLogic.shouldAppendMore(value, cardsOf(listState).size)
        ) {
            appendMore(more, listState)
        }
    }
}
