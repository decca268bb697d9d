/*
 * Contract for Apple sign-in: callers can check isAvailable, and authorize suspends until it
 * returns a result or throws.
 */
package com.belnorel.app.feature.profile.deps

interface AppleSignInProvider {
    val isAvailable: Boolean
    suspend fun authorize(): AppleAuthorizationResult

    object Unavailable : AppleSignInProvider {
        override val isAvailable: Boolean = false
        override suspend fun authorize(): AppleAuthorizationResult {
            throw AppleSignInError.Unavailable
        }
    }
}
