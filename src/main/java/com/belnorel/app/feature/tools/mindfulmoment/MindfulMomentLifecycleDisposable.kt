/*
 * Removes the given observer from the owner's lifecycle when the Compose effect returning this
 * result is disposed, so it stops receiving lifecycle events.
 */
package com.belnorel.app.feature.tools.mindfulmoment

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class MindfulMomentLifecycleDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
