package com.belnorel.app.feature.podcast

import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.belnorel.app.core.getAppContainer
import com.belnorel.app.core.network.AnonymousSessionRenewalCenter
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.feature.today.TodayStandIn
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** P1, P4: the shared player on the MediaPlayer engine, and likes synced to /podcast/likes. */
@RunWith(RobolectricTestRunner::class)
class PodcastPlayerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val standIn = TodayStandIn()
    /**
     * Main-dispatcher scope for the controller's coroutines; idle drains them, and tearDown
     * cancels the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val episode = WenDaoEpisode(
        id = "ep1", title = "半夏生", summary = "", quote = "", host = "灵栖播客", duration = "02:00", heatText = "",
        coverAssetName = "wendao_cover_half_summer_v2", badgeAssetName = "wendao_series_season_v2", category = "节气",
        audioURL = "https://audio.example/ep1.mp3",
    )

    @After
    fun tearDown() {
        // Drops the shared instance so the next test's shared(context) does not inherit this
        // test's state.
        PodcastPlayerController.resetSharedForTest()
        scope.cancel()
        standIn.stop()
    }

    /**
     * Ten rounds of draining the main looper, with 20 ms real pauses so background work can post
     * back.
     */
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    @Test
    fun playsPausesSeeksAndKeepsTheSpeed() {
        standIn.start()
        // The shadow player needs media info for this data source to prepare. The info gives a 120
        // 000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(context, Uri.parse(episode.audioURL)),
            ShadowMediaPlayer.MediaInfo(120_000, 0),
        )
        val player = PodcastPlayerController.shared(context)
        player.play(episode)
        idle()
        assertTrue(player.isPlaying)
        // Seconds, not milliseconds: 30.0 reads back as 30.0 within 0.01.
        player.seek(30.0)
        assertEquals(30.0, player.currentTime, 0.01)
        // One step of the cycle gives 1.25.
        player.cyclePlaybackRate()
        assertEquals(1.25f, player.playbackRate)
        // The shared player keeps the speed in the app container's preferences (the test stand-in swaps AppPreferences.shared).
        assertEquals(1.25f, context.getAppContainer().preferences.string("podcast.playbackRate")!!.toFloat())
        // Pauses the playing episode.
        player.togglePlayback()
        assertFalse(player.isPlaying)
        // Within 0.25 s of the end, playing again starts over.
        player.seek(119.9)
        player.togglePlayback()
        assertEquals(0.0, player.currentTime, 0.01)
    }

    @Test
    fun likeIsKeptLocallyAndSentToTheServer() {
        val session = standIn.start()
        val renewal = AnonymousSessionRenewalCenter()
        val player = PodcastPlayerController(
            scope = scope,
            libraryNetwork = AppNetworkPodcastLibrary(AppNetworkClient(renewal)),
            libraryDefaults = AppPreferences.shared,
            transcripts = object : PodcastTranscriptFetching {
                // An empty transcript and a one-episode series keep the test to the like path.
                override suspend fun fetchTranscript(articleID: String) = PodcastTranscriptPayload(null, null, emptyList())
            },
            seriesService = object : PodcastSeriesFetching {
                override suspend fun fetchSeriesEpisodes(episode: WenDaoEpisode) = listOf(episode)
            },
            engineFactory = { MediaPlayerPodcastEngine(context) },
        )
        player.updateSession(session.userSession.value)
        player.select(episode)
        player.toggleLike()
        // The like shows locally at once, before any request is seen.
        assertTrue(player.isLiked)
        assertEquals(listOf("ep1"), player.likedEpisodes.map { it.id })
        // Polls up to 50 times, about a quarter second each, and stops idling once the POST has
        // been logged.
        repeat(50) { if (standIn.requests.none { it == "POST /api/podcast/likes" }) { idle(); Thread.sleep(50) } }
        assertTrue(standIn.requests.toString(), standIn.requests.contains("POST /api/podcast/likes"))
    }
}
