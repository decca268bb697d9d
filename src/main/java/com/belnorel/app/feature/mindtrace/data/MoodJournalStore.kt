package com.belnorel.app.feature.mindtrace.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.core.api.MoodDayBookRange
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.api.TodayDayTone
import com.belnorel.app.feature.mindtrace.MindTraceAnalytics
import java.io.File
import java.time.Instant
import java.util.Locale
import java.util.UUID
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * 心情记录的 owner id：预览模式用 `guest-local`，否则用档案 id。
 */
fun moodOwnerID(profileId: String, isPreview: Boolean): String {
    // Every preview session shares this one owner, and profileId is ignored.
    return if (isPreview) "guest-local" else profileId
}

/** Local persistence for mood notes and per-day forecast snapshots. */
class MoodJournalStore(private val directory: File? = null) {
    /**
     * The list is always replaced, never mutated, so Compose sees every change through the state
     * assignment.
     */
    private var notesState: List<MoodNote> by mutableStateOf(emptyList())
    val notes: List<MoodNote>
        get() = notesState

    private var forecastsState: Map<String, MoodForecastEntry> by mutableStateOf(emptyMap())
    val forecasts: Map<String, MoodForecastEntry>
        get() = forecastsState

    /** One-shot flag asking the UI to open the memoir view. */
    @set:JvmName("assignPendingOpenMemoir")
    var pendingOpenMemoir: Boolean by mutableStateOf(false)

    fun setPendingOpenMemoir(value: Boolean) { pendingOpenMemoir = value }

    /** One-shot: id of a note to open for editing; consumed by [takePendingEditNote]. */
    var pendingEditNoteID: String? = null

    /**
     * Without a directory the store is memory-only, and load and persist do nothing.
     */
    private val notesFile = directory?.let { File(it, "notes.v1.json") }
    private val forecastsFile = directory?.let { File(it, "forecasts.v1.json") }

    init {
        // Create the store directory up front so an atomic temp-file write can never fail on
        // a missing parent.
        directory?.mkdirs()
        load()
    }

    fun notes(owner: String): List<MoodNote> = notesState.filter { it.ownerID == owner }
    fun notes(owner: String, dayKey: String): List<MoodNote> = notesState.filter { it.ownerID == owner && it.dayKey == dayKey }
    fun latest(owner: String, dayKey: String): MoodNote? = notesState.firstOrNull { it.ownerID == owner && it.dayKey == dayKey }
    fun note(id: String): MoodNote? = notesState.firstOrNull { it.id == id }

    /** The stored read-through for a given local day + owner, or null if none captured yet. */
    fun forecast(owner: String, dayKey: String): MoodForecastEntry? = forecasts["$owner|$dayKey"]

    /** Take (consume) the pending edit note id and return its note, if any. */
    fun takePendingEditNote(): MoodNote? {
        val id = pendingEditNoteID ?: return null
        // Cleared before the lookup, so an id whose note is gone is still consumed.
        pendingEditNoteID = null
        return note(id)
    }

    /** Distinct local days this owner has at least one stored mood note for. */
    fun recordedDayCount(owner: String): Int =
        notes(owner).map { it.dayKey }.toSet().size

    /** Re-attribute every `guest-local` mood note to [into]. Never runs when the destination
     *  is itself the guest bucket. Returns how many notes were adopted. */
    fun adoptGuestNotes(into: String): Int {
        // Adopting into the guest bucket itself returns 0 without writing.
        if (into == guestOwnerID) return 0
        var adopted = 0
        val next = notesState.map { note ->
            if (note.ownerID == guestOwnerID) {
                adopted++
                note.copy(ownerID = into)
            } else {
                note
            }
        }
        // With no guest notes present, the file is not rewritten.
        if (adopted > 0) {
            notesState = next
            persistNotes()
        }
        return adopted
    }

