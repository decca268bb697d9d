package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys, so renaming one breaks decoding of existing data.
 */
@Serializable
data class RelationshipPairBook(
    val frame: Frame,
    val give: Give,
    val copy: Map<String, String>,
) {
    /**
     * An omitted pro decodes as null.
     */
    @Serializable
    data class Frame(
        val title: String,
        val text: String,
        val doText: String,
        val pro: String? = null,
    )

    @Serializable
    data class Give(
        val title: String,
        val items: List<GiveLine>,
        val pro: String? = null,
    )

    @Serializable
    data class ElementShare(
        val name: String,
        val percent: Int,
    )

}
