package com.belnorel.app.feature.today.scene

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import com.belnorel.app.ink.InkRGB
import kotlin.math.cos
import kotlin.math.sin

class TodayInkCourtyard {
    private val painter: InkPainter
    private val snowCol: InkRGB

    // ── right face ────────────────────────────────────────────────────────────
    // Damp plaster wall: weathering, low roof, round gate, step, drum stones and lattice window.
    private fun drawRightWall(ctx: InkCtx) {
        // The gate centre (289, 433) with radii 44 × 60 spans x 245–333 and y 373–493, so it sits
        // just above the toe band's foot.
        val midX = 289
        val mouthCy = 433
        val mouth = pt(midX, mouthCy)
        // face fill
        ctx.fill(
            poly(
                listOf(
                    pt(240, 336),
                    pt(372, 319),
                    pt(372, 500),
                    pt(240, 500),
                ),
            ),
            vGrad(wallCol, wallCol.mix(wallShade, 0.55), 330, 500),
        )
        // damp weathering — soft blushes
        val fogA = ctx.blurSigma; ctx.blurSigma = 6f
        try { for (k in 0 until 7) {
            ctx.fill(
                el(pt(250 + painter.fixed(k, 70) * 110, 340 + painter.fixed(k, 71) * 120), 14 + painter.fixed(k, 72) * 16, 5 + painter.fixed(k, 73) * 6),
                wallShade.c(0.16),
            )
        } } finally { ctx.blurSigma = fogA }
        // weathering streaks
        for (i in 0 until 16) {
            // Rows start at 346, 8.4 apart; the last tops out near 475, above the toe band at 478.
            val y = 346 + i * 8.4f + painter.fixed(i, 74) * 3
            val x = 244 + painter.fixed(i, 75) * 60
            line(ctx, pt(x, y), pt(x + 24 + painter.fixed(i, 76) * 50, y + (painter.fixed(i, 77) - 0.5f) * 1.2f), 0.3f, 0.6f, 0.10, color = wallShade)
        }
        // left vault edge
        line(ctx, pt(240, 336), pt(240, 498), 1.0f, 0.8f, 0.32)
        // toe stone band across the face foot
        ctx.fill(
            poly(
                listOf(
                    pt(240, 478),
                    pt(372, 478),
                    pt(372, 500),
                    pt(240, 500),
                ),
            ),
            vGrad(stoneCol, stoneCol.mix(wallShade, 0.60), 478, 500),
        )
        line(ctx, pt(240, 478), pt(372, 478), 0.9f, 0.6f, 0.28)

        // ── low roof pitch ──
        val rl = pt(238, 322)
        val rr = pt(372, 305)
        val rlb = pt(238, 336)
        val rrb = pt(372, 320)
        ctx.fill(
            poly(listOf(rl, rr, rrb, rlb)),
            vGrad(roofCol.mix(pal.paper, 0.22), roofCol, 305, 336),
        )
        // shingle courses
        for (i in 0 until 24) {
            // The half-step offset keeps every course off the roof's end edges: t runs from 0.021
            // to 0.979.
            val t = (i + 0.5f) / 24
            line(ctx, lerp(rl, rr, t), lerp(rlb, rrb, t), 0.4f, 0.5f, 0.28, color = InkRGB("1F1C19"))
        }
        // shingle ends along the eave
        for (i in 0 until 24) {
            val p = lerp(rlb, rrb, (i + 0.5f) / 24)
            ctx.fill(
                el(pt(p.x, p.y + 0.8f), 1.5, 1.2),
                InkRGB("201D1A").c(0.55),
            )
        }
        // snow cap along the roof ridge
        snowCap(ctx, rl, rr, 6f)

        // eave shadow under the roof
        ctx.fill(
            poly(listOf(pt(240, 336), pt(372, 320), pt(372, 332), pt(240, 348))),
            vGrad(ink.mix(wallShade, 0.40), wallCol, 330, 348, 0.2, 0.0),
        )

        // round gate: the view through it is painted clipped to the opening
        val gate = el(mouth, 44f, 60f)
        // Blur and blend are saved along with the canvas so that the clip and any state changed
        // inside the gate view cannot leak into the frame drawn next. The finally block restores
        // all three even if a fill throws.
        val blurSave = ctx.blurSigma
        val blendSave = ctx.blend
        ctx.canvas.save()
        try {
            ctx.clip(gate)
            ctx.fill(
                rect(240, 360, 100, 150),
                vGrad(pal.skyMid.mix(pal.paper, 0.55), pal.paper.mix(pal.ground, 0.22), 372, 498),
            )
            ctx.fill(rect(258, 446, 70, 52), wallCol.mix(pal.paper, 0.3).c(0.8))
            ctx.fill(rect(256, 440, 74, 7), roofCol.mix(pal.paper, 0.5).c(0.55))
            for (i in 0 until 14) {
                val x = 258 + i * 5.2f
                line(ctx, pt(x, 441), pt(x, 446), 0.4f, 0.4f, 0.2)
            }
            // blurred greenery behind the gate
            val greenBlur = ctx.blurSigma; ctx.blurSigma = 5f
            try {
                ctx.fill(
                    el(pt(300, 418), 20, 14),
                    pal.green.mix(pal.paper, 0.45).c(0.55),
                )
                ctx.fill(
                    el(pt(276, 424), 14, 10),
                    pal.green.mix(pal.paper, 0.5).c(0.45),
                )
            } finally { ctx.blurSigma = greenBlur }
            // inner shadow of the opening
            ctx.stroke(gate, ink.c(0.2), 8f)
            // light pooling on the ground inside the gate
            val groundBlur = ctx.blurSigma; ctx.blurSigma = 5f
            try {
                ctx.fill(
                    el(pt(midX, 492), 42, 9),
                    pal.paper.c(0.62),
                )
            } finally { ctx.blurSigma = groundBlur }
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = blurSave
            ctx.blend = blendSave
        }

        // stone frame ring around the gate
        val rim = 9f
        // The ring is 9 units wider on each radius (53 × 69) than the gate. Both ellipses go into
        // one path, so the stone band lies between them.
        val ring = el(mouth, rim + 44f, rim + 60f)
        val frame = Path()
        frame.addPath(ring)
        frame.addPath(gate)
        ctx.fill(frame, stoneCol.mix(wallShade, 0.12).c(0.97), true)
        outline(ctx, ring, 0.42, 0.9f)
        outline(ctx, gate, 0.5, 1.0f)
        // radial joints between the frame stones
        for (i in 0 until 18) {
            // Eighteen joints sit 20° apart, shifted 0.2 rad so none lies on an axis. Each spans
            // 44.5→52.5 and 60.5→68.5, staying 0.5 inside both edges of the band.
            val a = i.toFloat() / 18 * 3.1415927f * 2 + 0.2f
            line(
                ctx,
                pt(mouth.x + cos(a) * 44.5f, mouth.y + sin(a) * 60.5f),
                pt(mouth.x + cos(a) * 52.5f, mouth.y + sin(a) * 68.5f),
                0.5f,
                0.4f,
                0.22,
            )
        }
        // snow resting on the upper arc of the frame
        if (snow > 0.05) {
            val cap = ArrayList<Offset>()
            for (i in 0 until 17) {
                // Angles run from 1.12π to 1.88π over 17 points. With y pointing down, sin is
                // negative there, so the cap follows only the upper arc, at radii 52/68, just
                // inside the ring's 53/69 outer edge.
                val a = (i * 0.76f / 16 + 1.12f) * 3.1415927f
                cap.add(pt(mouth.x + cos(a) * (44f + 8f), mouth.y + sin(a) * (60f + 8f)))
            }
            // Width scales with snow, so snow 0.5 gives 2, passed as 2 / 1.2 ≈ 1.67. Below 0.05 no
            // cap is drawn.
            val capWidth = snow.toFloat() * 4f
            painter.brush(ctx, cap, 1.2f, 1.2f, snowCol.c(0.95), capWidth / 1.2f)
        }
        // threshold step
        ctx.fill(
            poly(listOf(pt(258, 486), pt(322, 486), pt(326, 499), pt(254, 499))),
            vGrad(stoneCol, stoneCol.mix(wallShade, 0.55), 486, 499),
        )
        outline(ctx, poly(listOf(pt(258, 486), pt(322, 486), pt(326, 499), pt(254, 499))), 0.32, 0.7f)
        drawDrumStone(ctx, pt(250, 498), 0.82f)
        drawDrumStone(ctx, pt(334, 498), 1.0f)
        // faint winding trail leading in through the gate
        val trail = ArrayList<Offset>()
        for (i in 0 until 10) {
            val t = i / 9f
            // As t goes 0→1 the trail climbs from 486 to 416, and its sway grows from 2.4 to 8.4.
            trail.add(pt(292 + sin(5.2f * t) * 6 * (0.4f + t), 486 - t * 70))
        }
        painter.brush(ctx, trail, 0.6f, 3.2f, pal.paper.mix(ink, 0.12).c(0.34), 0.2f)
        drawLatticeWindow(ctx, Rect(349f, 374f, 379f, 424f), 3, 4)
    }
}
