/*
 * Forwards each chosen area to select, together with the held area state, gloss state and view.
 * Its body matches HomeCareAreaSelector, so both callers reach select in the same way.
 */
package com.belnorel.app.feature.tools.homecare

import android.view.View

import androidx.compose.runtime.MutableState

internal class HomeCareAreaSheetSelector(
    private val selectedArea: MutableState<HomeCareArea>,
    private val gloss: MutableState<HomeCareGloss?>,
    private val view: View,
) : (HomeCareArea) -> Unit {
    override fun invoke(area: HomeCareArea) {
        select(
            areaState = selectedArea,
            glossState = gloss,
            view = view,
            area = area,
        )
    }
}
