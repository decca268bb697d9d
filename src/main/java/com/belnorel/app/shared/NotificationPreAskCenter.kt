/*
 * Shows a notification pre-permission prompt at most once at a time, and not again for 30 days
 * after a decline. ask() returns false early while the cooldown runs; otherwise the first caller
 * creates a CompletableDeferred under the mutex and raises isAsking for the UI, and every caller
 * awaits that same deferred. accept() or decline() records the outcome in the key-value store and
 * logs it, then finish() lowers isAsking and completes the deferred. The decline time is stored as
 * seconds since 2001-01-01 UTC.
 */
package com.belnorel.app.shared

import java.util.Date
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class NotificationPreAskCenter(
    defaults: KeyValueStore = SharedKeyValueStores.default,
    now: () -> Date = { Date() },
) {
    private val defaults: KeyValueStore
    private val now: () -> Date
    private val declinedAtKey = "notify.preAsk.declinedAt"
    // 30 days in seconds: 30 × 86,400 = 2,592,000.
    private val cooldownSeconds: Double = 30.0 * 24.0 * 3600.0
    private val _isAsking = MutableStateFlow(false)
    val isAsking: StateFlow<Boolean> get() = _isAsking.asStateFlow()
    private val lock = Mutex()
    private var continuation: CompletableDeferred<Boolean>? = null

    init {
        this.defaults = defaults
        this.now = now
    }

    suspend fun ask(): Boolean {
        val declinedAt = defaults.getDouble(this.declinedAtKey)
        if (declinedAt != null) {
            // Example: a decline stored as 0.0 maps to 978307200000 ms, and ten days later elapsed
            // is 864,000 s, below 2,592,000, so ask() returns false.
            val elapsed = (this.now().time - referenceSecondsToMillis(declinedAt)) / 1000.0
            if (elapsed < this.cooldownSeconds) return false
        }
        val deferred: CompletableDeferred<Boolean>
        val alreadyAsking: Boolean
        // Concurrent callers join the pending deferred, so one answer resolves all of them.
        lock.withLock {
            val existing = continuation
            if (existing != null) {
                deferred = existing
                alreadyAsking = true
            } else {
                deferred = CompletableDeferred()
                continuation = deferred
                alreadyAsking = false
            }
        }
        // Joining callers skip the "shown" event and leave isAsking unchanged.
        if (alreadyAsking) return deferred.await()
        SharedAnalytics.permissionPreAsk("notification", "shown")
        _isAsking.value = true
        return deferred.await()
    }

    fun accept() {
        // Removing the timestamp means the next ask() skips the cooldown check.
        defaults.remove(this.declinedAtKey)
        SharedAnalytics.permissionPreAsk("notification", "accepted")
        finish(answer = true)
    }

    fun decline() {
        defaults.putDouble(this.declinedAtKey, millisToReferenceSeconds(now().time))
        SharedAnalytics.permissionPreAsk("notification", "declined")
        finish(answer = false)
    }

    // With no pending ask, current is null and only isAsking is reset.
    private fun finish(answer: Boolean) {
        _isAsking.value = false
        val current = continuation
        continuation = null
        current?.complete(answer)
    }

    companion object {
        val shared: NotificationPreAskCenter by lazy { NotificationPreAskCenter() }

        // 2001-01-01T00:00:00Z in Unix epoch milliseconds.
        private const val REFERENCE_EPOCH_MILLIS = 978307200000L

        /**
         * Rounds to the nearest millisecond, e.g. 86400.0 gives 86,400,000 + 978307200000 =
         * 978393600000.
         */
        internal fun referenceSecondsToMillis(seconds: Double): Long =
            Math.round(seconds * 1000.0) + REFERENCE_EPOCH_MILLIS

        internal fun millisToReferenceSeconds(millis: Long): Double =
            (millis - REFERENCE_EPOCH_MILLIS) / 1000.0
    }
}
