/*
 * Holds one serializable result record; every property is nullable and defaults to null, so a
 * decoder can still build it when any key is missing.
 */
package com.belnorel.app.feature.biography.archive

import kotlinx.serialization.Serializable

/**
 * The generated serializer uses each property name as its key, so renaming a property changes the
 * expected key unless a SerialName annotation is added.
 */
@Serializable
data class ProfileArchiveGeJuResult(
    val geJuName: String? = null,
    val geJuStatus: String? = null,
    val basis: String? = null,
    val basisList: List<String>? = null,
    val isPoGe: Boolean? = null,
    val poGeReason: String? = null,
    val advice: String? = null,
    val benQi: String? = null,
    val zhongQi: String? = null,
    val yuQi: String? = null,
    val riGan: String? = null,
    val yueZhi: String? = null,
    val analysisBasis: String? = null,
    val levelEvaluation: String? = null
)
