package com.belnorel.app.feature.today.scene

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import com.belnorel.app.ink.InkRGB

/**
 * A hand-held paper lantern. It is drawn in its own coordinates and swung as
 * a whole with one transform around the handle.
 */
internal object TodayInkLantern {
    /**
     * @param swing rotation in degrees around the handle.
     */
    fun draw(ctx: InkCtx, p: InkPainter, swing: Double) {
        fun pt(x: Number, y: Number) = Offset(x.toFloat(), y.toFloat())

        // These two ctx fields are saved here and put back in finally, because canvas.restore()
        // only undoes the canvas transform.
        val blurSigma = ctx.blurSigma
        val blend = ctx.blend
        ctx.canvas.save()
        try {
            // Rotating after the translate makes the lantern swing around the handle top at (41,
            // 300) rather than the canvas origin.
            ctx.translate(41f, 300f)
            ctx.rotateDegrees(swing)

            // the handle
            p.brush(ctx, listOf(pt(0, 0), pt(0, 14)), 0.9f, 0.9f, InkRGB("3A2A22").c(0.85))

            // cap
            ctx.fill(inkRoundRectPath(Rect(-10f, 13f, 10f, 18f), 1.5f), InkRGB("3A2418").c(0.95))

            // body: a warm radial glow with a dark outline
            val body = p.ellipse(pt(0, 38), 17.5f, 22f)
            ctx.fill(
                body,
                inkRadial(
                    listOf(InkRGB("FFF0C0").c(1.0), InkRGB("F6C874").c(1.0), InkRGB("E0873A").c(1.0)),
                    pt(0, 36),
                    24f,
                ),
            )
            ctx.stroke(body, InkRGB("7A3A1C").c(0.75), 1f)

            // ribs
            for (i in -2..2) {
                val rib = Path().apply {
                    // Each rib bows out to 1.45 times its step at mid-height. For i = 2 the ends
                    // sit at x 3.25, the control point is at x 18.85, and the curve peaks at x
                    // 11.05, inside the 17.5 body half-width.
                    moveTo(i * 6.5f * 0.25f, 17f)
                    quadraticTo(i * 6.5f * 1.45f, 38f, i * 6.5f * 0.25f, 59f)
                }
                ctx.stroke(rib, InkRGB("8A4A20").c(0.42), 0.6f)
            }

            // red band
            ctx.fill(inkRoundRectPath(Rect(-17.5f, 35f, 17.5f, 38.4f), 1f), InkRGB("C94438").c(0.5))

            // collar
            ctx.fill(inkRoundRectPath(Rect(-8f, 58f, 8f, 62.4f), 1.5f), InkRGB("3A2418").c(0.95))

            // the tassel: a stem, a bob, and tails
            p.brush(ctx, listOf(pt(0, 62), pt(0, 74)), 1.2f, 1.2f, InkRGB("C94438").c(0.95))
            ctx.fill(p.ellipse(pt(0, 75), 3.2f, 2.4f), InkRGB("C94438").c(0.98))
            for (i in -2..2) {
                p.brush(
                    ctx,
                    listOf(pt(0.6f * i, 77), pt(1.4f * i, 90)),
                    1f, 0.3f,
                    InkRGB("C94438").c(0.9),
                )
            }
        } finally {
            // Restoring in finally means a throw mid-draw still leaves later layers unrotated.
            ctx.canvas.restore()
            ctx.blurSigma = blurSigma
            ctx.blend = blend
        }
    }
}
