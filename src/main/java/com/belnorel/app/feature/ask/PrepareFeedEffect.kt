/*
 * Passes the column width to feed.prepare when run, suspending until that call completes.
 */
package com.belnorel.app.feature.ask

import kotlinx.coroutines.CoroutineScope

internal class PrepareFeedEffect(
    private val feed: AskFeedModel,
    private val columnWidth: Float,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        feed.prepare(columnWidth)
    }
}
