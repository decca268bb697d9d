/*
 * Serializable value holding a basis year, its period code, a label and basis text.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class YangzhaiPeriodReference(
    val basisYear: Int,
    val periodCode: Int,
    val label: String,
    val basis: String,
)
