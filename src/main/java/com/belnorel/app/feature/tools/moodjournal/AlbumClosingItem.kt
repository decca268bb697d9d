/*
 * Draws the album's trailing card inside DeckDepth. It tells ClosingCard whether any note in
 * allNotes carries todayKey, and passes the write callback and the fixed card size.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.belnorel.app.feature.mindtrace.data.MoodNote

internal class AlbumClosingItem(
    private val index: Int,
    private val items: List<MoodNote>,
    private val cardHeight: Dp,
    private val allNotes: List<MoodNote>,
    private val onWrite: () -> Unit,
    private val cardWidth: Dp,
    private val todayKey: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // With 4 items, index 4 or higher makes this card the front one, and any lower index puts
        // it behind.
        DeckDepth(front = index >= items.size) {
            val hasTodayNote = allNotes.any { it.dayKey == todayKey }
            ClosingCard(cardHeight, hasTodayNote, onWrite, Modifier.width(cardWidth))
        }
    }
}
