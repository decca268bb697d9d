/*
 * Unregisters a broadcast receiver from its context when the owning Compose disposable effect
 * ends.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

import android.content.BroadcastReceiver
import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

class LifestyleReceiverDisposable(
    private val appContext: Context,
    private val receiver: BroadcastReceiver,
) : DisposableEffectResult {
    /**
     * Android throws if the receiver is not registered on this context.
     */
    override fun dispose() { appContext.unregisterReceiver(receiver) }
}
