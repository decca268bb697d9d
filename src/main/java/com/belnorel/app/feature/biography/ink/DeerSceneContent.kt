/*
 * Wraps the deer layer as a composable lambda. It draws the deer inside a scene layer tagged with
 * the deer hotspot, so the focus and highlight state apply to it.
 */
package com.belnorel.app.feature.biography.ink

import androidx.compose.runtime.Composable

internal class DeerSceneContent(
    private val offset: Float?,
    private val focus: BiographyHotspot?,
    private val highlight: BiographyHotspot?,
    private val model: BiographySceneModel,
    private val layout: BiographySceneLayout,
    private val deerPose: BiographyDeerPose
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A missing offset is treated as 0.
        SceneLayer(offset ?: 0f, BiographyHotspot.Deer, focus, highlight) {
            DeerLayer(
                model = model,
                layout = layout,
                pose = deerPose
            )
        }
    }
}
