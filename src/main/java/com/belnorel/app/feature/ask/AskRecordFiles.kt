/*
 * Converts the record list to and from UTF-8 JSON bytes and writes it to disk through a
 * caller-supplied runner. Encoding and the atomic write both happen inside the submitted task, so
 * the caller does not wait on them. Encode and decode turn any exception into null instead of
 * throwing.
 */
package com.belnorel.app.feature.ask

import com.belnorel.app.core.network.AppJson

import java.io.File
import java.util.concurrent.Executors

import kotlinx.serialization.builtins.ListSerializer

/** Serialisation and off-main-thread persistence of the Ask record ledger. */
object AskRecordFiles {

    private val serializer = ListSerializer(AskReadRecord.serializer())

    /**
     * Reads `writer` only when invoked, after the object has finished initialising, so the later
     * declaration below is fine.
     */
    val defaultAsyncWriter: (Runnable) -> Unit = { work ->
        writer.execute(work)
    }

    fun encode(records: List<AskReadRecord>): ByteArray? = try {
        AppJson.encoder.encodeToString(serializer, records).toByteArray(Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }

    fun decode(data: ByteArray): List<AskReadRecord>? = try {
        AppJson.decoder.decodeFromString(serializer, data.toString(Charsets.UTF_8))
    } catch (e: Exception) {
        null
    }

    fun persist(
        file: File?,
        snapshot: List<AskReadRecord>,
        asyncWriter: (Runnable) -> Unit
    ) {
        // With no file there is nothing to persist, and no task is submitted.
        if (file == null) {
            return
        }
        asyncWriter(Runnable {
            // A failed encode drops this write and leaves the file untouched.
            val data = encode(snapshot) ?: return@Runnable
            AskStorage.writeAtomically(file, data)
        })
    }

    /**
     * A single thread runs writes one at a time in submission order; as a daemon it does not keep
     * the process alive.
     */
    private val writer = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "com.belnorel.youlu.ask-records").apply { isDaemon = true }
    }
}
