/*
 * Caches image bytes under string keys in two tiers: an in-memory map capped by total byte size
 * and a directory of files named by the SHA-256 hex of the key. data checks memory first, then
 * reads the file on the IO dispatcher, deletes expired or unreadable files, and copies disk hits
 * into memory. store writes both tiers and then trims the directory by age and total size. One
 * Mutex serializes every public call, guarding the map, the byte counter and the disk work. Until
 * install or installForTest sets a directory, only the memory tier is used.
 */
package com.belnorel.app.feature.tools.homearrangement

import android.content.Context
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object YangzhaiPlanImageCache {
    /**
     * Held across disk IO as well, so data, store and removeAll never interleave with each other.
     */
    private val lock = Mutex()
    private val memory = LinkedHashMap<String, ByteArray>()
    /**
     * Running sum of the value sizes in memory, updated on every put and remove so eviction never
     * has to rescan the map.
     */
    private var memoryBytes = 0
    private var directory: File? = null
    private const val memoryCapacity = 40 * 1024 * 1024
    private const val diskCapacity = 180L * 1024L * 1024L
    /**
     * Thirty days in milliseconds (2,592,000,000), checked against a file's modification time both
     * on read and during trims.
     */
    private const val diskMaxAgeMillis = 30L * 24L * 60L * 60L * 1000L

    fun install(context: Context) {
        val root = File(context.applicationContext.cacheDir, "YangzhaiPlanImages").also { it.mkdirs() }
        directory = root
    }

    internal fun installForTest(dir: File?) {
        dir?.mkdirs()
        directory = dir
        memory.clear()
        memoryBytes = 0
    }

    suspend fun data(key: String): ByteArray? = lock.withLock {
        memory[key]?.let { bytes ->
            touchMemoryKey(key)
            return@withLock bytes
        }
        val file = fileFor(key) ?: return@withLock null
        val data = withContext(Dispatchers.IO) {
            if (!file.isFile) return@withContext null
            // Age counts from lastModified, and store rewrites the file, so storing a key again
            // restarts its thirty days.
            if (System.currentTimeMillis() - file.lastModified() > diskMaxAgeMillis) {
                file.delete()
                return@withContext null
            }
            runCatching { file.readBytes() }.getOrElse {
                file.delete()
                null
            }
        } ?: return@withLock null
        storeInMemory(data, key)
        data
    }

    suspend fun store(data: ByteArray, key: String) {
        lock.withLock {
            // Empty arrays are dropped and never reach either tier.
            if (data.isEmpty()) return@withLock
            storeInMemory(data, key)
            val file = fileFor(key) ?: return@withLock
            withContext(Dispatchers.IO) {
                runCatching {
                    // The data goes to a sibling .tmp file first so the final name is replaced by
                    // a complete file when the rename works. If the rename fails, the data is
                    // written directly. Any IO error here is swallowed by runCatching.
                    val temp = File(file.parentFile, "${file.name}.tmp")
                    temp.writeBytes(data)
                    if (!temp.renameTo(file)) {
                        file.writeBytes(data)
                        temp.delete()
                    }
                }
                // Trimming runs after every store, even when the write failed.
                trimDiskIfNeeded()
            }
        }
    }

    suspend fun removeAll() {
        lock.withLock {
            memory.clear()
            memoryBytes = 0
            directory?.let { dir ->
                withContext(Dispatchers.IO) {
                    dir.deleteRecursively()
                    dir.mkdirs()
                }
            }
        }
    }

    // Evicts least recently used entries (insertion order) until under the memory limit.
    private fun storeInMemory(data: ByteArray, key: String) {
        // Subtract the old value first so storing the same key twice is not counted twice.
        memory.remove(key)?.let { memoryBytes -= it.size }
        memory[key] = data
        memoryBytes += data.size
        while (memoryBytes > memoryCapacity) {
            val oldest = memory.keys.firstOrNull() ?: break
            memory.remove(oldest)?.let { memoryBytes -= it.size }
        }
    }

    private fun touchMemoryKey(key: String) {
        // Removing and reinserting moves the key to the end of the insertion order, so it becomes
        // the last candidate for eviction.
        val bytes = memory.remove(key) ?: return
        memory[key] = bytes
    }

    private fun fileFor(key: String): File? {
        val dir = directory ?: return null
        // The hash gives a fixed 64-character lowercase hex name whatever characters the key
        // holds; bytes 0x0a, 0xff become "0aff".
        val digest = MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8))
        val name = digest.joinToString("") { byte -> "%02x".format(byte) }
        return File(dir, "$name.img")
    }

    private fun trimDiskIfNeeded() {
        val dir = directory ?: return
        val files = dir.listFiles()?.filter { it.isFile && !it.name.startsWith(".") } ?: return
        val now = System.currentTimeMillis()
        var total = 0L
        val retained = mutableListOf<Triple<File, Long, Long>>()
        files.forEach { file ->
            val modified = file.lastModified()
            if (now - modified > diskMaxAgeMillis) {
                file.delete()
            } else {
                val length = file.length()
                total += length
                retained += Triple(file, modified, length)
            }
        }
        if (total <= diskCapacity) return
        // Oldest files go first. Example: retained files of 100, 60 and 40 MiB total 200 MiB; if
        // the 100 MiB file is the oldest, deleting it leaves 100 MiB and the next check returns.
        retained.sortedBy { it.second }.forEach { (file, _, size) ->
            if (total <= diskCapacity) return
            file.delete()
            total -= size
        }
    }
}
