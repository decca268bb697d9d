/*
 * Persists string lists as JSON text in AppPreferences through seasonJson, so each value
 * round-trips through encodeToString and decodeFromString. The preferences factory is called on
 * every operation rather than cached.
 */
package com.belnorel.app.feature.season

import com.belnorel.app.core.prefs.AppPreferences
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * 把 `List<String>` 以 JSON 编码存进 [AppPreferences]；key 无值或解码失败 → `null`。
 */
class PreferencesSeasonKeyValueStore(
    private val preferences: () -> AppPreferences = { AppPreferences.shared },
) : SeasonKeyValueStore {
    override fun stringArray(key: String): List<String>? {
        val raw = preferences().string(key) ?: return null
        return try {
            seasonJson.decodeFromString(ListSerializer(String.serializer()), raw)
        } catch (e: Exception) {
            null
        }
    }

    override fun setStringArray(key: String, value: List<String>) {
        preferences().setString(key, seasonJson.encodeToString(ListSerializer(String.serializer()), value))
    }

    override fun remove(key: String) {
        preferences().remove(key)
    }
}
