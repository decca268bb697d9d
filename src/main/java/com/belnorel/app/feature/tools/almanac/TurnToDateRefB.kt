/*
 * Forwards each target Instant to turnTo with a stored date, view model, page-edge state and gloss
 * state, exactly as TurnToDateRef does. Its fields are set once at construction, so a changed date
 * needs a new instance.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.SeasonViewModel
import java.time.Instant

internal class TurnToDateRefB(
    private val selectedDate: Instant,
    private val viewModel: SeasonViewModel,
    private val pageEdge: MutableIntState,
    private val gloss: MutableState<BiographyGloss?>,
) : (Instant) -> Unit {
    override fun invoke(date: Instant) {
        turnTo(selectedDate, viewModel, pageEdge, gloss, date)
    }
}
