/*
 * Typed facade over an untyped PreferenceBackend: setters store values as given, and getters read
 * the raw value back and narrow it to the requested type. A missing key or a value of another type
 * gives false, 0 or null. The companion's shared instance starts on an in-memory backend and is
 * replaced by install, which uses SharedPreferences, or by installForTest. Data written before the
 * swap stays in the old instance.
 */
package com.belnorel.app.core.prefs

import android.content.Context

/**
 * 轻量持久化门面。
 *
 * **使用原则**：仅存"简单数据模型 / 配置 / 标志位 / 最近打开的 id 等"；
 * 凭证 / 账号等须走 [com.belnorel.app.core.session.SecureCredentialStore]。
 */
class AppPreferences(private val backend: PreferenceBackend) {

    /** 是否已经写入过该 key。 */
    fun contains(key: String): Boolean = backend.get(key) != null

    /** 读取 Bool；未设置时返回 null。 */
    fun getBooleanOrNull(key: String): Boolean? = backend.get(key) as? Boolean

    /**
     * A missing key and a non-Boolean value both read as false; use getBooleanOrNull to tell them
     * apart from a stored false.
     */
    fun bool(key: String): Boolean = getBooleanOrNull(key) ?: false

    fun setBool(key: String, value: Boolean) {
        backend.put(key, value)
    }

    /**
     * Any Number is narrowed with toInt, so a stored Long 4294967301 reads as 5 and a stored 2.9
     * reads as 2; anything else gives 0.
     */
    fun integer(key: String): Int {
        val raw = backend.get(key)
        return when (raw) {
            is Int -> raw
            is Long -> raw.toInt()
            is Number -> raw.toInt()
            else -> 0
        }
    }

    fun setInteger(key: String, value: Int) {
        backend.put(key, value)
    }

    /**
     * Only Long and Int values are accepted; any other type and a missing key both give null.
     */
    fun long(key: String): Long? {
        val raw = backend.get(key)
        return when (raw) {
            is Long -> raw
            is Int -> raw.toLong()
            else -> null
        }
    }

    fun setLong(key: String, value: Long) {
        backend.put(key, value)
    }

    fun string(key: String): String? = backend.get(key) as? String

    fun setString(key: String, value: String) {
        backend.put(key, value)
    }

    fun remove(key: String) {
        backend.remove(key)
    }

    fun allKeys(): Set<String> = backend.allKeys()

    companion object {
        /** SharedPreferences 文件名。 */
        const val FILE_NAME = "youlu_user_defaults"

        /**
         * 进程内全局实例。
         *
         * 通过 [install] 替换为基于 SharedPreferences 的实现，
         * 否则沿用默认的内存实现。
         */
        @Volatile
        var shared: AppPreferences = AppPreferences(InMemoryPreferenceBackend())
            private set

        /** 绑定底层 SharedPreferences 后端，并设为全局实例。 */
        fun install(context: Context): AppPreferences {
            val sp = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            val prefs = AppPreferences(SharedPreferencesBackend(sp))
            shared = prefs
            return prefs
        }

        /** 测试入口：替换全局实例。 */
        fun installForTest(preferences: AppPreferences) {
            shared = preferences
        }

        /** 内存版实例。 */
        fun inMemory(): AppPreferences = AppPreferences(InMemoryPreferenceBackend())
    }
}
