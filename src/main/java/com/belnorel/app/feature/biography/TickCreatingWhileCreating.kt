/*
 * Sets the creating tick to 1, 2, 3 and 4, one step every 200 ms, stopping early once the stage
 * leaves Creating.
 */
package com.belnorel.app.feature.biography

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

suspend fun tickCreatingWhileCreating(stageDelegate: State<IntakeStage>, creatingTickDelegate: MutableIntState) {
    for (i in 1 until 5) {
        delay(200)
        // The check follows each delay, so a stage change stops further ticks; the last value set
        // stays.
        if (stageDelegate.value != IntakeStage.Creating) break
        creatingTickDelegate.intValue = i
    }
}
