/*
 * Runs an endless blink loop: it waits a random 3200 to 5600 ms, raises the flag for 140 ms, and
 * repeats.
 */
package com.belnorel.app.feature.ask

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun runBubbleBlink(
    isActive: Boolean,
    reduceMotion: Boolean,
    bubbleBlink: MutableState<Boolean>,
) {
    if (!isActive || reduceMotion) return
    while (true) {
        delay((3200L..5600L).random())
        bubbleBlink.value = true
        // Clearing the flag in finally stops it from staying true if the coroutine is cancelled
        // mid-blink.
        try {
            delay(140)
        } finally {
            bubbleBlink.value = false
        }
    }
}
