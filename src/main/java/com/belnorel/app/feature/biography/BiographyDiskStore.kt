package com.belnorel.app.feature.biography

import com.belnorel.app.core.network.AppJson
import java.io.File
import kotlinx.serialization.KSerializer

/**
 * Keyed JSON persistence under the app cache directory. Each key maps to one
 * JSON file; entries older than 30 days are treated as missing. Any failure
 * is a miss, never an error.
 */
class BiographyDiskStore(private var directory: File? = null) {
    /**
     * 2,592,000,000 ms exceeds Int range, so the math must stay in Long.
     */
    private val maxAgeMillis = 30L * 24 * 60 * 60 * 1000 // 30 days

    fun install(cacheDir: File) {
        val dir = File(cacheDir, "biography")
        dir.mkdirs()
        directory = dir
    }

    /**
     * Before install, directory is null: reads miss and writes are dropped.
     */
    private fun file(key: String): File? = directory?.let { File(it, "${stableKey(key)}.json") }

    fun <T> read(key: String, serializer: KSerializer<T>): T? {
        val file = file(key) ?: return null
        if (!file.exists()) return null
        // An entry exactly 30 days old already misses. A clock moved backwards gives a negative
        // age, so the entry counts as fresh.
        if (System.currentTimeMillis() - file.lastModified() >= maxAgeMillis) return null
        return try {
            AppJson.decoder.decodeFromString(serializer, file.readText())
        } catch (_: Throwable) {
            null
        }
    }

    fun <T> write(key: String, value: T, serializer: KSerializer<T>) {
        val file = file(key) ?: return
        // Write failures are swallowed, so the caller never learns the entry was not saved.
        runCatching {
            // Write to a temp file and rename it over the target; copy the contents if the rename fails.
            val tmp = File(file.parentFile, "${file.name}.tmp")
            tmp.writeText(AppJson.encoder.encodeToString(serializer, value))
            if (!tmp.renameTo(file)) {
                file.writeText(tmp.readText())
                tmp.delete()
            }
        }
    }

    companion object {
        /** FNV-1a (64-bit) of the UTF-8 bytes, as unsigned hex: filesystem-safe. */
        fun stableKey(value: String): String {
            var h = -0x340d631b7bdddcdbL // 0xcbf29ce484222325 as signed
            // Long multiplication wraps modulo 2^64, as 64-bit FNV requires, so no mask is needed.
            for (b in value.toByteArray()) h = (h xor (b.toLong() and 0xff)) * 0x100000001b3L
            return java.lang.Long.toUnsignedString(h, 16)
        }

        val shared = BiographyDiskStore()
    }
}
