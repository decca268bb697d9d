/*
 * Caches schedule-pick results in memory, keyed by profile, query and day, and can mirror them to
 * one JSON file in an installed directory. Every map access runs under lock. The first access
 * after install or reset loads the file through loadDiskIfNeeded. store rewrites the whole file
 * from a snapshot on a single background thread. warm fetches the default query in the background
 * and uses the warming set so that overlapping calls for one key fetch only once.
 */
package com.belnorel.app.feature.tools.schedulememo

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.network.AppJson
import com.belnorel.app.core.session.UserSession
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

// 日期测算缓存：同档案同键直接复用，不重复请求后端。
// 内存为主、可选写入磁盘；键里带当天日期，只保留当天的键。
object SchedulePickCache {
    /**
     * A store leaves at most this many entries behind.
     */
    private const val maxEntries = 8
    private val lock = Any()
    private var memory = linkedMapOf<String, SchedulePickBook>()
    private var diskLoaded = false
    private val warming = HashSet<String>()
    /**
     * This is volatile because store reads it through fileOrNull after leaving the lock.
     */
    @Volatile private var cacheDirectory: File? = null
    /**
     * One daemon thread runs the writes in submission order, so an older snapshot never lands
     * after a newer one. Being a daemon, it does not keep the process alive.
     */
    private val writer: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "schedule-pick-cache").apply { isDaemon = true }
    }
    private val dayFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US)
    private val mapSerializer = MapSerializer(String.serializer(), SchedulePickBook.serializer())

    /** 设置缓存目录，打开磁盘持久化。 */
    fun install(cacheDir: File) = synchronized(lock) {
        // Paths are compared as absolute paths, so installing the same directory again keeps the
        // data already loaded.
        if (cacheDirectory?.absolutePath != cacheDir.absolutePath) {
            cacheDirectory = cacheDir
            diskLoaded = false // 换个目录下次读取时重新从盘加载
        }
    }

    internal fun resetForTest() = synchronized(lock) {
        memory = linkedMapOf()
        diskLoaded = false
        warming.clear()
        cacheDirectory = null
    }

    /** 档案+事项+窗口+偏好+当天 → 缓存键。预览档案统一归入"general"桶。 */
    fun key(
        profile: HomeProfile,
        event: String,
        range: SchedulePickRange,
        prefer: SchedulePickPrefer,
        now: LocalDate = LocalDate.now(),
    ): String {
        // For example, a preview profile asking month/any gives
        // "general|<event>|month|any|<yyyy-MM-dd>". Every preview profile therefore shares one
        // entry per query and day.
        val identity = if (profile.isPreview) {
            listOf("general")
        } else {
            listOf(
                profile.id,
                profile.apiBirthTime.orEmpty(),
                profile.gender.toString(),
                profile.hourPrecision.orEmpty(),
            )
        }
        val parts = identity + listOf(event, range.rawValue, prefer.rawValue, dayFormatter.format(now))
        return parts.joinToString("|")
    }

    fun book(key: String): SchedulePickBook? = synchronized(lock) {
        loadDiskIfNeeded()
        memory[key]
    }

    /** 存入，并顺手清掉非当天的旧键。 */
    fun store(book: SchedulePickBook, key: String, today: LocalDate = LocalDate.now()) {
        val snapshot = synchronized(lock) {
            loadDiskIfNeeded()
            memory[key] = book
            // This local string shadows the parameter. Only keys ending in "|" plus that day
            // survive the rebuild, which keeps the insertion order.
            val today = "|" + dayFormatter.format(today)
            memory = linkedMapOf<String, SchedulePickBook>().also { trimmed ->
                memory.forEach { (existingKey, value) -> if (existingKey.endsWith(today)) trimmed[existingKey] = value }
            }
            // One store adds at most one key, so dropping a single entry restores the limit. The
            // dropped entry is the earliest-inserted key other than the one just stored.
            if (memory.size > maxEntries) {
                memory.keys.firstOrNull { it != key }?.let { memory.remove(it) }
            }
            // The copy is taken inside the lock so the background encoder sees a stable map.
            memory.toMap()
        }
        val file = fileOrNull() ?: return
        // 写盘放后台线程。
        writer.execute {
            runCatching {
                val text = AppJson.encoder.encodeToString(mapSerializer, snapshot)
                // tmp+rename：同分区原子覆盖，读盘端绝不会看到半截 JSON。
                val tmp = File(file.parentFile, file.name + ".tmp")
                tmp.writeText(text)
                // If the rename fails, the file is written directly instead. Any exception is
                // swallowed by runCatching.
                if (!tmp.renameTo(file)) {
                    file.writeText(text)
                    tmp.delete()
                }
            }
        }
    }

    /** 后台静默预热默认组合；同键已缓存或正在预热则跳过，失败静默。 */
    suspend fun warm(profile: HomeProfile, session: UserSession, repository: ScheduleMemoRepository = ScheduleMemoRepository()) {
        val query = ScheduleMemoViewModel.defaultQuery
        val warmKey = key(profile, query.event, query.range, query.prefer)
        if (!beginWarm(warmKey)) return
        val book = runCatching {
            repository.fetchSchedulePick(profile, query.event, query.range, query.prefer, session)
        }.getOrNull()
        // A failed fetch stores nothing, and endWarm still runs so that a later warm can retry.
        if (book != null) store(book, warmKey)
        endWarm(warmKey)
    }

    private fun beginWarm(key: String): Boolean = synchronized(lock) {
        loadDiskIfNeeded()
        if (memory.containsKey(key) || warming.contains(key)) return false
        warming.add(key)
        true
    }

    private fun endWarm(key: String) = synchronized(lock) {
        warming.remove(key)
    }

    private fun fileOrNull(): File? = cacheDirectory?.let { File(it, "schedule-pick-cache.json") }

    // 首次访问时从磁盘载入内存，非当天的键丢弃不读回内存。
    private fun loadDiskIfNeeded() {
        if (diskLoaded) return
        // The flag is set before reading, so a missing or unreadable file is not read again until
        // another directory is installed or the cache is reset.
        diskLoaded = true
        val file = fileOrNull() ?: return
        val decoded = runCatching {
            AppJson.decoder.decodeFromString(mapSerializer, file.readText())
        }.getOrNull() ?: return
        val today = "|" + dayFormatter.format(LocalDate.now())
        // A successful read replaces the in-memory map instead of merging into it.
        memory = linkedMapOf<String, SchedulePickBook>().also { fresh ->
            decoded.forEach { (key, value) -> if (key.endsWith(today)) fresh[key] = value }
        }
    }
}
