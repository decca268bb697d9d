/*
 * Two composables render the detail view of an Ask card from shared Compose state: the loaded
 * detail, a load-failure flag, an integer retry counter and the open chat route. The scoped
 * variant fills a vertical scroll, choosing the article layout when the card has a slide and
 * otherwise a header plus the detail, a retry surface or a spinner. The full-screen variant stacks
 * a top bar, a weighted detail area and a bottom bar, and tracks the screen view. Both log clicks
 * with the card id before calling `openChat`.
 */
package com.belnorel.app.feature.ask

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.analytics.TrackScreen
import com.belnorel.app.shared.AppSpinner

// Scrollable body of an Ask detail screen. Cards with a slide render `AskArticleBody`;
// all others render the header followed by the detail, a retry surface, or a spinner.
@Composable
internal fun BoxWithConstraintsScope.AskCardDetailContent(
    card: AskCard, accent: Color, onAccent: Color,
    detailFailed: MutableState<Boolean>, detailRetry: MutableIntState,
    currentRoute: MutableState<ChatRoute?>, showDetail: MutableState<AskCardDetail?>,
) {
    // Width and height come from the receiver's constraints and are handed to the article body so
    // it can size itself to the space available.
    val maxWidth = maxWidth
    val maxHeight = maxHeight
    // Remembered so the scroll position survives recompositions caused by the detail, failure or
    // retry state changing.
    val heroScroll = rememberScrollState()
    Column(Modifier.fillMaxSize().verticalScroll(heroScroll)) {
        if (card.slide != null) {
            // The retry callback clears the failure flag before incrementing the counter, so the
            // next composition no longer takes the failure path. The opener callback passes its
            // question `q` to `openChat`, while the ask action passes null.
            AskArticleBody(card, showDetail.value, detailFailed.value, accent, onAccent,
                maxWidth, maxHeight,
                onRetry = { detailFailed.value = false; detailRetry.intValue++ },
                onOpenerClick = { q -> Analytics.click("ask_detail_opener", mapOf("content_id" to AnalyticsValue.string(card.id))); openChat(currentRoute, q) },
                onAskClick = { Analytics.click("ask_detail_ask", mapOf("content_id" to AnalyticsValue.string(card.id))); openChat(currentRoute, null) })
        } else {
        Column(Modifier.fillMaxWidth().padding(horizontal = 22.dp).padding(bottom = 24.dp)) {
            AskDetailHeader(card)
            // A loaded detail takes precedence: the failure flag is read only when `showDetail` is
            // null.
            showDetail.value?.let { d ->
                AskDetailContent(
                    d, card, accent, onAccent,
                    onOpenerClick = { q -> Analytics.click("ask_detail_opener", mapOf("content_id" to AnalyticsValue.string(card.id))); openChat(currentRoute, q) },
                )
            } ?: run {
                // While the detail is null, the flag chooses between the retry surface (true) and
                // the spinner (false).
                if (detailFailed.value) {
                    // Inline error with a retry action.
                    AskLoadFailure(onRetry = { detailFailed.value = false; detailRetry.intValue++ })
                } else {
                    // Detail not loaded yet: show a small spinner.
                    Box(Modifier.fillMaxWidth().padding(top = 40.dp), contentAlignment = Alignment.Center) {
                        AppSpinner(tint = Color(0xFF8E8E93), size = 20.dp)
                    }
                }
            }
        }
        }
    }
}

// Card-detail screen: top bar, the detail area and the ask bottom bar.
@Composable
internal fun AskCardDetailContent(
    card: AskCard,
    route: MutableState<ChatRoute?>,
    detail: MutableState<AskCardDetail?>,
    loadFailed: MutableState<Boolean>,
    retryToken: MutableIntState,
    onClose: () -> Unit,
    pageBackground: Color,
    accentColor: Color,
    onAccentColor: Color,
    navTitle: String,
) {
    Column(
        modifier = Modifier.fillMaxSize().background(pageBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The close tap is logged first and then forwarded to `onClose`.
        AskSecondaryTopBar(
            title = navTitle,
            background = pageBackground,
            onClose = {
                Analytics.click("ask_flow_close")
                onClose()
            },
        )
        // `weight(1f)` gives this box the height left between the top and bottom bars, and its
        // `maxWidth` becomes `containerWidth` for the body and the skeleton.
        BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxWidth()) {
            val containerWidth = maxWidth
            // Read once into a local so the null check and the smart cast in the `when` use the
            // same value.
            val currentDetail = detail.value
            // Branch order sets the priority: a loaded detail, then the failure state, then the
            // skeleton. The skeleton always gets `loadFailed = false`, because the failure case
            // has already been taken.
            when {
                currentDetail != null -> AskCardDetailBody(
                    detail = currentDetail,
                    accentColor = accentColor,
                    containerWidth = containerWidth,
                )
                // This retry only increments `retryToken`, and `loadFailed` is left as it is.
                loadFailed.value -> AskCardDetailError(
                    accentColor = accentColor,
                    onRetry = { retryToken.intValue += 1 },
                )
                else -> AskCardDetailSkeleton(
                    loadFailed = false,
                    containerWidth = containerWidth,
                )
            }
        }
        // The primary action opens the chat for this card.
        AskDetailBottomBar(
            card = card,
            accentColor = accentColor,
            background = pageBackground,
            onAskClick = {
                Analytics.click(
                    "ask_detail_ask",
                    mapOf(
                        "content_id" to AnalyticsValue.string(card.id),
                    ),
                )
                openChat(route, null)
            },
        )
    }
    // Screen view, only while no chat route is open.
    TrackScreen(
        AnalyticsScreen.askCardDetail,
        isActive = route.value == null,
        params = mapOf("content_id" to AnalyticsValue.string(card.id)),
    )
}
