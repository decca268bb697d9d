/*
 * Keeps an ordered, capped list of seen card ids in app preferences as a JSON array, with the
 * oldest first. The first read caches it in memory. `record` moves re-seen ids to the end and
 * trims the oldest, then writes the list back. All cache access goes through one lock.
 */
package com.belnorel.app.feature.ask

import com.belnorel.app.core.network.AppJson
import com.belnorel.app.core.prefs.AppPreferences

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

object AskSeenHistory {
    const val key = "ask.seenCardIDs.v1"
    const val capacity = 800

    private val lock = Any()
    private var cache: List<String>? = null

    private val listSerializer = ListSerializer(String.serializer())

    fun snapshot(): List<String> = synchronized(lock) {
        cache ?: run {
            val raw = AppPreferences.shared.string(key)
            // Missing or unparsable stored text yields an empty list, which is cached until reset.
            val decoded = raw
                ?.let { text ->
                    try {
                        AppJson.decoder.decodeFromString(listSerializer, text)
                    } catch (e: Exception) {
                        null
                    }
                }
                ?: emptyList()
            cache = decoded
            decoded
        }
    }

    fun recent(count: Int): List<String> {
        val current = snapshot()
        // A count larger than the list returns the whole list.
        return if (count <= 0) emptyList() else current.takeLast(count)
    }

    fun record(ids: List<String>) {
        if (ids.isEmpty()) return
        // `snapshot()` takes the same lock again; JVM monitors are reentrant, so this does not
        // deadlock.
        synchronized(lock) {
            val idSet = ids.toSet()
            // With [a,b,c] stored and ids [b,d], this leaves [a,c], and the next line makes it
            // [a,c,b,d].
            val next = ArrayList(snapshot()).apply { removeAll { it in idSet } }
            next.addAll(ids)
            // With 805 entries, the oldest 5 are removed.
            if (next.size > capacity) next.subList(0, next.size - capacity).clear()
            cache = next
            AppPreferences.shared.setString(key, AppJson.encoder.encodeToString(listSerializer, next))
        }
    }

    fun resetCacheForTest() = synchronized(lock) { cache = null }
}
