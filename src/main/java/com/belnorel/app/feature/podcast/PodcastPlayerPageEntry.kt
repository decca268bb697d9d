/*
 * Connects the home shell to the podcast player page. The destination collects session flows as
 * state, picks the selected profile and its colours, and packs them with the shell's page offset
 * and dismiss callback into a PodcastPlayerPageEnv. The entry then resolves a player and its
 * current episode before drawing PodcastPlayerPage.
 */
package com.belnorel.app.feature.podcast

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.shell.HomeShellController
import com.belnorel.app.shell.HomeShellMetrics

@Composable
fun PodcastPlayerPageEntry(
    env: PodcastPlayerPageEnv,
) {
    // The destination never passes a player, so on that path the controller shared for this
    // context is always used.
    val player = env.player ?: PodcastPlayerController.shared(LocalContext.current)
    // With no current episode, the page emits nothing.
    val episode = player.currentEpisode ?: return
    PodcastPlayerPage(
        episode = episode,
        player = player,
        environmentTint = env.environmentTint,
        environmentTextColor = env.environmentTextColor,
        pageOffset = env.pageOffset,
        hiddenOffset = env.hiddenOffset,
        onRequestDismiss = env.onRequestDismiss,
        profile = env.profile,
        userSession = env.userSession,
    )
}

@Composable
fun PodcastPlayerPageDestination(
    controller: HomeShellController,
) {
    val session = LocalAppSession.current
    // These two values serve only as remember keys, so selectedProfile is read again whenever
    // either one changes.
    val _profiles by session.profiles.collectAsState()
    val _selectedProfileId by session.selectedProfileId.collectAsState()
    val userSession by session.userSession.collectAsState()
    // 档案列表或选中 id 变化时重新取选中档案
    val profile = remember(_profiles, _selectedProfileId) { session.selectedProfile }
    val offset = controller.playerPageOffset
    val hiddenOffset = HomeShellMetrics.playerPageHiddenOffset
    val tint = session.environmentTint(profile)
    val textColor = session.environmentTextColor(profile)
    PodcastPlayerPageEntry(
        PodcastPlayerPageEnv(
            pageOffset = offset,
            hiddenOffset = hiddenOffset,
            environmentTint = tint,
            environmentTextColor = textColor,
            onRequestDismiss = {
                controller.dismissPlayerPage()
            },
            profile = profile,
            userSession = userSession,
        ),
    )
}
