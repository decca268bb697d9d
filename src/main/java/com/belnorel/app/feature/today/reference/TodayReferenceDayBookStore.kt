/*
 * Returns day books for a profile and day from memory, then from a JSON file on disk, and
 * otherwise fetches them through the injected remote, storing the decoded result in both tiers.
 * Concurrent ensure calls for the same key share one lazily started Deferred: only the caller that
 * registered it starts it, awaits it and clears it. Mood ranges are deduplicated the same way but
 * are only handed to the mood store, never cached here. A successful fetch is forwarded to the
 * mood store only through the registering caller. Disk writes are best-effort and trigger
 * age-based pruning of the whole directory.
 */
package com.belnorel.app.feature.today.reference

import com.belnorel.app.core.api.MoodDayBookRange
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.mindtrace.data.DayKeys
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.shared.AppLightInteractionStore
import java.io.File
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Shares one day book per profile and day: provider value = `apiBirthTime|gender|anchor`(+ hour-pending precision),
 * disk `$directory/<stableKey>.json`, files older than 3 days pruned, in-flight task dedupe,
 * silent failure. The remote call is injected; it returns the day book json.
 */
class TodayReferenceDayBookStore(
    private val directory: File? = null,
    private val remote: () -> DayBookRemote = { UnwiredDayBookRemote },
    private val moodStore: () -> MoodJournalStore = { MoodJournalStore.shared },
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    // Guarded by synchronized(memory) and keyed by key(); filled by disk hits and successful
    // fetches, and nothing in this class removes entries.
    private val memory = HashMap<String, TodayDayBook>()
    // In-flight day book fetches under the same key as memory; the caller that registered an entry
    // removes it in its finally block.
    private val tasks = HashMap<String, Deferred<TodayDayBook>>()
    // In-flight mood range fetches keyed by profile id, from and to.
    private val moodTasks = HashMap<String, Deferred<MoodDayBookRange>>()

    init {
        // With a null directory the store works from memory only, because fileURL returns null.
        directory?.mkdirs()
    }

    fun cached(profile: HomeProfile, anchor: String = today()): TodayDayBook? = cached(HomeDayBookProfile(profile), anchor)

    /** Common-profile entry. */
    fun cached(profile: DayBookProfile, anchor: String = today()): TodayDayBook? {
        val key = key(profile, anchor)
        synchronized(memory) { memory[key] }?.let { return it }
        val file = fileURL(key) ?: return null
        if (!file.exists()) return null
        // An unreadable file or one that fails to decode counts as a miss, because decode returns
        // null instead of throwing.
        val decoded = runCatching { decode(file.readText()) }.getOrNull() ?: return null
        // A file cached in an older shape is discarded so the network is asked again.
        if (!isFreshEnoughToReuse(decoded)) return null
        // Promotes a disk hit into memory so later calls skip file IO.
        synchronized(memory) { memory[key] = decoded }
        return decoded
    }

    suspend fun ensure(profile: HomeProfile, anchor: String = today(), session: UserSession? = null): TodayDayBook =
        ensure(HomeDayBookProfile(profile), anchor, session)

    /** Common-profile entry. */
    suspend fun ensure(profile: DayBookProfile, anchor: String = today(), session: UserSession? = null): TodayDayBook {
        cached(profile, anchor)?.let { return it }
        val key = key(profile, anchor)
        // A caller that joins an existing task gets its result or its exception, but does not call
        // rememberForecast itself.
        val active = synchronized(tasks) { tasks[key] }
        if (active != null) return active.await()
        // LAZY start lets a task that loses the registration race be cancelled before it makes any
        // network call.
        val task = scope.async(start = CoroutineStart.LAZY) {
            val json = remote().fetchDayBookJson(profile, anchor, session)
            // Throwing here keeps an undecodable response out of memory and off disk, and every
            // awaiting caller receives the failure.
            val decoded = decode(json) ?: error("日书解码失败")
            synchronized(memory) { memory[key] = decoded }
            write(json, key)
            decoded
        }
        // Check and insert happen under one lock, so when two callers race only the first task is
        // registered and the other caller waits on it.
        val registered = synchronized(tasks) { tasks[key] ?: task.also { tasks[key] = it } }
        if (registered !== task) {
            task.cancel()
            return registered.await()
        }
        task.start()
        return try {
            val decoded = task.await()
            moodStore().rememberForecast(profile.id, decoded)
            decoded
        } finally {
            // Removal also runs on failure, so the next ensure call retries instead of reusing a
            // failed Deferred.
            synchronized(tasks) { tasks.remove(key) }
        }
    }

    suspend fun ensureMoodRange(profile: DayBookProfile, from: String, to: String) {
        val key = "${profile.id}|$from|$to"
        val active = synchronized(moodTasks) { moodTasks[key] }
        if (active != null) {
            active.await()
            return
        }
        val task = scope.async(start = CoroutineStart.LAZY) {
            val text = remote().fetchDayMoodsJson(profile, from, to)
            // Decode errors propagate to every waiter; unlike ensure, the range is neither cached
            // nor written to disk.
            json.decodeFromString(MoodDayBookRange.serializer(), text)
        }
        val registered = synchronized(moodTasks) { moodTasks[key] ?: task.also { moodTasks[key] = it } }
        if (registered !== task) {
            task.cancel()
            registered.await()
            return
        }
        task.start()
        try {
            val decoded = task.await()
            moodStore().rememberForecastRange(profile.id, decoded)
        } finally {
            synchronized(moodTasks) { moodTasks.remove(key) }
        }
    }

    fun preloadMoodHistory(profile: HomeProfile, keys: List<String>) =
        preloadMoodHistory(HomeDayBookProfile(profile), keys)

    fun preloadMoodHistory(profile: DayBookProfile, keys: List<String>) {
        val birth = profile.apiBirthTime ?: return
        if (birth.isEmpty()) return
        // Returns early when the mood store reports no missing span for these keys.
        moodStore().missingForecastSpan(profile.id, keys) ?: return
        scope.launch {
            // After the two-second wait the span is looked up again, because another fetch may
            // have filled it meanwhile.
            delay(2_000)
            val latest = moodStore().missingForecastSpan(profile.id, keys) ?: return@launch
            // Failures are swallowed, and an overlapping call with the same from and to joins the
            // active task.
            runCatching { ensureMoodRange(profile, latest.first, latest.second) }
        }
    }

    fun preload(profile: HomeProfile, session: UserSession?) = preload(HomeDayBookProfile(profile), session)

    /** Common-profile preload. */
    fun preload(profile: DayBookProfile, session: UserSession? = null) {
        val birth = profile.apiBirthTime ?: return
        if (birth.isEmpty()) return
        // Background warm-up; errors are discarded and the result is only kept through ensure's
        // caching.
        scope.launch { runCatching { ensure(profile, session = session) } }
    }

    // The raw key passes through stableKey to form the file name.
    private fun fileURL(key: String): File? = directory?.resolve("${stableKey(key)}.json")

    private fun write(json: String, key: String) {
        val url = fileURL(key) ?: return
        runCatching {
            url.parentFile?.mkdirs()
            // Writes to a temp file first and then renames it; if the rename fails, the target is
            // written directly and the temp file removed, and any exception is ignored.
            val temp = File(url.parentFile, "${url.name}.tmp")
            temp.writeText(json)
            if (!temp.renameTo(url)) {
                url.writeText(json)
                temp.delete()
            }
        }
        // Pruning runs after every write attempt, even if the write failed.
        pruneOldFiles()
    }

    private fun pruneOldFiles() {
        val dir = directory ?: return
        // The cutoff is 259,200 seconds back. A file last modified four days ago is deleted, as is
        // any file in the directory past that age, including leftover temp files.
        val cutoff = Instant.now().minusSeconds(3 * 24 * 60 * 60).toEpochMilli()
        dir.listFiles()?.forEach { file -> if (file.lastModified() < cutoff) file.delete() }
    }

    companion object {
        /** Shared instance; replaced by [install]. Tests construct directly. */
        @Volatile
        private var sharedInstance: TodayReferenceDayBookStore? = null
        val shared: TodayReferenceDayBookStore
            get() = sharedInstance ?: synchronized(this) {
                // Double-checked lazy creation; the default instance has no directory, so it
                // caches in memory only until install replaces it.
                sharedInstance ?: TodayReferenceDayBookStore().also { sharedInstance = it }
            }
        fun install(cacheDir: File, remote: () -> DayBookRemote) {
            synchronized(this) {
                // Replaces the shared instance, and the previous instance's memory and in-flight
                // tasks are not carried over.
                sharedInstance = TodayReferenceDayBookStore(File(cacheDir, "daybook"), remote)
            }
        }
        /** Replaces the shared instance, for tests. */
        fun installForTest(store: TodayReferenceDayBookStore) { sharedInstance = store }

        /**
         * Tolerant parsing: unknown keys are ignored, and coerceInputValues lets nulls or unknown
         * enum values fall back to property defaults.
         */
        private val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
            coerceInputValues = true
        }

        fun today(): String = DayKeys.dayKey()

        fun key(profile: HomeProfile, anchor: String): String = key(HomeDayBookProfile(profile), anchor)

        /** Common-profile provider key (`apiBirthTime|gender|anchor`, + `|h-<precision>` while hour-pending). */
        fun key(profile: DayBookProfile, anchor: String): String {
            // Falls back from apiBirthTime to rawBirthTime to id. For example, with id p1, gender
            // rendered as f, no birth times and hour pending with null precision, the key is
            // p1|f|h-|<anchor>.
            val base = "${profile.apiBirthTime ?: profile.rawBirthTime ?: profile.id}|${profile.gender}"
            val precision = if (profile.isHourPending) "|h-${profile.hourPrecision ?: ""}" else ""
            return "$base$precision|$anchor"
        }

        fun stableKey(value: String): String = AppLightInteractionStore.stableKey(value)

        /**
         * Any Exception during decoding yields null, and callers treat it as a miss.
         */
        fun decode(text: String): TodayDayBook? = try {
            json.decodeFromString(TodayDayBook.serializer(), text)
        } catch (e: Exception) {
            null
        }

        /**
         * A cached response is reused only when it carries the current contract fields
         * and its version is at least `daybook-1.7.0`.
         */
        fun isFreshEnoughToReuse(book: TodayDayBook): Boolean =
            book.terms != null &&
                book.months != null &&
                book.day.plain != null &&
                book.copy != null &&
                book.day.mood != null &&
                versionAtLeast(book.version, "daybook-1.7.0")

        private fun versionParts(version: String): List<Int>? {
            if (!version.startsWith("daybook-")) return null
            // Returns null when the prefix is absent or any dotted part is not an integer, for
            // example daybook-1.7.x.
            return version.removePrefix("daybook-").split(".").map { it.toIntOrNull() ?: return null }
        }

        private fun versionAtLeast(version: String, minimum: String): Boolean {
            val a = versionParts(version)
            val b = versionParts(minimum)
            // Non-numeric versions fall back to plain string comparison.
            if (a == null || b == null) return version >= minimum
            // Missing parts count as 0, so daybook-1.7 equals daybook-1.7.0. Parts are compared as
            // integers, so daybook-1.10.0 passes 1.7.0 even though a string comparison would rank
            // it lower.
            for (i in 0 until maxOf(a.size, b.size)) {
                val x = a.getOrElse(i) { 0 }
                val y = b.getOrElse(i) { 0 }
                if (x != y) return x > y
            }
            return true
        }
    }
}
