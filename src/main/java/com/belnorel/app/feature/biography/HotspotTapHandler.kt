/*
 * Turns a hotspot tap into a tapSpot call, keeping the draft, haptics, touch box, view model and
 * the gloss state holders as fields.
 */
package com.belnorel.app.feature.biography

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback

import com.belnorel.app.feature.biography.ink.BiographyHotspot
import com.belnorel.app.feature.biography.ui.BiographyGloss

internal class HotspotTapHandler(
    private val draft: BiographyDraft,
    private val haptic: HapticFeedback,
    private val touch: BiographyTouchBox,
    private val viewModel: BiographyViewModel,
    private val spotInfo: MutableState<BiographySpotInfo?>,
    private val glossAnchor: MutableState<Offset>,
    private val glossScrollY: MutableFloatState,
    private val gloss: MutableState<BiographyGloss?>,
) : (BiographyHotspot) -> Unit {

    /**
     * The state holders are shared by reference, so tapSpot's writes to spotInfo, glossAnchor,
     * glossScrollY or gloss reach every other holder of them, such as the scroll collector.
     */
    override fun invoke(hotspot: BiographyHotspot) {
        tapSpot(draft, haptic, touch, viewModel, spotInfo, glossAnchor, glossScrollY, gloss, hotspot)
    }
}
