/*
 * Bundles the profile, the ID of the note being edited and the shell callbacks the stage needs.
 */
package com.belnorel.app.feature.tools.moodjournal

import com.belnorel.app.core.model.HomeProfile

/**
 * A null editingNoteID means a new entry.
 */
class MoodComposeStageEnv(
    val profile: HomeProfile,
    val editingNoteID: String?,
    val onClose: () -> Unit,
    val onOpenMindfulMoment: () -> Unit,
    val onCreateProfile: () -> Unit,
    val onOpenMindTrace: () -> Unit
)
