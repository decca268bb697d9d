/*
 * Connects the home sheet to screen state owned by the caller: highlightedRecordId,
 * deleteCandidate and scrollToMeasureTick are written here only through the sheet's callbacks,
 * while the sheet reads the view model directly.
 */
package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// 再点同一笔记录取消高亮；跳去测量时递增 scrollToMeasureTick 触发滚动。
@Composable
internal fun DirectionCompassHomeSheetContent(
    viewModel: DirectionCompassViewModel,
    onOpenHomeArrangement: () -> Unit,
    highlightedRecordId: MutableState<String?>,
    deleteCandidate: MutableState<CompassLocalMeasurementRecord?>,
    scrollToMeasureTick: MutableIntState,
) {
    CompassHomeSheet(
        viewModel = viewModel,
        highlightedRecordId = highlightedRecordId.value,
        targetName = remember(viewModel) { TargetNameFunction(viewModel) },
        onHighlightRecord = { recordId -> highlightedRecordId.value = if (highlightedRecordId.value == recordId) null else recordId },
        onAskDeleteRecord = { record -> deleteCandidate.value = record },
        onScrollToMeasure = { targetCode ->
            viewModel.selectTarget(targetCode)
            scrollToMeasureTick.intValue = scrollToMeasureTick.intValue + 1
        },
        onAskSwitchHome = onOpenHomeArrangement,
    )
}
