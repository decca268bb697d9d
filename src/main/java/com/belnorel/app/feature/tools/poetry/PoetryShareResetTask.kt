package com.belnorel.app.feature.tools.poetry

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// After a short delay, closes a still-open share and reports it as not completed if no target was chosen.
internal class PoetryShareResetTask(
    private val shareOpen: MutableState<Boolean>,
    private val shareChosen: MutableState<Boolean>,
) {
    suspend fun run() {
        delay(600)
        if (shareOpen.value) {
            // shareChosen is read before the reset below, which would otherwise turn every open
            // share into a not-completed report.
            if (!shareChosen.value) PoetryLineCardShare.reportComplete(false)
            shareOpen.value = false
            shareChosen.value = false
        }
    }
}
