/*
 * Serializable value holding lists of profile ids and profile names plus a summary string.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class YangzhaiPersonalReference(
    val profileIds: List<String>,
    val profileNames: List<String>,
    val summary: String,
)
