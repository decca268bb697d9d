/*
 * Draws a compact now-playing bar for a podcast episode: a strip of dock height holding a tappable
 * title and detail block and a play/pause button, with the episode artwork drawn over its left
 * edge. Playback state (isPlaying, canPlay and the clock) is read from the player controller on
 * each composition. Taps on the text block or the artwork call onOpenPlayer, and the button calls
 * togglePlayback. miniPlayerDetailText builds the secondary line, and ClippedMiniPlayerTitle draws
 * the one-line title.
 */
package com.belnorel.app.feature.podcast

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.sansStyle
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import com.belnorel.app.shell.HomeDockBackground
import com.belnorel.app.shell.HomeDockStyle

@Composable
fun PodcastMiniPlayerBar(
    episode: WenDaoEpisode,
    player: PodcastPlayerController,
    onOpenPlayer: () -> Unit,
    modifier: Modifier = Modifier,
    showDockBackground: Boolean = true,
) {
    val isPlaying = player.isPlaying
    val canPlay = player.canPlay
    val secondary = miniPlayerDetailText(episode)
    val miniPlayerTextBlockHeight = com.belnorel.app.shell.HomeShellMetrics.miniPlayerTextBlockHeight
    // Fraction of the episode played, fed to the artwork. A duration of zero or less yields 0.0
    // and skips the division. For example, 30 of 120 gives 0.25. coerceIn keeps a current time
    // past the duration at 1.0.
    val progress = if (player.clock.duration > 0.0) {
        (player.clock.currentTime / player.clock.duration).coerceIn(0.0, 1.0)
    } else {
        0.0
    }

    // Outer height is the larger of the dock height and the artwork size. BottomStart pins the
    // dock strip to the bottom of that space.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(maxOf(com.belnorel.app.shell.HomeShellMetrics.miniPlayerDockHeight, com.belnorel.app.shell.HomeShellMetrics.miniArtworkSize)),
        contentAlignment = Alignment.BottomStart,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(com.belnorel.app.shell.HomeShellMetrics.miniPlayerDockHeight),
            contentAlignment = Alignment.TopStart,
        ) {
            // When false, the content is drawn with no rounded dock surface behind it.
            if (showDockBackground) {
                HomeDockBackground(
                    cornerRadius = 26.dp,
                    modifier = Modifier.matchParentSize(),
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(com.belnorel.app.shell.HomeShellMetrics.miniPlayerDockHeight)
                    .padding(horizontal = 16.dp, vertical = 0.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                // Weighted row that takes the width left over after the playback button. Tapping
                // anywhere in it logs the click before calling onOpenPlayer.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .plainClickable {
                            Analytics.click("podcast_mini_player_bar_open_player")
                            onOpenPlayer()
                        },
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // Keeps room for the artwork that is drawn on top of this row.
                    Box(modifier = Modifier.width(com.belnorel.app.shell.HomeShellMetrics.miniArtworkSize + 8.dp).height(1.dp))
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .height(miniPlayerTextBlockHeight),
                        verticalArrangement = Arrangement.spacedBy(3.dp, Alignment.Bottom),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Fixed 18dp height. Long titles are clipped rather than ellipsized; see
                        // ClippedMiniPlayerTitle.
                        ClippedMiniPlayerTitle(
                            text = episode.title,
                            modifier = Modifier.fillMaxWidth().height(18.dp),
                        )
                        Row(
                            modifier = Modifier.height(14.dp),
                            horizontalArrangement = Arrangement.spacedBy(5.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Status dot: 0.62 alpha while playing, 0.26 otherwise.
                            Box(
                                modifier = Modifier
                                    .size(4.5.dp)
                                    .background(HomeDockStyle.iconActive.copy(alpha = if (isPlaying) 0.62f else 0.26f), CircleShape),
                            )
                            Text(
                                text = secondary,
                                color = HomeDockStyle.titleSecondary,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = sansStyle(11.2f, FontWeight.Medium),
                            )
                        }
                    }
                }
                // Slot width is 42 × 1.15 = 48.3dp. When playback isn't possible, the slot fades
                // to 0.42 alpha, and enabled = canPlay also blocks the tap.
                Box(
                    modifier = Modifier
                        .size(width = 42.dp * 1.15f, height = miniPlayerTextBlockHeight)
                        .alpha(if (canPlay) 1f else 0.42f),
                    contentAlignment = Alignment.Center,
                ) {
                    // requiredSize forces the 48.3dp square even if the slot's text-block height
                    // is smaller, and the box centres it. The pause glyph is drawn 1dp smaller
                    // than the play glyph.
                    PodcastIconButton(
                        symbol = if (isPlaying) PodcastSymbol.PauseFill else PodcastSymbol.PlayFill,
                        size = 42.dp,
                        symbolSize = (if (isPlaying) 21.5f else 22.5f).dp,
                        color = HomeDockStyle.functionalIcon,
                        description = if (isPlaying) "暂停" else "播放",
                        modifier = Modifier.requiredSize(42.dp * 1.15f),
                        enabled = canPlay,
                        action = {
                            Analytics.click("podcast_mini_player_bar_player_toggle_playback")
                            player.togglePlayback()
                        },
                    )
                }
            }

            // Declared after the Row, so it is drawn above it, filling the space the row's spacer
            // reserves. Unlike the text block, this tap calls onOpenPlayer without logging an
            // analytics click.
            Box(
                modifier = Modifier
                    .padding(start = 18.dp)
                    .plainClickable(onClick = onOpenPlayer),
                contentAlignment = Alignment.TopStart,
            ) {
                // The progress fraction computed above is passed in here, so the artwork reflects
                // the playback position.
                PodcastArtwork(episode = episode, size = com.belnorel.app.shell.HomeShellMetrics.miniArtworkSize, cornerRadius = 8.dp, progress = progress)
            }
        }
    }
}

/**
 * Builds the "now playing · category · duration" line. Both parts are trimmed first. A blank
 * category falls back to the same label that opens the line, so that label appears twice. An empty
 * duration drops the last segment. For example, category " Talk " and duration "" give the label
 * followed by " · Talk".
 */
fun miniPlayerDetailText(episode: WenDaoEpisode): String {
    val category = episode.category.trim().ifEmpty { "正在播放" }
    val duration = episode.duration.trim()
    return if (duration.isEmpty()) "正在播放 · $category" else "正在播放 · $category · $duration"
}

/**
 * One-line title with softWrap off and Clip overflow, so text past the width is cut at the edge
 * with no ellipsis. The default colour is black at 0.92 alpha.
 */
@Composable
fun ClippedMiniPlayerTitle(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Black.copy(alpha = 0.92f),
) {
    Text(
        text = text,
        color = color,
        maxLines = 1,
        softWrap = false,
        overflow = TextOverflow.Clip,
        style = sansStyle(15.5f, FontWeight.Normal),
        modifier = modifier,
    )
}
