/*
 * Asks the model to load the page state's selected day, passing true as loadDay's second argument.
 */
package com.belnorel.app.feature.season

suspend fun loadSelectedDay(model: SeasonTabModel, state: SeasonPageState) {
    model.loadDay(state.selectedDay, true)
}
