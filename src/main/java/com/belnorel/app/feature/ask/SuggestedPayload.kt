/*
 * Wraps a list of suggested strings in a class that kotlinx.serialization can serialize.
 */
package com.belnorel.app.feature.ask

import kotlinx.serialization.Serializable

@Serializable
internal data class SuggestedPayload(val items: List<String>)
