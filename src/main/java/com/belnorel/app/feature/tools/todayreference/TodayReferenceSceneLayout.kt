/*
 * Derives today-scene geometry from the window width and the height. With window 400 and
 * stoneCount 2, stones still reserve three slots of 144, so the scene is 1052 wide, figureX is 884
 * and birthCameraX is 652.
 */
package com.belnorel.app.feature.tools.todayreference

import kotlin.math.max
import kotlin.math.min

data class TodayReferenceSceneLayout(
    val window: Float,
    val height: Float,
    val stoneCount: Int = 0,
) {
    val stoneSpacing: Float get() = window * 0.36f
    val sceneWidth: Float get() = window * 1.0f + max(stoneCount, 3) * stoneSpacing + window * 0.55f
    val horizonY: Float get() = height * 0.62f
    val figureX: Float get() = sceneWidth - window * 0.42f
    val figureWidth: Float get() = window * 0.46f
    val birthCameraX: Float get() = sceneWidth - window * 1.0f

    companion object {
        /**
         * Takes 30% of the screen height, kept within 230–280; 1000 gives 280.
         */
        fun compactSceneHeight(screenHeight: Float): Float =
            min(max(screenHeight * 0.30f, 230f), 280f)
    }
}
