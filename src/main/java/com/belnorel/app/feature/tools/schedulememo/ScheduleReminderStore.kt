package com.belnorel.app.feature.tools.schedulememo

import android.content.Context
import android.content.SharedPreferences
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Persists scheduled reminders (one entry per note) as a JSON list stored under a single key in
 * **SharedPreferences**.
 */
class ScheduleReminderStore(private val prefs: SharedPreferences) {

    /**
     * ignoreUnknownKeys lets stored entries that carry extra fields still decode instead of
     * dropping the whole list.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val serializer: KSerializer<List<StoredScheduleReminder>> = ListSerializer(StoredScheduleReminder.serializer())

    /** Returns all stored reminders, or an empty list when nothing is stored or the data cannot be decoded. */
    @Synchronized
    fun all(): List<StoredScheduleReminder> {
        val raw = prefs.getString(KEY, null) ?: return emptyList()
        return runCatching { json.decodeFromString(serializer, raw) }.getOrDefault(emptyList())
    }

    /** Overlay-write (drop any entry with the same noteId, then append). */
    @Synchronized
    fun put(item: StoredScheduleReminder) {
        // At most one entry per noteId survives a put; the new or updated entry always ends up
        // last.
        val next = all().filterNot { it.noteId == item.noteId } + item
        write(next)
    }

    @Synchronized
    fun remove(noteId: String) {
        val current = all()
        // Returning early skips re-encoding and rewriting an unchanged list.
        if (current.none { it.noteId == noteId }) return
        write(current.filterNot { it.noteId == noteId })
    }

    @Synchronized
    fun clear() {
        prefs.edit().remove(KEY).apply()
    }

    /**
     * Only called from the synchronized methods, so each read-modify-write runs under this
     * instance's lock.
     */
    private fun write(list: List<StoredScheduleReminder>) {
        prefs.edit().putString(KEY, json.encodeToString(serializer, list)).apply()
    }

    companion object {
        private const val FILE = "youlu_schedule_reminders"
        private const val KEY = "reminders.v1"

        /**
         * The application context keeps the store from holding on to an Activity.
         */
        fun of(context: Context): ScheduleReminderStore =
            ScheduleReminderStore(
                context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
            )
    }
}
