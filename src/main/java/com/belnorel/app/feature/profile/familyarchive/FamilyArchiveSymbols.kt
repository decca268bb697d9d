/*
 * Adds a pencil-over-a-line icon to SFSymbolRegistry under "pencil.line", drawn with Compose path
 * and line calls on a 24-unit grid. ensureRegistered has to run before the symbol can be found in
 * the registry. The flag turns repeat calls into no-ops.
 */
package com.belnorel.app.feature.profile.familyarchive

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.belnorel.app.shared.SFSymbolRegistry

internal object FamilyArchiveSymbols {
    private var registered = false

    @Synchronized
    fun ensureRegistered() {
        // Because the method is @Synchronized and the flag is set before registering, concurrent
        // or repeated callers register the symbol only once.
        if (registered) return
        registered = true
        SFSymbolRegistry.register("pencil.line", pencilLine)
    }

    // Coordinates are laid out on a 24-unit grid and scaled to the requested size.
    private val pencilLine: (DrawScope, Float, Color, Float) -> Unit = { scope, size, tint, stroke ->
        val s = size / 24f
        val outline = Stroke(width = stroke, cap = StrokeCap.Round, join = StrokeJoin.Round)
        val body = Path().apply {
            // Traces the slanted pencil body from the lower-left tip. It rounds the upper-right
            // end with two cubic curves and closes back at the tip.
            moveTo(5.2f * s, 15.4f * s)
            lineTo(6.1f * s, 11.4f * s)
            lineTo(14.2f * s, 3.3f * s)
            cubicTo(15f * s, 2.5f * s, 16.3f * s, 2.5f * s, 17.1f * s, 3.3f * s)
            lineTo(17.3f * s, 3.5f * s)
            cubicTo(18.1f * s, 4.3f * s, 18.1f * s, 5.6f * s, 17.3f * s, 6.4f * s)
            lineTo(9.2f * s, 14.5f * s)
            close()
        }
        scope.drawPath(body, tint, style = outline)
        scope.drawLine(tint, Offset(12.6f * s, 4.8f * s), Offset(15.8f * s, 8f * s), stroke, StrokeCap.Round)
        scope.drawLine(tint, Offset(4f * s, 21f * s), Offset(20f * s, 21f * s), stroke, StrokeCap.Round)
    }
}
