/*
 * Adapts the shared tool-page environment to TodayReferencePage, turning the generic related-tool
 * and biography callbacks into zero-argument lambdas bound to the mood journal and the current
 * profile.
 */
package com.belnorel.app.feature.tools.todayreference

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.shell.toolpage.ToolPageEnv

@Composable
fun TodayReferenceToolEntry(env: ToolPageEnv) {
    // Keying on the profile id throws away the page's remembered state whenever the profile
    // changes, so each profile starts fresh.
    key(env.profile.id) {
        TodayReferencePage(
            profile = env.profile,
            onDismiss = env.onDismiss,
            initialTrendDate = env.todayReferenceInitialTrendDate,
            isProfilePickerPresented = env.isProfilePickerPresented,
            onToggleProfilePicker = env.onToggleProfilePicker,
            onCreateProfile = env.onCreateProfile,
            onOpenMoodJournal = { env.onOpenRelatedTool(HomeToolRoute.MoodJournal) },
            onOpenProfileBiography = { env.onOpenProfileBiography(env.profile) },
            onOpenAlmanac = env.onOpenAlmanac,
            onOpenScheduleMemo = env.onOpenScheduleMemo,
            onOpenFamilyArchive = env.onOpenFamilyArchive,
        )
    }
}
