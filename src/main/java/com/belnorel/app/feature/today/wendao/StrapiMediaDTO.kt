/*
 * Picks a display URL for a serialized media attachment, preferring smaller formats and resolving
 * relative paths against a given base URL.
 */
package com.belnorel.app.feature.today.wendao

import kotlinx.serialization.Serializable
import okhttp3.HttpUrl

@Serializable
data class StrapiMediaDTO(
    val url: String? = null,
    val mime: String? = null,
    val formats: StrapiMediaFormatsDTO? = null,
) {
    /** 依次取 small、thumbnail、medium 尺寸的 URL，最后回退到原图 URL；相对地址用 baseURL 补全，取不到时返回 null。 */
    fun preferredURL(baseURL: HttpUrl): String? {
        // The first non-null URL wins; if trimming rejects it, null is returned without trying
        // later formats.
        val raw = (formats?.small?.url ?: formats?.thumbnail?.url ?: formats?.medium?.url ?: url
            ?: return null).trimmedNonEmpty() ?: return null
        return if (raw.contains("://")) raw else baseURL.resolve(raw)?.toString()
    }
}
