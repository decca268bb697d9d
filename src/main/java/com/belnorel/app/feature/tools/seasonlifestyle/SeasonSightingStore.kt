/*
 * Tracks which look indexes the user marked as seen for each pentad in each year. The indexes are
 * held in a StateFlow map, and the whole map is written as JSON to a KeyValueStore after every
 * toggle. The map is read once at construction. Only toggle writes it afterwards, while the query
 * methods and SeasonStampBook read the current flow value.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

import com.belnorel.app.shared.AppLightInteractionRecord
import com.belnorel.app.shared.KeyValueStore
import com.belnorel.app.shared.SharedKeyValueStores
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

// 物候「见过」记录：key = year|pentadID → 已见细目序号（升序）列表，持久化到 KeyValueStore。
class SeasonSightingStore(
    private val defaults: KeyValueStore = SharedKeyValueStores.default
) {
    private val storageKey = "youlu.season-sightings.v1"
    private val serializer = MapSerializer(String.serializer(), ListSerializer(Int.serializer()))
    /**
     * Declared after storageKey and serializer because restore() reads them during construction;
     * placed above them, they would still be null.
     */
    private val _seen = MutableStateFlow(restore())

    val seen: StateFlow<Map<String, List<Int>>>
        get() = _seen.asStateFlow()

    fun isSeen(lookIndex: Int, pentadID: String, year: Int): Boolean =
        _seen.value[key(year, pentadID)]?.contains(lookIndex) ?: false

    fun seenCount(pentadID: String, year: Int): Int = _seen.value[key(year, pentadID)]?.size ?: 0

    // 「由见入印」：该物候有任一项见过即视为有印记。
    fun hasSighting(pentadID: String, year: Int): Boolean = seenCount(pentadID, year) > 0

    // 切换状态（有则去、无则加），持久化；返回切换后是否「见过」。
    fun toggle(lookIndex: Int, pentadID: String, year: Int): Boolean {
        val k = key(year, pentadID)
        // Copies the list so the one held by the current map is never mutated.
        val list = (_seen.value[k].orEmpty()).toMutableList()
        val nowSeen: Boolean
        val pos = list.indexOf(lookIndex)
        if (pos >= 0) {
            list.removeAt(pos)
            nowSeen = false
        } else {
            list.add(lookIndex)
            list.sort()
            nowSeen = true
        }
        val next = _seen.value.toMutableMap()
        // Dropping emptied keys keeps hasSighting false once every look is unmarked, and keeps
        // empty lists out of the stored JSON.
        if (list.isEmpty()) next.remove(k) else next[k] = list
        _seen.value = next
        persist()
        return nowSeen
    }

    // 统计 72 候中已捺印的数量，判定交给 SeasonStampBook。
    fun stampedHouCount(
        year: Int,
        lightRecords: List<AppLightInteractionRecord>
    ): Int {
        var n = 0
        for (h in 0 until 72) {
            // Turns each of the 72 indexes into a pentad ID: h = 7 gives "2-1", and h = 71 gives
            // "23-2".
            val lookID = "${h / 3}-${h % 3}"
            if (SeasonStampBook.isStamped(lookID, year, this, lightRecords)) n++
        }
        return n
    }

    private fun restore(): Map<String, List<Int>> {
        val raw = defaults.getString(storageKey) ?: return emptyMap()
        // A missing or undecodable blob yields an empty map, and the next persist overwrites it.
        return runCatching {
            Json.decodeFromString(serializer, raw)
        }.getOrDefault(emptyMap())
    }

    private fun persist() {
        val blob = runCatching { Json.encodeToString(serializer, _seen.value) }.getOrNull() ?: return
        defaults.putString(storageKey, blob)
    }

    companion object {
        val shared: SeasonSightingStore by lazy { SeasonSightingStore() }

        private fun key(year: Int, pentadID: String): String = "$year|$pentadID"
    }
}
