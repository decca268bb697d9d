/*
 * Adapts a registered BroadcastReceiver into a Compose DisposableEffect result, so disposing the
 * effect unregisters it from the stored context.
 */
package com.belnorel.app.feature.season

import android.content.BroadcastReceiver
import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

internal class ReceiverDisposable(
    private val appContext: Context,
    private val receiver: BroadcastReceiver,
) : DisposableEffectResult {
    override fun dispose() = appContext.unregisterReceiver(receiver)
}
