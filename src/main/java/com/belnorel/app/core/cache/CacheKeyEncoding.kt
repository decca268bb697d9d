/*
 * Turns a cache key into a file-name-safe string by Base64-encoding its UTF-8 bytes, swapping
 * slashes and pluses, and dropping padding.
 */
package com.belnorel.app.core.cache

import java.util.Base64

internal object CacheKeyEncoding {
    fun fileNameComponent(key: String): String =
        Base64.getEncoder()
            .encodeToString(key.toByteArray(Charsets.UTF_8))
            .replace("/", "_")
            .replace("+", "-")
            .replace("=", "")
}
