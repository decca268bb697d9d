/*
 * Adapts area selection into a plain (HomeCareArea) -> Unit callback: each call forwards the
 * chosen area to select, together with the held area state, gloss state and view.
 */
package com.belnorel.app.feature.tools.homecare

import android.view.View

import androidx.compose.runtime.MutableState

internal class HomeCareAreaSelector(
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
