package com.belnorel.app.feature.tools.homearrangement

/** What the ink scene draws: no house yet, a house being built (progress 0…1), or the finished house. */
sealed class HomeSceneState {
    data object Empty : HomeSceneState()
    data class Building(val progress: Double, val type: HomeResidenceType) : HomeSceneState()
    data object House : HomeSceneState()
}
