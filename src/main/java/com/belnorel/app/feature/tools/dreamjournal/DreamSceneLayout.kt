/*
 * Derives the road scene's geometry from the window width and height, and recomputes each value on
 * every read.
 */
package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.ui.geometry.Offset
import kotlin.math.max
import kotlin.math.min

/** قياسات مشهد الطريق. */
class DreamSceneLayout(
    val window: Float,
    val height: Float,
    val stoneCount: Int = 0,
) {
    val stoneSpacing: Float get() = window * 0.36f
    /**
     * Reserves at least three stone gaps. With window 100 and stoneCount 2, spacing is 36 and the
     * width is 100 + 108 + 55 = 263, giving figureX 221 and birthCameraX 163.
     */
    val sceneWidth: Float get() = window * 1.0f + max(stoneCount, 3) * stoneSpacing + window * 0.55f
    val horizonY: Float get() = height * 0.62f
    val figureX: Float get() = sceneWidth - window * 0.42f
    val figureWidth: Float get() = window * 0.46f
    val roadStartX: Float get() = figureX - figureWidth * 0.42f
    /**
     * The road runs right to left, from just left of the figure to this x.
     */
    val roadEndX: Float get() = window * 0.12f
    val birthCameraX: Float get() = sceneWidth - window

    /** نقطة الضوء، محصورة داخل عرض المشهد. */
    fun lampPoint(far: Double): Offset = Offset(
        x = min(figureX + figureWidth * (0.45f + far.toFloat() * 0.4f), sceneWidth - 30f),
        y = horizonY + height * (0.16f - far.toFloat() * 0.10f),
    )
}
