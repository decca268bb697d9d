/*
 * Draws the book at the given lazy-list index and marks it current only when its id equals
 * currentID.
 */
package com.belnorel.app.feature.ask

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Lazy-list item content for the nested bookshelf list: same row layout as
// AskBookItemContent, one padded AskBookRow per book.
class AskBookItemContentNested(
    private val items: List<AskConversationItem>,
    private val currentID: String,
    private val onOpen: (AskConversationItem) -> Unit,
    private val onMore: (AskConversationItem) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * The LazyItemScope argument is not used; only the index decides what is drawn.
     */
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, because an index past its end throws.
        val item = items[index]
        Box(modifier = Modifier.padding(bottom = 10.dp)) {
            // isCurrent compares ids, so if several books share currentID, every one of them is
            // marked current.
            AskBookRow(
                item = item,
                isCurrent = item.id == currentID,
                onOpen = onOpen,
                onMore = onMore,
            )
        }
    }
}
