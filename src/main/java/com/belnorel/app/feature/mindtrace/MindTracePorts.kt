package com.belnorel.app.feature.mindtrace

import com.belnorel.app.core.memory.TodayFirstVisitMemory
import java.time.Instant

/**
 * Host-supplied MindTrace dependencies, defaulting to the real implementations.
 */
object MindTracePorts {
    /**
     * Volatile, so a port swapped on one thread is seen by readers on other threads.
     */
    @Volatile
    var calendar: MindTraceCalendarPort = RealMindTraceCalendarPort

    @Volatile
    var chrome: MindTraceChromePort = RealMindTraceChromePort

    // Default arrival date is TodayFirstVisitMemory; a failed read yields null.
    @Volatile
    var arrivalDate: () -> Instant? = { runCatching { TodayFirstVisitMemory.arrivalDate }.getOrNull() }

    @Volatile
    var pet: MindTracePetPort = RealMindTracePetPort
}
