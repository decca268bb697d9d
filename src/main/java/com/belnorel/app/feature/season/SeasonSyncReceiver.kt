/*
 * Passes every broadcast it receives to the page state's today sync, whatever the intent's action
 * or extras.
 */
package com.belnorel.app.feature.season

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class SeasonSyncReceiver(private val state: SeasonPageState) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        state.syncToday()
    }
}
