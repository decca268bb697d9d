/*
 * Turns a ScrollState into a stream of scroll-in-progress flags and feeds each flag to
 * GlossClearCollector, which may clear the open gloss. The suspend invoke lets this object run as
 * a coroutine body.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.belnorel.app.feature.biography.ui.BiographyGloss
import kotlinx.coroutines.CoroutineScope

/** 监听滚动状态，滚动开始时交给 [GlossClearCollector] 收起注释。 */
internal class ObserveScrollForGlossClear(
    private val scroll: ScrollState,
    private val glossState: State<BiographyGloss?>,
    private val gloss: MutableState<BiographyGloss?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // snapshotFlow emits the current flag on collection, and after that only when the flag
        // changes.
        val scrollBegins = snapshotFlow { scroll.isScrollInProgress }
        val collector = GlossClearCollector(glossState = glossState, gloss = gloss)
        // Collection continues until the calling coroutine is cancelled, so invoke does not return
        // on its own.
        scrollBegins.collect(collector)
    }
}
