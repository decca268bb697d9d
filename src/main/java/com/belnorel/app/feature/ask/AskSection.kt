/*
 * Serializable pair of plain-text heading and body strings.
 */
package com.belnorel.app.feature.ask

import kotlinx.serialization.Serializable

@Serializable
data class AskSection(
    val heading: String,
    val body: String
)
