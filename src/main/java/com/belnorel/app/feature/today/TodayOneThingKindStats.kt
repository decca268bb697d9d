package com.belnorel.app.feature.today

import kotlinx.serialization.Serializable

// MARK: - KindStats (per-kind counter)

@Serializable
data class TodayOneThingKindStats(
    var impressions: Int = 0,
    var taps: Int = 0,
    var completes: Int = 0,
    var skips: Int = 0,
    var consecutiveSkips: Int = 0,
    var cooldownUntil: Double? = null,
    var mutedDay: String? = null,
    var softMutedUntil: Double? = null,
)
