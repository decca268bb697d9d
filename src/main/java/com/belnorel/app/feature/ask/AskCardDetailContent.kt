package com.belnorel.app.feature.ask

import androidx.compose.foundation.layout.Box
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
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.shared.AppSpinner

// Scrollable body of an Ask detail screen. Cards with a slide render `AskArticleBody`;
// all others render the header followed by the detail, a retry surface, or a spinner.
@Composable
internal fun BoxWithConstraintsScope.AskCardDetailContent(
    card: AskCard, accent: Color, onAccent: Color,
    detailFailed: MutableState<Boolean>, detailRetry: MutableIntState,
    currentRoute: MutableState<ChatRoute?>, showDetail: MutableState<AskCardDetail?>,
) {
    // Read the box constraints outside the scroll column, where height is unbounded, so the
    // article body sizes against the visible area.
    val maxWidth = maxWidth
    val maxHeight = maxHeight
    val heroScroll = rememberScrollState()
    Column(Modifier.fillMaxSize().verticalScroll(heroScroll)) {
        if (card.slide != null) {
            // Both branches share the same retry and opener handling, so analytics and chat
            // opening behave the same.
            AskArticleBody(card, showDetail.value, detailFailed.value, accent, onAccent,
                maxWidth, maxHeight,
                onRetry = { detailFailed.value = false; detailRetry.intValue++ },
                onOpenerClick = { q -> Analytics.click("ask_detail_opener", mapOf("content_id" to AnalyticsValue.string(card.id))); openChat(currentRoute, q) },
                onAskClick = { Analytics.click("ask_detail_ask", mapOf("content_id" to AnalyticsValue.string(card.id))); openChat(currentRoute, null) })
        } else {
        Column(Modifier.fillMaxWidth().padding(horizontal = 22.dp).padding(bottom = 24.dp)) {
            AskDetailHeader(card)
            // A loaded detail takes priority over the failure flag; the retry surface and spinner
            // appear only while no detail is set.
            showDetail.value?.let { d ->
                AskDetailContent(
                    d, card, accent, onAccent,
                    onOpenerClick = { q -> Analytics.click("ask_detail_opener", mapOf("content_id" to AnalyticsValue.string(card.id))); openChat(currentRoute, q) },
                )
            } ?: run {
                // Retrying clears the flag before bumping the counter, so this branch falls back
                // to the spinner until the next result arrives.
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
