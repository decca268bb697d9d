/*
 * Holds a single text string as a kotlinx-serialization data class.
 */
package com.belnorel.app.feature.ask

import kotlinx.serialization.Serializable

@Serializable
internal data class DeltaPayload(
  val text: String,
)
