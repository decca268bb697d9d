/*
 * Holds the page's UI-only state, each field backed by Compose mutableStateOf so that readers
 * recompose when it is assigned. Every field starts null, empty, false or zero, and the class has
 * no logic or call order.
 */
package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.shared.AppLightFeedback

class ScheduleMemoPageState {
    var askGroup by mutableStateOf<String?>(null)
    var askGroupPick by mutableStateOf<Map<String, String>>(emptyMap())
    var showsWhy by mutableStateOf(false)
    var expandedDate by mutableStateOf<String?>(null)
    var showsNotes by mutableStateOf<Set<String>>(emptySet())
    var showsAvoid by mutableStateOf(false)
    var expandedNoteID by mutableStateOf<String?>(null)
    var confirmDeleteID by mutableStateOf<String?>(null)
    var panel by mutableStateOf<ScheduleDatePanelKind?>(null)
    var newPrep by mutableStateOf("")
    var lightFeedback by mutableStateOf<AppLightFeedback?>(null)
    var gloss by mutableStateOf<ScheduleGloss?>(null)
    var scrimStep by mutableStateOf(0f)
}
