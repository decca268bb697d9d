/*
 * Serializable record of one dream-journal entry, with optional text fields and a keyword list
 * derived from them.
 */
package com.belnorel.app.feature.tools.dreamjournal

import kotlinx.serialization.Serializable

@Serializable
data class ToolDreamEntry(
    val id: String,
    val keyword: String? = null,
    val title: String? = null,
    val categoryId: String? = null,
    val fortune: String? = null,
    val interpretation: String? = null,
    val relatedKeywords: String? = null    // comma-separated
) {
    /**
     * Splits on full-width comma, comma, ideographic comma or space, then drops empty pieces, so
     * "a, b" gives [a, b]; a null field gives an empty list.
     */
    val relatedKeywordList: List<String>
        get() = relatedKeywords?.split('，', ',', '、', ' ')?.filter { it.isNotEmpty() } ?: emptyList()
}
