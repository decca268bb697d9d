/*
 * Steps the library the same way as PoetryStepCallback: each call goes through the shared step
 * function, which clears the gloss and launches library.step with the given Int.
 */
package com.belnorel.app.feature.tools.poetry

import androidx.compose.runtime.MutableState
import com.belnorel.app.feature.biography.ui.BiographyGloss
import kotlinx.coroutines.CoroutineScope

internal class PoetryStepCallbackB(
    private val scope: CoroutineScope,
    private val gloss: MutableState<BiographyGloss?>,
    private val library: PoetryAppreciationLibrary,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        step(scope, gloss, library, index)
    }
}
