/*
 * Adapts SharedAnalyticsSink callbacks from the shared module onto Analytics: clicks and modal
 * views pass straight through, while light interactions and permission pre-asks become tracked
 * events with their string arguments wrapped as AnalyticsValue.string entries.
 */
package com.belnorel.app.root

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.shared.SharedAnalyticsSink

/** Forwards the shared module's analytics events to [Analytics]. */
internal object SharedAnalyticsAdapter : SharedAnalyticsSink {
    override fun click(name: String) { Analytics.click(name) }
    override fun modalView(id: String, kind: String) {
        Analytics.modalView(id, kind)
    }
    override fun lightInteraction(kind: String, action: String) {
        // Each argument is sent under a key equal to its parameter name, so the map holds exactly
        // kind and action.
        Analytics.track(
            AnalyticsEvent.lightInteraction,
            mapOf("kind" to AnalyticsValue.string(kind), "action" to AnalyticsValue.string(action)),
        )
    }
    override fun permissionPreAsk(permission: String, result: String) {
        Analytics.track(
            AnalyticsEvent.permissionPreAsk,
            mapOf("permission" to AnalyticsValue.string(permission), "result" to AnalyticsValue.string(result)),
        )
    }
}
