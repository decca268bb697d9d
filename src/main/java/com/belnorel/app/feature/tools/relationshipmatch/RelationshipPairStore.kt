/*
 * Caches relationship pair books in three tiers: an in-process map, JSON files in a cache
 * subdirectory, and the repository fetch. The `cached` overloads check memory and then disk, and
 * `ensure`/`ensureDemo` fall through to `run`. `run` makes concurrent callers for one key share a
 * single fetch. `install` must be called before anything is read from or written to disk. The
 * `memory` and `tasks` maps are guarded by `lock`.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import com.belnorel.app.core.api.CoreToolRepository
import com.belnorel.app.core.fortune.FortuneDailyCacheStore
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.network.AppJson
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.session.UserSession
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

/**
 * 合盘结果缓存，同 key 只拉取一次。
 *
 * 读取优先级：
 *  1. 进程内存缓存（本次运行刚拿到）；
 *  2. 磁盘缓存（`cacheDir/pairbook/<stable>.json`）；
 *  3. 网络。
 *
 * 网络层面的 in-flight 去重：同 key 并发只发一次，结果写两层缓存。
 */
class RelationshipPairStore(
    private val repository: CoreToolRepository = CoreToolRepository(),
    private val preferences: AppPreferences = AppPreferences.shared,
    private val fetchScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    /**
     * Results already fetched or decoded in this process, keyed by the string from `key` or
     * `demoKey`; they are never evicted.
     */
    private val memory = HashMap<String, RelationshipPairBook>()
    /**
     * Fetches in flight per key; an entry exists only between claiming the key in `run` and
     * `release`.
     */
    private val tasks = HashMap<String, Deferred<RelationshipPairBook>>()
    private val lock = Any()
    /**
     * Stays null until `install` runs; while null, `fileOf` returns null, so only memory and
     * network are used.
     */
    @Volatile
    private var directory: File? = null

    fun install(cacheDir: File) {
        val dir = File(cacheDir, "pairbook")
        // Installing the same directory again returns early, so the revision purge runs at most
        // once per directory change.
        if (dir == directory) return
        dir.mkdirs()
        directory = dir
        purgeStaleCacheIfNeeded(dir)
    }

    /**
     * 缓存有一个契约版本 `youlu.relationship-pair.cache.rev`。
     * 记录的版本与 [cacheRev] 不一致时，清空磁盘上的全部合盘缓存文件，并记下当前版本。
     */
    private fun purgeStaleCacheIfNeeded(dir: File) {
        if (preferences.string(CACHE_REV_FLAG) == cacheRev) return
        // A missing directory yields null and nothing is deleted; failed deletes are ignored and
        // the revision is recorded anyway.
        dir.listFiles()?.forEach { runCatching { it.delete() } }
        preferences.setString(CACHE_REV_FLAG, cacheRev)
    }

    fun cached(primary: HomeProfile, partner: HomeProfile, anchor: String = today(), relation: String = "general"): RelationshipPairBook? =
        cached(key(primary, partner, anchor, relation))

    fun cachedDemo(anchor: String = today()): RelationshipPairBook? = cached(demoKey(anchor))

    private fun cached(key: String): RelationshipPairBook? {
        // A memory hit returns without touching the disk.
        synchronized(lock) { memory[key] }?.let { return it }
        val file = fileOf(key) ?: return null
        val book = runCatching { AppJson.decoder.decodeFromString(RelationshipPairBook.serializer(), file.readText(Charsets.UTF_8)) }.getOrNull()
            ?: return null
        // 缺少必要字段的磁盘缓存视为无效，交给 `ensure()` 重新拉取。
        if (book.copy == null || book.why == null || book.relation == null || book.head.pro == null) return null
        // Promotes a valid disk hit into memory so later lookups skip file reads and decoding.
        synchronized(lock) { memory[key] = book }
        return book
    }

    suspend fun ensure(primary: HomeProfile, partner: HomeProfile, anchor: String = today(), relation: String = "general", session: UserSession?): RelationshipPairBook {
        val k = key(primary, partner, anchor, relation)
        cached(k)?.let { return it }
        return run(k) { repository.fetchRelationshipPair(primary, partner, anchor, relation, session) }
    }

    suspend fun ensureDemo(anchor: String = today()): RelationshipPairBook {
        val k = demoKey(anchor)
        cached(k)?.let { return it }
        return run(k) { repository.fetchRelationshipPairDemo(anchor) }
    }

    private suspend fun run(key: String, fetch: suspend () -> RelationshipPairBook): RelationshipPairBook {
        // Fast path: join a fetch another caller already started.
        synchronized(lock) { tasks[key] }?.let { return it.await() }
        val task = CompletableDeferred<RelationshipPairBook>()
        // Checks again under one lock, because between the fast path and here another caller may
        // have finished (the key is now in memory) or started (the key is now in tasks). Exactly
        // one caller ends up registering `task`.
        val existing: Deferred<RelationshipPairBook>? = synchronized(lock) {
            val pending = tasks[key]
            val resident = if (pending == null) memory[key] else null
            when {
                resident != null -> {
                    task.complete(resident)
                    task
                }
                pending != null -> pending
                else -> {
                    tasks[key] = task
                    null
                }
            }
        }
        // Non-null means either a pending fetch to join or `task` already completed from memory.
        existing?.let { return it.await() }
        // 后台跑网络，写内存 + 落盘；caller 通过 task.await() 拿结果。
        fetchScope.async {
            try {
                val book = fetch()
                synchronized(lock) { memory[key] = book }
                write(book, key)
                // Memory is written before release, so a caller arriving after release finds the
                // result in memory rather than starting a new fetch.
                release(key, task)
                task.complete(book)
            } catch (error: Throwable) {
                // Failures are not cached: the key is freed so the next call fetches again, and
                // every waiter receives the error.
                release(key, task)
                task.completeExceptionally(error)
            }
        }
        return task.await()
    }

    private fun release(key: String, task: Deferred<RelationshipPairBook>) {
        // The identity check removes only the entry this task owns.
        synchronized(lock) { if (tasks[key] === task) tasks.remove(key) }
    }

    private fun fileOf(key: String): File? = directory?.let { File(it, "${stableKey(key)}.json") }

    private fun write(book: RelationshipPairBook, key: String) {
        val file = fileOf(key) ?: return
        val payload = runCatching { AppJson.encoder.encodeToString(RelationshipPairBook.serializer(), book) }.getOrNull() ?: return
        runCatching {
            // Writes to a temporary file and then renames it, so a reader does not see a
            // half-written JSON file. If the rename fails, the code writes directly to the target.
            val tmp = File(file.parentFile, file.name + ".tmp")
            tmp.writeText(payload, Charsets.UTF_8)
            if (!tmp.renameTo(file)) {
                file.writeText(payload, Charsets.UTF_8)
                tmp.delete()
            }
        }
        // Every successful write also sweeps expired files.
        pruneOldFiles()
    }

    private fun pruneOldFiles() {
        val dir = directory ?: return
        val files = dir.listFiles() ?: return
        // 3 × 24 × 3600 × 1000 = 259,200,000 ms, so any file last modified more than three days
        // ago is deleted.
        val cutoff = System.currentTimeMillis() - 3L * 24 * 3600 * 1000
        for (f in files) {
            if (f.lastModified() < cutoff) runCatching { f.delete() }
        }
    }

    companion object {
        val shared: RelationshipPairStore by lazy { RelationshipPairStore() }

        /**
         * Order matters: swapping primary and partner produces a different key, and so a separate
         * cache entry.
         */
        fun key(primary: HomeProfile, partner: HomeProfile, anchor: String, relation: String = "general"): String =
            "r4||${personKey(primary)}||${personKey(partner)}||$anchor||$relation"

        private fun personKey(p: HomeProfile): String {
            // Prefers the API birth time, then the raw birth time, then the id.
            val raw = p.apiBirthTime ?: p.rawBirthTime ?: p.id
            // For example, a pending hour with a null precision adds "|h-".
            val hourSuffix = if (p.isHourPending) "|h-${p.hourPrecision.orEmpty()}" else ""
            return "$raw|${p.gender}$hourSuffix|${p.name}"
        }

        /**
         * Demo entries use their own key prefix, so they never collide with real pairs.
         */
        fun demoKey(anchor: String): String = "r4||demo||$anchor"

        fun today(): String = FortuneDailyCacheStore.todayString()

        // 64 位 FNV-1a，作为缓存文件名。
        private fun stableKey(value: String): String {
            var hash = -0x340d631b7bdddcdbL
            for (byte in value.toByteArray(Charsets.UTF_8)) {
                // Masking with 0xff keeps signed bytes in the range 0–255 before they are mixed
                // in.
                hash = hash xor (byte.toLong() and 0xff)
                hash *= 0x100000001b3L
            }
            // Converting to unsigned gives a hex name with no minus sign; leading zeros are
            // dropped.
            return hash.toULong().toString(16)
        }

        /** 合盘缓存版本；与偏好里记录的版本不一致时，磁盘缓存一律作废。 */
        private const val CACHE_REV_FLAG = "youlu.relationship-pair.cache.rev"
        /**
         * Changing this value makes the next `install` delete all existing disk cache files.
         */
        private const val cacheRev = "r4"
    }
}
