/*
 * Plays one current podcast episode at a time and keeps its playback, transcript, series and
 * library state in Compose-observable fields. Selecting an episode resets the clock, starts a
 * metadata duration probe and a transcript fetch, and can build an audio engine from the factory.
 * While an engine exists, a ticker copies its position and duration into the clock every 500 ms,
 * and engine callbacks clear the playing flag. Likes and listening history are written to a
 * per-scope local cache and queued as operations. One sync job at a time replays that queue to the
 * network and then adopts the server's lists, unless local changes arrived meanwhile.
 */
package com.belnorel.app.feature.podcast

import android.app.Application
import android.content.Context

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.belnorel.app.core.getAppContainer
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.today.wendao.WenDaoEpisode

import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Fields are changed without locks both by callers and by coroutines launched on the given scope.
 */
class PodcastPlayerController(
    private val scope: CoroutineScope,
    private val libraryNetwork: PodcastLibraryNetworking,
    private val libraryDefaults: AppPreferences,
    private val transcripts: PodcastTranscriptFetching,
    private val seriesService: PodcastSeriesFetching,
    private val engineFactory: () -> PodcastAudioEngine,
    private val durationProber: PodcastDurationProber = object : PodcastDurationProber {
        /**
         * This default prober returns null, so prewarmAudio stops before touching the clock.
         */
        override suspend fun probe(audioURL: String): Double? = null
    },
    private val analytics: PodcastAnalytics = PodcastAnalytics.Default,
) : PodcastAudioEngine.Listener {
    companion object {
        /**
         * cyclePlaybackRate walks this list in order and wraps, so 2x goes to 0.8x and then back
         * to 1x. A stored rate that is not in the list is ignored at init.
         */
        val playbackRates = listOf(1f, 1.25f, 1.5f, 2f, 0.8f)
        private const val PLAYBACK_RATE_KEY = "podcast.playbackRate"
        /**
         * Upper bound on transcriptCache entries; storeTranscript evicts the least recently stored
         * id beyond it.
         */
        private const val TRANSCRIPT_MEMORY_LIMIT = 8
        /**
         * prefetchTranscripts starts at most this many fetches per call, counted after duplicates
         * and episodes without audio are removed.
         */
        private const val TRANSCRIPT_PREFETCH_LIMIT = 2
        private const val TICK_INTERVAL_MS = 500L

        /**
         * A volatile read serves the fast path, and the second check inside the lock means only
         * one controller is ever built.
         */
        @Volatile
        private var sharedInstance: PodcastPlayerController? = null
        fun shared(context: Context): PodcastPlayerController {
            sharedInstance?.let { return it }
            return synchronized(Companion) {
                sharedInstance?.let { return@synchronized it }
                val container = context.getAppContainer()
                val appContext = context.applicationContext
                val controller = PodcastPlayerController(
                    scope = container.mainScope,
                    libraryNetwork = AppNetworkPodcastLibrary(container.networkClient),
                    libraryDefaults = container.preferences,
                    transcripts = PodcastTranscriptService(PodcastTranscriptDiskCache(File(appContext.cacheDir, "PodcastTranscripts"))),
                    seriesService = PodcastSeriesService(),
                    engineFactory = { MediaPlayerPodcastEngine(appContext) },
                    durationProber = MediaMetadataDurationProber(),
                )
                // Every session emission is fed to updateSession for as long as mainScope lives,
                // which also starts the first library sync.
                container.mainScope.launch { container.appSession.userSession.collect(controller::updateSession) }
                PodcastBackgroundGuard(controller).attach(appContext as Application)
                sharedInstance = controller
                controller
            }
        }

        /**
         * Clears the singleton so the next shared() call builds a fresh controller.
         */
        internal fun resetSharedForTest() {
            sharedInstance?.shutdown()
            sharedInstance = null
        }
    }

    var currentEpisode by mutableStateOf<WenDaoEpisode?>(null)
        private set
    var isPlaying by mutableStateOf(false)
        private set
    var transcriptSegments by mutableStateOf<List<PodcastTranscriptSegment>>(emptyList())
        private set
    var transcriptStateText by mutableStateOf("暂无字幕")
        internal set
    var isLiked by mutableStateOf(false)
        private set
    var listeningHistory by mutableStateOf<List<WenDaoEpisode>>(emptyList())
        private set
    var likedEpisodes by mutableStateOf<List<WenDaoEpisode>>(emptyList())
        private set
    var seriesEpisodes by mutableStateOf<List<WenDaoEpisode>>(emptyList())
        private set
    var isLoadingSeries by mutableStateOf(false)
        private set
    var seriesMessage by mutableStateOf<String?>(null)
        private set
    var playbackRate by mutableStateOf(1f)
        private set

    // Holds the playback position and duration; currentTime and duration only read from it.
    val clock = PodcastPlaybackClock()
    val currentTime: Double get() = clock.currentTime
    val duration: Double get() = clock.duration

    val canPlay: Boolean get() = currentEpisode?.audioURL != null
    // For example, 30 s into a 120 s episode gives 0.25. With no known duration the result is 0.
    val progress: Double
        get() = durationSeconds.takeIf { it > 0 }?.let { (currentTime / it).coerceIn(0.0, 1.0) } ?: 0.0
    val activeTranscriptSegmentID: Int? get() = activeTranscriptSegmentIndex?.let(transcriptSegments::get)?.id
    // low ends as the count of segments whose start is at or before the current time. For starts
    // [0, 5, 10] at time 7, low is 2 and the index is 1. A time before the first start still
    // yields 0, not null.
    val activeTranscriptSegmentIndex: Int?
        get() {
            val segments = transcriptSegments
            if (segments.isEmpty()) return null
            val time = currentTime
            // Binary search for the last segment starting at or before the current time.
            var low = 0
            var high = segments.size
            while (low < high) {
                val mid = (low + high) / 2
                if (segments[mid].start <= time) low = mid + 1 else high = mid
            }
            return (low - 1).coerceAtLeast(0)
        }

    // Falls back from the clock's duration to the episode's duration text, and then to 0.
    private val durationSeconds: Double
        get() = duration.takeIf { it > 0 }
            ?: currentEpisode?.duration?.durationSeconds()
            ?: 0.0

    private var engine: PodcastAudioEngine? = null
    private var tickerJob: Job? = null
    private var audioPrewarmJob: Job? = null
    private var transcriptJob: Job? = null
    private var seriesJob: Job? = null
    private var librarySyncJob: Job? = null
    // Marks the sync run that owns librarySyncJob. Clearing or replacing it makes an older run's
    // completion block return without touching state.
    private var librarySyncID: UUID? = null
    // Bumped on every local library change. synchronizeLibrary compares it before and after the
    // fetch so a stale server snapshot is discarded.
    private var libraryMutationVersion = 0
    private val transcriptCache = mutableMapOf<String, PodcastTranscriptPayload>()
    // Ids ordered from oldest to most recently stored; it holds the same keys as transcriptCache.
    private val transcriptCacheOrder = mutableListOf<String>()
    // In-flight fetches keyed by episode id. An entry blocks a second fetch for that id until its
    // awaiting coroutine removes it.
    internal val transcriptPrefetchJobs = mutableMapOf<String, Deferred<PodcastTranscriptPayload?>>()
    private var librarySession: UserSession? = null
    private var libraryScope = "offline"

    init {
        playbackRate = libraryDefaults.string(PLAYBACK_RATE_KEY)?.toFloatOrNull()
            ?.takeIf { it in playbackRates }
            ?: 1f
        listeningHistory = PodcastLibraryCache.legacyEpisodes(PodcastLibraryCache.Collection.history, libraryDefaults)
        likedEpisodes = PodcastLibraryCache.legacyEpisodes(PodcastLibraryCache.Collection.liked, libraryDefaults)
    }

    // Lists are reloaded only when the session maps to a different scope, but a sync is requested
    // on every call.
    fun updateSession(session: UserSession?) {
        val nextScope = PodcastLibraryCache.scope(session)
        val changed = nextScope != libraryScope
        librarySession = session
        if (changed) {
            // The running sync belongs to the old scope. Cancelling it and dropping its id stops
            // it from writing the new scope's lists.
            librarySyncJob?.cancel()
            librarySyncJob = null
            librarySyncID = null
            libraryScope = nextScope
            // Migration runs before the reads below, so the lists are read from the cache after
            // it.
            PodcastLibraryCache.migrateLegacyAndOffline(nextScope, libraryDefaults)
            listeningHistory = PodcastLibraryCache.episodes(PodcastLibraryCache.Collection.history, nextScope, libraryDefaults)
            likedEpisodes = PodcastLibraryCache.episodes(PodcastLibraryCache.Collection.liked, nextScope, libraryDefaults)
            isLiked = currentEpisode != null && likedEpisodes.any { it.id == currentEpisode!!.id }
            libraryMutationVersion++
        }
        scheduleLibrarySync()
    }

    fun refreshLibrary() { scheduleLibrarySync() }
    // The same id resumes the current engine; a different id replaces the engine and autoplays.
    fun play(episode: WenDaoEpisode) {
        if (currentEpisode?.id == episode.id) {
            ensurePlaying()
        } else {
            select(episode, autoplay = true)
        }
    }
    fun ensurePlaying() {
        if (currentEpisode == null || isPlaying) return
        togglePlayback()
    }

    fun pausePlayback() {
        if (currentEpisode == null || !isPlaying) return
        togglePlayback()
    }
    // Pauses the engine directly, without the pause analytics event that togglePlayback sends. The
    // ticker keeps running.
    fun suspendForBackground() {
        if (currentEpisode == null || !isPlaying) return
        engine?.pause()
        isPlaying = false
    }

    fun selectIfEmpty(episode: WenDaoEpisode) {
        if (currentEpisode != null) return
        select(episode, autoplay = false)
    }

    // Selecting the current id is a no-op. The clock's duration is seeded from the episode's
    // duration text, for example "1:02:03" gives 3723 s. Without autoplay no engine exists until
    // togglePlayback or seek builds one.
    fun select(episode: WenDaoEpisode, autoplay: Boolean = false) {
        if (currentEpisode?.id == episode.id) return
        clearObservers()
        engine?.release()
        engine = null
        currentEpisode = episode
        clock.currentTime = 0.0
        clock.duration = episode.duration.durationSeconds() ?: 0.0
        isPlaying = false
        isLiked = likedEpisodes.any { it.id == episode.id }
        loadTranscriptIfNeeded(episode)
        prewarmAudio(episode)
        if (autoplay) preparePlayer(episode)
    }

    // With no engine this builds one that autoplays and records history, instead of toggling.
    fun togglePlayback() {
        val episode = currentEpisode ?: return
        val player = engine ?: run {
            preparePlayer(episode)
            return
        }
        if (isPlaying) {
            player.pause()
            isPlaying = false
            analytics.content(AnalyticsEvent.mediaPause, "podcast_episode", episode.id, mapOf("progress_percent" to AnalyticsValue.int(parameters(currentTime, durationSeconds))))
        } else {
            // A play request within 0.25 s of the end restarts from 0. For example, with a 600 s
            // duration, 599.8 s restarts.
            if (durationSeconds > 0.0 && currentTime >= durationSeconds - 0.25) {
                player.seekTo(0.0)
                clock.currentTime = 0.0
            }
            player.play()
            isPlaying = true
            analytics.content(AnalyticsEvent.mediaPlay, "podcast_episode", episode.id, mapOf("kind" to AnalyticsValue.string("resume")))
        }
    }

    // Seeking does nothing until a duration is known. The target is clamped, so seek(-5) goes to
    // 0. If no engine exists, a paused one is built first so the seek has an engine to apply to.
    fun seek(seconds: Double) {
        if (durationSeconds <= 0.0) return
        val target = seconds.coerceIn(0.0, durationSeconds)
        val episode = currentEpisode
        if (engine == null && episode?.audioURL != null) preparePlayer(episode, autoplay = false)
        engine?.seekTo(target)
        clock.currentTime = target
    }

    // Relative seek: at 100 s, skip(-15) seeks to 85 s.
    fun skip(seconds: Double) = seek(currentTime + seconds)

    fun cyclePlaybackRate() {
        // A rate missing from the list is treated as index 0, so the next rate is 1.25.
        val currentIndex = playbackRates.indexOf(playbackRate).takeIf { it >= 0 } ?: 0
        playbackRate = playbackRates[(currentIndex + 1) % playbackRates.size]
        libraryDefaults.setString(PLAYBACK_RATE_KEY, playbackRate.toDouble().toString())
        analytics.track(AnalyticsEvent.settingChange, mapOf("setting_id" to AnalyticsValue.string("podcast_playback_rate"), "rate" to AnalyticsValue.double(playbackRate.toDouble())))
        // Only an existing engine is updated here; engines built later receive playbackRate in
        // prepare.
        engine?.setRate(playbackRate)
    }

    // A newly liked episode is prepended, so the list runs newest first. The list returned by the
    // cache write replaces the in-memory one. The queued operation carries the new liked state for
    // the next sync.
    fun toggleLike() {
        val episode = currentEpisode ?: return
        val index = likedEpisodes.indexOfFirst { it.id == episode.id }
        if (index >= 0) {
            likedEpisodes = likedEpisodes.toMutableList().also { it.removeAt(index) }
            isLiked = false
            analytics.content(AnalyticsEvent.contentUnfavorite, "podcast_episode", episode.id)
        } else {
            likedEpisodes = listOf(episode) + likedEpisodes
            isLiked = true
            analytics.content(AnalyticsEvent.contentFavorite, "podcast_episode", episode.id)
        }
        likedEpisodes = PodcastLibraryCache.write(likedEpisodes, PodcastLibraryCache.Collection.liked, libraryScope, libraryDefaults)
        PodcastLibraryCache.enqueue(PodcastLibraryOperation.Kind.like, episode, isLiked, libraryScope, libraryDefaults)
        libraryMutationVersion++
        scheduleLibrarySync()
    }

    // Any earlier series fetch is cancelled. Results or failures are dropped if the episode
    // changed while the fetch ran.
    fun loadCurrentSeries() {
        seriesJob?.cancel()
        val episode = currentEpisode
        if (episode == null) {
            seriesEpisodes = emptyList()
            seriesMessage = "当前没有可整理的节目"
            isLoadingSeries = false
            return
        }
        isLoadingSeries = true
        seriesMessage = null
        seriesJob = scope.launch {
            try {
                val episodes = seriesService.fetchSeriesEpisodes(episode)
                if (!isActive || currentEpisode?.id != episode.id) return@launch
                seriesEpisodes = episodes
                seriesMessage = when {
                    episodes.isEmpty() -> "这个系列暂时没有其他节目"
                    // A null message means the first returned episode carries a series or a book
                    // name.
                    episodes.firstOrNull()?.series.orEmpty().isNotEmpty() || episodes.firstOrNull()?.bookName.orEmpty().isNotEmpty() -> null
                    else -> "这期节目暂未标注所属系列"
                }
                isLoadingSeries = false
            } catch (cause: CancellationException) {
                // Cancellation is rethrown so that it is not reported as a load failure.
                throw cause
            } catch (_: Exception) {
                if (!isActive || currentEpisode?.id != episode.id) return@launch
                // On failure the list falls back to just the current episode.
                seriesEpisodes = listOf(episode)
                seriesMessage = "系列节目暂时无法加载"
                isLoadingSeries = false
            }
        }
    }

    fun prefetchTranscripts(episodes: List<WenDaoEpisode>) {
        uniquePlayableEpisodes(episodes).take(TRANSCRIPT_PREFETCH_LIMIT).forEach(::prefetchTranscript)
    }
    fun formattedTime(seconds: Double): String = PodcastPaperText.formattedTime(seconds)
    // Cancels the engine, ticker and all background jobs, but leaves the observable state as it
    // was.
    fun shutdown() {
        clearObservers()
        engine?.release()
        engine = null
        audioPrewarmJob?.cancel()
        transcriptJob?.cancel()
        seriesJob?.cancel()
        librarySyncJob?.cancel()
        transcriptPrefetchJobs.values.forEach { it.cancel() }
    }

    // Pins the clock to the duration, so progress reads 1 and the next play request restarts from
    // 0. The ticker is left running.
    override fun onEnded() {
        val episode = currentEpisode ?: return
        isPlaying = false
        clock.currentTime = duration
        analytics.content(AnalyticsEvent.mediaComplete, "podcast_episode", episode.id)
    }
    // Only the playing flag is cleared; the engine and its position remain.
    override fun onInterrupted() { isPlaying = false }

    // Whole percent of progress, clamped to 0..100. For example, 45 of 180 s gives 25. A
    // non-finite position or no total gives 0.
    private fun parameters(current: Double, total: Double): Int {
        if (total <= 0.0 || !current.isFinite()) return 0
        return ((current / total) * 100).toInt().coerceIn(0, 100)
    }

    // Always discards the existing engine first. An episode without an audio URL leaves no engine
    // and not playing. History is recorded before the engine exists.
    private fun preparePlayer(episode: WenDaoEpisode, autoplay: Boolean = true) {
        clearObservers()
        engine?.release()
        engine = null
        isPlaying = false
        val reference = episode.audioURL ?: return
        if (autoplay) recordListening(episode)
        val player = engineFactory().also { it.setListener(this) }
        engine = player
        // Starts at the current time, with negatives raised to 0: a time of -3 becomes 0, and 50
        // with unknown duration stays 50.
        player.prepare(reference, minOf(currentTime.coerceAtLeast(0.0), maxOf(durationSeconds, currentTime)), playbackRate, autoplay)
        startTicker()
        if (autoplay) {
            // The playing flag is set as soon as prepare is called, not when the engine reports
            // playback.
            isPlaying = true
            analytics.content(AnalyticsEvent.mediaPlay, "podcast_episode", episode.id, mapOf("kind" to AnalyticsValue.string("start")))
        }
    }

    private fun startTicker() {
        // Only one ticker runs at a time; clearObservers also stops it.
        tickerJob?.cancel()
        tickerJob = scope.launch {
            while (isActive) {
                delay(TICK_INTERVAL_MS)
                tick()
            }
        }
    }

    // Non-finite positions are skipped, and drifts under a quarter second leave the clock
    // untouched.
    private fun tick() {
        val player = engine ?: return
        val time = player.positionSeconds
        if (time.isFinite()) {
            val next = time.coerceAtLeast(0.0)
            if (kotlin.math.abs(currentTime - next) >= 0.25) clock.currentTime = next
        }
        refreshDuration(player.durationSeconds)
    }

    // Invalid or non-positive values are ignored, and smaller differences do not rewrite the
    // duration. The position is clamped to the new duration, so 310 s with a 300 s duration
    // becomes 300 s.
    private fun refreshDuration(value: Double) {
        if (!value.isFinite() || value <= 0.0) return
        if (duration <= 0 || kotlin.math.abs(duration - value) > 0.25) clock.duration = value
        if (currentTime > value) clock.currentTime = value
    }

    private fun prewarmAudio(episode: WenDaoEpisode) {
        audioPrewarmJob?.cancel()
        val reference = episode.audioURL ?: return
        audioPrewarmJob = scope.launch {
            val metadataDuration = durationProber.probe(reference) ?: return@launch
            // The probe result applies only if the episode is still current and the value is
            // usable.
            if (!metadataDuration.isFinite() || metadataDuration <= 0.0 || !isActive || currentEpisode?.id != episode.id) return@launch
            if (duration <= 0.0 || kotlin.math.abs(duration - metadataDuration) > 0.25) clock.duration = metadataDuration
        }
    }

    // Segments are cleared first so the previous episode's lines are not shown while loading.
    private fun loadTranscriptIfNeeded(episode: WenDaoEpisode) {
        transcriptJob?.cancel()
        transcriptJob = null
        transcriptSegments = emptyList()
        if (episode.audioURL == null) {
            transcriptStateText = "暂无可播放音频"
            return
        }
        transcriptCache[episode.id]?.let { cached ->
            storeTranscript(cached, episode.id)
            applyTranscriptPayload(cached)
            return
        }
        transcriptStateText = "字幕加载中"
        // If a fetch for this id is already in flight, prefetchTranscript returns early. That
        // fetch applies its result, because it checks the current episode when done.
        prefetchTranscript(episode)
    }

    private fun prefetchTranscript(episode: WenDaoEpisode) {
        if (episode.audioURL == null || transcriptCache[episode.id] != null || transcriptPrefetchJobs[episode.id] != null) return
        val id = episode.id
        // Fetch failures become null, while cancellation still propagates to the awaiting
        // coroutine.
        val deferred = scope.async {
            try {
                transcripts.fetchTranscript(id)
            } catch (cause: CancellationException) {
                throw cause
            } catch (_: Exception) {
                null
            }
        }
        transcriptPrefetchJobs[id] = deferred
        // A cancelled fetch, for example after shutdown, is treated like a failed one. Successful
        // payloads are cached even if the user has moved on, so a later select hits the cache.
        scope.launch {
            val payload = try {
                deferred.await()
            } catch (_: CancellationException) {
                null
            }
            transcriptPrefetchJobs.remove(id)
            if (payload == null) {
                if (currentEpisode?.id == id) transcriptStateText = "字幕暂时不可用"
                return@launch
            }
            storeTranscript(payload, id)
            if (currentEpisode?.id == id) applyTranscriptPayload(payload)
        }
    }

    // The payload duration replaces the clock's only if the clock's is unknown or differs by more
    // than 1 s. For example, 600.5 against 600 is ignored.
    internal fun applyTranscriptPayload(payload: PodcastTranscriptPayload) {
        transcriptSegments = payload.segments
        transcriptStateText = if (payload.segments.isEmpty()) "暂无字幕" else ""
        payload.duration?.takeIf { it > 0 && (duration <= 0 || kotlin.math.abs(duration - it) > 1.0) }?.let { clock.duration = it }
    }

    // For example, a ninth distinct id evicts the first one stored.
    internal fun storeTranscript(payload: PodcastTranscriptPayload, articleID: String) {
        transcriptCache[articleID] = payload
        transcriptCacheOrder.removeAll { it == articleID }
        transcriptCacheOrder.add(articleID)
        while (transcriptCacheOrder.size > TRANSCRIPT_MEMORY_LIMIT) {
            transcriptCache.remove(transcriptCacheOrder.removeAt(0))
        }
    }

    // Parses "m:s" or "h:m:s": "12:34" gives 754 s and "45" gives null. Non-numeric parts are
    // dropped before counting, so "a:12:34" also gives 754.
    private fun String.durationSeconds(): Double? {
        val parts = trim().split(":").mapNotNull { it.toDoubleOrNull() }
        if (parts.size !in 2..3) return null
        return parts.fold(0.0) { total, current -> total * 60 + current }
    }

    // Keeps the first occurrence of each id and skips episodes without audio.
    private fun uniquePlayableEpisodes(episodes: List<WenDaoEpisode>): List<WenDaoEpisode> {
        val seen = mutableSetOf<String>()
        return episodes.filter { it.audioURL != null && seen.add(it.id) }
    }

    private fun clearObservers() {
        tickerJob?.cancel()
        tickerJob = null
    }

    // Moves the episode to the front of history, dropping any earlier entry for it.
    private fun recordListening(episode: WenDaoEpisode) {
        listeningHistory = listOf(episode) + listeningHistory.filterNot { it.id == episode.id }
        listeningHistory = PodcastLibraryCache.write(listeningHistory, PodcastLibraryCache.Collection.history, libraryScope, libraryDefaults)
        PodcastLibraryCache.enqueue(PodcastLibraryOperation.Kind.history, episode, null, libraryScope, libraryDefaults)
        libraryMutationVersion++
        scheduleLibrarySync()
    }

    // At most one sync job runs, and only for a session that is not a local preview. A request
    // made while a job runs is picked up by that job's completion block if the queue is still
    // non-empty.
    private fun scheduleLibrarySync() {
        val session = librarySession
        if (librarySyncJob != null || session == null || session.isLocalPreview) return
        val targetScope = libraryScope
        val syncID = UUID.randomUUID()
        librarySyncID = syncID
        librarySyncJob = scope.launch {
            val completed = synchronizeLibrary(session, targetScope)
            // A newer sync or a scope change has superseded this run.
            if (librarySyncID != syncID) return@launch
            librarySyncJob = null
            librarySyncID = null
            // A failed run is not retried here; it waits for the next call that schedules a sync.
            if (completed && PodcastLibraryCache.queue(libraryScope, libraryDefaults).isNotEmpty()) scheduleLibrarySync()
        }
    }

    // Sends queued operations oldest first and removes each only after its request succeeds, so a
    // failure leaves it queued for the next run. The loop also stops if the current session now
    // maps to another scope.
    private suspend fun synchronizeLibrary(session: UserSession, targetScope: String): Boolean {
        while (coroutineContext.isActive && libraryScope == targetScope && PodcastLibraryCache.scope(librarySession) == targetScope) {
            val operation = PodcastLibraryCache.queue(targetScope, libraryDefaults).firstOrNull() ?: break
            try {
                val payload = PodcastLibraryEpisodeDTO(operation.episode)
                when (operation.kind) {
                    PodcastLibraryOperation.Kind.history -> libraryNetwork.recordPodcastHistory(payload, session)
                    PodcastLibraryOperation.Kind.like -> if (operation.liked == true) {
                        libraryNetwork.likePodcast(payload, session)
                    } else {
                        libraryNetwork.unlikePodcast(operation.episode.id, session)
                    }
                }
            } catch (_: Exception) {
                return false
            }
            // If the scope changed during the request, the operation stays queued for that scope.
            if (!coroutineContext.isActive || libraryScope != targetScope) return false
            PodcastLibraryCache.removeOperation(operation.id, targetScope, libraryDefaults)
        }
        // The server library is fetched only after the queue is empty, so the snapshot already
        // includes every local change that was sent.
        if (!coroutineContext.isActive || libraryScope != targetScope || PodcastLibraryCache.queue(targetScope, libraryDefaults).isNotEmpty()) return false
        val sessionVersion = libraryMutationVersion
        val response = try {
            libraryNetwork.fetchPodcastLibrary(session)
        } catch (_: Exception) {
            return false
        }
        try {
            // A snapshot is stale if local changes or new operations arrived during the fetch.
            // Returning true keeps the run counted as complete in the same scope, so the
            // completion block reschedules when operations are waiting.
            if (!coroutineContext.isActive || libraryScope != targetScope || PodcastLibraryCache.scope(librarySession) != targetScope || libraryMutationVersion != sessionVersion || PodcastLibraryCache.queue(targetScope, libraryDefaults).isNotEmpty()) {
                return coroutineContext.isActive && libraryScope == targetScope
            }
            // Server lists replace the local ones through the cache, and the written results
            // become the in-memory lists.
            listeningHistory = PodcastLibraryCache.write(response.history.map(PodcastLibraryEpisodeDTO::episode), PodcastLibraryCache.Collection.history, targetScope, libraryDefaults)
            likedEpisodes = PodcastLibraryCache.write(response.liked.map(PodcastLibraryEpisodeDTO::episode), PodcastLibraryCache.Collection.liked, targetScope, libraryDefaults)
            isLiked = currentEpisode != null && likedEpisodes.any { it.id == currentEpisode!!.id }
            return true
        } catch (_: Exception) {
            return false
        }
    }
}
