/*
 * Hooks the house switcher to the view model and passes the current house's id, or null when there
 * is none.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun HomeHouseSwitcherSlot(
    viewModel: HomeArrangementViewModel,
    house: YangzhaiHouseResponse?,
    state: HomePageState,
) {
    HomeHouseSwitcher(
        viewModel,
        house?.id,
        remember(viewModel) { { selected: YangzhaiHouseResponse -> state.isHouseSwitcherPresented = false; viewModel.selectHouse(selected) } },
        remember(viewModel) { { state.isHouseSwitcherPresented = false; viewModel.beginCreate() } },
    )
}
