/*
 * Shows the mood entry composer for the selected profile. The destination reads the session's
 * profiles and selected ID and the controller's editing note ID, then packs them with controller
 * callbacks into an env. The entry loads the book, the note being edited, lanterns and today's
 * forecast from the store, then renders the stage. Saving goes through MoodJournalSaver with the
 * same editing note. A preview profile gets no forecast, either shown or saved.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.mindtrace.data.moodOwnerID
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shell.HomeShellController

/**
 * The shared store and light store are defaults, so callers or previews can pass their own.
 */
@Composable
fun MoodComposeStageEntry(
    env: MoodComposeStageEnv,
    store: MoodJournalStore = MoodJournalStore.shared,
    lightStore: AppLightInteractionStore = AppLightInteractionStore.shared
) {
    val profile = env.profile
    val book = rememberMoodStageBook(profile, store)
    // This is looked up again only when the editing ID changes. A null ID gives a null note, which
    // the stage treats as a new entry.
    val editingNote =
        remember(env.editingNoteID) { env.editingNoteID?.let { id -> store.note(id) } }
    // This has no keys, so it is computed once per composition. Today's key stays fixed while the
    // stage is open, even past midnight.
    val todayKey = remember { MoodJournalStore.dayKey() }
    val lanterns =
        remember(store.notes, profile.id) {
            MoodStageLogic.lanterns(store, moodOwnerID(profile.id, profile.isPreview))
        }
    // This is not remembered, so the forecast is recomputed on every recomposition.
    val forecast =
        MoodStageLogic.forecastToday(
            book = book,
            store = store,
            profileID = profile.id,
            todayKey = todayKey
        )

    // Keying by note ID, or "new", discards the stage's remembered state when switching notes or
    // moving from editing to a new entry.
    key(editingNote?.id ?: "new") {
        MoodComposeStage(
            profile = profile,
            book = book,
            lanterns = lanterns,
            editingNote = editingNote,
            forecast = if (profile.isPreview) null else forecast,
            onClose = env.onClose,
            onSave = { draft ->
                MoodJournalSaver.save(
                    draft = draft,
                    editing = editingNote,
                    profileID = profile.id,
                    isPreview = profile.isPreview,
                    forecast = if (profile.isPreview) null else forecast,
                    store = store,
                    lightStore = lightStore
                )
            },
            onPreviewClose = env.onClose,
            onOpenMindfulMoment = env.onOpenMindfulMoment,
            onCreateProfile = env.onCreateProfile,
            onOpenMindTrace = env.onOpenMindTrace,
            activeHomeSection = true
        )
    }
}

@Composable
fun MoodComposeStageDestination(controller: HomeShellController) {
    val session = LocalAppSession.current
    val profiles by session.profiles.collectAsState()
    val selectedProfileID by session.selectedProfileId.collectAsState()
    // Keyed on both flows, so the selected profile is read again whenever the list or the
    // selection emits.
    val profile =
        remember(profiles, selectedProfileID) { session.selectedProfile }

    MoodComposeStageEntry(
        env =
            MoodComposeStageEnv(
                profile = profile,
                editingNoteID = controller.moodComposeStageEditingNoteID,
                onClose = controller::closeMoodComposeStage,
                onOpenMindfulMoment = { controller.openTool(HomeToolRoute.MindfulMoment) },
                onCreateProfile = controller::createProfileFromMoodStage,
                onOpenMindTrace = controller::openMoodMemoirFromStage
            )
    )
}
