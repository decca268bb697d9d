/*
 * Steps the poetry library when the callback fires, and clears any shown gloss first so it does
 * not stay over the next entry. The Int given to invoke is passed on as the step delta.
 */
package com.belnorel.app.feature.tools.poetry

import androidx.compose.runtime.MutableState
import com.belnorel.app.feature.biography.ui.BiographyGloss
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PoetryStepCallback(
    private val scope: CoroutineScope,
    private val gloss: MutableState<BiographyGloss?>,
    private val library: PoetryAppreciationLibrary,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // index is passed unchanged as step's delta parameter.
        step(scope, gloss, library, index)
    }
}

/** Clears the gloss, then steps the library in [scope]. */
internal fun step(scope: CoroutineScope, gloss: MutableState<BiographyGloss?>, library: PoetryAppreciationLibrary, delta: Int) {
    gloss.value = null
    // The launch does not block, so the gloss is already cleared before library.step runs.
    scope.launch { library.step(delta) }
}
