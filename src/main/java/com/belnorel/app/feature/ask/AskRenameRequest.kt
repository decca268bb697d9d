/*
 * Serializable payload holding a single title string.
 */
package com.belnorel.app.feature.ask

import kotlinx.serialization.Serializable

@Serializable
data class AskRenameRequest(val title: String)
