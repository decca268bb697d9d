/*
 * Wraps a single string value for feedback, serializable via kotlinx.serialization.
 */
package com.belnorel.app.feature.ask

import kotlinx.serialization.Serializable

@Serializable
data class AskFeedbackRequest(val value: String)
