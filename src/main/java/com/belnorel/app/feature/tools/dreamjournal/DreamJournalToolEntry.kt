/*
 * Hosts the dream journal page in the tool shell, passing it the environment's profile, callbacks
 * and any initial record ID.
 */
package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.shell.toolpage.ToolPageEnv

@Composable
fun DreamJournalToolEntry(env: ToolPageEnv) {
    val vm = remember { DreamJournalViewModel() }
    // The view model sits outside this key, so switching profile resets the page's remembered
    // state but keeps the same view model.
    key(env.profile.id) {
        DreamJournalBoxPage(
            model = vm,
            session = env.profile,
            isProfilePickerPresented = env.isProfilePickerPresented,
            onRequestToggleProfilePicker = env.onToggleProfilePicker,
            onDismiss = env.onDismiss,
            onRequestCreateProfile = env.onCreateProfile,
            onOpenMoodJournal = { env.onOpenRelatedTool(HomeToolRoute.MoodJournal) },
            initialRecordID = env.dreamEntryRecordID,
        )
    }
}
