/*
 * Serializable data record of four strings, encoded and decoded through kotlinx.serialization.
 */
package com.belnorel.app.feature.ask

import kotlinx.serialization.Serializable

@Serializable
internal data class CapPayload(val id: String, val title: String, val kind: String, val phase: String)
