package com.belnorel.app.feature.podcast

import android.content.Context
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.belnorel.app.core.network.AnonymousSessionRenewalCenter
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.stepUntil
import com.belnorel.app.design.AnimatedFloatValue
import com.belnorel.app.feature.today.TodayStandIn
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import java.nio.file.Files
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** P3 then P2: the mini bar opens the full player page, which follows the loopback transcript. */
@RunWith(RobolectricTestRunner::class)
class PodcastPagesTest {
    @get:Rule
    val rule = createComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Started inside the test and stopped in tearDown after the scope is cancelled.
     */
    private val standIn = TodayStandIn()
    /**
     * The player's coroutines run on the main looper, which settle drains; cancelling it in
     * tearDown stops them.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @After
    fun tearDown() {
        scope.cancel()
        standIn.stop()
    }

    /**
     * Each of the 20 steps moves the compose clock and the Robolectric main looper by 50 ms. The
     * short real sleep lets the network threads answer. One call covers 1 s of frame time.
     */
    private fun settle() = repeat(20) {
        rule.mainClock.advanceTimeBy(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }

    @Test
    fun miniBarOpensThePageThatFollowsTheTranscript() {
        standIn.start()
        val player = PodcastPlayerController(
            scope = scope,
            libraryNetwork = AppNetworkPodcastLibrary(AppNetworkClient(AnonymousSessionRenewalCenter())),
            libraryDefaults = AppPreferences.shared,
            transcripts = PodcastTranscriptService(PodcastTranscriptDiskCache(Files.createTempDirectory("transcripts").toFile())),
            seriesService = PodcastSeriesService(),
            engineFactory = { MediaPlayerPodcastEngine(context) },
        )
        val episode = WenDaoEpisode(
            id = "ep1", title = "半夏生", summary = "", quote = "", host = "灵栖播客", duration = "02:00", heatText = "",
            coverAssetName = "wendao_cover_half_summer_v2", badgeAssetName = "wendao_series_season_v2", category = "节气",
            audioURL = "https://audio.example/ep1.mp3",
        )
        player.select(episode)
        // The page animates, so frames move only when settle advances the clock.
        rule.mainClock.autoAdvance = false
        // Snapshot state, so setting it from the mini bar's callback recomposes into the full
        // page.
        var pageShown by mutableStateOf(false)
        rule.setContent {
            if (!pageShown) {
                PodcastMiniPlayerEntry(PodcastMiniPlayerEnv(drawsBackground = true, onOpenPlayer = { pageShown = true }, player = player))
            } else {
                PodcastPlayerPageEntry(
                    PodcastPlayerPageEnv(AnimatedFloatValue(0f, scope), 1200.dp, Color.White, Color.Black, {}, player = player),
                )
            }
        }
        // Ten settles give 10 s of frame time for the mini bar to show the selected episode.
        repeat(10) { settle() }
        // The unmerged tree is searched so the text is found even when a parent merges its
        // semantics.
        rule.onAllNodesWithText(miniPlayerDetailText(episode), useUnmergedTree = true).onFirst().performClick()
        repeat(10) { settle() }
        assertTrue(pageShown)
        // The transcript comes from the loopback server on another thread: wait for that very text.
        stepUntil({ "timed out waiting for the transcript" }, ::settle) {
            // A substring match, since the line is only part of a longer transcript text.
            rule.onAllNodesWithText("暑气最重的时候", substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
