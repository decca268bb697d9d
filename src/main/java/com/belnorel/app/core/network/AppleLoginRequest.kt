/*
 * Serializable login request body carrying an identity token and a nullable full name.
 */
package com.belnorel.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AppleLoginRequest(
    val identityToken: String,
    val fullName: String?,
)
