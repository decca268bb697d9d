/*
 * Shows mood-note cards in a vertically snapping list, followed by one closing slot, with the
 * bottom edge faded out and an index rail on the right. The scroll position becomes a derived page
 * number. Changes to that page go out through onIndexChange, and the same value also drives an
 * animated scroll back onto that slot, so each fling ends on a card boundary. The caller owns
 * index; here it is only compared against the derived page and passed down to the item content,
 * closing slot and rail. A change of resetKey jumps to slot 0, and a rail tap logs an analytics
 * click before animating to that card.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.belnorel.app.feature.mindtrace.MindTraceAnalytics
import com.belnorel.app.feature.mindtrace.data.MoodNote
import kotlinx.coroutines.launch

/**
 * list supplies the cards and the rail, while allNotes is passed only to the closing slot.
 */
@Composable
internal fun Album(
    list: List<MoodNote>, allNotes: List<MoodNote>, index: Int, onIndexChange: (Int) -> Unit,
    todayKey: String, onEdit: (MoodNote) -> Unit, onAskDelete: (MoodNote) -> Unit,
    onShowFull: (MoodNote) -> Unit, onWrite: () -> Unit, resetKey: Any?, modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier.fillMaxWidth()) {
        // The card height is 68% of the available height, clamped to 330–470 dp; for example, 600
        // dp gives 408 dp, 400 dp gives 330 dp and 800 dp gives 470 dp.
        val cardH = minOf(maxOf(maxHeight * 0.68f, 330.dp), 470.dp)
        val cardW = maxWidth - 48.dp
        // The bottom padding lets even the last slot scroll up to the top: 600 − 408 − 24 leaves
        // 168 dp, and a negative result is clamped to 0.
        val bottomPad = maxOf(maxHeight - cardH - 24.dp, 0.dp)
        val state = rememberLazyListState()
        val scope = rememberCoroutineScope()

        // slot count: cards + 1 closing spread
        val count = list.size + 1
        // Follow the first visible slot; once it is scrolled more than half away, the next slot counts.
        val native by remember(state, count) {
            derivedStateOf {
                val first = state.layoutInfo.visibleItemsInfo.firstOrNull()
                when {
                    // Before the first layout, or when no item is visible, the page falls back to
                    // 0.
                    first == null -> 0
                    -first.offset > first.size / 2 -> (first.index + 1).coerceAtMost(count - 1)
                    else -> first.index
                }
            }
        }
        // Report page changes from scrolling back to the caller.
        val currentIndex by rememberUpdatedState(index)
        // Keyed only on state, so the collector is not restarted when index changes;
        // rememberUpdatedState still gives it the latest value, and the comparison stops the
        // caller's own index from being echoed back.
        androidx.compose.runtime.LaunchedEffect(state) {
            snapshotFlow { native }.collect { if (it != currentIndex) onIndexChange(it) }
        }
        // Return to the first slot whenever resetKey changes.
        androidx.compose.runtime.LaunchedEffect(resetKey) { state.scrollToItem(0) }
        // Keep the list aligned with the derived page.
        androidx.compose.runtime.LaunchedEffect(native) { state.animateScrollToItem(native) }

        val snap = rememberSnapFlingBehavior(state)
        Box(Modifier.fillMaxSize()) {
            // An offscreen layer makes the DstIn mask act on the list's own pixels only, not on
            // what lies behind it.
            LazyColumn(
                Modifier.fillMaxSize().graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                    .drawWithContent {
                        // Content stays fully opaque down to 88% of the height, then its alpha
                        // falls to zero at the bottom edge.
                        drawContent()
                        // Fade the bottom edge out.
                        drawRect(
                            Brush.verticalGradient(
                                0f to Color.Black, 0.88f to Color.Black, 1f to Color.Transparent,
                            ),
                            blendMode = BlendMode.DstIn,
                        )
                    },
                state = state,
                contentPadding = PaddingValues(start = 0.dp, top = 2.dp, end = 0.dp, bottom = bottomPad),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                flingBehavior = snap,
            ) {
                // LazyColumn requires item keys to be unique, so two notes with the same id would
                // fail here.
                itemsIndexed(list, key = { _, n -> n.id }) { i, note ->
                    AlbumItemContent(list, index, cardH, todayKey, onEdit, onAskDelete, onShowFull, cardW)(this, i)
                }
                // The closing slot sits at index list.size, which is count − 1, the highest page
                // the derived value can reach.
                item(key = "memoir-closing") { AlbumClosingItem(index, list, cardH, allNotes, onWrite, cardW, todayKey)(this) }
            }

            // Index rail on the right edge.
            Rail(list, index, Modifier.align(Alignment.CenterEnd)) { i ->
                MindTraceAnalytics.click("rail_index")
                // Cards begin at item 0, so a rail index maps directly onto a list item index.
                scope.launch { state.animateScrollToItem(i) }
            }
        }
    }
}
