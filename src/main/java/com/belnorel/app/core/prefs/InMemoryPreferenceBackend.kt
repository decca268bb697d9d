/*
 * Process-lifetime map backend; ConcurrentHashMap lets threads read and write without extra
 * locking.
 */
package com.belnorel.app.core.prefs

import java.util.concurrent.ConcurrentHashMap

/** 内存实现。 */
class InMemoryPreferenceBackend : PreferenceBackend {
    private val map: ConcurrentHashMap<String, Any> = ConcurrentHashMap()

    override fun get(key: String): Any? = map[key]

    override fun put(key: String, value: Any) {
        map[key] = value
    }

    override fun remove(key: String) {
        map.remove(key)
    }

    /**
     * Copies the keys, so later writes don't change the returned set.
     */
    override fun allKeys(): Set<String> = map.keys.toSet()
}
