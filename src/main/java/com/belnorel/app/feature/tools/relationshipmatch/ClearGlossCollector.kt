package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.runtime.MutableState
import com.belnorel.app.feature.biography.ui.BiographyGloss
import kotlinx.coroutines.flow.FlowCollector

// Closes any open gloss each time the collected flow emits.
private class ClearGlossCollector(
    private val glossState: MutableState<BiographyGloss?>,
) : FlowCollector<Int> {
    /**
     * The emitted Int is ignored; any emission closes the gloss, and an already-closed one is left
     * untouched.
     */
    override suspend fun emit(value: Int) {
        if (glossState.value != null) glossState.value = null
    }
}
