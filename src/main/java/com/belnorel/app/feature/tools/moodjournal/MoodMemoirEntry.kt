/*
 * Builds the memoir page's inputs from the session. The destination reads the selected profile and
 * the shell callbacks. The entry turns that profile into an owner id and hands it, with the shared
 * light store, to MoodMemoirPage.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.feature.mindtrace.data.moodOwnerID
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shell.HomeShellController

/**
 * 记忆页入口——把当前档案的「光」喂给 [MoodMemoirPage]。
 * 档案 id 按 `moodOwnerID(...)` 归一（带上预览标记），光来自 [AppLightInteractionStore.shared]。
 */
@Composable
fun MoodMemoirEntry(env: MoodMemoirEnv) {
    // MoodJournalSaver calls moodOwnerID the same way, so lights saved for this profile are found
    // under this id.
    val ownerID = moodOwnerID(env.profile.id, env.profile.isPreview)
    val driftPadStore = AppLightInteractionStore.shared
    MoodMemoirPage(
        ownerID = ownerID,
        lightStore = driftPadStore,
        onClose = env.onClose,
        onEdit = { note -> env.onEdit(note.id) },
        onWrite = env.onWrite,
    )
}

/**
 * destination composable——取当前选中的档案，并从 [HomeShellController] 取回调。
 */
@Composable
fun MoodMemoirDestination(controller: HomeShellController) {
    val session = LocalAppSession.current
    val profiles by session.profiles.collectAsState()
    val selectedProfileId by session.selectedProfileId.collectAsState()
    // Collecting both flows makes this recompose when either one changes. Remember keyed on them
    // re-reads session.selectedProfile only at those times.
    val profile = remember(profiles, selectedProfileId) {
        session.selectedProfile
    }

    MoodMemoirEntry(
        MoodMemoirEnv(
            profile = profile,
            onClose = controller::closeMoodMemoir,
            onEdit = controller::editMoodNoteFromMemoir,
            onWrite = controller::writeMoodNoteFromMemoir,
        )
    )
}
