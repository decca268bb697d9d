package com.belnorel.app.feature.today.scene

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import com.belnorel.app.ink.InkRGB
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin

class TodayInkCourtyard(private val base: TodaySceneBase) {
    private val painter: InkPainter
    private val snowCol: InkRGB

    // The small pot on the stand + its blossoming shrub.
    private fun drawPot(ctx: InkCtx, c: Offset, s: Float) {
        val shrubHi: InkRGB
        val shrubLo: InkRGB
        val n: Int
        val open: Boolean
        // Every branch must assign all four vals; once a new TodaySceneBase entry is added, this
        // block stops compiling until that entry gets a branch.
        when (base) {
            TodaySceneBase.Winter, TodaySceneBase.WinterDeep -> {
                shrubHi = if (base === TodaySceneBase.Winter) InkRGB("D8584A") else InkRGB("D14A3E")
                shrubLo = InkRGB("5E7A62")
                // Both winter bases draw open berries; the deeper one gets more of them (13
                // against 9).
                n = if (base === TodaySceneBase.Winter) 9 else 13
                open = true
            }
            TodaySceneBase.SpringEarly -> {
                shrubHi = InkRGB("F4C6CD")
                shrubLo = pal.green.mix(InkRGB("3F6B4A"), 0.35)
                n = 6
                open = false
            }
            TodaySceneBase.Spring -> {
                shrubHi = InkRGB("F0A1B0")
                shrubLo = pal.green.mix(InkRGB("3F6B4A"), 0.35)
                n = 12
                open = false
            }
            TodaySceneBase.SummerEarly -> {
                shrubHi = InkRGB("F2B8C6")
                shrubLo = pal.green.mix(InkRGB("3F6B4A"), 0.35)
                n = 7
                open = false
            }
            TodaySceneBase.Summer -> {
                shrubHi = InkRGB("E58AA2")
                shrubLo = pal.green.mix(InkRGB("3F6B4A"), 0.35)
                n = 10
                open = false
            }
            TodaySceneBase.AutumnEarly -> {
                shrubHi = InkRGB("F0CE62")
                shrubLo = pal.green.mix(InkRGB("3F6B4A"), 0.35)
                n = 10
                open = false
            }
            TodaySceneBase.Autumn -> {
                shrubHi = InkRGB("F2C94C")
                shrubLo = pal.green.mix(InkRGB("3F6B4A"), 0.35)
                n = 15
                open = false
            }
        }
        // Seeding the noise with the pot's x keeps the shrub identical every frame. Moving the pot
        // by a whole pixel reshapes it.
        val sd = c.x.toInt()
        // Pot body (tapered terracotta).
        run {
            val pot = Path()
            // c is the bottom centre of the pot. The body is 26*s wide at the top and narrows to
            // 18*s at the base, 15*s lower.
            pot.moveTo(c.x - 13 * s, c.y - 15 * s)
            pot.lineTo(c.x + 13 * s, c.y - 15 * s)
            pot.quadraticTo(c.x + 12 * s, c.y - 6 * s, c.x + 9 * s, c.y)
            pot.lineTo(c.x - 9 * s, c.y)
            pot.quadraticTo(c.x - 12 * s, c.y - 6 * s, c.x - 13 * s, c.y - 15 * s)
            ctx.fill(pot, vGrad(InkRGB("9A6A4F"), InkRGB("6A4535"), c.y - 15 * s, c.y))
            outline(ctx, pot, 0.5, 0.8f)
        }
        // Pot rim
        ctx.fill(rect(c.x - 14.5f * s, c.y - 17 * s, 29 * s, 4 * s),
            InkRGB("7F5640").c(0.97))
        // Sparse twig-and-leaf scribble (deterministic fixed-noise).
        run {
            val stem = shrubLo
            for (i in 0..8) {
                val sx = (i - 4).toFloat()
                // -1.5707964 is straight up because screen y grows downward. With sx from -4 to 4,
                // the twigs fan out to ±1.12 rad.
                val ang = -1.5707964f + sx * 0.28f
                val len = (12 + painter.fixed(i, sd) * 8) * s
                val p1 = pt(c.x + sx * 1.2f * s, c.y - 16 * s)
                painter.leaf(ctx, p1, ang, len * 0.9f, 3.2f * s, stem.c(0.92))
            }
        }
        // Blossom tufts on the tips (or the fruit).
        for (i in 0 until n) {
            // Seeds sd+3 and sd+4 keep the tip angle and the tip reach from moving together.
            val a = -1.5707964f + (painter.fixed(i, sd + 3) - 0.5f) * 2.2f
            val rr = (8 + painter.fixed(i, sd + 4) * 14) * s
            // Squashing the vertical reach by 0.9 keeps the crown slightly wider than it is tall.
            val tip = pt(c.x + cos(a) * rr, c.y - 17 * s + sin(a) * rr * 0.9f)
            if (open) {
                ctx.fill(circ(tip, 1.9f * s), shrubHi.c(0.96))
                ctx.fill(
                    circ(pt(tip.x - 0.5f, tip.y - 0.6f), 0.6f * s),
                    InkRGB("FFE5DA").c(0.8),
                )
            } else {
                val rb: Float = (if (isAutumn()) 3.7f else 2.6f) * s
                if (isAutumn()) {
                    // a little gold leaf-tuft pom on the tip
                    for (k in 0 until 8) {
                        // Eight ellipses 45° apart, each rotated to point outward, form the pom.
                        val ka = k / 8f * 3.1415927f * 2
                        ctx.fill(
                            el(
                                pt(tip.x + cos(ka) * rb * 0.55f, tip.y + sin(ka) * rb * 0.55f),
                                0.62f * rb, 0.26f * rb, ka,
                            ),
                            shrubHi.c(0.95),
                        )
                    }
                    ctx.fill(circ(tip, rb * 0.32f), InkRGB("D9922F").c(0.95))
                } else {
                    painter.blossom(ctx, tip, rb, shrubHi)
                }
            }
        }
        // A thin cap appears only once snow passes 0.4, at alpha snow*0.92.
        if (snow > 0.4) {
            ctx.fill(
                el(pt(c.x, c.y - 17.5f * s), 11 * s, 2.4f * s),
                snowCol.c(snow * 0.92),
            )
        }
    }

    // Height of the roof ridge line at x.
    private fun roofTopY(x: Float): Float =
        (max(x + 6, 0f) / 128f).toDouble().pow(0.92).toFloat() * 56f + 205f

    // Height of the roof eave line at x.
    private fun roofEaveY(x: Float): Float = max(x, 0f) / 122f * 10f + 266f

}
