/*
 * Keeps pending biography mark requests as one JSON list under a single preference key. Each
 * synchronized method reloads the whole list, changes it and writes it back, and an empty list
 * deletes the key.
 */
package com.belnorel.app.feature.biography

import com.belnorel.app.core.network.AppJson
import com.belnorel.app.core.prefs.AppPreferences
import kotlinx.serialization.builtins.ListSerializer

class BiographyMarkQueue(
    private val preferences: () -> AppPreferences = { AppPreferences.shared },
) {
    private val storageKey = "youlu.biography.mark-queue.v1"
    private val serializer = ListSerializer(BiographyMarkRequest.serializer())

    @Synchronized
    fun enqueue(request: BiographyMarkRequest) {
        val current = load().toMutableList()
        // A newer request for the same baziKey and claimId replaces the older one, so each claim
        // keeps only its latest mark.
        current.removeAll { it.baziKey == request.baziKey && it.claimId == request.claimId }
        current.add(request)
        // 只保留最近 200 条
        save(current.takeLast(200))
    }

    @Synchronized
    fun pending(): List<BiographyMarkRequest> = load()

    @Synchronized
    fun remove(request: BiographyMarkRequest) {
        val current = load().toMutableList()
        // Mark must also match, so removing a sent request leaves a newer mark for that claim
        // queued.
        current.removeAll { it.baziKey == request.baziKey && it.claimId == request.claimId && it.mark == request.mark }
        save(current)
    }

    private fun load(): List<BiographyMarkRequest> {
        val raw = preferences().string(storageKey) ?: return emptyList()
        // Stored JSON that fails to decode is treated as an empty queue.
        return runCatching {
            AppJson.decoder.decodeFromString(serializer, raw)
        }.getOrElse { emptyList() }
    }

    private fun save(items: List<BiographyMarkRequest>) {
        if (items.isEmpty()) {
            preferences().remove(storageKey)
            return
        }
        preferences().setString(storageKey, AppJson.encoder.encodeToString(serializer, items))
    }
}
