/*
 * Implements KeyValueStore over one HashMap held only in memory, so values last only as long as
 * the instance. Typed getters cast with as?, so a value stored under another type reads as the
 * default.
 */
package com.belnorel.app.shared

/** 纯内存 KV 存储。 */
class InMemoryKeyValueStore : KeyValueStore {
    private val map = HashMap<String, Any>()
    override fun getString(key: String): String? = map[key] as? String
    override fun putString(key: String, value: String?) {
        // Passing null deletes the key, so contains then returns false.
        if (value == null) map.remove(key) else map[key] = value
    }
    /**
     * A missing key reads as false. getInt similarly falls back to 0, while getDouble returns
     * null.
     */
    override fun getBoolean(key: String): Boolean = map[key] as? Boolean ?: false
    override fun putBoolean(key: String, value: Boolean) {
        map[key] = value
    }
    override fun getInt(key: String): Int = map[key] as? Int ?: 0
    override fun putInt(key: String, value: Int) {
        map[key] = value
    }
    override fun contains(key: String): Boolean = key in map
    override fun remove(key: String) {
        map.remove(key)
    }
    override fun getDouble(key: String): Double? = map[key] as? Double
    override fun putDouble(key: String, value: Double) {
        map[key] = value
    }
}