    fun add(
        owner: String,
        level: MoodLevel,
        words: List<String>,
        causes: List<MoodCause>,
        text: String,
        forecast: MoodForecastEntry?,
        at: Instant = MindTraceClock.now(),
    ): MoodNote {
        val normalized = text.trim()
        val created = MoodNote(
            id = UUID.randomUUID().toString().uppercase(Locale.ROOT),
            ownerID = owner,
            dayKey = DayKeys.dayKey(at),
            level = level.rawValue,
            words = words,
            causes = causes.map { it.rawValue },
            text = normalized,
            forecastLevel = forecast?.level,
            forecastWord = forecast?.word,
            forecastWeatherWord = forecast?.weatherWord,
            createdAt = at,
            updatedAt = at,
        )
        // Notes stay newest-first by createdAt. latest() depends on this because it takes the
        // first match. Once past maxNotes, take() drops the oldest.
        val next = (listOf(created) + notes).sortedByDescending { it.createdAt }
        notesState = if (next.size > maxNotes) next.take(maxNotes) else next
        persistNotes()
        // This is the length of the untrimmed input, not the stored text.
        MindTraceAnalytics.contentCreate("mood_note", text.textLength())
        return created
    }

    /** Replace the editable fields of an existing note by id; id, createdDate and the forecast
     *  snapshot are left untouched, and updatedDate is set to now. */
    fun update(id: String, level: MoodLevel, words: List<String>, causes: List<MoodCause>, text: String) {
        val index = notes.indexOfFirst { it.id == id }
        if (index < 0) return
        val old = notes[index]
        val normalized = text.trim()
        val updated = old.copy(
            level = level.rawValue,
            words = words,
            causes = causes.map { it.rawValue },
            text = normalized,
            updatedAt = MindTraceClock.now(),
        )
        // The note keeps its index. createdDate is unchanged, so newest-first order still holds.
        val next = notes.toMutableList().also { it[index] = updated }
        notesState = next
        persistNotes()
        MindTraceAnalytics.contentEdit("mood_note", text.textLength())
    }

    /** Drop every mood note + forecast owned by [ownerID]. */
    fun removeByOwner(ownerID: String) {
        val hadNotes = notes.any { it.ownerID == ownerID }
        // The trailing '|' keeps owner "a" from matching keys of owner "ab".
        val prefix = "$ownerID|"
        val hadForecasts = forecasts.keys.any { it.startsWith(prefix) }
        // Each file is rewritten only if that kind of data for the owner existed.
        if (hadNotes) {
            notesState = notes.filterNot { it.ownerID == ownerID }
            persistNotes()
        }
        if (hadForecasts) {
            forecastsState = forecasts.filterKeys { !it.startsWith(prefix) }
            persistForecasts()
        }
    }

    /** Clear every mood note AND every forecast snapshot in one shot, in memory and on disk. */
    fun removeAll() {
        notesState = emptyList()
        forecastsState = emptyMap()
        // The files are deleted rather than written empty. On the next load their absence leaves
        // both collections empty.
        notesFile?.delete()
        forecastsFile?.delete()
    }

    fun remove(id: String) {
        if (notes.any { it.id == id }) {
            notesState = notes.filterNot { it.id == id }
            persistNotes()
            MindTraceAnalytics.contentDelete("mood_note")
        }
    }

