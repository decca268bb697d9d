/*
 * Declares the journal operations the today feature needs: day-key conversion, saving a dial
 * reading as a note, per-owner-and-day note queries, and a pending edit id.
 */
package com.belnorel.app.feature.today.support

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.shared.AppLightInteractionStore
import java.time.Instant

interface MoodJournalGateway {
    fun dayKey(date: Instant): String
    /**
     * Nullable, so a key with no matching instant yields null.
     */
    fun date(fromDayKey: String): Instant?
    fun recordDialAsNote(level: MoodLevel, profile: HomeProfile, date: Instant, lightStore: AppLightInteractionStore)
    fun noteCount(owner: String, dayKey: String): Int
    fun addNote(owner: String, level: MoodLevel, date: Instant)
    fun latestNoteId(owner: String, dayKey: String): String?
    var pendingEditNoteID: String?
}
