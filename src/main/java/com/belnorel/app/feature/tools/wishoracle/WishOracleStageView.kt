/*
 * Draws a fixed-size stage with a slab in its lower part and, above it, one symbol view picked by
 * the reading method. Positions and sizes are fixed fractions of the stage width and height, so
 * the layout scales with the stage. Phase and the reduced-motion flag pass straight to whichever
 * symbol is shown. The optional evidence is narrowed to the subtype that method expects and handed
 * on as that symbol's result.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

// The stage view lays out the oracle's slab and the symbol view for the chosen method.
@Composable
fun WishOracleStageView(
    stageWidth: Dp,
    stageHeight: Dp,
    method: WishOracleMethod,
    phase: WishOracleStagePhase,
    evidence: WishOracleReading.Evidence?,
    tubeSticksShown: Int,
    darkTheme: Boolean,
    reducedMotion: Boolean,
    modifier: Modifier = Modifier,
) {
    // Anchor point for the slab, about a third across and three quarters down; for a 400 by 300 dp
    // stage this is (138, 231) dp.
    val cx = stageWidth * 0.345f
    val cy = stageHeight * 0.77f

    // Slab size as fractions of the stage.
    val slabWidth = stageWidth * 0.32f
    val slabHeight = stageHeight * 0.095f

    // The central symbol's size.
    val symbolSize = stageHeight * 0.23f

    // Both layers fill the stage and differ only in the point handed to centeredAt; the slab comes
    // first, so the symbol is drawn over it.
    Box(modifier = modifier.size(stageWidth, stageHeight)) {
        // The slab.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .centeredAt(cx, cy),
        ) {
            WishOracleSlab(slabWidth, slabHeight, darkTheme)
        }

        // The central symbol: tube, coins, cups, or dial.
        val centreX = cx
        val centreY = cy - slabHeight * 0.35f  // a touch above the slab's middle

        // The symbol is lifted by 0.42 of its own size above centreY; on a 300 dp tall stage
        // centreY is 231 − 9.975 = 221.025, then 221.025 − 28.98 ≈ 192 dp.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .centeredAt(centreX, centreY - symbolSize * 0.42f),
        ) {
            when (method) {
                // Daily is the only branch that uses tubeSticksShown, and it ignores evidence.
                WishOracleMethod.Daily ->
                    WishOracleTubeView(
                        size = symbolSize,
                        count = tubeSticksShown,
                        phase = phase,
                        reduceMotion = reducedMotion,
                    )
                WishOracleMethod.Choice -> {
                    // The as? cast gives null when evidence is null or another kind, so the coins
                    // get no selected result.
                    val coinEvidence = evidence as? WishOracleReading.Evidence.Coin
                    WishOracleCoinStack(
                        size = symbolSize,
                        phase = phase,
                        result = coinEvidence?.selected,
                        reduceMotion = reducedMotion,
                    )
                }
                WishOracleMethod.SixLines -> {
                    val linesEvidence = evidence as? WishOracleReading.Evidence.Lines
                    // Missing or mismatched evidence becomes an empty list here rather than null.
                    val castLines = linesEvidence?.lines ?: emptyList()
                    WishOracleThreeCoinsView(
                        size = symbolSize,
                        phase = phase,
                        lines = castLines,
                        reduceMotion = reducedMotion,
                    )
                }
                WishOracleMethod.Grail -> {
                    val cupsEvidence = evidence as? WishOracleReading.Evidence.Cups
                    // The pair is ordered left then right, and is null without cups evidence.
                    WishOracleCupsView(
                        size = symbolSize,
                        phase = phase,
                        flip = cupsEvidence?.let { it.leftFlat to it.rightFlat },
                        reduceMotion = reducedMotion,
                    )
                }
                WishOracleMethod.Plum -> {
                    val plumEvidence = evidence as? WishOracleReading.Evidence.Plum
                    WishOraclePlumDialView(
                        diameter = symbolSize,
                        phase = phase,
                        plums = plumEvidence?.let {
                            // The order is upper number, lower number, moving; null evidence
                            // passes null.
                            Triple(it.upperNumber, it.lowerNumber, it.moving)
                        },
                        reduceMotion = reducedMotion,
                    )
                }
            }
        }
    }
}
