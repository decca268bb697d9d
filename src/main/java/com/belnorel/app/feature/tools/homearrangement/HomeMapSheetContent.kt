/*
 * Composes the nine-palace map for the house sheet from a reading. It marks palaces that hold
 * rooms and palaces with missing corners, and it writes each tapped palace into the shared page
 * state.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap

/** 宅图页的九宫地图：标出已有房间的宫位与缺角宫位，点击宫位即选中 */
internal class HomeMapSheetContent(
    private val image: ImageBitmap?,
    private val north: Double,
    private val active: HomeDirection,
    private val reading: HomeSceneLexicon.Reading,
    private val viewModel: HomeArrangementViewModel,
    private val state: HomePageState,
) {
    @Composable
    operator fun invoke(modifier: Modifier) {
        val checked = reading.palaces.filter { it.roomNames.isNotEmpty() }.map { it.direction }.toSet()
        // Only the severeMissing and partialMissing corner statuses count as missing; any other
        // value leaves the palace unmarked.
        val missing = reading.palaces.filter { it.cornerStatus == "severeMissing" || it.cornerStatus == "partialMissing" }
            .map { it.direction }.toSet()
        // The loading caption shows only while there is no current plan and the reference is still
        // loading; every other case shows the deleted-image caption.
        val label = if (viewModel.currentPlan == null && viewModel.isLoadingReference) "元气在铺九宫" else "宅体图已删除"
        HomeSceneNinePalaceMap(
            image, north, active,
            modifier,
            checked, missing, label,
            { state.selectedPalace = it },
        )
    }
}
