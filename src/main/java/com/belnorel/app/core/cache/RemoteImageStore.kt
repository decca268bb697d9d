/*
 * Loads remote images as Bitmaps through three tiers: a memory LRU cache, a directory of files
 * named by the SHA-256 of the URL, and an HTTP download. image() checks memory and then disk, and
 * only then takes the shared lock to join or start the single download for a key, so concurrent
 * callers for one URL await the same Deferred. A failed download blocks that key for a retry
 * window. A successful download is decoded, stored in memory and written to disk, where a running
 * byte total drives trimming by age and capacity. The memory cache and download limiter sit in the
 * companion, so every instance shares them, and install() must run before shared is read.
 */
package com.belnorel.app.core.cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import com.belnorel.app.core.network.AppHttpRequest
import com.belnorel.app.core.network.AppHttpResponse
import com.belnorel.app.core.network.OkHttpNetworkExecutor
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class RemoteImageStore(
    private val diskDirectory: File,
    private val executor: suspend (AppHttpRequest) -> AppHttpResponse = OkHttpNetworkExecutor.images,
    private val decoder: (ByteArray) -> Bitmap? = ::decodeImage,
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    // SupervisorJob keeps one failing download from cancelling the other tasks in this scope.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // Guards inflightTasks, failureRetryAt, didPerformDiskMaintenance and diskUsageBytes.
    private val lock = Any()
    private val inflightTasks = HashMap<String, Deferred<Bitmap?>>()
    // Maps a key to the time in milliseconds from now() before which image() returns null without
    // trying again.
    private val failureRetryAt = HashMap<String, Long>()
    private var didPerformDiskMaintenance = false
    // Null means the total is unknown, which makes the next saveToDisk rescan the directory.
    private var diskUsageBytes: Long? = null

    init {
        diskDirectory.mkdirs()
    }

    fun cachedImageInMemory(url: String): Bitmap? = memoryCache.get(cacheKey(url))

    suspend fun image(url: String, priority: ImageLoadPriority = ImageLoadPriority.medium): Bitmap? {
        val key = cacheKey(url)
        memoryCache.get(key)?.let { return it }
        scheduleDiskMaintenanceIfNeeded()
        loadFromDisk(key)?.let {
            storeInMemory(it, key)
            return it
        }

        val task: Deferred<Bitmap?>
        val isOwner: Boolean
        synchronized(lock) {
            val retryAt = failureRetryAt[key]
            // For example, a failure recorded at 1,000,000 ms sets retryAt to 1,060,000, so a call
            // at 1,030,000 returns null at once.
            if (retryAt != null && retryAt > now()) return null
            val existing = inflightTasks[key]
            if (existing != null) {
                task = existing
                isOwner = false
            } else {
                // The task runs in the store's scope, not the caller's, so cancelling the caller
                // leaves the download running for any joiners.
                task = scope.async { download(url, key, priority) }
                inflightTasks[key] = task
                isOwner = true
            }
        }

        // Joiners leave the bookkeeping to the owner, which alone clears the entry and records the
        // outcome.
        if (!isOwner) return task.await()
        val result = try {
            task.await()
        } catch (e: CancellationException) {
            // The owner went away; the entry is cleared once the download itself finishes.
            task.invokeOnCompletion {
                // The identity check stops this callback from removing a newer task started later
                // for the same key.
                synchronized(lock) { if (inflightTasks[key] === task) inflightTasks.remove(key) }
            }
            throw e
        }
        synchronized(lock) {
            inflightTasks.remove(key)
            if (result == null) {
                failureRetryAt[key] = now() + failureRetrySeconds * 1000L
                // Only expired entries are pruned, so the map can stay above 80 while every entry
                // is still live.
                if (failureRetryAt.size > 80) {
                    val timestamp = now()
                    failureRetryAt.entries.removeAll { it.value <= timestamp }
                }
            } else {
                failureRetryAt.remove(key)
            }
        }
        return result
    }

    suspend fun prefetch(urls: List<String>) {
        val uniqueUrls = urls.distinct()
        if (uniqueUrls.isEmpty()) return
        scheduleDiskMaintenanceIfNeeded()
        // Each chunk of up to 3 URLs loads concurrently, and the next chunk starts only after the
        // whole previous chunk finishes.
        uniqueUrls.chunked(prefetchConcurrency).forEach { chunk ->
            coroutineScope {
                chunk.map { async { image(it) } }.awaitAll()
            }
        }
    }

    fun clearMemory() {
        memoryCache.evictAll()
    }

    private suspend fun download(url: String, key: String, priority: ImageLoadPriority): Bitmap? {
        // When acquire returns false, the null result is recorded by the owner as an ordinary
        // failure.
        if (!downloadLimiter.acquire(priority)) return null
        return try {
            val response = executor(AppHttpRequest(url = url, httpMethod = "GET", timeoutInterval = 20.0))
            // A non-2xx status returns null, and the finally block still releases the limiter.
            if (response.statusCode !in 200..299) return null
            decoder(response.body)?.also { bitmap ->
                storeInMemory(bitmap, key)
                saveToDisk(response.body, key)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it is not turned into a null result that would be
            // recorded as a failure.
            throw e
        } catch (_: Exception) {
            null
        } finally {
            downloadLimiter.release()
        }
    }

    private fun storeInMemory(bitmap: Bitmap, key: String) {
        memoryCache.put(key, bitmap)
    }

    private fun fileFor(key: String): File = File(diskDirectory, "$key.img")

    private fun loadFromDisk(key: String): Bitmap? {
        val file = fileFor(key)
        if (!file.exists()) return null
        val modified = file.lastModified()
        val currentTime = now()
        val age = currentTime - modified
        // Expired files are deleted on read, even before the maintenance scan has run.
        if (age > diskMaxAgeMs) {
            removeDiskFile(file, file.length())
            return null
        }
        val bitmap = try {
            decoder(file.readBytes())
        } catch (_: Exception) {
            null
        }
        if (bitmap == null) {
            removeDiskFile(file, file.length())
            return null
        }
        // A file last touched 36 hours ago gets its timestamp reset, while one touched 2 hours ago
        // is left alone.
        if (age >= diskAccessRefreshIntervalMs) {
            file.setLastModified(currentTime)
        }
        return bitmap
    }

    private fun saveToDisk(data: ByteArray, key: String) {
        val destination = fileFor(key)
        // The old size is read before the overwrite so the running total can subtract the replaced
        // file.
        val existingSize = if (destination.exists()) destination.length() else 0L
        try {
            diskDirectory.mkdirs()
            val temporary = File(diskDirectory, "$key.img.tmp")
            temporary.writeBytes(data)
            // If the rename onto an existing file fails, the destination is deleted and the rename
            // is tried once more.
            if (!temporary.renameTo(destination)) {
                destination.delete()
                temporary.renameTo(destination)
            }
            synchronized(lock) {
                diskUsageBytes?.let {
                    // For example, a total of 100 MB with a 2 MB file replaced by 3 MB gives 101
                    // MB.
                    diskUsageBytes = maxOf(it - existingSize + data.size, 0L)
                }
                if (diskUsageBytes == null || diskUsageBytes!! > diskCapacity) {
                    // Rescan the directory when the total is unknown or over capacity.
                    diskUsageBytes = trimDiskCacheIfNeeded()
                }
            }
        } catch (_: Exception) {
            // Disk caching is best-effort.
        }
    }

    private fun scheduleDiskMaintenanceIfNeeded() {
        synchronized(lock) {
            // The flag makes the background scan start at most once per instance.
            if (didPerformDiskMaintenance) return
            didPerformDiskMaintenance = true
        }
        scope.launch {
            synchronized(lock) {
                // The scan fills in the total only if a saveToDisk call has not already set it.
                if (diskUsageBytes == null) diskUsageBytes = trimDiskCacheIfNeeded()
            }
        }
    }

    private fun trimDiskCacheIfNeeded(): Long? {
        class Retained(val file: File, val date: Long, val size: Long)

        // If the directory cannot be listed, the result is null, so the total stays unknown and
        // the next save rescans.
        val files = diskDirectory.listFiles() ?: return null
        val expirationBoundary = now() - diskMaxAgeMs
        val retained = ArrayList<Retained>()
        var total = 0L
        files.forEach { file ->
            if (!file.isFile || file.name.startsWith(".")) return@forEach
            val date = file.lastModified()
            // An expired file is still counted when its delete fails.
            if (date < expirationBoundary && file.delete()) return@forEach
            val size = file.length()
            retained += Retained(file, date, size)
            total += size
        }
        // For example, with a 170 MiB total, the oldest files are deleted until at most 160 MiB
        // remains.
        if (total > diskCapacity) {
            // Delete the oldest files until the total fits the capacity again.
            for (entry in retained.sortedBy { it.date }) {
                if (entry.file.delete()) {
                    total -= entry.size
                    if (total <= diskCapacity) break
                }
            }
        }
        return maxOf(total, 0L)
    }

    private fun removeDiskFile(file: File, knownSize: Long) {
        if (file.delete()) {
            synchronized(lock) {
                diskUsageBytes?.let { diskUsageBytes = maxOf(it - knownSize, 0L) }
            }
        }
    }

    companion object {
        private const val diskCapacity = 160L * 1024L * 1024L
        private const val diskMaxAgeMs = 30L * 24L * 60L * 60L * 1000L
        // Refresh the modified timestamp once per day so frequently viewed images
        // keep their recency while avoiding a filesystem write on every display.
        private const val diskAccessRefreshIntervalMs = 24L * 60L * 60L * 1000L
        private const val decodeMaxPixelSize = 1024
        private const val failureRetrySeconds = 60L
        private const val prefetchConcurrency = 3
        /**
         * The budget is 72 MiB, measured by each Bitmap's byteCount.
         */
        private val memoryCache = object : LruCache<String, Bitmap>(72 * 1024 * 1024) {
            override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
        }
        private val downloadLimiter = ImageDownloadLimiter(prefetchConcurrency)
        @Volatile private var sharedInstance: RemoteImageStore? = null

        val shared: RemoteImageStore
            get() = sharedInstance ?: error("RemoteImageStore 未安装：请在 Application 里调用 RemoteImageStore.install(context)")

        /**
         * Each call replaces the previously installed instance, which is not stopped.
         */
        fun install(context: Context): RemoteImageStore =
            RemoteImageStore(File(context.applicationContext.cacheDir, "RemoteImages")).also {
                sharedInstance = it
            }

        /**
         * Gives 64 lowercase hex characters, which also serve as the file name stem.
         */
        fun cacheKey(url: String): String =
            MessageDigest.getInstance("SHA-256")
                .digest(url.toByteArray(Charsets.UTF_8))
                .joinToString(separator = "") { byte -> "%02x".format(byte) }

        fun decodeImage(data: ByteArray): Bitmap? {
            // This first pass reads only the dimensions; a width or height of 0 or less means the
            // data is not a decodable image.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(data, 0, data.size, bounds)
            val width = bounds.outWidth
            val height = bounds.outHeight
            if (width <= 0 || height <= 0) return null

            var sampleSize = 1
            // For a longest side of 4000, 4000/2 = 2000 ≥ 1024 doubles the sample size to 2, and
            // 4000/4 = 1000 < 1024 stops the loop.
            while (maxOf(width, height) / (sampleSize * 2) >= decodeMaxPixelSize) {
                sampleSize *= 2
            }

            val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            val decoded = BitmapFactory.decodeByteArray(data, 0, data.size, options) ?: return null
            val longestSide = maxOf(decoded.width, decoded.height)
            if (longestSide <= decodeMaxPixelSize) return decoded

            // For example, a 2000×1500 decode gives a scale of 0.512 and an output of 1024×768,
            // and neither side drops below 1.
            val scale = decodeMaxPixelSize.toFloat() / longestSide
            val scaledWidth = maxOf((decoded.width * scale).toInt(), 1)
            val scaledHeight = maxOf((decoded.height * scale).toInt(), 1)
            return Bitmap.createScaledBitmap(decoded, scaledWidth, scaledHeight, true)
        }
    }
}
