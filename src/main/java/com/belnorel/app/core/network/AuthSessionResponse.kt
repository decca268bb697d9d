/*
 * Serializable session result: userId and nickname default to null when absent, while token and
 * identity fields are required.
 */
package com.belnorel.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AuthSessionResponse(
    val token: String,
    val userId: Long? = null,
    val identityId: String,
    val identityType: String,
    val nickname: String? = null,
)
