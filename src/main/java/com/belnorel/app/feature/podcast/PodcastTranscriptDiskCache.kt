/*
 * Caches transcript payloads on disk as one JSON file per article, each wrapped in a record
 * stamped with its save time. Reads drop and delete entries that fail to decode or are older than
 * seven days. Writes go through a temp file, then prune the directory down to the 24 most recently
 * modified JSON files. Both public methods are synchronized on the instance, so calls through one
 * cache don't interleave.
 */
package com.belnorel.app.feature.podcast

import com.belnorel.app.core.cache.CacheKeyEncoding
import java.io.File
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class PodcastTranscriptDiskCache(
    private val directory: File,
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
    }

    init {
        directory.mkdirs()
    }

    @Synchronized
    fun payload(articleID: String): PodcastTranscriptPayload? {
        val file = fileFor(articleID)
        val record = runCatching {
            json.decodeFromString(Record.serializer(), file.readText())
        }.getOrNull()
        val cutoff = now() - MAX_AGE_MS
        // A missing file also ends up here, because readText throws and the record becomes null.
        // An entry saved exactly at the cutoff is still kept.
        if (record == null || record.savedAt < cutoff) {
            file.delete()
            return null
        }
        return record.payload
    }

    @Synchronized
    fun save(payload: PodcastTranscriptPayload, articleID: String) {
        val encoded = runCatching {
            json.encodeToString(
                Record.serializer(),
                Record(
                    savedAt = now(),
                    payload = payload,
                ),
            )
        }.getOrNull() ?: return

        runCatching {
            val file = fileFor(articleID)
            // Write to a temporary file first, then move it into place.
            val tmp = File(directory, "${file.name}.tmp")
            tmp.writeText(encoded)
            // If the rename fails, the content is written straight into the target file and the
            // temp file is removed.
            if (!tmp.renameTo(file)) {
                file.writeText(encoded)
                tmp.delete()
            }
        }
        trimIfNeeded()
    }

    private fun fileFor(articleID: String): File {
        val safeName = CacheKeyEncoding.fileNameComponent(articleID)
        return File(directory, "$safeName.json")
    }

    private fun trimIfNeeded() {
        val files = directory
            .listFiles { file -> file.isFile && file.name.endsWith(".json") }
            ?.toMutableList()
            ?: return
        if (files.size <= FILE_LIMIT) return
        // Sorting puts the oldest modification time first, so with 30 files the first 6 are
        // deleted.
        files
            .sortBy { it.lastModified() }
        files
            .take(files.size - FILE_LIMIT)
            .forEach { it.delete() }
    }

    @Serializable
    private data class Record(
        val savedAt: Long,
        val payload: PodcastTranscriptPayload,
    )

    companion object {
        /**
         * Seven days in milliseconds, which is 604,800,000.
         */
        const val MAX_AGE_MS = 7L * 24L * 60L * 60L * 1_000L
        const val FILE_LIMIT = 24
    }
}
