/*
 * Delegates to the view model's loadCurrentPlan; no house is passed, so the model's own state
 * decides which plan loads.
 */
package com.belnorel.app.feature.tools.homearrangement

internal suspend fun loadPlanForSelectedHouse(model: HomeArrangementViewModel) {
    model.loadCurrentPlan()
}
