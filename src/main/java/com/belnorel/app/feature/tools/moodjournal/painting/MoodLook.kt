package com.belnorel.app.feature.tools.moodjournal.painting

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.feature.biography.ink.BiographyHotspot
import com.belnorel.app.feature.biography.ink.SceneLayer

/**
 * How [MoodScene]'s layers look under a [spotlight] and a [focus]: each layer is one hotspot's, and
 * the shared scene layer dims or mutes it when another hotspot holds the look.
 */
class MoodLook(
    private val spotlight: BiographyHotspot?,
    private val focus: BiographyHotspot?,
    @Suppress("UNUSED_PARAMETER") reduceMotion: Boolean,
) {
    /** One stage-sized layer of [hotspot] at [alpha], shifted down by [translateY]. */
    @Composable
    fun Layer(
        hotspot: BiographyHotspot,
        alpha: Float,
        width: Dp,
        height: Dp,
        translateY: Dp = 0.dp,
        content: @Composable BoxScope.() -> Unit,
    ) {
        Box(Modifier.size(width, height)) {
            SceneLayer(alpha, hotspot, focus, spotlight, translateY.value, content)
        }
    }
}
