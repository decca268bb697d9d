/*
 * Serializable payload carrying one anonymousToken string for kotlinx.serialization encoding.
 */
package com.belnorel.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class MergeAnonymousRequest(val anonymousToken: String)
