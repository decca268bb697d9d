/*
 * Builds the month panel slot. Picking a date or returning to today first closes the month
 * presentation, then turns the page with turnTo, passing the current selection, page edge and
 * gloss state.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.SeasonRuntime
import com.belnorel.app.feature.season.SeasonViewModel
import java.time.Instant

internal fun almanacMonthSlot(
    viewModel: SeasonViewModel,
    selectedDate: Instant,
    isMonthPresented: MutableState<Boolean>,
    pageEdge: MutableIntState,
    gloss: MutableState<BiographyGloss?>
): @Composable () -> Unit = {
    AlmanacMonthPanel(
        viewModel,
        { date: Instant ->
            isMonthPresented.value = false
            // The flag is cleared before turnTo runs. The second callback uses SeasonRuntime.now()
            // as its target.
            turnTo(selectedDate, viewModel, pageEdge, gloss, date)
        },
        { isMonthPresented.value = false; turnTo(selectedDate, viewModel, pageEdge, gloss, SeasonRuntime.now()) },
    )
}
