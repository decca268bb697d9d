package com.belnorel.app.feature.ask.slides

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.belnorel.app.shared.SFSymbolRegistry

/**
 * Drawn SF Symbol glyphs used by the slide templates. Registered once on demand
 * (`ensure`) so the slides render them like any other symbol.
 */
object AskSlideSymbols {
    private var done = false

    @Synchronized
    fun ensure() {
        if (done) return
        // The flag is set before registering and the method is synchronized, so the glyph is
        // registered only once even if several threads call this together.
        done = true

        SFSymbolRegistry.register("bubble.left.fill") { d, s, c, _ -> drawBubbleLeftFill(d, s, c) }
    }

    // ── bubble.left.fill — speech bubble, little tail, lower-left ──
    private fun drawBubbleLeftFill(d: DrawScope, s: Float, c: Color) {
        d.drawRoundRect(
            color = c,
            topLeft = Offset(s * 0.06f, s * 0.12f),
            size = Size(s * 0.88f, s * 0.66f),
            cornerRadius = CornerRadius(s * 0.22f),
        )
        // The tail starts at y 0.70, inside the body (which ends at 0.12 + 0.66 = 0.78), so the
        // two shapes join without a gap. Its tip reaches 0.92.
        val tail = Path().apply {
            moveTo(s * 0.20f, s * 0.70f)
            lineTo(s * 0.18f, s * 0.92f)
            lineTo(s * 0.46f, s * 0.74f)
            close()
        }
        d.drawPath(tail, c)
    }
}
