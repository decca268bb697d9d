/*
 * Serializable consent record: acceptance flag, version, recipient, purpose, data categories and
 * retention text.
 */
package com.belnorel.app.feature.ask

import kotlinx.serialization.Serializable

@Serializable
data class AskConsentInfo(
    val accepted: Boolean,
    val version: String,
    val recipient: String,
    val purpose: String,
    val dataCategories: List<String>,
    val retention: String,
)
