package com.belnorel.app.shared

/** Small key-value storage used by the shared stores; a missing Boolean/Int reads as false/0. */
interface KeyValueStore {
    fun getString(key: String): String?
    fun putString(key: String, value: String?)
    fun getBoolean(key: String): Boolean
    fun putBoolean(key: String, value: Boolean)
    fun getInt(key: String): Int
    fun putInt(key: String, value: Int)
    fun getDouble(key: String): Double?
    fun putDouble(key: String, value: Double)
    fun contains(key: String): Boolean
    fun remove(key: String)
}
