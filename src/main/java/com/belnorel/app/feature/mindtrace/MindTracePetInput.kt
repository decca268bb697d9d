package com.belnorel.app.feature.mindtrace

import com.belnorel.app.feature.today.model.TodayDaypart

/**
 * Host/data inputs from which the pet context is built.
 */
data class MindTracePetInput(
    val moodByDay: Map<String, Int>,
    val inferredByDay: Map<String, Int>,
    val dayKeys: List<String>,
    val todayKey: String,
    val daypart: TodayDaypart,
    val topCause: String?,
    val forcedKindRaw: String?,
    val isSample: Boolean,
    val todayActionDo: String?,
    val todayActionDone: Boolean,
    val todayWeatherWord: String?,
)
