package com.belnorel.app.feature.tools.naming

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Scene data for the naming compose card. Optional fields that are absent
 * decode to null.
 */
@Serializable
data class NamingComposeScene(
    val dayMaster: String? = null,
    val elements: List<ElementShare>,
    val level: String? = null,
    val remedyElement: String? = null,
    val supports: List<Support>,
    val geJuName: String? = null,
) {
    /**
     * Percent gets no range check and is kept exactly as decoded.
     */
    @Serializable
    data class ElementShare(
        val name: String,
        val percent: Int,
    )

    /**
     * Both fields lack defaults, so an entry missing either key fails to decode instead of
     * yielding null.
     */
    @Serializable
    data class Support(
        // Serialized under the key "where".
        @SerialName("where") val where_: String,
        val ch: String,
    )
}
