/*
 * Registers a "plus" glyph with SFSymbolRegistry. A flag makes repeat calls to ensure do nothing
 * after the first.
 */
package com.belnorel.app.feature.tools.todayreference

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import com.belnorel.app.shared.SFSymbolRegistry

object ReferenceSymbolRegistry {
    private var registered = false

    fun ensure() {
        if (registered) return
        // The flag is set before registering, so a second call returns early.
        registered = true
        // Draws two round-capped strokes crossing at the centre, each spanning 16% to 84% of size.
        // At size 100 they run from 16 to 84.
        SFSymbolRegistry.register("plus") { scope, size, color, strokeWidth ->
            scope.drawLine(
                color = color,
                start = Offset(size * 0.50f, size * 0.16f),
                end = Offset(size * 0.50f, size * 0.84f),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round,
            )
            scope.drawLine(
                color = color,
                start = Offset(size * 0.16f, size * 0.50f),
                end = Offset(size * 0.84f, size * 0.50f),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round,
            )
        }
    }
}
