package com.belnorel.app.feature.biography.archive

import kotlinx.serialization.Serializable

/*
 * 档案：日主强度
 */
@Serializable
data class ProfileArchiveRiZhuStrength(
    val level: String? = null,
    val isDeLing: Boolean? = null,
    val isDeDi: Boolean? = null,
    val isDeShi: Boolean? = null,
    val keXieHaoType: String? = null,
    val analysis: String? = null,
    val reasoning: ProfileArchiveStrengthReasoning? = null,
)
