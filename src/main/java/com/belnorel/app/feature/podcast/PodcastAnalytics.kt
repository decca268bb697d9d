/*
 * Defines the player's analytics port so that callers can supply another sink; Default passes
 * every call on unchanged to the app-wide Analytics object.
 */
package com.belnorel.app.feature.podcast

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.analytics.AnalyticsValue

/** The player's analytics port; [Default] forwards to the app's Analytics. */
interface PodcastAnalytics {
    /**
     * id may be null, and properties defaults to an empty map when the call goes through the
     * interface type.
     */
    fun content(event: AnalyticsEvent, type: String, id: String?, properties: Map<String, AnalyticsValue> = emptyMap())
    fun track(event: AnalyticsEvent, properties: Map<String, AnalyticsValue>)

    object Default : PodcastAnalytics {
        override fun content(event: AnalyticsEvent, type: String, id: String?, properties: Map<String, AnalyticsValue>) =
            Analytics.content(event, type, id, properties)

        override fun track(event: AnalyticsEvent, properties: Map<String, AnalyticsValue>) =
            Analytics.track(event, properties)
    }
}
