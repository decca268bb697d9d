/*
 * On enter it sends screenView with from_page taken from the runtime's previous screen, and on
 * leave it sends screenLeave with duration_ms. The dwell timer's tracking flag turns repeated
 * calls into no-ops, so leave does nothing until enter runs.
 */
package com.belnorel.app.core.analytics

/** 页面进入/离开记录：本页停留时长 + 来源页。 */
class AnalyticsScreenTracker(
    private val screen: AnalyticsScreen,
    private val properties: Map<String, AnalyticsValue> = emptyMap(),
    val dwell: AnalyticsDwellTimer = AnalyticsDwellTimer(),
) {
    /** 已在追踪则忽略。 */
    fun enter(isSceneActive: Boolean) {
        if (dwell.isTracking) return
        dwell.begin()
        // An inactive scene leaves the timer tracking but paused.
        if (!isSceneActive) dwell.pause()
        val from = AnalyticsRuntime.shared.enterScreen(screen.rawValue)
        val props = LinkedHashMap<String, AnalyticsValue>(properties)
        from?.let { props["from_page"] = AnalyticsValue.string(it) }
        Analytics.track(AnalyticsEvent.screenView, screen.rawValue, props)
    }

    fun leave() {
        if (!dwell.isTracking) return  // 未在追踪则不上报
        val ms = dwell.end()
        AnalyticsRuntime.shared.leaveScreen(screen.rawValue)
        Analytics.track(
            AnalyticsEvent.screenLeave,
            screen.rawValue,
            mapOf("duration_ms" to AnalyticsValue.int(ms)),
        )
    }
}
