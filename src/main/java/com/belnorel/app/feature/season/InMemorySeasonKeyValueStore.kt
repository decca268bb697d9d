/*
 * Keeps string lists in a HashMap for the lifetime of this instance, with no persistence. Reading
 * a key that was never set, or was removed, returns null.
 */
package com.belnorel.app.feature.season

/** 基于内存 HashMap 的 [SeasonKeyValueStore]。 */
class InMemorySeasonKeyValueStore : SeasonKeyValueStore {
    private val map = HashMap<String, List<String>>()
    override fun stringArray(key: String): List<String>? = map[key]
    override fun setStringArray(key: String, value: List<String>) { map[key] = value }
    override fun remove(key: String) { map.remove(key) }
}
