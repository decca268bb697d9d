/*
 * Adapts the biography ink scene to the today-reference tool's scene interface. makeToday builds a
 * BiographySceneModel and wraps it in a private Model that exposes the sky colour and a night
 * flag. Art accepts only such wrapped models, maps the layout and deer pose to their biography
 * types, and draws the scene in a clipped box shifted sideways by sideOffset.
 */
package com.belnorel.app.feature.biography

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.feature.biography.ink.BiographyDeerPose
import com.belnorel.app.feature.biography.ink.BiographySceneLayout
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.feature.biography.ink.BiographySceneView
import com.belnorel.app.feature.biography.ink.inkSkyTop
import com.belnorel.app.feature.tools.todayreference.TodayReferenceDeerPose
import com.belnorel.app.feature.tools.todayreference.TodayReferenceSceneLayout
import com.belnorel.app.feature.tools.todayreference.TodayReferenceSceneModel
import com.belnorel.app.feature.tools.todayreference.TodayReferenceSceneSource

internal class RepositoryTodayReferenceSceneSource : TodayReferenceSceneSource {
    private class Model(val scene: BiographySceneModel) : TodayReferenceSceneModel {
        override val inkSkyTop: Color get() = scene.inkSkyTop
        /**
         * Night means dayPhase below 0.21 or above 0.80, so 0.9 counts as night and 0.5 as day;
         * the bounds 0.21 and 0.80 themselves count as day.
         */
        override val isNight: Boolean get() = scene.dayPhase < 0.21 || scene.dayPhase > 0.80
    }

    override fun makeToday(scene: TodayDayBook.Scene?, fallbackDayMaster: String): TodayReferenceSceneModel =
        Model(BiographySceneModel.makeToday(scene, fallbackDayMaster))

    @Composable
    override fun Art(
        model: TodayReferenceSceneModel,
        layout: TodayReferenceSceneLayout,
        sideOffset: Float,
        deerPose: TodayReferenceDeerPose,
        phase: Double,
        modifier: Modifier,
    ) {
        // A model that makeToday of this class did not create draws nothing, because the function
        // returns early.
        val scene = (model as? Model)?.scene ?: return
        val sceneLayout = BiographySceneLayout(layout.window, layout.height, layout.stoneCount)
        val pose = when (deerPose) {
            TodayReferenceDeerPose.standing -> BiographyDeerPose.Standing
            TodayReferenceDeerPose.lying -> BiographyDeerPose.Lying
        }
        Box(
            modifier = modifier.clipToBounds(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The unbounded wrapContentSize lets the scene grow wider than the parent, and the
            // negative offset moves it left, so a sideOffset of 40 shows the scene from x = 40 dp
            // on; the outer clipToBounds hides what overflows.
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .wrapContentSize(align = Alignment.TopStart, unbounded = true)
                    .offset(x = -sideOffset.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The width comes from the biography layout, and the height comes from the tool's
                // layout.
                Box(
                    modifier = Modifier.size(
                        width = sceneLayout.sceneWidth.dp,
                        height = layout.height.dp,
                    ),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // revealedLayers is fixed at 6 here.
                    BiographySceneView(scene, sceneLayout, revealedLayers = 6, pose = pose)
                }
            }
        }
    }
}
