package com.belnorel.app.core.analytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Core analytics pipeline.
 * Records submitted here are queued and handed to the service one at a time.
 */
class AnalyticsPipeline(
    private val service: AnalyticsService,
    scope: CoroutineScope
) {
    private val channel = Channel<AnalyticsRecord>(Channel.UNLIMITED)

    init {
        scope.launch {
            // A single consumer keeps records in submission order.
            for (record in channel) {
                service.ingest(record)
            }
        }
    }

    fun submit(record: AnalyticsRecord) {
        // With unlimited capacity, trySend never suspends, so this can be called from
        // non-coroutine code.
        channel.trySend(record)
    }
}
