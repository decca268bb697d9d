/*
 * Builds the podcast player page and its bottom dock on top of PodcastPlayerController. The page
 * is one vertically scrolling Column. A nested-scroll connection shares the pull value, which
 * offsets the content while it is drawn. watchScrollDismiss is handed the scroll state, the pull,
 * the measured heading and console heights, the scrim step, the dock flag and the dismiss
 * callback. Sections record their layout coordinates under string keys, and scroll requests travel
 * as keys through a conflated channel that scrollToAnchors reads. The transcript shows either the
 * active turn alone or every turn in a virtual column.
 */
package com.belnorel.app.feature.podcast

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.AnimatedFloatValue
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel

/** The small console that follows the page once the main console has scrolled away. */
@Composable
internal fun PodcastDock(
    player: PodcastPlayerController,
    activeEpisode: WenDaoEpisode?,
    onJump: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // With no active episode the dock emits nothing, not even its background row.
    val episode = activeEpisode ?: return
    Row(
        modifier
            .fillMaxWidth()
            .background(Color(0xF2F7F2E8), RoundedCornerShape(22.dp))
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The icon and spoken description follow isPlaying, and the button is disabled while
        // canPlay is false; each tap logs the dock click before it toggles playback.
        PodcastIconButton(
            symbol = if (player.isPlaying) PodcastSymbol.PauseFill else PodcastSymbol.PlayFill,
            size = 34.dp,
            symbolSize = 18.dp,
            color = Color(0xFF2B2926),
            enabled = player.canPlay,
            description = if (player.isPlaying) "暂停" else "播放",
            action = {
                Analytics.click("dock_toggle_playback")
                player.togglePlayback()
            },
        )
        // weight(1f) gives the title the space that is left and keeps it to one line, so the time
        // and the list button keep their room.
        Text(
            ChineseScript.display(episode.title),
            style = TodayType.sans(13f),
            maxLines = 1,
            modifier = Modifier.weight(1f).padding(end = 4.dp),
        )
        Text(
            ChineseScript.display(player.formattedTime(player.currentTime)),
            style = TodayType.sans(12f),
            modifier = Modifier.padding(4.dp),
        )
        PodcastIconButton(
            symbol = PodcastSymbol.ListBullet,
            size = 30.dp,
            symbolSize = 16.dp,
            color = Color(0xFF2B2926),
            description = "回到播放",
            action = onJump,
        )
    }
}

/**
 * The full player page: cover, title, progress and controls, the follow/full transcript and the
 * series list. Pulling down past the bar dismisses it; the dock appears once the console is
 * scrolled away.
 */
