package com.belnorel.app.feature.ask

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.design.Haptics
import kotlinx.coroutines.flow.FlowCollector

// On each slide change: a selection haptic plus the ask_detail_slide click with the new position.
internal class AskSlideChangeCollector(
    private val cardID: String,
) : FlowCollector<Int> {
    /**
     * value is the slide index, logged unchanged as position; every emission fires both the haptic
     * and the event.
     */
    override suspend fun emit(value: Int) {
        Haptics.selection()
        Analytics.click(
            "ask_detail_slide",
            mapOf(
                "content_id" to AnalyticsValue.string(cardID),
                "position" to AnalyticsValue.int(value),
            ),
        )
    }
}
