package com.belnorel.app.feature.today

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import kotlin.math.hypot

/**
 * Aguarda o fim de um drag cujo ponteiro nao foi consumido. Expoe o deslocamento
 * acumulado no pass final e ignora o gesto se o ponteiro acompanhado foi consumido
 * em algum momento.
 */
internal suspend fun AwaitPointerEventScope.awaitDragEnd(
    minPx: Float,
    onEnded: (dx: Float, dy: Float) -> Unit,
) {
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    var consumed = false
    var dx = 0f
    var dy = 0f
    while (true) {
        // Reading in the Final pass lets every other handler consume first, so the consumed check
        // sees the whole tree's decisions.
        val event = awaitPointerEvent(PointerEventPass.Final)
        val changed = event.changes.firstOrNull { it.id == down.id }
        if (changed != null) {
            // Sticky: one consumed event rejects the whole gesture.
            if (changed.isConsumed) consumed = true
            dx = changed.position.x - down.position.x
            dy = changed.position.y - down.position.y
            if (!changed.pressed) break
        } else break
    }
    // Straight-line distance: dx=3, dy=4 gives 5, passing minPx=5.
    if (!consumed && hypot(dx, dy) >= minPx) onEnded(dx, dy)
}
