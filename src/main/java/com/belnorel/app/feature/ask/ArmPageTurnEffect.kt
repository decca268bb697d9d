/*
 * Sets the shared pageTurnArmed flag to true when run, so a later footer check can start a load.
 */
package com.belnorel.app.feature.ask

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ArmPageTurnEffect(
    private val pageTurnArmed: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        pageTurnArmed.value = true
    }
}
