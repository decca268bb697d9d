/*
 * Implements a collector that closes the biography gloss on every emission from the flow it
 * collects.
 */
package com.belnorel.app.feature.profile.familyarchive

import androidx.compose.runtime.MutableState

import com.belnorel.app.feature.biography.ui.BiographyGloss

import kotlinx.coroutines.flow.FlowCollector

/* Clears the open gloss whenever the collected flow emits. */
internal class GlossClearCollector(
    private val gloss: MutableState<BiographyGloss?>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // The emitted Int is ignored. The null check avoids a state write when no gloss is open.
        if (gloss.value != null) {
            gloss.value = null
        }
    }
}
