/*
 * Keeps an in-memory deck of Ask cards for one identity and topic, hands cards out through take,
 * and refills the buffer in the background whenever it drops below the low-water mark. One lock
 * guards all mutable state, at most one refill coroutine is tracked in fetchJob, and an epoch
 * counter lets a finished fetch notice that the identity or topic changed while it ran. Each take
 * that removes cards and each successful refill snapshots the buffer and writes it out through a
 * serial background writer. The constructor reloads that snapshot when it is under twelve hours
 * old. No refill starts until warm has supplied a session.
 */
package com.belnorel.app.feature.ask

import com.belnorel.app.core.network.AppJson
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.session.UserSession
import java.io.File
import java.time.Instant
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/** Warm runtime Ask state kept in an in-memory buffer; the file on disk only seeds it. */
class AskDeckService internal constructor(
    private val file: File?,
    private val feedFetcher: AskFeedFetching = AskFeedFetching { deckSize, excludeIds, suppressedOwners, topic, fresh, profileID, session ->
        AppNetworkClient().fetchAskFeed(
            size = deckSize,
            exclude = excludeIds,
            suppress = suppressedOwners,
            topic = topic,
            fresh = fresh,
            profileID = profileID,
            session = session,
        )
    },
    internal val art: AskArtPrefetching = AskArtPrefetching(),
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
    private val now: () -> Instant = { Instant.now() },
    private val asyncWriter: (Runnable) -> Unit = defaultAsyncWriter,
) {
    companion object {
        const val deckSize = 60
        const val excludeLimit = 150
        /**
         * Refills are requested once fewer than 20 cards remain; the 12-hour maximum age and the
         * 20-second gap after a failed fetch are both in seconds, which is what secondsSince
         * returns.
         */
        private const val lowWater = 20
        private const val maxAgeSeconds = 12.0 * 60 * 60
        private const val retryGapSeconds = 20.0
        const val fileName = "ask-deck-v2.json"

        /**
         * A single daemon thread runs queued writes one at a time, so snapshots reach disk in the
         * order persist queued them, and the thread does not keep the process alive.
         */
        private val writer: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "com.example.app.ask-deck").apply { isDaemon = true }
        }

        private val defaultAsyncWriter: (Runnable) -> Unit = { writer.execute(it) }

        val shared: AskDeckService by lazy {
            // When AskStorage.cacheDir is null, file is null, so the shared instance skips both
            // loading and persisting.
            AskDeckService(AskStorage.cacheDir?.let { File(it, fileName) })
        }
    }

    @Serializable
    data class Persisted(
        val identity: String,
        @Serializable(with = AskReferenceDateSerializer::class)
        val savedAt: Instant,
        val topic: String,
        val cards: List<AskCardDTO>,
    )

    private val lock = Any()
    private val buffer = ArrayList<AskCardDTO>()
    private var bufferTopic = ""
    private var identityKey = ""
    private var session: UserSession? = null
    private var profileID: String? = null
    private val suppressed = HashSet<String>()
    private var persistedIdentity: String? = null
    private var didFreshFetch = false
    // Incremented on every identity switch after the first and on every topic change; a fetch
    // compares the value it captured to decide whether its result still applies.
    private var epoch = 0
    private var fetchJob: Job? = null
    private var lastFailedAt: Instant? = null

    init {
        val bytes = AskStorage.read(file)
        val persisted = bytes?.let {
            try {
                AppJson.decoder.decodeFromString<Persisted>(String(it))
            } catch (_: Exception) {
                null
            }
        }
        // A snapshot that is unreadable, fails to decode, or is 12 hours old or older is ignored
        // and the deck starts empty. A loaded snapshot is still pruned of cards already served.
        if (persisted != null && secondsSince(persisted.savedAt) < maxAgeSeconds) {
            persistedIdentity = persisted.identity
            bufferTopic = persisted.topic
            buffer.addAll(persisted.cards)
            pruneServed()
        }
    }

    fun warm(session: UserSession?, profileID: String?) {
        synchronized(lock) {
            // configure runs first so that requestRefill sees the current session; with a null
            // session no fetch is started.
            configure(session, profileID)
            if (buffer.size < lowWater) {
                requestRefill()
            }
            prefetchArt(buffer.take(12))
        }
    }

    private fun configure(session: UserSession?, profileID: String?) {
        this.session = session
        this.profileID = profileID
        // The key joins both parts with a pipe, so identity "u1" with no profile gives "u1|" and a
        // null session with profile "p" gives "|p".
        val identity = "${session?.identityId.orEmpty()}|${profileID.orEmpty()}"
        if (identity == identityKey) {
            return
        }

        val hadIdentity = identityKey.isNotEmpty()
        identityKey = identity
        // Cards loaded from disk are kept only if the identity they were saved under matches the
        // first identity configured.
        if (persistedIdentity != null && persistedIdentity != identity) {
            buffer.clear()
            bufferTopic = ""
        }
        persistedIdentity = identity
        // The first configuration starts from an empty key and does not count as a switch, so it
        // cancels no fetch. Later switches drop the in-flight fetch and allow a fresh fetch again.
        if (hadIdentity) {
            epoch += 1
            fetchJob?.cancel()
            fetchJob = null
            lastFailedAt = null
            didFreshFetch = false
        }
    }

    /** Returns the next cards for [topic]; an empty result simply means no deck is ready yet. */
    fun take(count: Int, topic: String): List<AskCard> {
        synchronized(lock) {
            if (topic != bufferTopic) {
                reframe(topic)
            }
            pruneServed()
            val taken = buffer.take(max(count, 0))
            // Removes the taken cards from the front of the buffer; with count 0 or less nothing
            // is taken, persisted or prefetched.
            buffer.subList(0, taken.size).clear()
            AskSeenHistory.record(taken.map { it.id })
            if (buffer.size < lowWater) {
                requestRefill()
            }
            if (taken.isNotEmpty()) {
                persist()
                // Prefetches art for the next count cards still waiting, so they are ready for the
                // following take.
                prefetchArt(buffer.take(count))
            }
            return taken.map { it.asCard }
        }
    }

    fun suppress(owner: String) {
        synchronized(lock) {
            suppressed += owner
            // Only the current buffer is filtered here; the owner is also sent as suppressed on
            // later fetches and filtered from their results.
            buffer.removeAll { it.owner == owner }
        }
    }

    private fun reframe(topic: String) {
        // Leaving the untopiced deck keeps the cards tagged with the new topic. Moving between two
        // named topics discards everything.
        if (bufferTopic.isEmpty()) {
            val matching = buffer.filter { topic in it.topics.orEmpty() }
            buffer.clear()
            buffer.addAll(matching)
        } else {
            buffer.clear()
        }
        bufferTopic = topic
        epoch += 1
        fetchJob?.cancel()
        fetchJob = null
        lastFailedAt = null
        requestRefill()
    }

    private fun pruneServed() {
        val served = AskSeenHistory.recent(60).toSet()
        if (served.isNotEmpty()) {
            buffer.removeAll { it.id in served }
        }
    }

    private fun requestRefill() {
        if (fetchJob != null) {
            return
        }
        val session = session ?: return
        lastFailedAt?.let { lastFailed ->
            if (secondsSince(lastFailed) < retryGapSeconds) {
                return
            }
        }

        val currentEpoch = epoch
        val topic = bufferTopic
        val inBuffer = buffer.map { it.id }
        // With 40 cards buffered, this asks for 110 recent seen IDs plus the 40 buffered ones, so
        // the exclude list stays at or below 150.
        val exclude = AskSeenHistory.recent(max(0, excludeLimit - inBuffer.size)) + inBuffer
        // A fresh fetch is requested only for the untopiced deck, and only until one succeeds.
        val fresh = !didFreshFetch && topic.isEmpty()
        val suppressedOwners = suppressed.sorted()
        val profileID = profileID
        // The job is started lazily so fetchJob is assigned before its body can run. Its locked
        // section waits until the caller's lock is released.
        fetchJob = scope.launch(start = CoroutineStart.LAZY) {
            val response = try {
                feedFetcher.fetch(deckSize, exclude, suppressedOwners, topic, fresh, profileID, session)
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                null
            }

            synchronized(lock) {
                // A cancelled job returns without touching state, because whoever cancelled it has
                // already cleared fetchJob.
                if (!isActive) {
                    return@synchronized
                }
                fetchJob = null
                if (currentEpoch != epoch) {
                    // This request belongs to an older frame; ask again for the current one.
                    requestRefill()
                    return@synchronized
                }
                // A failed or empty fetch blocks further requests for 20 seconds; nothing
                // schedules a retry, so the next take or warm after that gap asks again.
                if (response == null || response.cards.isEmpty()) {
                    lastFailedAt = now()
                    return@synchronized
                }

                lastFailedAt = null
                if (fresh) {
                    didFreshFetch = true
                }
                // Cards already buffered, recently served, or from owners suppressed during the
                // fetch are dropped.
                val knownIDs = buffer.map { it.id }.toSet() + AskSeenHistory.recent(60)
                val incoming = response.cards.filter { it.id !in knownIDs && it.owner !in suppressed }
                buffer.addAll(incoming)
                persist()
                prefetchArt(incoming.take(12))
            }
        }
        fetchJob?.start()
    }

    private fun secondsSince(date: Instant): Double =
        (now().toEpochMilli() - date.toEpochMilli()) / 1000.0

    private fun persist() {
        val file = file ?: return
        // The snapshot is built while the lock is held, so later buffer changes cannot affect it.
        // Only encoding and writing happen on the writer.
        val expected = Persisted(identityKey, now(), bufferTopic, buffer.toList())
        asyncWriter(Runnable {
            val bytes = try {
                AppJson.encoder.encodeToString(expected).toByteArray()
            } catch (_: Exception) {
                return@Runnable
            }
            AskStorage.writeAtomically(file, bytes)
        })
    }

    private fun prefetchArt(cards: List<AskCardDTO>) {
        val paths = cards.mapNotNull { card ->
            val slide = card.slide ?: return@mapNotNull null
            if (slide.art.isEmpty()) {
                return@mapNotNull null
            }
            val path = "/api/ask/art/${slide.art}"
            // Art that is already cached is skipped, and launching stops when no paths remain.
            // Each load failure is swallowed so one bad image does not stop the rest.
            path.takeIf { !art.isCached(it) }
        }
        if (paths.isEmpty()) {
            return
        }
        scope.launch {
            for (path in paths) {
                try {
                    art.load(path)
                } catch (error: CancellationException) {
                    throw error
                } catch (_: Exception) {
                    // Best effort.
                }
            }
        }
    }

    internal fun bufferIDsForTest(): List<String> = synchronized(lock) { buffer.map { it.id } }

    internal fun bufferTopicForTest(): String = synchronized(lock) { bufferTopic }

    internal suspend fun awaitFetchIdleForTest() {
        // Loops because a finished fetch may immediately start another one, such as a retry for a
        // newer epoch, and returns once no job is tracked.
        while (true) {
            val job = synchronized(lock) { fetchJob } ?: return
            job.join()
            synchronized(lock) {
                if (fetchJob === job) {
                    fetchJob = null
                }
            }
        }
    }
}
