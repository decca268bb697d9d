/*
 * Shows the season picker full screen on the picker paper colour and logs the picker as an
 * analytics screen. Picking a term writes it to TodayLocalMemory.seasonSkin and to the caller's
 * skinTerm state, so the choice is both stored and seen by the caller on recomposition. Dismissing
 * only sets the caller-owned showSeasonPicker flag to false, so the caller decides when this
 * content leaves.
 */
package com.belnorel.app.feature.today

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.TrackScreen
import com.belnorel.app.feature.season.SeasonSolarTerm
import com.belnorel.app.feature.today.model.TodayLocalMemory
import com.belnorel.app.feature.today.scene.TodaySeasonPickerSheet
import com.belnorel.app.feature.today.scene.TodaySeasonScene
import com.belnorel.app.feature.today.scene.todaySeasonPickerPaper

/** Contenido a pantalla completa del selector de temporada. */
@Composable
internal fun SeasonPickerSheetContent(
    season: TodaySeasonScene,
    todayTerm: SeasonSolarTerm,
    skinTerm: MutableState<SeasonSolarTerm?>,
    showSeasonPicker: MutableState<Boolean>,
) {
    // Tags this content with the season picker analytics screen.
    TrackScreen(AnalyticsScreen.todaySeasonPicker)
    // Fills the whole screen and anchors the sheet to the top start corner.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(todaySeasonPickerPaper),
        contentAlignment = Alignment.TopStart,
    ) {
        // pinned is null when no skin term is set, and today is passed apart from current.
        TodaySeasonPickerSheet(
            current = season.term,
            pinned = skinTerm.value,
            today = todayTerm,
            onPick = { term ->
                TodayLocalMemory.seasonSkin = term
                skinTerm.value = term
            },
            onDismiss = { showSeasonPicker.value = false },
        )
    }
}
