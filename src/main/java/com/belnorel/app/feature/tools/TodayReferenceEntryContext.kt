/*
 * Holds one Instant, which HomeToolEntryContext.TodayReference wraps as an entry context.
 */
package com.belnorel.app.feature.tools

import java.time.Instant

data class TodayReferenceEntryContext(
    val trendDate: Instant,
)
