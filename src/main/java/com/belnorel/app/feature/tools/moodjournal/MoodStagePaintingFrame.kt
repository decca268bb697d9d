/*
 * Converts the stage's raw float geometry to dp and hands it to TodayMoodLayer, with distance as
 * the mood level and the night flag from the scene model.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import com.belnorel.app.feature.biography.ink.BiographySceneLayout
import com.belnorel.app.feature.tools.moodjournal.painting.MoodSceneModel
import com.belnorel.app.feature.tools.todayreference.TodayMoodLayer

/** 借用「今日参考」的情绪层，把它画在舞台上。 */
@Composable
private fun AnimatedContentScope.MoodStagePaintingFrame(
    distance: Int,
    width: Float,
    height: Float,
    layout: BiographySceneLayout,
    figure: Offset,
    model: MoodSceneModel,
) {
    // Width, height, horizon and figure x are plain floats read directly as dp, so callers must
    // pass density-independent values, not pixels.
    TodayMoodLayer(
        level = distance,
        width = width.dp,
        height = height.dp,
        horizon = layout.horizonY.dp,
        figureX = figure.x.dp,
        night = model.isNight,
    )
}
