/*
 * Bundles a plan version with optional image and body-image bytes.
 */
package com.belnorel.app.feature.tools.homearrangement

class HomeArchivePreview(
    val plan: HomePlanVersion,
    val imageData: ByteArray?,
    val bodyImageData: ByteArray?,
)
