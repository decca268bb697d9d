/*
 * Carries only the id of the profile to delete, encoded by kotlinx.serialization.
 */
package com.belnorel.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class DeleteProfileRequest(
    val id: String
)
