package com.belnorel.app.feature.today.model

import com.belnorel.app.feature.today.support.TodayDefaults

/** The small key-value backend of [TodayLocalMemory]; a missing Int reads as null. */
interface TodayKeyValueStore {
    fun getString(key: String): String?
    fun putString(key: String, value: String)
    fun getBoolean(key: String): Boolean
    fun putBoolean(key: String, value: Boolean)
    fun getInt(key: String): Int?
    fun putInt(key: String, value: Int)
    fun remove(key: String)
}

/** The persistent backend: the Today defaults store (the app's preferences unless one is installed). */
object PreferencesTodayKeyValueStore : TodayKeyValueStore {
    override fun getString(key: String): String? = TodayDefaults.store.getString(key)
    override fun putString(key: String, value: String) = TodayDefaults.store.putString(key, value)
    override fun getBoolean(key: String): Boolean = TodayDefaults.store.getBoolean(key)
    override fun putBoolean(key: String, value: Boolean) = TodayDefaults.store.putBoolean(key, value)
    override fun getInt(key: String): Int? = TodayDefaults.store.takeIf { it.contains(key) }?.getInt(key)
    override fun putInt(key: String, value: Int) = TodayDefaults.store.putInt(key, value)
    override fun remove(key: String) = TodayDefaults.store.remove(key)
}
