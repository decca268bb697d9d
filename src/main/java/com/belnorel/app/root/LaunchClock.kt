package com.belnorel.app.root

/**
 * Clock used by the launch sequence, injectable for tests.
 */
interface LaunchClock {
    /** Current time in milliseconds. */
    fun nowMillis(): Long

    /** Resumes after [millis]. */
    suspend fun delayMillis(millis: Long)
}
