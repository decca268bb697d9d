package com.belnorel.app.feature.podcast

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max

/** Rough height in dp of a turn with [textLength] characters at [contentWidthDp]. */
fun podcastEstimateTurnHeightDp(textLength: Int, contentWidthDp: Float): Float {
    // 84dp is taken off for fixed horizontal space, with a 60dp floor. At 360dp, usable is 276, 18
    // chars per line; 100 chars is 6 lines, so 150dp.
    val usable = max(contentWidthDp - 10f - 44f - 10f - 10f, 60f)
    val charsPerLine = max((usable / 15f).toInt(), 1)
    val lines = max(ceil(textLength.toFloat() / charsPerLine).toInt(), 1)
    return lines * 25f
}

/**
 * `PodcastScrollWindow` map into content coordinates → compose `[start,end]`
 * index range → `subcompose` only those rows, measure each fixed-width to get
 * its height, place it absolutely at `rows.offsetOf(i)` with inter-row spacing.
 * Off-window rows are never composed; their height comes from an estimate until
 * they have been measured once.
 */
@Composable
internal fun PodcastVirtualColumn(
    turns: List<PodcastTranscriptTurn>,
    rows: PodcastVirtualRows,
    window: PodcastScrollWindow,
    modifier: Modifier = Modifier,
    row: @Composable (index: Int, turn: PodcastTranscriptTurn) -> Unit,
) {
    SubcomposeLayout(
        // Track this column's y position inside the scroll content.
        modifier = modifier.onPlaced { coords ->
            val content = window.contentCoords() ?: return@onPlaced
            val y = content.localPositionOf(coords, Offset.Zero).y
            // top is state, so sub-pixel jitter is ignored to avoid extra relayouts.
            if (abs(y - rows.top) > 0.5f) rows.top = y
        },
    ) { constraints ->
        val width = constraints.maxWidth
        val spacingPx = 16.dp.roundToPx()
        val count = turns.size
        // width / density converts px to dp for the estimate.
        val density = this.density
        // Estimates are rebuilt only when width, count or spacing change.
        rows.prepare(width, count, spacingPx) { i ->
            (podcastEstimateTurnHeightDp(turns[i].text.length, width / density) * density).toInt()
        }

        // Visible range in content coordinates, extended by one viewport on each side.
        val viewport = window.viewportPx
        // The window is relative to this column's own top, so rows.top is subtracted.
        val visTop = window.scrollValue() - rows.top - viewport
        val visEnd = visTop + window.viewportPx + viewport * 2
        var start = -1
        var end = -1
        var cursor = 0
        for (i in 0 until count) {
            val h = rows.heightOf(i)
            // A row counts when any part of it overlaps the window.
            if (cursor + h >= visTop && cursor <= visEnd) {
                if (start < 0) start = i
                end = i
            }
            cursor += h + spacingPx
            // Rows past the window are never visited.
            if (cursor > visEnd) break
        }

        val placeables = ArrayList<Pair<Int, Placeable>>()
        // start stays -1 when no row overlaps, and nothing is composed.
        if (start in 0..end) {
            for (i in start..end) {
                // Keying by turn id keeps each row's composition with its turn when indices shift.
                val measured = subcompose(turns[i].id) { row(i, turns[i]) }
                    .firstOrNull()
                    ?.measure(Constraints.fixedWidth(width))
                    ?: continue
                // This is recorded before placement so offsetOf uses the real heights.
                rows.record(i, measured.height)
                placeables.add(i to measured)
            }
        }
        rows.composedCount = placeables.size

        // Unmeasured rows use estimates here, so the total height changes as rows get measured.
        val total = rows.totalHeight()
        layout(width, total) {
            for ((i, placeable) in placeables) {
                placeable.place(0, rows.offsetOf(i).toInt())
            }
        }
    }
}
