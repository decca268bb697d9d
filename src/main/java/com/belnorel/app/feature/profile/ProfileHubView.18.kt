package com.belnorel.app.feature.profile

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.ask.AskFlow
import com.belnorel.app.feature.ask.AskReadRecord
import com.belnorel.app.shared.AppLightInteractionRecord

/**
 * Reading value inside a snapshot-observing scope subscribes that scope to later changes.
 */
private fun readProfiles(state: androidx.compose.runtime.State<List<com.belnorel.app.core.model.HomeProfile>>): List<com.belnorel.app.core.model.HomeProfile> = state.value
private fun readText(state: androidx.compose.runtime.State<String>): String = state.value
private fun readSession(state: androidx.compose.runtime.State<UserSession>): UserSession = state.value

internal fun setSelectedProfile(state: MutableState<HomeProfile?>, profile: HomeProfile?) {
    state.value = profile
}

internal fun setShelfKind(state: MutableState<ShelfKind>, kind: ShelfKind) {
    state.value = kind
}

/**
 * Writing intValue keeps the index unboxed in MutableIntState.
 */
internal fun setIndex(state: MutableIntState, index: Int) {
    state.intValue = index
}

internal fun setAskFlow(state: MutableState<AskFlow>, flow: AskFlow) {
    state.value = flow
}

private fun readAskRecords(state: State<List<AskReadRecord>>): List<AskReadRecord> = state.value

private fun readPendingAskRecords(state: State<List<AskReadRecord>>): List<AskReadRecord> = state.value

private fun readLightRecords(state: State<List<AppLightInteractionRecord>>): List<AppLightInteractionRecord> = state.value

internal fun readFloat(state: androidx.compose.runtime.State<Float>): Float = state.value

// Clicking an overflow entry switches the shelf filter to that entry's kind.
private fun shelfEntryOverflowClick(
    onChange: (ShelfKind) -> Unit,
    entry: ShelfEntry,
) {
    // The click is logged before the cast, so it is recorded even when onChange is never reached.
    Analytics.click("shelf_entry_row_set_shelf_filter")
    // Only ShelfEntry.Overflow entries may be passed here; any other ShelfEntry kind throws
    // ClassCastException at this cast.
    onChange((entry as ShelfEntry.Overflow).kind)
}
