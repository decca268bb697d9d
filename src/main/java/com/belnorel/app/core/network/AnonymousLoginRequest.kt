/*
 * Serialized request body carrying an anonymous login credential and platform.
 */
package com.belnorel.app.core.network

import kotlinx.serialization.Serializable

@Serializable
internal data class AnonymousLoginRequest(
    val credential: String,
    val platform: String
)
