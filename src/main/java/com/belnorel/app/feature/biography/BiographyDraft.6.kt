package com.belnorel.app.feature.biography

import kotlinx.serialization.Serializable

/**
 * Decoding Strength fails without deLing, deDi and deShi; level and plain may be omitted.
 */
@Serializable
class BiographyDraft {

    /** 某一维力量：程度 + 白话解释 + 三项判定。 */
    @Serializable
    data class Strength(
        val level: String? = null,
        val plain: String? = null,
        val deLing: Boolean,
        val deDi: Boolean,
        val deShi: Boolean,
    )
}
