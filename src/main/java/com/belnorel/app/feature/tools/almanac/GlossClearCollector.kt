/*
 * Receives scroll-in-progress flags and clears the shared gloss holder when a scroll starts while
 * a gloss is open.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belnorel.app.feature.biography.ui.BiographyGloss
import kotlinx.coroutines.flow.FlowCollector

/** 滚动一开始就收起已展开的注释。 */
internal class GlossClearCollector(
    private val glossState: State<BiographyGloss?>,
    private val gloss: MutableState<BiographyGloss?>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // False values, which mark a scroll ending, are ignored, and so is a scroll start with no
        // gloss open, which saves a redundant write.
        if (value && glossState.value != null) {
            writeGloss(gloss, null)
        }
    }
}
