/*
 * Contract for storing, reading and removing string lists by key.
 */
package com.belnorel.app.feature.season

/**
 * 二十四节气小功能的轻量 KV 抽象。
 */
interface SeasonKeyValueStore {
    fun stringArray(key: String): List<String>?
    fun setStringArray(key: String, value: List<String>)
    fun remove(key: String)
}
