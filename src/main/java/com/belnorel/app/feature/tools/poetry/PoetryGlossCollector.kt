/*
 * Clears the shown gloss each time the collected flow emits; the emitted Int itself is never read.
 */
package com.belnorel.app.feature.tools.poetry

import androidx.compose.runtime.MutableState
import com.belnorel.app.feature.biography.ui.BiographyGloss
import kotlinx.coroutines.flow.FlowCollector

internal class PoetryGlossCollector(
    private val gloss: MutableState<BiographyGloss?>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        gloss.value = null
    }
}
