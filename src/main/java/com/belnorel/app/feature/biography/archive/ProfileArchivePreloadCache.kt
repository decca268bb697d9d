/*
 * Caches profile archive analyses in a six-entry least-recently-used memory map and as JSON
 * records on disk, and keeps at most one registered loading task per key. taskOrInsert hands each
 * new task an id, and the task reports progress through publish and ends with finish; both calls
 * are ignored once that id no longer matches the key's current task. Subscribers get the latest
 * partial result replayed, then every later one, and finish drops partial state and listeners
 * before caching only results with remote data. One lock guards all maps, while listener callbacks
 * run outside it. remove(profileId) matches keys that begin with the profile id followed by "|".
 */
package com.belnorel.app.feature.biography.archive

import com.belnorel.app.core.cache.CacheKeyEncoding
import com.belnorel.app.core.network.AppJson
import kotlinx.coroutines.Deferred
import kotlinx.serialization.Serializable
import java.io.File

/**
 * The injectable clock stamps disk records and decides their expiry.
 */
class ProfileArchivePreloadCache(private val now: () -> Long = { System.currentTimeMillis() }) {
    private val lock = Any()
    private val analysisByKey = mutableMapOf<String, ProfileArchiveAnalysis>()
    private val taskByKey = mutableMapOf<String, Deferred<ProfileArchiveAnalysis>>()
    private val taskIdByKey = mutableMapOf<String, Long>()
    private val partialByKey = mutableMapOf<String, ProfileArchiveAnalysis>()
    private val partialListenersByKey = mutableMapOf<String, MutableMap<Long, (ProfileArchiveAnalysis) -> Unit>>()
    private val memoryOrder = mutableListOf<String>()
    private var nextTaskId = 0L
    private var nextSubscriptionId = 0L
    private var diskDirectory: File? = null

    // Until this is called, diskFile returns null, so every disk read, write and trim is skipped.
    // The directory itself is created later, by finish or removeAll.
    fun install(cacheDir: File) {
        synchronized(lock) {
            val directory = File(cacheDir, "ProfileArchive")
            if (diskDirectory == directory) return
            diskDirectory = directory
        }
    }

    fun analysis(key: String): ProfileArchiveAnalysis? = synchronized(lock) {
        // A memory hit refreshes its recency and never reads the disk.
        analysisByKey[key]?.also { touchMemoryKey(key) }?.let { return it }
        val file = diskFile(key) ?: return null
        val record = runCatching {
            AppJson.decoder.decodeFromString(DiskRecord.serializer(), file.readText(Charsets.UTF_8))
        }.getOrNull()
        // Unreadable, mismatched, expired or local-only records are dropped from disk.
        if (record == null || record.key != key || now() - record.savedAt > diskMaxAgeMs || !record.analysis.hasRemoteData) {
            runCatching { file.delete() }
            return null
        }
        // A valid disk record is promoted into memory, which may evict the least recently used
        // entry.
        remember(record.analysis, key)
        return record.analysis
    }

    fun task(key: String): Deferred<ProfileArchiveAnalysis>? = synchronized(lock) { taskByKey[key] }

    fun taskOrInsert(
        key: String,
        makeTask: (Long) -> Deferred<ProfileArchiveAnalysis>
    ): ActiveTask = synchronized(lock) {
        val existingTask = taskByKey[key]
        val existingID = taskIdByKey[key]
        // Only a cancelled task is replaced; a running one is shared by all callers for the key.
        if (existingTask != null && existingID != null && !existingTask.isCancelled) {
            return ActiveTask(existingID, existingTask)
        }

        // Overwriting the id makes publish and finish from any earlier task for this key no-ops.
        val taskID = ++nextTaskId
        val task = makeTask(taskID)
        taskByKey[key] = task
        taskIdByKey[key] = taskID
        // Partials and listeners that belonged to a replaced task are discarded with it.
        partialByKey.remove(key)
        partialListenersByKey.remove(key)
        ActiveTask(taskID, task)
    }

    // A null listener yields a null id, which unsubscribe accepts and ignores.
    fun subscribe(key: String, listener: ((ProfileArchiveAnalysis) -> Unit)?): Long? {
        listener ?: return null
        val (subscriptionID, current) = synchronized(lock) {
            val id = ++nextSubscriptionId
            partialListenersByKey.getOrPut(key) { mutableMapOf() }[id] = listener
            id to partialByKey[key]
        }
        // Replay the latest partial result to the new listener outside the lock.
        current?.let(listener)
        return subscriptionID
    }

    fun unsubscribe(subscriptionId: Long?, key: String) {
        subscriptionId ?: return
        synchronized(lock) {
            partialListenersByKey[key]?.remove(subscriptionId)
            // Empty listener maps are dropped so no key lingers without subscribers.
            if (partialListenersByKey[key].orEmpty().isEmpty()) partialListenersByKey.remove(key)
        }
    }

    fun publish(analysis: ProfileArchiveAnalysis, key: String, taskId: Long) {
        val listeners = synchronized(lock) {
            if (taskIdByKey[key] != taskId) return
            partialByKey[key] = analysis
            // The listeners are copied under the lock, so callbacks may subscribe or unsubscribe
            // without changing the list being iterated.
            partialListenersByKey[key]?.values?.toList().orEmpty()
        }
        listeners.forEach { it(analysis) }
    }

