package com.belnorel.app.feature.biography

import kotlinx.serialization.Serializable

/** 对某条传记断语的一次标记请求。 */
@Serializable
data class BiographyMarkRequest(
    val baziKey: String,
    val gender: Int,
    val claimId: String,
    val mark: String,
)