@Composable
fun PodcastPlayerPage(
    episode: WenDaoEpisode,
    player: PodcastPlayerController,
    environmentTint: Color,
    environmentTextColor: Color,
    pageOffset: AnimatedFloatValue,
    hiddenOffset: Dp,
    onRequestDismiss: () -> Unit,
    profile: HomeProfile?,
    userSession: UserSession?,
) {
    val density = LocalDensity.current
    val insets = LocalAppSafeInsets.current
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    // Pull-down distance in pixels, shared with the connection and applied below as a draw-time
    // translation of the content.
    val pull = remember { mutableFloatStateOf(0f) }
    val releaseJob = remember { mutableStateOf<Job?>(null) }
    // Rebuilt only when the scroll state changes, so the same connection keeps its pull and job
    // references across recompositions.
    val connection = remember(scrollState) { PullReleaseConnection(pull, scrollState, releaseJob, scope) }
    // CONFLATED keeps only the newest key, so quick taps in a row scroll to the last anchor asked
    // for instead of queueing every one.
    val scrollRequests = remember { Channel<String>(Channel.CONFLATED) }
    // A plain map rather than state, so writing coordinates during layout triggers no
    // recomposition; on this page only scrollToAnchors is given it.
    val anchors = remember { HashMap<String, LayoutCoordinates>() }
    val contentCoords = remember { mutableStateOf<LayoutCoordinates?>(null) }
    val turnRows = remember { PodcastVirtualRows() }
    // These three values are passed to watchScrollDismiss; the two heights are written in dp by
    // the onGloballyPositioned callbacks below.
    val scrimStep = remember { mutableFloatStateOf(0f) }
    val headingHeight = remember { mutableFloatStateOf(0f) }
    val consoleHeight = remember { mutableFloatStateOf(0f) }
    // Read below to show the dock; only watchScrollDismiss is given it, so that effect decides
    // when the dock appears.
    val dockVisible = remember { mutableStateOf(false) }
    // Keyed on episode.id, so a new episode starts with a fresh flag.
    val didRequestDismiss = remember(episode.id) { mutableStateOf(false) }
    // Not keyed, so the chosen mode stays the same across episode changes while the page stays
    // composed.
    val mode = remember { mutableStateOf(PodcastTranscriptMode.Follow) }
    // Turns are rebuilt only when transcriptSegments changes.
    val turns = remember(player.transcriptSegments) { PodcastTranscriptTurn.make(player.transcriptSegments) }
    // Readers are notified only when the computed index changes, so moving between segments inside
    // one turn does not recompose them; the result is null when no segment is active or no turn
    // holds it.
    val activeTurnIndex = remember(turns) {
        derivedStateOf {
            val id = player.activeTranscriptSegmentID ?: return@derivedStateOf null
            // For example, with segments a and b in turn 0 and c in turn 1, an active id c gives
            // 1, and an unknown id gives -1, which becomes null.
            turns.indexOfFirst { turn -> turn.segments.any { it.id == id } }.takeIf { it >= 0 }
        }
    }
    // Loads the series again each time the page shows a different episode id.
    LaunchedEffect(episode.id) { player.loadCurrentSeries() }
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .graphicsLayer { translationY = pageOffset.value.dp.toPx() }
            .background(environmentTint),
    ) {
        // Viewport height in pixels, used for the anchor scrolls and for the virtual column's
        // window.
        val viewportPx = with(density) { maxHeight.toPx() }
        // Keyed on scrollState only, so it starts once and keeps the maxHeight value it captured
        // at launch; a later size change does not restart it.
        LaunchedEffect(scrollState) {
            watchScrollDismiss(
                scrollState, pull, density, maxHeight.value, 96f, onRequestDismiss, scrimStep, headingHeight,
                consoleHeight, dockVisible, didRequestDismiss,
            )
        }
        // Restarted when turns change, so it always works with the current turn list; viewportPx
        // is captured at each start.
        LaunchedEffect(scrollRequests, turns) {
            scrollToAnchors(scrollRequests, anchors, turns, turnRows, viewportPx, scrollState, 0.3f, contentCoords)
        }
        // nestedScroll sits outside verticalScroll, so the connection is offered each delta before
        // and after the scroll container. The pull is a graphics-layer translation, so it moves
        // the drawing without a new layout.
        Column(
            Modifier
                .fillMaxSize()
                .nestedScroll(connection)
                .verticalScroll(scrollState)
                .onGloballyPositioned { contentCoords.value = it }
                .graphicsLayer { translationY = pull.floatValue }
                .padding(top = insets.top + 12.dp, start = 20.dp, end = 20.dp),
        ) {
            Column(
                Modifier.fillMaxWidth().onGloballyPositioned {
                    anchors["top"] = it
                    // Pixel height divided by density gives dp, so 660 px at density 3 is stored
                    // as 220.
                    headingHeight.floatValue = it.size.height / density.density
                },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                PodcastPaperCover(episode, side = 220.dp, inset = 10.dp, cornerRadius = 12.dp)
                Spacer(Modifier.height(16.dp))
                Text(ChineseScript.display(episode.title), style = TodayType.serif(20f, bold = true), color = environmentTextColor)
                Text(ChineseScript.display(episode.host), style = TodayType.sans(13f), color = environmentTextColor.copy(alpha = 0.7f))
            }
            Column(
                Modifier.fillMaxWidth().padding(top = 16.dp).onGloballyPositioned {
                    anchors["console"] = it
                    // Recorded the same way as the heading: the console anchor plus its height in
                    // dp.
                    consoleHeight.floatValue = it.size.height / density.density
                },
            ) {
                // The fraction is scaled to seconds: 0.25 of a duration of 1200 seeks to 300; the
                // second argument is ignored.
                PodcastInkProgress(
                    progress = player.progress,
                    enabled = player.canPlay,
                    onScrub = { fraction, _ -> player.seek(fraction * player.duration) },
                    modifier = Modifier.fillMaxWidth().height(28.dp),
                )
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(player.formattedTime(player.currentTime), style = TodayType.sans(11f), color = environmentTextColor)
                    Text(player.formattedTime(player.duration), style = TodayType.sans(11f), color = environmentTextColor)
                }
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 12.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    PodcastIconButton(PodcastSymbol.GoBackward15, 40.dp, 24.dp, environmentTextColor, description = "后退15秒", action = { player.skip(-15.0) })
                    PodcastIconButton(
                        if (player.isPlaying) PodcastSymbol.PauseFill else PodcastSymbol.PlayFill, 56.dp, 26.dp, environmentTextColor,
                        enabled = player.canPlay, bordered = true, description = if (player.isPlaying) "暂停" else "播放",
                        action = { player.togglePlayback() },
                    )
                    PodcastIconButton(PodcastSymbol.GoForward30, 40.dp, 24.dp, environmentTextColor, description = "前进30秒", action = { player.skip(30.0) })
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    // Shows the rate as it is stored, for example 1.5x; a tap moves the controller
                    // to its next rate.
                    Text(
                        "${player.playbackRate}x",
                        style = TodayType.sans(13f),
                        color = environmentTextColor,
                        modifier = Modifier.testTag("podcast_rate").plainClickable { player.cyclePlaybackRate() }.padding(8.dp),
                    )
                    PodcastIconButton(
                        if (player.isLiked) PodcastSymbol.HeartFill else PodcastSymbol.Heart, 36.dp, 20.dp, environmentTextColor,
                        description = if (player.isLiked) "取消喜欢" else "喜欢", action = { player.toggleLike() },
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            // Every mode change sets the mode, but only a switch to Full with an active turn also
            // asks for a scroll to that turn.
            TranscriptModeRow(turns, mode.value, activeTurnIndex) { next, index ->
                mode.value = next
                // This key has to match the "turn-<id>" key that each row records below, or
                // scrollToAnchors finds no anchor for it.
                if (next == PodcastTranscriptMode.Full && index != null) anchorScrollRequester(scrollRequests)("turn-${turns[index].id}")
            }
            Spacer(Modifier.height(10.dp))
            // With no turns, the controller's status text takes the transcript's place in both
            // modes.
            if (turns.isEmpty()) {
                Text(ChineseScript.display(player.transcriptStateText), style = TodayType.sans(13f), color = environmentTextColor.copy(alpha = 0.6f))
            } else if (mode.value == PodcastTranscriptMode.Follow) {
                // Falls back to the first turn when no segment is active, so Follow mode shows a
                // turn whenever turns exist.
                val turn = turns[activeTurnIndex.value ?: 0]
                Text(ChineseScript.display(turn.text), style = TodayType.serif(16f), color = environmentTextColor, modifier = Modifier.testTag("podcast_follow_turn"))
            } else {
                // The window gets lambdas, so it reads the current scroll offset and content
                // coordinates when it runs, not the values from this composition.
                PodcastVirtualColumn(
                    turns,
                    turnRows,
                    PodcastScrollWindow({ scrollState.value }, viewportPx, { contentCoords.value }),
                ) { index, turn ->
                    Text(
                        ChineseScript.display(turn.text),
                        style = TodayType.serif(15f),
                        color = if (index == activeTurnIndex.value) environmentTextColor else environmentTextColor.copy(alpha = 0.55f),
                        modifier = Modifier.onGloballyPositioned { anchors["turn-${turn.id}"] = it }
                            .plainClickable { player.seek(turn.start) },
                    )
                }
            }
            Spacer(Modifier.height(20.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(ChineseScript.display("本系列"), style = TodayType.serif(16f, bold = true), color = environmentTextColor)
                SeriesCountLabel(player.seriesEpisodes)
            }
            // A series message, when there is one, sits above the list, and the list still renders
            // below it.
            player.seriesMessage?.let { Text(ChineseScript.display(it), style = TodayType.sans(12f), color = environmentTextColor.copy(alpha = 0.6f)) }
            // The page's own episode is drawn at full strength and the others are faded; a tap on
            // any item plays it.
            for (item in player.seriesEpisodes) {
                Text(
                    ChineseScript.display(item.title),
                    style = TodayType.sans(14f),
                    color = if (item.id == episode.id) environmentTextColor else environmentTextColor.copy(alpha = 0.7f),
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).plainClickable { player.play(item) },
                )
            }
            // Bottom space of the inset plus 96 dp, so the last series rows can scroll above the
            // screen edge and the dock's area.
            Spacer(Modifier.height(insets.bottom + 96.dp))
        }
        // The dock is drawn outside the scrolling Column, at the bottom of the page box, so it
        // stays in place while the content scrolls. It shows player.currentEpisode rather than the
        // page's episode parameter.
        if (dockVisible.value) {
            Box(Modifier.align(Alignment.BottomCenter)) {
                PodcastDockContent(insets, player, player.currentEpisode, scrollRequests)
            }
        }
    }
}
