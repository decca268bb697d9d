/*
 * Untyped key-value contract; AppPreferences narrows the values read through get.
 */
package com.belnorel.app.core.prefs

/**
 * 轻量 key-value 后端。
 */
interface PreferenceBackend {
    fun get(key: String): Any?
    fun put(key: String, value: Any)
    fun remove(key: String)
    fun allKeys(): Set<String>
}
