/*
 * Shows the guide sheet with the view model's reference data, expanded according to guideOpen;
 * each toggle logs an analytics click and flips guideOpen.
 */
package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belnorel.app.core.analytics.Analytics

@Composable
internal fun DirectionCompassGuideSheetContent(
    viewModel: DirectionCompassViewModel,
    guideOpen: MutableState<Boolean>,
) {
    CompassGuideSheet(
        reference = viewModel.reference,
        expanded = guideOpen.value,
        onToggle = {
            Analytics.click("guide_sheet_guide_open_toggle")
            guideOpen.value = !guideOpen.value
        },
    )
}
