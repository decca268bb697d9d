/*
 * Stores one page's date, view model, page-edge state and gloss state as a function object and
 * forwards each target Instant to turnTo. AlmanacPageContent remembers it keyed on the date and
 * view model.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.SeasonViewModel
import java.time.Instant

internal class TurnToDateRef(
    private val selectedDate: Instant,
    private val viewModel: SeasonViewModel,
    private val pageEdge: MutableIntState,
    private val gloss: MutableState<BiographyGloss?>,
) : (Instant) -> Unit {
    override fun invoke(date: Instant) {
        turnTo(selectedDate, viewModel, pageEdge, gloss, date)
    }
}
