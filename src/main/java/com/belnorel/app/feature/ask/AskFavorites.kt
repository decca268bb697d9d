/*
 * Keeps an observable, newest-first list of favorited cards, loaded from the file once at
 * construction and capped at capacity. Each change runs under one lock, publishes a fresh copy of
 * the list to the state flow, then passes that list to AskRecordFiles for writing through the
 * given writer.
 */
package com.belnorel.app.feature.ask

import java.io.File
import java.time.Instant
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AskFavorites(
    private val file: File?,
    private val asyncWriter: (Runnable) -> Unit = AskRecordFiles.defaultAsyncWriter,
) {
    private val lock = Any()
    private val _records = MutableStateFlow(AskReadHistory.load(file))
    val records: StateFlow<List<AskReadRecord>> = _records.asStateFlow()

    fun contains(id: String): Boolean = _records.value.any { it.id == id }

    fun toggle(card: AskCard, at: Instant = Instant.now()): Boolean {
        synchronized(lock) {
            if (!contains(card.id)) {
                val next = ArrayList(_records.value)
                next.add(0, AskReadRecord(AskCardDTO.historyOf(card), at))
                // Trims the oldest entries beyond capacity: with 500 already stored, adding one
                // gives 501 and the last entry is dropped.
                if (next.size > capacity) next.subList(capacity, next.size).clear()
                _records.value = next
                persist()
                return true
            }
            // The card is already present, so toggling removes it; re-entering the same lock is
            // allowed on the JVM.
            remove(card.id)
            return false
        }
    }

    fun remove(id: String) {
        synchronized(lock) {
            _records.value = _records.value.filterNot { it.id == id }
            persist()
        }
    }

    private fun persist() = AskRecordFiles.persist(file, _records.value, asyncWriter)

    companion object {
        val shared: AskFavorites by lazy { AskFavorites(AskStorage.filesDir?.let { File(it, "ask-favorites-v1.json") }) }
        fun create(file: File?, asyncWriter: (Runnable) -> Unit = AskRecordFiles.defaultAsyncWriter) = AskFavorites(file, asyncWriter)
        const val capacity = 500
        const val fileName = "ask-favorites-v1.json"
    }
}
