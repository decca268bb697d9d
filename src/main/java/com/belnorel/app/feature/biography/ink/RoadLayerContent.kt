/*
 * Packages the road layer's inputs as a composable that takes a BoxScope. A caller can then pass
 * it as box content, and the road is drawn within that box's scope with the stored focus and
 * highlight.
 */
package com.belnorel.app.feature.biography.ink

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

import com.belnorel.app.ink.InkPalette

internal class RoadLayerContent(
    private val model: BiographySceneModel,
    private val layout: BiographySceneLayout,
    private val palette: InkPalette,
    private val focus: BiographyHotspot?,
    private val highlight: BiographyHotspot?
) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(sceneLayer: BoxScope) {
        sceneLayer.RoadLayer(
            model = model,
            layout = layout,
            palette = palette,
            focus = focus,
            highlight = highlight
        )
    }
}
