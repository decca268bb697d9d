package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.design.Haptics
import com.belnorel.app.feature.mindtrace.MindTraceAnalytics
import com.belnorel.app.feature.mindtrace.MindTracePetPort
import com.belnorel.app.feature.mindtrace.MindTracePorts
import com.belnorel.app.feature.mindtrace.data.MindTraceProfile
import com.belnorel.app.feature.mindtrace.data.MoodForecastEntry
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.feature.mindtrace.data.MoodNote
import com.belnorel.app.feature.today.reference.TodayReferenceDayBookStore
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import java.util.Date

/**
 * State holder for the mood journal page: the dial/compose/yard state, the
 * save/delete/navigation actions, and [click].
 */
class MindTracePageModel(
    val profile: MindTraceProfile,
    val store: MoodJournalStore,
    val lightStore: AppLightInteractionStore,
    val dayBookStore: TodayReferenceDayBookStore,
    val preferences: AppPreferences,
    val onCreateProfile: () -> Unit,
    val onOpenMoodJournal: () -> Unit,
    val onOpenMindfulMoment: () -> Unit,
    val onOpenTodayReference: () -> Unit,
    val onOpenDreamJournal: () -> Unit,
    val onOpenMoodMemoir: () -> Unit,
    /**
     * Compose-stage navigation. When set, recording or editing a note opens the compose
     * stage with the note's ID (null for a new note); when null, the note is handed to the
     * store and [onOpenMoodJournal] is called instead.
     */
    val onOpenMoodComposeStage: ((editingNoteID: String?) -> Unit)? = null,
    initialBook: TodayDayBook?,
    initialComposing: Boolean = false,
    initialYardExpanded: Boolean = false,
    initialDial: Double = 3.0,
) {
    /** The selected day's book. */
    var book by mutableStateOf(initialBook)
    /**
     * Read from MindTracePorts on every access, so a swapped port is picked up without rebuilding
     * the model.
     */
    val pet: MindTracePetPort get() = MindTracePorts.pet

    /** The mood dial value. */
    var dialValue by mutableDoubleStateOf(initialDial)
    var isComposing by mutableStateOf(initialComposing)
    var lightFeedback by mutableStateOf<AppLightFeedback?>(null)
    var pendingDeleteNoteID by mutableStateOf<String?>(null)
    var selectedCompareDay by mutableStateOf<String?>(null)
    var lookBackChoice by mutableStateOf<String?>(null)
    var yardExpanded by mutableStateOf(initialYardExpanded)

    /** Persisted pet-preview override; empty when unset. */
    var previewPetRaw by mutableStateOf(preferences.string("mindtrace.previewPet") ?: "")
        /**
         * Writes only go through setPreviewPet, so the state and the stored preference stay in
         * step.
         */
        private set
    /** Persisted flag; defaults to true when unset. */
    var showInferred by mutableStateOf(preferences.getBooleanOrNull("mindtrace.showInferred") ?: true)
        /**
         * Writes only go through toggleShowInferred, which persists each flip.
         */
        private set

    /** Day key for today. */
    val todayKey: String = MoodJournalStore.dayKey()
    /** The dial value rounded to a mood level. */
    val draftLevel: MoodLevel get() = MoodLevel.clamping(Math.round(dialValue).toInt())

    /** Updates and persists the pet-preview override. */
    fun setPreviewPet(raw: String) {
        previewPetRaw = raw
        preferences.setString("mindtrace.previewPet", raw)
    }

    /** Flips and persists [showInferred]. */
    fun toggleShowInferred() {
        showInferred = !showInferred
        preferences.setBool("mindtrace.showInferred", showInferred)
    }

    /** Adds a note at the dial's level, records it in the light store, gives haptic feedback and resets the draft. */
    fun save(forecastToday: MoodForecastEntry?) {
        // Preview profiles save without today's forecast; the note is still filed under
        // moodOwnerID.
        val note = store.add(
            owner = profile.moodOwnerID,
            level = draftLevel,
            words = emptyList(),
            causes = emptyList(),
            text = "",
            forecast = if (profile.isPreview) null else forecastToday,
        )
        // Uses the stored note's level, id and creation time, so this record matches the saved
        // note and can later be removed by the same id.
        lightStore.record(
            AppLightInteractionKind.MoodNote,
            profile.moodOwnerID,
            note.id,
            "记了一笔 · ${note.moodLevel.word}",
            note.moodLevel.plain,
            note.level.toString(),
            Date.from(note.createdAt),
        )
        Haptics.impact(Haptics.Impact.Light)
        lightFeedback = AppLightFeedback(
            label = "记下了",
            title = note.moodLevel.word,
            message = if (profile.isPreview) "先记在这台手机里；建档后会归到最早的那份档案。" else "画里的天，现在是你的。",
            systemImage = "pencil.line",
        )
        // Back to the default dial of 3.0, so the next draft starts from the middle level.
        dialValue = 3.0
        isComposing = false
    }

    /** Opens the compose stage for [note] when [onOpenMoodComposeStage] is set; otherwise
     *  hands the note to [MoodJournalStore.pendingEditNoteID] and calls [onOpenMoodJournal]. */
    fun editMoodNote(note: MoodNote?) {
        // The return skips the store hand-off, so pendingEditNoteID is only set when no compose
        // stage is wired.
        onOpenMoodComposeStage?.let { openCompose -> openCompose(note?.id); return }
        store.pendingEditNoteID = note?.id
        onOpenMoodJournal()
    }

    /** Opens compose for a new note. */
    fun openNewMoodNote() = editMoodNote(null)

    /** Removes the note and its light-store record. */
    fun deleteMoodNote(id: String) {
        // Both removals use the same id and owner as the record made in save.
        store.remove(id)
        lightStore.remove(AppLightInteractionKind.MoodNote, profile.moodOwnerID, id)
    }

    /** Returns whether the store had a pending memoir request, and clears it. */
    fun consumePendingMemoir(): Boolean {
        // Read then cleared, so one request is reported once and a second call returns false.
        if (!store.pendingOpenMemoir) return false
        store.pendingOpenMemoir = false
        return true
    }

    fun openMemoir() = onOpenMoodMemoir()

    /** Logs a named click. */
    fun click(id: String) = MindTraceAnalytics.click(id)
}
