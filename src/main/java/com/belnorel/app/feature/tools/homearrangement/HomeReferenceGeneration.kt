/*
 * Plain serializable record of one generation's metadata, including its provider and model, input
 * fingerprint, and fallback and cache-hit flags.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization encodes each property under its own name, so renaming one changes its
 * encoded key.
 */
@Serializable
data class HomeReferenceGeneration(
    val status: String,
    val provider: String,
    val model: String,
    val contentVersion: String,
    val inputFingerprint: String,
    val generatedAt: String,
    val fallback: Boolean,
    val cacheHit: Boolean,
)
