/*
 * Renders the wish oracle's scene area. WishOracleDefaultScene draws the biography scene panned by
 * its layout's camera. SceneBlock stacks the caller's scene, the sky lines, a paper fade and the
 * stage view in one layer that stretches with the pull, and draws the date block above that layer,
 * unstretched. skyLinesForStage picks the yao lines and how many are lit from the pending or
 * finished reading and the stage phase.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.biography.BiographySceneView
import com.belnorel.app.feature.biography.ink.BiographyDeerPose
import com.belnorel.app.feature.biography.ink.BiographySceneLayout
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.shared.pullStretchScene
import java.time.Instant

@Composable
fun WishOracleDefaultScene(args: WishOracleSceneArgs) {
    // Keyed on width and height, so the layout is rebuilt only when the scene size changes.
    val layout = remember(args.width, args.height) { BiographySceneLayout(args.width.value, args.height.value, 0) }
    Box(
        modifier = Modifier
            .size(args.width, args.height)
            .clipToBounds(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The negative birthCameraX offset shifts the scene left by the camera position, and
        // clipToBounds on the Box hides the overflow. When landed, the deer stands at warmth 1.0;
        // otherwise it lies at 0.6.
        BiographySceneView(
            model = args.model,
            layout = layout,
            modifier = Modifier.offset(x = (-layout.birthCameraX).dp, y = 0.dp),
            stage = 6,
            pose = if (args.landed) BiographyDeerPose.Standing else BiographyDeerPose.Lying,
            warmth = if (args.landed) 1.0 else 0.6,
        )
    }
}

@Composable
internal fun SceneBlock(
    state: WishOracleState,
    model: BiographySceneModel,
    book: TodayDayBook,
    sceneWidth: Dp,
    sceneHeight: Dp,
    skyOffset: Dp,
    instant: Instant,
    sceneContent: @Composable (WishOracleSceneArgs) -> Unit,
    pullProgress: () -> Float,
) {
    // Both conditions are needed: while a new cast runs over an existing reading, landed stays
    // false.
    val landed = state.reading != null && !state.stagePhase.isCasting
    val (lines, restPhase) = skyLinesForStage(state)

    // 日期块收进场景内
    Box(Modifier.size(sceneWidth, sceneHeight), contentAlignment = Alignment.TopStart) {
        // 整层场景统一 stretch
        Box(Modifier.size(sceneWidth, sceneHeight).pullStretchScene(sceneHeight, pullProgress), contentAlignment = Alignment.TopStart) {
            // Children paint in order, so the scene sits under the sky lines, the paper fade and
            // the stage.
            sceneContent(
                WishOracleSceneArgs(
                    width = sceneWidth,
                    height = sceneHeight,
                    model = model,
                    landed = landed,
                ),
            )
            // The list is empty unless the evidence is Lines or Plum.
            if (lines.isNotEmpty()) {
                WishOracleSkyLinesView(
                    lines = lines,
                    lit = restPhase,
                    width = sceneWidth,
                    height = sceneHeight,
                    dark = model.isNight,
                    topInset = skyOffset,
                )
            }
            // 台面渐纸:透明 → 深半透 → 整面深纸
            val paperDeep = BiographyStyle.paperDeep
            // The top 58% stays clear, reaches 55% paperDeep alpha at 78% and turns opaque at the
            // bottom edge, so the stage sits on paper.
            Box(
                Modifier
                    .size(sceneWidth, sceneHeight)
                    .background(Brush.verticalGradient(
                        0f to Color.Transparent,
                        0.58f to Color.Transparent,
                        0.78f to paperDeep.copy(alpha = 0.55f),
                        1f to paperDeep,
                    )),
            )
            // Pending evidence wins over the finished reading's, the same choice skyLinesForStage
            // makes, so both views show the same cast.
            WishOracleStageView(
                stageWidth = sceneWidth,
                stageHeight = sceneHeight,
                method = state.method,
                phase = state.stagePhase,
                evidence = (state.pending ?: state.reading)?.evidence,
                tubeSticksShown = state.dailyStore.remainingDraws,
                darkTheme = model.isNight,
                reducedMotion = state.reduceMotion,
            )
        }
        // Sits outside the stretched Box, so the pull does not distort the date block. The padding
        // keeps it 24dp in from each side and 14dp above the bottom.
        Box(
            Modifier
                .size(sceneWidth, sceneHeight)
                .padding(start = 24.dp, end = 24.dp, bottom = 14.dp),
            contentAlignment = Alignment.BottomStart,
        ) {
            DateBlock(state = state, book = book, instant = instant)
        }
    }
}

/**
 * Returns the lines and a lit count from 0 to 6. Casting at step 3 lights 3, and Landed lights 6.
 * Any other phase lights 6 only when a reading exists. Plum lines stay unlit while casting and are
 * fully lit after.
 */
private fun skyLinesForStage(s: WishOracleState): Pair<List<WishOracleReading.YaoLine>, Int> {
    val ev = (s.pending ?: s.reading)?.evidence
    return when (ev) {
        is WishOracleReading.Evidence.Lines ->
            when (val phase = s.stagePhase) {
                is WishOracleStagePhase.Casting -> ev.lines to phase.step
                WishOracleStagePhase.Landed -> ev.lines to 6
                else -> if (s.reading != null) ev.lines to 6 else ev.lines to 0
            }
        is WishOracleReading.Evidence.Plum -> ev.lines to if (s.stagePhase.isCasting) 0 else 6
        else -> emptyList<WishOracleReading.YaoLine>() to 0
    }
}
