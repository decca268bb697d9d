/*
 * Shows the Ask reader full-screen on a deep paper background and reports a screen view for it.
 * The caller owns all the reader state; calling the instance inside composition passes everything
 * except the card list to AskReaderViewBody. The card list is used only to pick the analytics
 * content id.
 */
package com.belnorel.app.feature.ask

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.analytics.TrackScreen
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.SafeInsets

internal class AskReaderViewContent(
    private val cards: List<AskCard>,
    private val pagerState: PagerState,
    private val insets: SafeInsets,
    private val listState: MutableState<List<AskCard>>,
    private val store: AskReaderStore,
    private val session: AppSession,
    private val detailsState: State<Map<String, AskCardDetail>>,
    private val failedState: State<Set<String>>,
    private val showsHintState: MutableState<Boolean>,
    private val routeState: MutableState<ReaderRoute?>,
    private val onClose: () -> Unit
) {
    @Composable
    operator fun invoke() {
        BoxWithConstraints(Modifier.fillMaxSize().background(BiographyStyle.paperDeep)) {
            AskReaderViewBody(
                pagerState = pagerState,
                insets = insets,
                listState = listState,
                store = store,
                session = session,
                detailsState = detailsState,
                failedState = failedState,
                showsHintState = showsHintState,
                routeState = routeState,
                onClose = onClose
            )
        }
        // Tracking is active only while routeState holds no route; the first card's id is
        // reported, or an empty id when there are no cards.
        TrackScreen(
            AnalyticsScreen.askCardDetail,
            routeState.value == null,
            mapOf("content_id" to AnalyticsValue.string(cards.firstOrNull()?.id ?: ""))
        )
    }
}
