/*
 * Holds the home page's screen-local values as Compose snapshot state, so a composable that reads
 * a field recomposes when it is set; each starts as null, false or zero.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.shared.AppLightFeedback

/** 屋舍页屏内可变态. */
internal class HomePageState {
    /**
     * mutableFloatStateOf stores a primitive float rather than a boxed value.
     */
    var scrimStep by mutableFloatStateOf(0f)
    var gloss by mutableStateOf<BiographyGloss?>(null)
    var lightFeedback by mutableStateOf<AppLightFeedback?>(null)
    var selectedPalace by mutableStateOf<HomeDirection?>(null)
    var expandedFindingID by mutableStateOf<String?>(null)
    var showsAllRooms by mutableStateOf(false)
    var pendingDeleteHouse by mutableStateOf<YangzhaiHouseResponse?>(null)
    var isHouseSwitcherPresented by mutableStateOf(false)
    var isRetryingSession by mutableStateOf(false)
}
