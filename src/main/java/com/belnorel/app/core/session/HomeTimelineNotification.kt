/*
 * Broadcasts a data-less invalidation signal to home timeline collectors.
 */
package com.belnorel.app.core.session

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object HomeTimelineNotification {
    /**
     * With no replay, only current collectors receive an event. When 16 events are waiting,
     * tryEmit drops the new one.
     */
    private val _invalidations = MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 16)
    val invalidations: SharedFlow<Unit> = _invalidations.asSharedFlow()

    fun postInvalidation() {
        _invalidations.tryEmit(Unit)
    }
}
