/*
 * Shows a reading's actions as a titled list and marks the one already saved for this profile and
 * reading; the saved choice comes from the shared light-interaction store.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionRecord

@Composable
internal fun ActionSheet(
    state: WishOracleState,
    reading: WishOracleReading,
    records: List<AppLightInteractionRecord>,
) {
    val subjectID = state.resultActionSubjectID(reading)
    // Collecting the store's records makes this recompose when they change; the value serves only
    // as a key for the lookup below.
    val lightRecords by state.lightStore.records.collectAsState()
    // Action already saved for this reading, looked up again whenever the stored records change.
    val selectedAction = remember(lightRecords, records, subjectID) {
        // When the store has no item for this key, the result is null.
        state.lightStore.item(AppLightInteractionKind.OracleAction, state.profile.id, subjectID)?.value
    }
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        CardTitle("带走一步", "三选一")
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // One row per action, in reading order, each given the same subjectID used in the
            // lookup.
            reading.actions.forEach { action ->
                ActionRow(
                    state,
                    action,
                    selectedAction == action,
                    reading,
                    subjectID,
                )
            }
        }
    }
}
