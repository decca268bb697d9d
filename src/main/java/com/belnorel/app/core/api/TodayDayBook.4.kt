package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

/**
 * Only copy has a default, so a payload may omit it and decode to null; any other missing property
 * fails decoding.
 */
@Serializable
data class TodayDayBook(
    val ganZhi: String,                 // 干支 e.g. "庚戌"
    val yiCodes: List<String>,          // yi category keys
    val jiCodes: List<String>,          // ji category keys
    val yiGroups: List<TodayHit.Group>,
    val jiGroups: List<TodayHit.Group>,
    val flags: DayFlags,
    val chongSha: ChongBlock?,
    val hourWindows: List<HourWindow>,
    val textContent: String,
    val copy: Map<String, String>? = null,
) {
    @Serializable
    data class Flags(
        val yongShen: Boolean,
        val xiShen: Boolean,
        val jiShen: Boolean,
        val chongRiZhi: Boolean,
        val xingRiZhi: Boolean,
        val heRiZhi: Boolean,
        val tianYi: Boolean,
    )

    /**
     * Windows with equal hours and kind share one id even if branch or label differ; 23 to 1 gives
     * "23-1-" plus kind.
     */
    @Serializable
    data class HourWindow(
        val branch: String,    // "子"
        val label: String,     // "子时 23:00-01:00"
        val ganZhi: String,
        val element: String,
        val startHour: Int,
        val endHour: Int,
        val kind: String,
        val why: String,
    ) {
        // Identifies a window by its hour range and kind.
        val id: String get() = "$startHour-$endHour-$kind"
    }
}
