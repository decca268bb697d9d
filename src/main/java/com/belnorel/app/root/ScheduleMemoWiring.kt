/*
 * Installs the schedule-memo hooks at startup: it points SchedulePickCache at the app's cache
 * directory and gives TodayViewPorts a lambda that turns ScheduleMemoViewModel's pending draft
 * into a TodayViewPorts.ScheduleDraft.
 */
package com.belnorel.app.root

import android.content.Context
import com.belnorel.app.feature.today.TodayViewPorts
import com.belnorel.app.feature.tools.schedulememo.ScheduleMemoViewModel
import com.belnorel.app.feature.tools.schedulememo.SchedulePickCache

internal object ScheduleMemoWiring {
    fun install(context: Context) {
        // Uses the application context, not the caller's, to find the cache directory.
        val appContext = context.applicationContext
        SchedulePickCache.install(appContext.cacheDir)
        // Lets the Today view resolve the pending schedule memo draft for a profile.
        TodayViewPorts.scheduleDraft = { session, profileId ->
            val pending = ScheduleMemoViewModel.pendingDraft(session, profileId)
            TodayViewPorts.ScheduleDraft(pending.activity, pending.exists)
        }
    }
}
