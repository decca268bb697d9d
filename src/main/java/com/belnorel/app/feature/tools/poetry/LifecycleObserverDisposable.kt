/*
 * Wraps a lifecycle observer as a Compose effect result whose disposal removes that observer from
 * the owner's lifecycle; adding it is up to the caller.
 */
package com.belnorel.app.feature.tools.poetry

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
