/*
 * Adapts SharedPreferences to PreferenceBackend. Reads go through the full entry map, and each
 * write or remove opens its own editor and commits asynchronously with apply.
 */
package com.belnorel.app.core.prefs

import android.content.SharedPreferences

/** [PreferenceBackend] over [SharedPreferences]; values keep their own type (Boolean, Int, Long, Float, String). */
class SharedPreferencesBackend(private val preferences: SharedPreferences) : PreferenceBackend {
    /**
     * preferences.all copies every entry on each call, so one read costs as much as reading every
     * key.
     */
    override fun get(key: String): Any? = preferences.all[key]

    override fun put(key: String, value: Any) {
        val editor = preferences.edit()
        // A Double is stored as its raw bits in a Long, so get returns a Long for it; unlisted
        // types are stored through toString.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Double -> editor.putLong(key, value.toRawBits())
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    override fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    override fun allKeys(): Set<String> = preferences.all.keys.toSet()
}
