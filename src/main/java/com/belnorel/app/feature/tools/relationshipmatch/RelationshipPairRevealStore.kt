/*
 * Keeps an insertion-ordered list of revealed pair keys as one JSON string in preferences. Each
 * call reads and decodes the whole list, and markSeen writes it back only when it adds a key.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import com.belnorel.app.core.prefs.AppPreferences
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * 记录已揭示过的配对 key，最多保留 LIMIT 条（超出时丢最早的）。AppPreferences 字符串存 JSON list。
 */
object RelationshipPairRevealStore {
    private const val KEY = "relationship.pair.revealed.v1"
    private const val LIMIT = 300
    private val serializer = ListSerializer(String.serializer())

    private fun read(prefs: AppPreferences): MutableList<String> {
        val raw = prefs.string(KEY) ?: return mutableListOf()
        return try {
            Json.decodeFromString(serializer, raw).toMutableList()
        } catch (_: Exception) {
            mutableListOf()
        }
    }

    fun hasSeen(pairKey: String, prefs: AppPreferences = AppPreferences.shared): Boolean =
        read(prefs).contains(pairKey)

    fun markSeen(pairKey: String, prefs: AppPreferences = AppPreferences.shared) {
        val list = read(prefs)
        if (list.contains(pairKey)) return
        list.add(pairKey)
        // Oldest keys go first: with 300 stored, adding a new key drops index 0 so 300 remain.
        while (list.size > LIMIT) list.removeAt(0)
        prefs.setString(KEY, Json.encodeToString(serializer, list))
    }
}
