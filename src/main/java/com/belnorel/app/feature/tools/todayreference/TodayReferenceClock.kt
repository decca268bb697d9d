/*
 * Holds a replaceable, volatile source of the current Instant, defaulting to Instant.now.
 */
package com.belnorel.app.feature.tools.todayreference

import java.time.Instant

internal object TodayReferenceClock {
    @Volatile
    var now: () -> Instant = Instant::now
}
