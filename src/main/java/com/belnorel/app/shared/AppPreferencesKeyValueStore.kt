/*
 * Adapts the shared AppPreferences to KeyValueStore, passing each call to the typed accessor of
 * the same kind, with doubles carried as Long bits.
 */
package com.belnorel.app.shared

import com.belnorel.app.core.prefs.AppPreferences

/**
 * 用 `AppPreferences` 实现 `KeyValueStore`。
 *
 * `getDouble` / `putDouble` 通过 `Double.toRawBits()` / `Double.fromBits()` 与 Long 往返，
 * 位级精确保留小数。
 */
object AppPreferencesKeyValueStore : KeyValueStore {
    /**
     * A getter rather than a stored field, so every call reads AppPreferences.shared at that
     * moment instead of keeping an earlier instance.
     */
    private val p: AppPreferences get() = AppPreferences.shared

    override fun getString(key: String): String? = p.string(key)
    override fun putString(key: String, value: String?) {
        // A null value removes the key rather than being written.
        if (value == null) p.remove(key) else p.setString(key, value)
    }

    override fun getBoolean(key: String): Boolean = p.bool(key)
    override fun putBoolean(key: String, value: Boolean) = p.setBool(key, value)

    override fun getInt(key: String): Int = p.integer(key)
    override fun putInt(key: String, value: Int) = p.setInteger(key, value)

    /**
     * A missing Long stays null rather than becoming 0.0. Any stored Long is decoded as raw bits,
     * so only values written by putDouble read back meaningfully.
     */
    override fun getDouble(key: String): Double? = p.long(key)?.let { Double.fromBits(it) }
    override fun putDouble(key: String, value: Double) = p.setLong(key, value.toRawBits())

    override fun contains(key: String): Boolean = p.contains(key)
    override fun remove(key: String) = p.remove(key)
}
