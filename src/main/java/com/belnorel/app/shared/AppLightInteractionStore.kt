/*
 * Keeps a capped, newest-first list of light interaction records in a key-value store and
 * publishes it as a StateFlow. Each record is keyed by kind, owner and subject, so writing the
 * same triple again replaces the earlier record. Every mutator works the same way: it swaps in a
 * new list through `current`, writes the whole list back as one JSON string, and some of them also
 * report to analytics. The companion object holds the shared instance and the helpers that build
 * the key strings.
 */
package com.belnorel.app.shared

import java.time.Instant
import java.time.ZoneId
import java.util.Date
import kotlin.text.Charsets
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class AppLightInteractionStore(private val defaults: KeyValueStore = SharedKeyValueStores.default) {
    private val storageKey = "youlu.light-interactions.v1"
    private val maximumRecordCount = 320
    private val json = Json {
        explicitNulls = false
        encodeDefaults = false
    }

    /**
     * Loads the list once at construction. Missing or undecodable JSON yields an empty list, and
     * the loaded records are sorted newest first.
     */
    private val _records = MutableStateFlow(
        defaults.getString(storageKey)
            ?.let { runCatching { json.decodeFromString(ListSerializer(AppLightInteractionRecord.serializer()), it) }.getOrNull() }
            ?.sortedByDescending { it.occurredAt }
            .orEmpty()
    )

    val records: StateFlow<List<AppLightInteractionRecord>>
        get() = _records.asStateFlow()

    /**
     * Every write replaces the whole list, so collectors of `records` see each change as a new
     * list value.
     */
    private var current: List<AppLightInteractionRecord>
        get() = _records.value
        set(value) { _records.value = value }

    fun record(
        kind: AppLightInteractionKind,
        ownerID: String,
        subjectID: String,
        title: String,
        detail: String,
        value: String? = null,
        occurredAt: Date = Date(),
    ) {
        // For example, kind raw value "like", owner "u1" and subject "p9" give the ID
        // "like|u1|p9".
        val id = recordID(kind, ownerID, subjectID)
        // The new record goes first and any record with the same ID is dropped. The list is not
        // re-sorted here, so the new record leads whatever its `occurredAt` is.
        val next = listOf(
            AppLightInteractionRecord(
                id = id,
                kind = kind,
                ownerID = ownerID,
                subjectID = subjectID,
                title = title,
                detail = detail,
                value = value,
                occurredAt = occurredAt,
            ),
        ) + current.filterNot { it.id == id }
        // Keeps the first 320 entries and discards the rest from the end.
        current = if (next.size > maximumRecordCount) next.take(maximumRecordCount) else next
        persist()
        SharedAnalytics.lightInteraction(analyticsSnakeCase(kind.rawValue), "record")
    }

    fun remove(kind: AppLightInteractionKind, ownerID: String, subjectID: String) {
        val id = recordID(kind, ownerID, subjectID)
        // Returns early when nothing matches, so a no-op does not write to storage or send an
        // analytics event.
        if (current.none { it.id == id }) return
        current = current.filterNot { it.id == id }
        persist()
        SharedAnalytics.lightInteraction(analyticsSnakeCase(kind.rawValue), "remove")
    }

    /**
     * Matches on kind and subject across every owner, and sends no analytics event.
     */
    fun remove(kind: AppLightInteractionKind, subjectID: String) {
        val removedIDs = current
            .filter { it.kind == kind && it.subjectID == subjectID }
            .map { it.id }
            .toSet()
        if (removedIDs.isEmpty()) return
        current = current.filterNot { it.id in removedIDs }
        persist()
    }

    fun reassign(kind: AppLightInteractionKind, from: String, to: String) {
        if (from == to) return
        val source = current.filter { it.kind == kind && it.ownerID == from }
        if (source.isEmpty()) return
        val sourceIDs = source.map { it.id }.toSet()
        val next = current
            .filterNot { it.id in sourceIDs }
            .toMutableList()
        // A moved record replaces any record the target owner already has for the same subject.
        // For example, moving owner "a" to "b" for subject "s" drops an existing "b" record for
        // "s" and keeps the moved one.
        source.forEach { record ->
            val movedID = recordID(kind, to, record.subjectID)
            next.removeAll { it.id == movedID }
            next += AppLightInteractionRecord(
                id = movedID,
                kind = kind,
                ownerID = to,
                subjectID = record.subjectID,
                title = record.title,
                detail = record.detail,
                value = record.value,
                occurredAt = record.occurredAt,
            )
        }
        // The list is re-sorted here because the moved records were appended at the end.
        val sorted = next.sortedByDescending { it.occurredAt }
        current = if (sorted.size > maximumRecordCount) sorted.take(maximumRecordCount).toMutableList() else sorted.toMutableList()
        persist()
    }

    fun removeByOwner(ownerID: String) {
        if (current.none { it.ownerID == ownerID }) return
        current = current.filterNot { it.ownerID == ownerID }
        persist()
    }

    fun clearAll() {
        current = emptyList()
        // Deletes the key outright instead of persisting an empty JSON list.
        defaults.remove(storageKey)
    }

    fun item(kind: AppLightInteractionKind, ownerID: String, subjectID: String): AppLightInteractionRecord? {
        val id = recordID(kind, ownerID, subjectID)
        return current.firstOrNull { it.id == id }
    }

    fun contains(kind: AppLightInteractionKind, ownerID: String, subjectID: String): Boolean =
        item(kind, ownerID, subjectID) != null

    /**
     * Both bounds are inclusive.
     */
    fun records(from: Date, to: Date): List<AppLightInteractionRecord> =
        current.filter { it.occurredAt >= from && it.occurredAt <= to }

    private fun persist() {
        // If encoding fails, storage keeps its previous value while memory already holds the new
        // list.
        val encoded = runCatching {
            json.encodeToString(ListSerializer(AppLightInteractionRecord.serializer()), current)
        }.getOrNull() ?: return
        defaults.putString(storageKey, encoded)
    }

    companion object {
        val shared: AppLightInteractionStore by lazy { AppLightInteractionStore() }

        fun dayKey(date: Date = Date()): String = dayKey(date.toInstant())

        fun dayKey(instant: Instant): String {
            val localDate = instant.atZone(ZoneId.systemDefault()).toLocalDate()
            // Uses the device's default time zone. `Locale.ROOT` keeps the digits ASCII, and the
            // zero padding gives a fixed year-month-day shape.
            return "%04d-%02d-%02d".format(java.util.Locale.ROOT, localDate.year, localDate.monthValue, localDate.dayOfMonth)
        }

        // 64-bit FNV-1a hash of the UTF-8 bytes, rendered in hex.
        fun stableKey(value: String): String {
            val offset = 14_695_981_039_346_656_037u
            val prime = 1_099_511_628_211u
            var hash = offset
            value.toByteArray(Charsets.UTF_8).forEach { byte ->
                hash = hash xor byte.toUByte().toULong()
                // `ULong` multiplication wraps modulo 2^64.
                hash *= prime
            }
            // The hex has no zero padding, so the key can be shorter than 16 characters.
            return hash.toString(16)
        }

        fun recordID(kind: AppLightInteractionKind, ownerID: String, subjectID: String): String =
            listOf(kind.rawValue, ownerID, subjectID).joinToString("|")
    }
}
