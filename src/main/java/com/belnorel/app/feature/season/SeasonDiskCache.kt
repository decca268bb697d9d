/*
 * Stores values as JSON files, one per key, each wrapped in an envelope with its save time in
 * epoch seconds. save encodes the value, writes it to a .tmp sibling, renames that over the target
 * and then trims the directory. value decodes the file and deletes it when it can't be read or is
 * too old. One mutex per instance orders these calls, and the file work runs on the IO dispatcher.
 */
package com.belnorel.app.feature.season

import com.belnorel.app.core.cache.CacheKeyEncoding
import java.io.File
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

class SeasonDiskCache(
    private val directoryProvider: () -> File = { File(SeasonRuntime.cacheDir, "SeasonData") },
) {
    // The lock is per instance, so a separate SeasonDiskCache on the same directory is not ordered
    // against this one.
    private val mutex = Mutex()

    @Serializable
    private class Envelope<T>(val savedAt: Double, val value: T)

    // Returns the cached value, or null (removing the file) when it is missing, unreadable or older than maxAge seconds.
    suspend fun <T> value(serializer: KSerializer<T>, key: String, maxAge: Long): T? = mutex.withLock {
        withContext(Dispatchers.IO) {
            val file = fileUrl(key)
            val envelope = try {
                seasonJson.decodeFromString(Envelope.serializer(serializer), file.readText())
            } catch (e: Exception) {
                null
            }
            // Example: savedAt 1000.0, now 1400.5 and maxAge 300 give an age of 400.5, so the
            // entry is dropped; an age exactly equal to maxAge is kept.
            if (envelope == null || nowSeconds() - envelope.savedAt > maxAge) {
                file.delete()
                return@withContext null
            }
            envelope.value
        }
    }

    suspend fun <T> save(serializer: KSerializer<T>, value: T, key: String) = mutex.withLock {
        withContext(Dispatchers.IO) {
            // If encoding fails, the save is dropped and any earlier file for the key stays as it
            // was.
            val payload = try {
                seasonJson.encodeToString(Envelope.serializer(serializer), Envelope(nowSeconds(), value))
            } catch (e: Exception) {
                return@withContext
            }

            try {
                val directory = directoryProvider()
                // The provider is called on each use, so the directory is created again here
                // before the write.
                directory.mkdirs()
                val target = fileUrl(key)
                // The .tmp suffix keeps half-written files out of trimIfNeeded's count.
                val temporary = File(target.parentFile, "${target.name}.tmp")
                temporary.writeText(payload)
                // Fall back to replacing the target when a direct rename is not possible.
                if (!temporary.renameTo(target)) {
                    target.delete()
                    temporary.renameTo(target)
                }
            } catch (e: Exception) {
                return@withContext
            }

            // Trimming runs only after a write that threw no exception.
            trimIfNeeded()
        }
    }

    private fun fileUrl(key: String): File =
        File(directoryProvider(), "${CacheKeyEncoding.fileNameComponent(key)}.json")

    private fun nowSeconds(): Double = Instant.now().toEpochMilli() / 1000.0

    // Deletes the oldest cache files once there are more than FILE_LIMIT of them.
    private fun trimIfNeeded() {
        val files = directoryProvider()
            .listFiles { file -> file.isFile && !file.name.startsWith(".") && !file.name.endsWith(".tmp") }
            ?.sortedBy { it.lastModified() }
            ?: return
        // Example: with 125 files, take(5) deletes the five with the oldest modification times.
        if (files.size <= FILE_LIMIT) return

        files.take(files.size - FILE_LIMIT).forEach { it.delete() }
    }

    companion object {
        val shared: SeasonDiskCache by lazy { SeasonDiskCache() }
        private const val FILE_LIMIT = 120
    }
}
