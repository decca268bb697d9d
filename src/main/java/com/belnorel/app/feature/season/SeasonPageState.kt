package com.belnorel.app.feature.season

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.design.Haptics
import java.time.Instant

/**
 * Ephemeral interaction state of the season page.
 * [viewIndex] is null for "today", non-null for a manual browse.
 */
class SeasonPageState(initialToday: Instant) {
    var today by mutableStateOf(initialToday)
    var selectedDay by mutableStateOf(initialToday)
    var viewIndex by mutableStateOf<Int?>(null)
    /** Whether the folded "ahead" list is expanded. */
    var aheadExpanded by mutableStateOf(false)

    /** Strip day the shown pentad is focused on; null when it has none. */
    var stripFocus by mutableStateOf<Instant?>(null)

    /** Roll [today] over to the current day, moving [selectedDay] forward if it fell behind. */
    fun syncToday() {
        // Truncated to the start of the day, so several calls on the same day return early.
        val now = SeasonCal.startOfDay(SeasonRuntime.now())
        if (now == today) return
        today = now
        // A selected day that is today or later is kept as is.
        if (selectedDay.isBefore(now)) {
            selectedDay = now
        }
    }

    /** Browse to pentad [index] with a selection haptic. */
    fun goToPhase(d: SeasonDerived, index: Int) {
        // Re-selecting the shown pentad fires no haptic and leaves viewIndex unchanged.
        if (index == d.shownPentadIndex) return  // already there → no-op
        Haptics.selection()
        viewIndex = index
    }

    /** Step the archive by [delta] pentads (wraps around 72). */
    fun shiftPhase(d: SeasonDerived, delta: Int) =
        goToPhase(d, (d.shownPentadIndex + delta + 72) % 72)

    /** Align the strip focus and the selected day with the shown pentad. */
    fun followPhase(d: SeasonDerived) {
        val shown = d.shownPhaseStripDay
        // With no strip day, focus clears while a pentad is previewed; otherwise it falls back to
        // today.
        stripFocus = shown ?: if (d.isPreviewingPentad) null else today
        val target = shown ?: today
        // Skips the state write when the day is already selected.
        if (target != selectedDay) selectedDay = target
    }

    companion object {
        const val FOLD_LIMIT = 3
        const val PERSONAL_FOLD_LIMIT = 3
        const val STRIP_LENGTH = 14
    }
}
