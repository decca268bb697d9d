/*
 * Forwards first-visit state held in core memory, translating the pending first mood between the
 * local and core record types. These are the stage, the per-day dial levels, the seal flag and the
 * arrival date. It also formats the arrival date, saves a dial as a journal note, and migrates
 * logged moods into an owner's journal. Migration merges the dial log with the pending mood and
 * writes notes in day-key order, only for days that lack both an owner note and a guest-local
 * note. It then clears both sources.
 */
package com.belnorel.app.feature.today

import com.belnorel.app.core.memory.TodayFirstVisitStage
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.feature.today.support.MoodJournal
import com.belnorel.app.feature.today.support.TodayCal
import com.belnorel.app.feature.today.support.TodayDateText
import com.belnorel.app.shared.AppLightInteractionStore
import java.time.Instant

/**
 * First-visit memory forwarders to `core/memory`, plus the quiet-note and arrival-date helpers.
 */
internal object TodayFirstVisitMemory {
    data class PendingMood(val level: Int, val dayKey: String)

    var stage: TodayFirstVisitStage
        get() = com.belnorel.app.core.memory.TodayFirstVisitMemory.stage
        set(value) {
            com.belnorel.app.core.memory.TodayFirstVisitMemory.stage = value
        }

    /**
     * Each read builds a new PendingMood from the core record, and assigning null clears the core
     * value.
     */
    var pendingFirstMood: PendingMood?
        get() = com.belnorel.app.core.memory.TodayFirstVisitMemory.pendingFirstMood
            ?.let { PendingMood(it.level, it.dayKey) }
        set(value) {
            com.belnorel.app.core.memory.TodayFirstVisitMemory.pendingFirstMood = value?.let {
                com.belnorel.app.core.memory.TodayFirstVisitMemory.PendingFirstMood(it.level, it.dayKey)
            }
        }

    /** 拨轮在该 dayKey 记下的档位。 */
    fun dialLevel(dayKey: String): Int? = com.belnorel.app.core.memory.TodayFirstVisitMemory.dialLevel(dayKey)

    fun setDialLevel(level: Int, dayKey: String) {
        com.belnorel.app.core.memory.TodayFirstVisitMemory.setDialLevel(level, dayKey)
    }

    /** Whether the one-time seal has already landed. */
    var sealLanded: Boolean
        get() = com.belnorel.app.core.memory.TodayFirstVisitMemory.sealLanded
        set(value) {
            com.belnorel.app.core.memory.TodayFirstVisitMemory.sealLanded = value
        }

    val arrivalDate: Instant? get() =
        com.belnorel.app.core.memory.TodayFirstVisitMemory.arrivalDate

    /**
     * Returns null when no arrival date is stored.
     */
    fun arrivalText(): String? =
        arrivalDate?.let(TodayDateText::dateText)

    fun bootstrapForProcess() {
        com.belnorel.app.core.memory.TodayFirstVisitMemory.bootstrapForProcess()
    }

    fun markReturningUserIfNeeded(hasFormalProfile: Boolean) {
        com.belnorel.app.core.memory.TodayFirstVisitMemory.markReturningUserIfNeeded(hasFormalProfile)
    }

    /** Save the dial as a journal note. */
    fun recordDialAsNote(
        level: MoodLevel,
        profile: HomeProfile,
        date: Instant = TodayCal.now(),
        lightStore: AppLightInteractionStore,
    ) {
        MoodJournal.gateway.recordDialAsNote(level, profile, date, lightStore)
    }

    /**
     * Imports the logged dial moods and the pending first mood into the owner's journal,
     * skipping days that already have a note.
     */
    fun migratePendingFirstMood(ownerID: String) {
        val memory = com.belnorel.app.core.memory.TodayFirstVisitMemory
        // A mutable copy lets the pending mood be added without changing the stored log.
        val dials = memory.dialLog().toMutableMap()

        pendingFirstMood?.let { pending ->
            if (dials[pending.dayKey] == null) {
                dials[pending.dayKey] = pending.level
            }
        }

        // With no logged dials and no pending mood, there is nothing to import or clear.
        if (dials.isEmpty()) {
            return
        }

        val gateway = MoodJournal.gateway

        // Sorting by day key writes the notes in key order. The guest-local count is only queried
        // when no owner note exists.
        dials.toSortedMap().forEach { (dayKey, level) ->
            val ownerNoteExists = gateway.noteCount(ownerID, dayKey) > 0
            val guestNoteExists = !ownerNoteExists && gateway.noteCount("guest-local", dayKey) > 0

            if (ownerNoteExists || guestNoteExists) {
                return@forEach
            }

            // Uses noon on the day returned by gateway.date, or the current time when it returns
            // null.
            val sourceDate =
                gateway.date(dayKey)?.let { TodayCal.withTime(it, 12, 0) } ?: TodayCal.now()

            gateway.addNote(
                ownerID,
                MoodLevel.clamping(level),
                sourceDate,
            )
        }

        // Both sources are cleared after the loop, including the days skipped because a note
        // already existed.
        pendingFirstMood = null
        memory.clearDialLog()
    }
}
