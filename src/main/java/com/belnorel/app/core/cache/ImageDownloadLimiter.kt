/*
 * Caps how many image downloads run at once and hands freed slots to the highest-priority waiting
 * caller. acquire takes a free slot at once or queues a Waiter and suspends on its deferred until
 * release completes it with true. Each slot taken must be returned through exactly one release
 * call. All shared counters and the queue are changed only under one mutex.
 */
package com.belnorel.app.core.cache

import java.util.ArrayList
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class ImageDownloadLimiter(limit: Int) {
    /**
     * Clamps zero or negative limits to 1 so at least one download can run.
     */
    private val limit = max(limit, 1)
    private val lock = Mutex()
    private var activeCount = 0
    private var nextSequence = 0L
    private val waiters = ArrayList<Waiter>()

    suspend fun acquire(priority: ImageLoadPriority): Boolean {
        val waiter = lock.withLock {
            if (activeCount < limit) {
                activeCount += 1
                return true
            }
            nextSequence += 1
            Waiter(
                id = nextSequence,
                priority = priority,
                sequence = nextSequence,
                signal = CompletableDeferred()
            ).also { waiters.add(it) }
        }
        return try {
            waiter.signal.await()
        } catch (error: CancellationException) {
            // Removes the waiter so a later release never hands its slot to a cancelled caller,
            // and passes on a slot that was already granted before the cancellation.
            withContext(NonCancellable) {
                cancelWaiter(waiter.id)
                if (waiter.signal.await()) release()
            }
            throw error
        }
    }

    suspend fun release() {
        lock.withLock {
            if (waiters.isEmpty()) {
                // With nobody waiting the slot is freed, and the count is clamped at zero so a
                // surplus release cannot drive it negative.
                activeCount = max(activeCount - 1, 0)
                return
            }
            // Highest rank wins; among equal ranks the earliest waiter goes first.
            val nextIndex = waiters.indices.maxWithOrNull(
                compareBy<Int> { waiters[it].priority.rank }.thenByDescending { waiters[it].sequence }
            ) ?: 0
            // The slot passes straight to the chosen waiter, so activeCount stays unchanged.
            waiters.removeAt(nextIndex).signal.complete(true)
        }
    }

    /**
     * Completes with false only while the waiter is still queued; if release already removed it,
     * its signal keeps true.
     */
    private suspend fun cancelWaiter(id: Long) = lock.withLock {
        val index = waiters.indexOfFirst { it.id == id }
        if (index >= 0) waiters.removeAt(index).signal.complete(false)
    }

    private class Waiter(
        val id: Long,
        val priority: ImageLoadPriority,
        val sequence: Long,
        val signal: CompletableDeferred<Boolean>
    )
}
