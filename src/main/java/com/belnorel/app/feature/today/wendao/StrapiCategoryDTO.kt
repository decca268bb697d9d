/*
 * Converts a decoded category record into a WenDaoRemoteCategory, returning null when the name is
 * missing or has no usable text.
 */
package com.belnorel.app.feature.today.wendao

import kotlinx.serialization.Serializable
import okhttp3.HttpUrl

@Serializable
internal data class StrapiCategoryDTO(
    val documentId: String? = null,
    val name: String? = null,
    val slug: String? = null,
    val description: String? = null,
    val cover: StrapiMediaDTO? = null,
) {
    fun remoteCategory(baseURL: HttpUrl): WenDaoRemoteCategory? {
        val cleanName = name?.trimmedNonEmpty() ?: return null
        // The id falls back from documentId to slug to the cleaned name, so every category
        // returned has an id.
        val stableID = documentId?.trimmedNonEmpty()
            ?: slug?.trimmedNonEmpty()
            ?: cleanName

        return WenDaoRemoteCategory(
            id = stableID,
            name = cleanName,
            description = description?.trimmedNonEmpty() ?: "持续更新的东方文化播客专题。",
            coverURL = cover?.preferredURL(baseURL),
        )
    }
}
