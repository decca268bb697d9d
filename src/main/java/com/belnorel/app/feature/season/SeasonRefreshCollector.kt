/*
 * Turns each Unit a flow emits into a personal refresh launched on the given scope, so emit
 * returns without waiting for the load.
 */
package com.belnorel.app.feature.season

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class SeasonRefreshCollector<T>(
    private val scope: CoroutineScope,
    private val model: SeasonTabModel,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        scope.launch { personalLoad(model) }
    }
}