    /**
     * Capture the forecast digests [book] carries (today + the week window) into the per-day map,
     * breaking each captured day down into level + the plain-language read-through, status word,
     * weather word, and the scheduled "do" + why. Days without a mood are skipped. OVERWRITES any
     * existing entry for the day. Pruned to the newest [maxForecastDays].
     */
    fun rememberForecast(owner: String, book: TodayDayBook) {
        val next = forecasts.toMutableMap()
        var changed = false
        fun put(date: String, mood: Int?, word: String, weather: String, headline: String?, plain: String?, action: TodayDayBook.Action?) {
            if (mood == null) return
            val key = "$owner|$date"
            val entry = MoodForecastEntry(
                level = mood,
                word = word,
                weatherWord = weather,
            ).also {
                it.headline = headline
                // Never persist first-person residue: 今天 is stored as 这天.
                it.plain = plain?.replace("今天", "这天")
                it.actionDo = action?.doText
                it.actionWhy = action?.why
            }
            // Storing only on inequality means an unchanged book writes nothing to disk.
            if (next[key] != entry) {
                next[key] = entry
                changed = true
            }
        }
        put(
            book.day.date,
            book.day.mood ?: TodayDayTone.invoke(book.day.tone).fallbackMood,
            book.day.toneWord,
            book.day.weatherWord,
            book.day.headline,
            book.day.plain,
            book.day.action,
        )
        for (day in book.week) {
            val tone = TodayDayTone.invoke(day.tone)
            put(
                day.date,
                day.mood ?: tone.fallbackMood,
                toneWord(tone, book),
                day.weatherWord,
                day.headline,
                day.plain,
                day.action,
            )
        }
        // With no change, state is not reassigned, so nothing is pruned or persisted.
        if (!changed) return
        forecastsState = next
        // Prune before persisting so the file never holds more than maxForecastDays entries.
        pruneForecasts()
        persistForecasts()
    }

    /**
     * Server-range variant. Stores the same digest shape as [rememberForecast], but an entry
     * with a digest is never clobbered by one without a digest for the same day.
     */
    fun rememberForecastRange(owner: String, range: MoodDayBookRange) {
        val next = forecasts.toMutableMap()
        var changed = false
        for (day in range.days) {
            val key = "$owner|${day.date}"
            val entry = MoodForecastEntry(
                level = day.mood,
                word = day.toneWord,
                weatherWord = day.weatherWord,
            ).also {
                it.headline = day.headline
                it.plain = day.plain
                it.actionDo = day.actionDo
                it.actionWhy = day.actionWhy
            }
            // Don't downgrade a richer local digest back to a skeletal server row for the same day.
            val existing = next[key]
            // Skip only when the incoming row lacks a digest and the stored one has one. Any other
            // case overwrites, so a digest row still replaces a skeletal one.
            if (!entry.hasDigest && existing != null && existing.hasDigest) continue
            if (next[key] != entry) {
                next[key] = entry
                changed = true
            }
        }
        if (!changed) return
        forecastsState = next
        pruneForecasts()
        persistForecasts()
    }

    /**
     * How many of [dayKeys] have no digest snapshot yet.
     */
    fun missingForecastDays(owner: String, dayKeys: List<String>): Int =
        dayKeys.count { forecasts["$owner|$it"]?.hasDigest != true }

    /**
     * Span (first, last missing day keys) a server range call should cover to fill the
     * digest gaps among [dayKeys], or null when nothing is missing.
     */
    fun missingForecastSpan(owner: String, dayKeys: List<String>): Pair<String, String>? {
        val missing = dayKeys.filter { forecasts["$owner|$it"]?.hasDigest != true }
        // The span runs from the first to the last missing key in the order given, so days in
        // between that already have a digest are covered again. A single missing day yields the
        // same key twice.
        return missing.firstOrNull()?.let { first -> missing.lastOrNull()?.let { last -> first to last } }
    }

    /**
     * The book's own tone word is reused for week days that share today's tone. Other tones get a
     * fixed word.
     */
    private fun toneWord(tone: TodayDayTone, book: TodayDayBook): String = if (TodayDayTone.invoke(book.day.tone) == tone) {
        book.day.toneWord
    } else when (tone) {
        TodayDayTone.good -> "好心情"
        TodayDayTone.bad -> "低气压"
        TodayDayTone.flat -> "平常心"
    }

