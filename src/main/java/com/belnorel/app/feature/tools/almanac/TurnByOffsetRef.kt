/*
 * Stores one page's date, view model, page-edge state and gloss state as a function object and
 * forwards each integer offset to turnBy with them. These fields are fixed when the object is
 * built, so a changed date needs a new instance.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.SeasonViewModel
import java.time.Instant

internal class TurnByOffsetRef(
    private val selectedDate: Instant,
    private val viewModel: SeasonViewModel,
    private val pageEdge: MutableIntState,
    private val gloss: MutableState<BiographyGloss?>,
) : (Int) -> Unit {
    override fun invoke(offset: Int) {
        turnBy(selectedDate, viewModel, pageEdge, gloss, offset)
    }
}
