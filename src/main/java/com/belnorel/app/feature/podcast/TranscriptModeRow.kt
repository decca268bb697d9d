/*
 * Renders one chip for each transcript mode, with the current mode in the accent style and the
 * rest dimmed. Tapping a chip logs a click and hands the mode, along with the current active turn
 * index, to onSelect. Nothing is drawn when there are no turns.
 */
package com.belnorel.app.feature.podcast

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.season.support.BiographyChip
import com.belnorel.app.feature.season.support.BiographyChipStyle

@Composable
internal fun TranscriptModeRow(
    turns: List<PodcastTranscriptTurn>,
    mode: PodcastTranscriptMode,
    activeIndex: State<Int?>,
    onSelect: (PodcastTranscriptMode, Int?) -> Unit,
) {
    if (turns.isEmpty()) return
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        // The chips follow the declaration order of the enum's entries.
        for (item in PodcastTranscriptMode.entries) {
            Box(
                modifier = Modifier
                    .plainClickable { Analytics.click("transcript_sheet_select_transcript_mode"); onSelect(item, activeIndex.value) }
                    .semantics {
                        role = Role.Button
                        // This marks the current mode as selected for accessibility services,
                        // matching the accent chip.
                        selected = mode == item
                    },
            ) {
                BiographyChip(
                    item.title,
                    if (mode == item) BiographyChipStyle.Accent else BiographyChipStyle.Dim,
                )
            }
        }
    }
}
