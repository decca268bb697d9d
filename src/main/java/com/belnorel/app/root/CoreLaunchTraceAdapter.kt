/*
 * Forwards every root-level LaunchTrace call unchanged to the core session LaunchTrace, so both
 * sides record the same launch events.
 */
package com.belnorel.app.root

import com.belnorel.app.core.session.LaunchTrace as CoreLaunchTrace

/**
 * [LaunchTrace] adapter over core `session.LaunchTrace`.
 */
object CoreLaunchTraceAdapter : LaunchTrace {
    override fun mark(event: String) = CoreLaunchTrace.mark(event)

    /**
     * Hands back the function returned by the core begin call as is.
     */
    override fun begin(event: String): () -> Unit = CoreLaunchTrace.begin(event)

    override fun startStallWatchdog() = CoreLaunchTrace.startStallWatchdog()

    override fun stopStallWatchdog() = CoreLaunchTrace.stopStallWatchdog()
}
