/*
 * One content block: the JSON key "__component" fills component, and missing fields become null.
 */
package com.belnorel.app.feature.today.poetry

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class BlockDTO(
    @SerialName("__component") val component: String? = null,
    val body: String? = null
)