    fun finish(analysis: ProfileArchiveAnalysis, key: String, taskId: Long) {
        synchronized(lock) {
            if (taskIdByKey[key] != taskId) return
            taskByKey.remove(key)
            taskIdByKey.remove(key)
            partialByKey.remove(key)
            partialListenersByKey.remove(key)
            // Results without remote data end the task but are never cached, which matches
            // analysis discarding such records from disk.
            if (!analysis.hasRemoteData) return

            remember(analysis, key)
            diskDirectory?.let { directory ->
                val encoded = runCatching {
                    // If encoding fails, the result stays in memory only.
                    AppJson.encoder.encodeToString(DiskRecord.serializer(), DiskRecord(key, now(), analysis))
                }.getOrNull() ?: return@let
                runCatching {
                    directory.mkdirs()
                    // The non-null assertion holds because diskDirectory was non-null in this
                    // branch.
                    val target = diskFile(key)!!
                    // Write to a temporary file first, then move it over the target.
                    val temporary = File(directory, target.name + ".tmp")
                    temporary.writeText(encoded, Charsets.UTF_8)
                    // If the rename fails, the old target is deleted and the rename retried; any
                    // exception is swallowed by runCatching.
                    if (!temporary.renameTo(target)) {
                        target.delete()
                        temporary.renameTo(target)
                    }
                }
                // Trimming runs even when the write failed.
                trimDiskIfNeeded()
            }
        }
    }

    fun remove(profileId: String) = synchronized(lock) {
        val prefix = "$profileId|"
        analysisByKey.keys.removeAll { it.startsWith(prefix) }
        memoryOrder.removeAll { it.startsWith(prefix) }
        // Matching tasks are cancelled and their bookkeeping cleared, so their later finish calls
        // do nothing.
        taskByKey.keys.filter { it.startsWith(prefix) }.forEach { key ->
            taskByKey[key]?.cancel()
            taskByKey.remove(key)
            taskIdByKey.remove(key)
            partialByKey.remove(key)
            partialListenersByKey.remove(key)
        }
        // File names are encoded, so each record is decoded to read its stored key; unreadable
        // files stay on disk.
        removeDiskRecords { it.startsWith(prefix) }
    }

    fun removeAll(): Unit = synchronized(lock) {
        // Every task is cancelled and all ids are cleared, so later publish or finish calls are
        // ignored.
        taskByKey.values.forEach { it.cancel() }
        taskByKey.clear()
        taskIdByKey.clear()
        partialByKey.clear()
        partialListenersByKey.clear()
        analysisByKey.clear()
        memoryOrder.clear()
        diskDirectory?.let { directory ->
            runCatching { directory.deleteRecursively() }
            runCatching { directory.mkdirs() }
        }
    }

    // Running tasks and disk records are kept.
    fun clearMemory() = synchronized(lock) {
        analysisByKey.clear()
        memoryOrder.clear()
    }

    internal val memoryCount: Int
        get() = synchronized(lock) { analysisByKey.size }

    class ActiveTask(val id: Long, val task: Deferred<ProfileArchiveAnalysis>)

    private fun remember(analysis: ProfileArchiveAnalysis, key: String) {
        analysisByKey[key] = analysis
        touchMemoryKey(key)
        // Evict the least recently used entries beyond the memory limit.
        while (memoryOrder.size > memoryEntryLimit) {
            // The front of memoryOrder is the least recently used key; storing a seventh key
            // evicts the oldest one.
            analysisByKey.remove(memoryOrder.removeAt(0))
        }
    }

    private fun touchMemoryKey(key: String) {
        // Removing before adding keeps each key once in the order list, at the most recent end.
        memoryOrder.removeAll { it == key }
        memoryOrder.add(key)
    }

    private fun diskFile(key: String): File? {
        val directory = diskDirectory ?: return null
        // The stored record key is compared on read in case two keys encode to the same file name.
        return File(directory, CacheKeyEncoding.fileNameComponent(key) + ".json")
    }

    private fun removeDiskRecords(matches: (String) -> Boolean) {
        val directory = diskDirectory ?: return
        directory.listFiles()?.forEach { file ->
            val record = runCatching {
                AppJson.decoder.decodeFromString(DiskRecord.serializer(), file.readText(Charsets.UTF_8))
            }.getOrNull()
            if (record != null && matches(record.key)) runCatching { file.delete() }
        }
    }

    private fun trimDiskIfNeeded() {
        val directory = diskDirectory ?: return
        // Every file counts toward the limit, including leftover .tmp files.
        val files = directory.listFiles { file -> file.isFile }?.toMutableList() ?: return
        if (files.size <= diskEntryLimit) return
        // Oldest files are deleted first.
        files.sortBy { it.lastModified() }
        // With 50 files, the 2 with the oldest modification times are deleted.
        files.take(files.size - diskEntryLimit).forEach { file -> runCatching { file.delete() } }
    }

    @Serializable
    private data class DiskRecord(
        val key: String,
        val savedAt: Long,
        val analysis: ProfileArchiveAnalysis
    )

    companion object {
        val shared by lazy { ProfileArchivePreloadCache() }
        private const val memoryEntryLimit = 6
        private const val diskEntryLimit = 48
        /**
         * 30 days: 30 × 24 × 60 × 60 × 1,000 = 2,592,000,000 ms.
         */
        private const val diskMaxAgeMs = 30L * 24L * 60L * 60L * 1_000L
    }
}
