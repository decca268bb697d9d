/*
 * Places the parts of a horizontally scrolling scene using the window width, the scene height and
 * the stone count. Every position is recomputed on each read. The figure sits near the right end,
 * and the stones step leftward from the road start. The camera is clamped so it never shows space
 * beyond the scene.
 */
package com.belnorel.app.feature.biography.ink

import androidx.compose.ui.geometry.Offset
import kotlin.math.max
import kotlin.math.min

data class BiographySceneLayout(
    val window: Float,
    val height: Float,
    val stoneCount: Int
) {
    val stoneSpacing: Float get() = window * 0.36f
    /**
     * At least three stone slots are always reserved. For example, a 1000-wide window with one
     * stone gives 1000 + 3*360 + 550 = 2630.
     */
    val sceneWidth: Float get() = window * 1.0f + stoneCount.coerceAtLeast(3) * stoneSpacing + window * 0.55f
    val horizonY: Float get() = height * 0.62f
    val figureX: Float get() = sceneWidth - window * 0.42f
    val figureWidth: Float get() = window * 0.46f
    val roadStartX: Float get() = figureX - figureWidth * 0.42f
    val roadEndX: Float get() = window * 0.12f

    fun stoneX(index: Int): Float = roadStartX - window * 0.26f - index * stoneSpacing

    /**
     * Centres the given x in the window, then clamps the result to 0..sceneWidth-window.
     */
    fun cameraX(centering: Float): Float = min(max(centering - window / 2, 0f), sceneWidth - window)

    val birthCameraX: Float get() = sceneWidth - window

    fun stoneY(index: Int): Float {
        // Index 0 gives f=0 and the last index gives f=1, so the first stone sits lowest. With one
        // stone, the max avoids a division by zero.
        val f = index.toFloat() / max(stoneCount - 1, 1).toFloat()
        return horizonY + height * (0.115f - f * 0.05f)
    }

    fun lampPoint(far: Double): Offset {
        val f = far.toFloat()
        return Offset(
            x = min(figureX + figureWidth * (0.45f + f * 0.4f), sceneWidth - 30),
            y = horizonY + height * (0.16f - f * 0.10f)
        )
    }

    companion object {
        fun compactSceneHeight(screenHeight: Float): Float =
            (screenHeight * 0.3f).coerceIn(230f, 280f)
    }
}
