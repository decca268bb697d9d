/*
 * Persists the queue of analytics records as a single JSON array file. load returns an empty list
 * when the file is missing, empty or cannot be decoded, and save writes a sibling .tmp file that
 * it renames over the target. Exceptions are swallowed, so callers get no failure signal.
 */
package com.belnorel.app.core.analytics

import com.belnorel.app.core.network.AppJson
import kotlinx.serialization.builtins.ListSerializer
import java.io.File

/** 队列持久化（一个 `List<AnalyticsRecord>` JSON 文件，经临时文件改名写入）。可注入 `file`。 */
class AnalyticsStore(val file: File = defaultFile) {
    fun load(): List<AnalyticsRecord> = try {
        if (!file.exists()) emptyList()
        else file.readText().takeIf { it.isNotEmpty() }?.let {
            AppJson.decoder.decodeFromString(serializer, it)
        } ?: emptyList()
    } catch (_: Exception) { emptyList() }

    fun save(records: List<AnalyticsRecord>) {
        // Deleting the file for an empty list lets load return an empty list.
        if (records.isEmpty()) { clear(); return }
        try {
            val data = AppJson.encoder.encodeToString(serializer, records)
            file.parentFile?.mkdirs()
            val tmp = File(file.parentFile, file.name + ".tmp")
            tmp.writeText(data)
            // When the rename fails, the target is deleted and the rename retried, and a second
            // failure leaves only the .tmp file.
            if (!tmp.renameTo(file)) { file.delete(); tmp.renameTo(file) }
        } catch (_: Exception) { /* best-effort */ }
    }

    fun clear() { try { file.delete() } catch (_: Exception) {} }

    private val serializer = ListSerializer(AnalyticsRecord.serializer())

    companion object {
        /** 可由宿主設定；未設時退回系統暫存目錄。 */
        @Volatile var baseDirectory: File = File(System.getProperty("java.io.tmpdir") ?: ".")
        // This is recomputed on every access, but a store captures its file when it is
        // constructed.
        val defaultFile: File get() = File(File(baseDirectory, "Analytics"), "event-queue.json")
    }
}
