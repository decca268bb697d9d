package com.belnorel.app.feature.tools.seasonlifestyle

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.belnorel.app.feature.season.SeasonViewModel

// Re-syncs the season to today whenever a broadcast arrives, if the shown season is stale.

internal class SeasonSyncReceiver(private val viewModel: SeasonViewModel) : BroadcastReceiver() {
    /**
     * Context and intent are ignored, so every broadcast, whatever its action, only asks the view
     * model to sync if stale.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        viewModel.syncToTodayIfStale()
    }
}