    private fun load() {
        notesFile?.takeIf { it.exists() }?.let { file ->
            runCatching {
                val decoded: List<MoodNote> = json.decodeFromString(ListSerializer(MoodNote.serializer()), file.readText())
                notesState = decoded.sortedByDescending { it.createdAt }
            }.onFailure {
                // Keep a copy of the unreadable file so the next write cannot erase its notes.
                runCatching { file.copyTo(File(file.parentFile, "${file.name}.${System.currentTimeMillis()}.bak")) }
            }
        }
        forecastsFile?.takeIf { it.exists() }?.let { file ->
            runCatching {
                forecastsState = json.decodeFromString(MapSerializer(String.serializer(), MoodForecastEntry.serializer()), file.readText())
            }
        }
    }

    private fun persistNotes() {
        notesFile?.let { file -> runCatching { writeAtomically(file, json.encodeToString(ListSerializer(MoodNote.serializer()), notes)) } }
    }

    private fun persistForecasts() {
        forecastsFile?.let { file ->
            runCatching { writeAtomically(file, json.encodeToString(MapSerializer(String.serializer(), MoodForecastEntry.serializer()), forecasts)) }
        }
    }

    /** Write to a sibling temp file then rename over the target, so a reader never sees a
     *  torn/empty file. Falls back to a direct write if the rename can't replace. */
    private fun writeAtomically(file: File, text: String) {
        file.parentFile?.mkdirs() // self-heal if the parent dir was removed after construction
        val tmp = File(file.parentFile, "${file.name}.tmp")
        tmp.writeText(text)
        // renameTo can fail when the target exists. The direct write that follows is not atomic.
        if (!tmp.renameTo(file)) {
            file.writeText(text)
            tmp.delete()
        }
    }

    private fun pruneForecasts() {
        if (forecasts.size <= maxForecastDays) return
        // Keep the newest days: rank by the day-key suffix.
        val keep = forecasts.keys.sortedByDescending { it.forecastDayKey() }.take(maxForecastDays).toSet()
        forecastsState = forecasts.filterKeys { it in keep }
    }

    /**
     * Counts code points rather than UTF-16 units, so "a😀" gives 2 rather than 3.
     */
    private fun String.textLength(): Int = codePointCount(0, length)

    companion object {
        private fun String.forecastDayKey(): String = substringAfterLast('|')

        /** Owner bucket for mood data recorded before any account exists. Carried into an
         *  account by [adoptGuestNotes]. */
        const val guestOwnerID = "guest-local"
        @Volatile
        private var sharedInstance: MoodJournalStore? = null
        // With @Volatile, the unlocked first read sees a fully built instance. The second check
        // under the lock stops two threads from each creating one.
        val shared: MoodJournalStore get() = sharedInstance ?: synchronized(this) {
            sharedInstance ?: MoodJournalStore().also { sharedInstance = it }
        }

        /**
         * Point the shared mood store at an on-disk directory under [filesDir].
         * A no-op once installed to the same directory.
         */
        fun install(filesDir: File) {
            synchronized(this) {
                // A store made by [shared] has no directory, so its parentFile is null and never
                // equals filesDir; installing replaces it, and notes already held only in that
                // memory-only instance are not carried over.
                if (sharedInstance?.directory?.parentFile != filesDir) {
                    sharedInstance = MoodJournalStore(File(filesDir, "moodjournal"))
                }
            }
        }

        /** Test-only injection. */
        fun installForTest(store: MoodJournalStore) {
            // This is not synchronized and replaces whatever install set.
            sharedInstance = store
        }

        /** Cap on persisted notes (drops the oldest); a safety net against unbounded growth. */
        private const val maxNotes = 2_000

        /** Cap on remembered per-day read-throughs (~3.3y); guards against unbounded growth
         *  of the persisted map. */
        private const val maxForecastDays = 1_200

        private val json: Json = Json {
            // Fields the model doesn't know are ignored when decoding instead of failing the whole
            // file.
            ignoreUnknownKeys = true
            // Null fields are left out when writing, and absent fields read back as null.
            explicitNulls = false
            encodeDefaults = true
        }

        fun dayKey(instant: Instant = MindTraceClock.now()): String = DayKeys.dayKey(instant)
        fun date(fromDayKey: String): Instant? = DayKeys.date(fromDayKey)
    }
}
