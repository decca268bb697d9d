/*
 * Keeps key-value pairs in a private SharedPreferences file opened through the application
 * context. Reads return null, false or 0 when a key is absent. Doubles are stored as Long bit
 * patterns.
 */
package com.belnorel.app.shared

import android.content.Context
import android.content.SharedPreferences

/** [KeyValueStore] over a named [SharedPreferences] file; doubles are kept as their raw bits. */
class SharedPreferencesKeyValueStore(context: Context, name: String) : KeyValueStore {
    private val prefs: SharedPreferences = context.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)

    override fun getString(key: String): String? = prefs.getString(key, null)
    override fun putString(key: String, value: String?) {
        // A null value removes the key, so a later getString returns null, the same as for a key
        // that was never set.
        if (value == null) remove(key) else prefs.edit().putString(key, value).apply()
    }
    override fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)
    override fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    override fun getInt(key: String): Int = prefs.getInt(key, 0)
    override fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    /**
     * The contains check is needed because getLong's 0L default decodes to 0.0, which could not be
     * told apart from a stored zero.
     */
    override fun getDouble(key: String): Double? =
        if (prefs.contains(key)) Double.fromBits(prefs.getLong(key, 0L)) else null
    override fun putDouble(key: String, value: Double) = prefs.edit().putLong(key, value.toRawBits()).apply()
    override fun contains(key: String): Boolean = prefs.contains(key)
    override fun remove(key: String) = prefs.edit().remove(key).apply()
}
