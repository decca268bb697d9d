package com.belnorel.app.feature.podcast

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue

/**
 * Row heights for [PodcastVirtualColumn]: the measured height where a row has
 * been measured, an estimate otherwise.
 */
internal class PodcastVirtualRows {
    /**
     * Backed by state, so a change re-runs the layout that reads it.
     */
    var top by mutableFloatStateOf(0f)

    /** Measured heights; 0 where the row has not been measured yet. */
    private var measured = IntArray(0)
    private var count = 0
    private var width = -1
    private var spacing = 0

    /** Estimated heights, used until a row is measured. */
    private var estimates = IntArray(0)

    /**
     * width starts at -1, so this is false until prepare runs.
     */
    val isPrepared: Boolean get() = width > 0

    /** Number of rows composed in the last measure pass. */
    var composedCount = 0
        internal set

    /** Rebuilds the estimates and clears measured heights when width, count or spacing change. */
    internal fun prepare(
        width: Int,
        count: Int,
        spacingPx: Int,
        estimate: (Int) -> Int,
    ) {
        // With unchanged inputs, measured heights are kept across passes.
        if (width == this.width && count == this.count && spacingPx == spacing) return
        this.width = width
        this.count = count
        spacing = spacingPx
        // Old measurements are dropped because they no longer match the new inputs.
        measured = IntArray(count)
        estimates = IntArray(count) { estimate(it) }
    }

    /**
     * A row measured at 0 height falls back to its estimate.
     */
    internal fun heightOf(index: Int): Int =
        if (measured[index] > 0) measured[index] else estimates[index]

    internal fun record(index: Int, height: Int) {
        measured[index] = height
    }

    /** Absolute y of row `index`, including inter-row spacing; `index` is clamped to `count`. */
    fun offsetOf(index: Int): Float {
        var y = 0
        // With heights 100 and 80 and spacing 16, offsetOf(2) is 212.
        for (i in 0 until minOf(index, count)) y += heightOf(i) + spacing
        return y.toFloat()
    }

    internal fun totalHeight(): Int =
        (0 until count).sumOf { heightOf(it) + (if (it == count - 1) 0 else spacing) }
}
