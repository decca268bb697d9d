/*
 * Draws one note card of the album deck. invoke looks up the note at the lazy item's index and
 * wraps MemoirCard in DeckDepth, handing it the edit, delete-request and full-view callbacks.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.belnorel.app.feature.mindtrace.data.MoodNote

class AlbumItemContent(
    private val items: List<MoodNote>,
    private val selectedIndex: Int,
    private val cardHeight: Dp,
    private val todayKey: String,
    private val onEdit: (MoodNote) -> Unit,
    private val onAskDelete: (MoodNote) -> Unit,
    private val onShowFull: (MoodNote) -> Unit,
    private val cardWidth: Dp,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, itemIndex: Int) {
        // itemIndex must lie within items, or indexing throws.
        val note = items[itemIndex]
        // Only the card at selectedIndex is drawn in front.
        DeckDepth(front = itemIndex == selectedIndex) {
            MemoirCard(note, cardHeight, todayKey, onEdit, onAskDelete, onShowFull, Modifier.width(cardWidth))
        }
    }
}
