/*
 * Serializable record that maps a layer, system and input to a result and frequency.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class YangzhaiBasisItem(
    val layer: String,
    val system: String,
    val input: String,
    val result: String,
    val frequency: String
) {
    /**
     * Joins the first three fields with '|', so entries differing only in result or frequency
     * share an id.
     */
    val id: String
        get() = "$layer|$system|$input"
}
