/*
 * Resolves copy text by key, using the caller's fallback for absent keys.
 */
package com.belnorel.app.feature.tools.naming

class NamingCopy(private val table: Map<String, String> = emptyMap()) {

    /**
     * Empty stored strings also yield the fallback.
     */
    fun t(key: String, fallback: String): String = table[key]?.takeIf { it.isNotEmpty() } ?: fallback

    companion object {
        /** 空表：所有 key 都返回 fallback */
        val defaults: NamingCopy = NamingCopy()
    }
}
