/*
 * Serializable record that carries nothing but a conversation id.
 */
package com.belnorel.app.feature.ask

import kotlinx.serialization.Serializable

@Serializable
internal data class MetaPayload(val conversationId: String)
