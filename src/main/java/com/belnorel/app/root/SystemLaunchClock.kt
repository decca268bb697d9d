package com.belnorel.app.root

import kotlinx.coroutines.delay

/** Real clock backed by the system wall clock and coroutine delays. */
object SystemLaunchClock : LaunchClock {
    /**
     * Wall-clock time can jump when the device clock is changed.
     */
    override fun nowMillis(): Long = System.currentTimeMillis()
    override suspend fun delayMillis(millis: Long) {
        delay(millis)
    }
}
