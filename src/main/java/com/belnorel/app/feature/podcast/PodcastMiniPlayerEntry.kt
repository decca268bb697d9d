/*
 * Shows the mini player bar for the current episode, or nothing when no episode is playing.
 */
package com.belnorel.app.feature.podcast

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.belnorel.app.shell.HomeShellController

@Composable
fun PodcastMiniPlayerEntry(env: PodcastMiniPlayerEnv) {
    // Without an injected player, this uses the shared controller for this context.
    val player = env.player ?: PodcastPlayerController.shared(LocalContext.current)
    val currentEpisode = player.currentEpisode ?: return

    PodcastMiniPlayerBar(
        episode = currentEpisode,
        player = player,
        onOpenPlayer = env.onOpenPlayer,
        showDockBackground = env.drawsBackground,
    )
}

@Composable
fun PodcastMiniPlayerDestination(controller: HomeShellController) {
    // In the shell, the bar draws its dock background and opens the player page.
    PodcastMiniPlayerEntry(
        PodcastMiniPlayerEnv(
            drawsBackground = true,
            onOpenPlayer = controller::presentPlayerPage,
        ),
    )
}
