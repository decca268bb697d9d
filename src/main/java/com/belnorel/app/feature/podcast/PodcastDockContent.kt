/*
 * Places the podcast dock above the bottom safe inset and wires its jump action to the page's
 * scroll queue. A jump logs a click, then sends the "console" target through the shared channel
 * for whoever reads it to scroll.
 */
package com.belnorel.app.feature.podcast

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import kotlinx.coroutines.channels.Channel

@Composable
internal fun PodcastDockContent(
    insets: SafeInsets,
    player: PodcastPlayerController,
    activeEpisode: WenDaoEpisode?,
    scrollRequests: Channel<String>,
) {
    PodcastDock(
        player,
        activeEpisode,
        onJump = { Analytics.click("dock_scroll_request"); scrollRequests.requestScroll("console") },
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .padding(bottom = 10.dp + insets.bottom),
    )
}

// Queues a scroll to the given section of the player page.
internal fun Channel<String>.requestScroll(target: String) {
    // trySend does not suspend, and its result is ignored, so a request is dropped if the channel
    // is full or closed.
    trySend(target)
}
