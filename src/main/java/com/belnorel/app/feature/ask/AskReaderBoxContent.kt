/*
 * Draws the reader as a full-size vertical pager over the shared card list, with a floating back
 * button laid over its top edge. Each page looks up its card's detail and failure flag by card id
 * from shared state. Each page also gets two callbacks: one writes a route for that card into the
 * route state, and one asks the store to load the card. The box's maximum width and height are
 * read once per composition and passed to every page.
 */
package com.belnorel.app.feature.ask

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.ink.InkTopBarBackButton

/** Content of the reader's `BoxWithConstraints`: a `VerticalPager` of card pages
 *  plus a floating top bar with a close button. */
internal class AskReaderBoxContent(
    val pagerState: PagerState,
    val insets: SafeInsets,
    val listState: MutableState<List<AskCard>>,
    val store: AskReaderStore,
    val session: AppSession,
    val detailsState: State<Map<String, AskCardDetail>>,
    val failedState: State<Set<String>>,
    val hintState: MutableState<Boolean>,
    val routeState: MutableState<ReaderRoute?>,
    val onClose: () -> Unit,
) {
    /**
     * Declared as an operator extension on BoxWithConstraintsScope so it can be invoked inside a
     * BoxWithConstraints, where maxWidth, maxHeight and align are available.
     */
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        val W = maxWidth
        val H = maxHeight
        // Keys pages by card id rather than by index, so a page keeps its state tied to its card
        // when cards are appended.
        VerticalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            key = { page -> cardsOf(listState)[page].id },
        ) { page ->
            val card = cardsOf(listState)[page]
            val detail = detailsOf(detailsState)[card.id]
            val failed = failedOf(failedState).contains(card.id)
            // With a single card there is no page to swipe to, so the hint stays off even if the
            // flag is set.
            val showHint = isHintShown(hintState) && cardsOf(listState).size > 1
            // Remembered per card so the lambda passed to AskReaderPage keeps its identity across
            // recompositions while the card is unchanged.
            val onRoute = remember(card) { { urlPath: String ->
                setRoute(routeState, ReaderRoute(card, urlPath))
            } }
            // The lambda reads session.userSession.value when it is called, not when it is
            // composed, so a load uses the session current at that moment.
            val onLoad = remember(store, card, session) { {
                store.load(card.id, session.userSession.value)
            } }
            AskReaderPage(
                card = card, detail = detail, failed = failed, showSwipeHint = showHint,
                containerW = W, containerH = H, insets = insets,
                onRoute = onRoute, onLoad = onLoad,
            )
        }

        // Floating toolbar: close.
        Row(
            modifier = Modifier.align(Alignment.TopStart).fillMaxWidth()
                .padding(top = insets.top).height(AppTopBarMetrics.height)
                .padding(horizontal = AppTopBarMetrics.horizontalPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Logs the close tap, then closes.
            val onBackClick = remember(onClose) {
                { Analytics.click("ask_flow_close"); onClose() }
            }
            // The Row is composed after the pager, so this button is drawn above the pages.
            InkTopBarBackButton(onClick = onBackClick, floating = true)
        }
    }
}
