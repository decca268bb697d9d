/*
 * Removes a card from the feed after a 250 ms pause, then drops its id from hidingIds.
 */
package com.belnorel.app.feature.ask

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class HideCardEffect(
    private val feed: AskFeedModel,
    private val item: AskCardInstance,
    private val hidingIds: MutableState<Set<String>>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(250)
        feed.hide(item, true)
        // Removing the id last keeps the card marked as hiding until feed.hide returns.
        hidingIds.value = hidingIds.value - item.id
    }
}
