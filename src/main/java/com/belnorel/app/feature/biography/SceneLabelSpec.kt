/*
 * Pairs a label's text and position with its scene hotspot.
 */
package com.belnorel.app.feature.biography

import androidx.compose.ui.geometry.Offset
import com.belnorel.app.feature.biography.ink.BiographyHotspot

class SceneLabelSpec(
    val text: String,
    val at: Offset,
    val spot: BiographyHotspot,
)
