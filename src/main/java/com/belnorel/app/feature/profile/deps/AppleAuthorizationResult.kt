/*
 * Holds the result of an Apple authorization, in which only identityToken is required.
 */
package com.belnorel.app.feature.profile.deps

data class AppleAuthorizationResult(
    val identityToken: String,
    val authorizationCode: String?,
    val fullName: String?,
)
