package com.belnorel.app.feature.ask

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Lazy-list item content for the bookshelf: one padded row per book,
// marking the row whose id matches the current conversation.
class AskBookItemContent(
    private val items: List<AskConversationItem>,
    private val currentID: String,
    private val onOpen: (AskConversationItem) -> Unit,
    private val onMore: (AskConversationItem) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // items must match the list's item count; an index past items.size throws
        // IndexOutOfBoundsException.
        val item = items[index]
        Box(modifier = Modifier.padding(bottom = 10.dp)) {
            AskBookRow(
                item = item,
                isCurrent = item.id == currentID,
                onOpen = onOpen,
                onMore = onMore,
            )
        }
    }
}
