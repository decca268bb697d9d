/*
 * Backs TodayKeyValueStore with one HashMap shared by every value type, so the values last only as
 * long as the instance.
 */
package com.belnorel.app.feature.today.model

/** 仅保存在内存中，不落盘。 */
class InMemoryTodayKeyValueStore : TodayKeyValueStore {
    private val map = HashMap<String, Any>()
    override fun getString(key: String): String? = map[key] as? String
    override fun putString(key: String, value: String) { map[key] = value }
    /**
     * A missing or non-Boolean entry reads as false, because as? yields null before the elvis
     * default applies.
     */
    override fun getBoolean(key: String): Boolean = map[key] as? Boolean ?: false
    override fun putBoolean(key: String, value: Boolean) { map[key] = value }
    override fun getInt(key: String): Int? = map[key] as? Int
    override fun putInt(key: String, value: Int) { map[key] = value }
    override fun remove(key: String) { map.remove(key) }
}
