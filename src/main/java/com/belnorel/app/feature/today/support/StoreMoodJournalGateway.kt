/*
 * Implements the gateway by forwarding to the shared MoodJournalStore. Day-key conversions use the
 * store's static helpers. recordDialAsNote is the one composite step: it reuses or creates the
 * day's note for a dial level. It then logs a MoodNote light interaction for that note. The
 * pending edit id passes straight through to the store.
 */
package com.belnorel.app.feature.today.support

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import java.time.Instant
import java.util.Date

object StoreMoodJournalGateway : MoodJournalGateway {
    /**
     * A getter, so each access reads MoodJournalStore.shared anew instead of holding one instance.
     */
    private val store: MoodJournalStore get() = MoodJournalStore.shared

    override fun dayKey(date: Instant): String = MoodJournalStore.dayKey(date)

    override fun date(fromDayKey: String): Instant? = MoodJournalStore.date(fromDayKey)

    override fun recordDialAsNote(
        level: MoodLevel,
        profile: HomeProfile,
        date: Instant,
        lightStore: AppLightInteractionStore,
    ) {
        val dayKey = dayKey(date)
        // Only a note without words, causes or text is reused for the dial value.
        val pure = store.latest(profile.moodOwnerID, dayKey)?.let {
            if (it.words.isEmpty() && it.causes.isEmpty() && it.text.isEmpty()) it else null
        }
        // Updates only if the note can still be looked up by id; otherwise a fresh empty note is
        // added for the date.
        val note = if (pure != null && store.note(pure.id) != null) {
            store.update(pure.id, level, emptyList(), emptyList(), "")
            // Re-read to get the updated level; if that lookup fails, the pre-update copy is used.
            store.note(pure.id) ?: pure
        } else {
            store.add(profile.moodOwnerID, level, emptyList(), emptyList(), "", null, date)
        }
        // The title uses the clamped level's word. The detail prefers joined words, then text,
        // then the clamped plain label. The value keeps the raw level.
        val clamped = MoodLevel.clamping(note.level)
        lightStore.record(
            kind = AppLightInteractionKind.MoodNote,
            ownerID = profile.moodOwnerID,
            subjectID = note.id,
            title = "记了一笔 · ${clamped.word}",
            detail = note.words.takeIf { it.isNotEmpty() }?.joinToString(" · ")
                ?: note.text.takeIf { it.isNotEmpty() } ?: clamped.plain,
            value = note.level.toString(),
            occurredAt = Date.from(note.createdAt),
        )
    }

    override fun noteCount(owner: String, dayKey: String): Int = store.notes(owner, dayKey).size

    override fun addNote(owner: String, level: MoodLevel, date: Instant) {
        store.add(owner, level, emptyList(), emptyList(), "", null, date)
    }

    override fun latestNoteId(owner: String, dayKey: String): String? = store.latest(owner, dayKey)?.id

    override var pendingEditNoteID: String?
        get() = store.pendingEditNoteID
        set(value) {
            store.pendingEditNoteID = value
        }
}
