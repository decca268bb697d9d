/*
 * Opens the schedule memo tool. Once per Context it installs the schedule pick cache in the
 * application cache directory and creates a reminder scheduler. It then shows ScheduleMemoPage
 * keyed by profile id, so switching profiles discards the page's remembered state instead of
 * carrying it over to the new profile.
 */
package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.belnorel.app.shell.toolpage.ToolPageEnv

/** 日程备忘工具的页面入口。 */
@Composable
fun ScheduleMemoToolEntry(env: ToolPageEnv) {
    val context = LocalContext.current
    // The install runs inside remember, so it repeats only when the Context changes, together with
    // creating a new scheduler.
    val scheduler = remember(context) {
        val appContext = context.applicationContext
        SchedulePickCache.install(cacheDir = appContext.cacheDir)
        AndroidScheduleReminderScheduler(context)
    }

    key(env.profile.id) {
        ScheduleMemoPage(
            profile = env.profile,
            onDismiss = env.onDismiss,
            entryContext = env.scheduleMemoEntryContext,
            isProfilePickerPresented = env.isProfilePickerPresented,
            onToggleProfilePicker = env.onToggleProfilePicker,
            onCreateProfile = env.onCreateProfile,
            onOpenAlmanac = env.onOpenAlmanac,
            reminderScheduler = scheduler,
        )
    }
}
