package com.belnorel.app.feature.season

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Personal data loads in parallel with the selected day; both finish before returning.
internal suspend fun CoroutineScope.seasonTabPageLoad(
  model: SeasonTabModel,
  state: SeasonPageState,
) {
  // The personal load starts first, so it runs while loadDay suspends.
  val personal = async { model.refreshPersonal() }
  model.loadDay(state.selectedDay)
  // Awaiting rethrows any failure from loadPersonal here, after the day load completes.
  personal.await()
}
