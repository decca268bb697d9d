package com.belnorel.app.core.analytics

/**
 * Pause/resume-aware dwell-time timer for a Surface lifecycle. [clockMs] is
 * injectable so tests can deterministically drive durations.
 */
class AnalyticsDwellTimer(private val clockMs: () -> Long = { System.currentTimeMillis() }) {

    var isTracking: Boolean = false
        private set

    private var accumulatedMs: Long = 0
    private var startedAt: Long? = null

    /** Starts a fresh dwell window. */
    fun begin() {
        isTracking = true
        accumulatedMs = 0
        startedAt = clockMs()
    }

    /** Pauses accumulation; nested calls only fold once. */
    fun pause() {
        // Example: begin at 1000, pause at 1500, resume at 2000 and end at 2300 gives a total of
        // 800.
        startedAt?.let { started ->
            accumulatedMs += (clockMs() - started)
            startedAt = null
        }
    }

    /** Resumes accumulation; no-op if already running or not tracking. */
    fun resume() {
        if (isTracking && startedAt == null) {
            startedAt = clockMs()
        }
    }

    /** Folds any running segment, stops, resets, and returns total active ms. */
    fun end(): Int {
        // This folds a running segment; if the timer is already paused, it adds nothing.
        pause()
        isTracking = false
        // toInt keeps only the low 32 bits, so totals above Int.MAX_VALUE ms (about 24.8 days) do
        // not fit.
        val total = accumulatedMs.toInt()
        accumulatedMs = 0
        return total
    }
}
