/*
 * Loops forever in a pointer-event scope and consumes every change of each event until the
 * enclosing coroutine is cancelled.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.awaitAndConsumePointerEvents() {
    awaitPointerEventScope {
        while (true) {
            val event = awaitPointerEvent()
            event.changes.forEach { it.consume() }
        }
    }
}
