package com.belnorel.app.core.analytics

import java.time.Instant
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Batching, persistence, and retry orchestration for analytics records.
 *
 * A serial (limited-parallelism-1) coroutine dispatcher confines all mutable queue/retry state,
 * so it is accessed without explicit locking.
 *
 * Queue growth is bounded in BOTH dimensions (max queue size + max event age), and a consecutive
 * failure backoff (exponential, capped) is honored via next-retry date.
 */
class AnalyticsService(
    private val configuration: Configuration = Configuration(),
    private val store: AnalyticsStore = AnalyticsStore(),
    private val uploader: AnalyticsUploading = AnalyticsHTTPUploader(),
    private val identityProvider: () -> AnalyticsIdentity? = { AnalyticsRuntime.shared.identity },
    private val consentProvider: () -> Boolean = { AnalyticsConsent.isEnabled() },
    private val now: () -> Instant = { Instant.now() },
) {
    data class Configuration(
        var flushThreshold: Int = 10,
        var flushInterval: Double = 15.0,
        var maxBatchSize: Int = 50,
        /** Hard cap on persisted queue size (oldest dropped beyond this). */
        var maxQueueSize: Int = 2000,
        /** Hard cap on an event's age; older are dropped unsent. */
        var maxEventAge: Double = 7 * 24 * 3600.0,
        /** Consecutive-failure backoff baseline and cap (seconds). */
        var backoffBase: Double = 5.0,
        var backoffMax: Double = 300.0,
        var persistDelay: Double = 2.0,
    )

    // Every mutation of the mutable fields below runs on `scope`, which is explicitly confined
    // to `serial`.
    private val serial = Dispatchers.Default.limitedParallelism(1)
    private val scope = CoroutineScope(SupervisorJob() + serial)

    private var queue: MutableList<AnalyticsRecord> = mutableListOf()
    private var didLoad = false
    private var flushTask: Job? = null
    private var persistTask: Job? = null
    private var isFlushing = false

    // Periodic flush AND retry scheduling. consecutiveFailures grows on retryable failures and
    // resets on success or drop; retryNotBefore is an absolute backoff gate so a network error
    // never hot-spins.
    private var consecutiveFailures: Int = 0
    private var retryNotBefore: Instant? = null

    suspend fun start() {
        // Every read/mutation of the guarded state runs on the serial dispatcher.
        withContext(serial) {
            loadIfNeeded()
            scheduleFlush(configuration.flushInterval)
        }
    }

    /**
     * Feed a pipeline record. No-ops when analytics consent is currently denied.
     */
    suspend fun ingest(record: AnalyticsRecord) {
        withContext(serial) {
            // An already-buffered queue must never grow with new data after the user opts out.
            if (!consentProvider()) return@withContext
            loadIfNeeded()
            queue.add(record)
            trimQueue()
            schedulePersist()
            if (queue.size >= configuration.flushThreshold) {
                // Launched on scope, so ingest returns without waiting for the upload.
                scope.launch { flush() }
            } else {
                scheduleFlush(configuration.flushInterval)
            }
        }
    }

    /**
     * Flush queued records, honoring the backoff gate. `force` attempts immediately regardless
     * of the gate.
     */
    suspend fun flush(force: Boolean = false) {
        withContext(serial) {
            loadIfNeeded()
            if (!consentProvider()) {
                // Revoked consent clears both the in-memory queue and the persisted store.
                discardAllInternal()
                return@withContext
            }
            // isFlushing blocks a second drain while one is in progress. The finally block clears
            // it on every exit path.
            if (isFlushing || queue.isEmpty()) return@withContext

            val retryAt = retryNotBefore
            if (!force && retryAt != null && retryAt.isAfter(now())) {
                // Waiting out the gate: make sure a retry timer is pending, then yield.
                scheduleFlush((retryAt.toEpochMilli() - now().toEpochMilli()) / 1000.0)
                return@withContext
            }

            isFlushing = true

            try {
                dropExpired()
                // If every record expired, the now-empty queue is saved so the store no longer
                // holds them.
                if (queue.isEmpty()) {
                    persistNow()
                    return@withContext
                }

                // Drain in sequential bounded batches until empty or a retryable failure occurs.
                while (true) {
                    val batch = queue.take(configuration.maxBatchSize)
                    val outcome = uploader.upload(batch, identityProvider())
                    val sent = batch.map { it.eventId }.toSet()
                    when (outcome) {
                        AnalyticsUploadOutcome.success,
                        AnalyticsUploadOutcome.drop, -> {
                            // Removal goes by eventId, not position, so only records in this batch
                            // leave the queue. A drop outcome removes them just as success does,
                            // with no retry.
                            queue.removeAll { it.eventId in sent }
                            consecutiveFailures = 0
                            retryNotBefore = null
                            if (queue.isEmpty()) {
                                persistNow()
                                return@withContext
                            }
                        }
                        AnalyticsUploadOutcome.retry -> {
                            consecutiveFailures += 1
                            val delay = backoffDelay(consecutiveFailures)
                            retryNotBefore = now().plusMillis((delay * 1000).toLong())
                            persistNow()
                            scheduleFlush(delay)
                            return@withContext
                        }
                    }
                }
            } finally {
                isFlushing = false
            }
        }
    }

    /**
     * Best-effort: flush then persist.
     */
    suspend fun flushAndPersist() {
        // force skips the backoff gate.
        flush(force = true)
        withContext(serial) {
            persistNow()
        }
    }

    /**
     * Discard everything -- opt-out.
     */
    suspend fun discardAll() {
        withContext(serial) {
            discardAllInternal()
        }
    }

    /**
     * Queue depth.
     */
    suspend fun pendingCount(): Int = withContext(serial) { queue.size }

    suspend fun failureCount(): Int = withContext(serial) { consecutiveFailures }

    suspend fun nextRetryDate(): Instant? = withContext(serial) { retryNotBefore }

    // MARK: - Internals (always run on `scope`/`serial`)

    private fun discardAllInternal() {
        queue.clear()
        consecutiveFailures = 0
        retryNotBefore = null
        flushTask?.cancel()
        flushTask = null
        persistTask?.cancel()
        persistTask = null
        store.clear()
    }

    private fun loadIfNeeded() {
        if (didLoad) return
        // The flag is set before the load, so load runs at most once per instance.
        didLoad = true
        val persisted = store.load()
        if (persisted.isNotEmpty()) {
            // Persisted records go first and records already in memory after, so the list stays
            // oldest-first and trimQueue drops from the older end.
            queue = (persisted + queue).toMutableList()
            dropExpired()
            trimQueue()
        }
    }

    private fun dropExpired() {
        // The cutoff is in epoch milliseconds. The default age of 604,800 s removes records older
        // than 604,800,000 ms.
        val cutoff = now().toEpochMilli() - (configuration.maxEventAge * 1000).toLong()
        queue.removeAll { it.clientTimestamp < cutoff }
    }

    private fun trimQueue() {
        val overflow = queue.size - configuration.maxQueueSize
        if (overflow > 0) {
            // Drops from the front, meaning the oldest records. For example, 2005 records with a
            // cap of 2000 lose the first 5.
            queue = queue.drop(overflow).toMutableList()
        }
    }

    private fun backoffDelay(failures: Int): Double {
        // The exponent stays between 0 and 10, so 2^exp stays small. With base 5 and cap 300,
        // failures 1, 2, 3 … give 5, 10, 20, 40, 80, 160 seconds, and the sixth failure's 320 is
        // capped to 300.
        val exp = min(max(failures - 1, 0), 10)
        return min(configuration.backoffBase * 2.0.pow(exp.toDouble()), configuration.backoffMax)
    }

    private fun scheduleFlush(delaySeconds: Double) {
        // At most one timer is pending. An existing timer is kept even if the new delay is
        // shorter, and an empty queue arms nothing.
        if (flushTask != null || queue.isEmpty()) return
        val delayMs = (max(delaySeconds, 0.1) * 1000).toLong()
        flushTask = scope.launch {
            delay(delayMs)
            if (isActive) flushTimerFired()
        }
    }

    private fun flushTimerFired() {
        // Runs on `scope` (and therefore `serial`).
        flushTask = null
        scope.launch { flush(false) }
    }

    private fun schedulePersist() {
        if (persistTask != null) return
        val delayMs = (configuration.persistDelay * 1000).toLong()
        persistTask = scope.launch {
            delay(delayMs)
            if (isActive) persistTimerFired()
        }
    }

    private fun persistTimerFired() {
        // Runs on `scope` (and therefore `serial`).
        persistTask = null
        persistNow()
    }

    private fun persistNow() {
        // A pending debounced save is cancelled because this call saves immediately.
        persistTask?.cancel()
        persistTask = null
        store.save(queue)
    }

    companion object {
        /** Shared instance. */
        val shared: AnalyticsService by lazy { AnalyticsService() }
    }
}
