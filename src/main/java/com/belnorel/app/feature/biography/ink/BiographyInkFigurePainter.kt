/*
 * Draws one small animated ink figure for the biography page, chosen by a day-master string and
 * placed at a given spot and scale. The constructor builds an InkPainter once, and its palette,
 * through `pal` and `tone`, tints every colour for the season, night and dusk. `drawFigure` moves
 * the canvas origin to the figure's foot, mirrors it if asked and works out a wind sway. It then
 * draws a ground shadow and hands off to exactly one figure method. Figure methods take their size
 * from `k` and their motion from sines of `t`, and each one that changes the canvas transform or
 * `blurSigma` puts it back in a `finally` block, so later drawing is not left translated or
 * blurred.
 */
package com.belnorel.app.feature.biography.ink

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.InkPainter
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkRadial
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.feature.today.scene.inkRoundRectPath
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Procedural ink figures for the biography page, one per day-master heavenly stem.
 */
class BiographyInkFigurePainter(private val width: Float, private val height: Float, phase: Double, private val termIndex: Int, private val windLevel: Double) {
    /**
     * The painter is built once from the constructor arguments, so `termIndex`, `width`, `height`
     * and `phase` stay the same for this instance; it supplies the palette and the shape helpers
     * (ellipse, circle, brush, leaf, blossom, smoothPoints, fixed) used below.
     */
    private val painter = InkPainter(SeasonSceneSpec(), termIndex, 1, width, height, phase)
    /**
     * A getter rather than a stored copy, so each read goes through `painter.pal`.
     */
    private val pal: InkPalette get() = painter.pal

    /**
     * `x` and `base` become the figure's origin (its foot), `k` scales every dimension, `back`
     * pales the colours through `tone`, `flip` mirrors horizontally, and `t` is the clock that
     * every animation sine reads.
     */
    fun drawFigure(ctx: InkCtx, dayMaster: String, x: Float, base: Float, k: Float, back: Boolean, flip: Boolean, t: Double) {
        // Blur and blend are saved here and restored in the `finally` block together with the
        // canvas, so no change a figure makes leaks to the caller even if drawing throws.
        val savedBlur = ctx.blurSigma; val savedBlend = ctx.blend
        ctx.canvas.save()
        try {
            ctx.translate(x, base)
            // Mirroring about the new origin lets every figure be written for one facing only.
            ctx.scale(if (flip) -1f else 1f, 1f)
            // Gives each day-master its own sway phase so neighbouring figures do not move in
            // step; `abs` removes the sign that `%` keeps for negative hash codes, e.g. a
            // remainder of -20 becomes 20 and a phase of 7.4, and the range is 0 to 35.52.
            val phase = (Math.abs(dayMaster.hashCode() % 97) * .37)
            // Sway amplitude is `windLevel + 0.5`, so with no wind it still swings ±0.5 and with
            // `windLevel` 1 it swings ±1.5; the period is 2π/0.9 ≈ 7 units of `t`.
            val sway = (sin(.9 * t + phase) * (windLevel + .5)).toFloat()
            // The foot is drawn first so the figure covers its own shadow.
            drawFoot(ctx, k, back)
            // Ten specific strings each pick one figure; any other string, the empty string
            // included, falls back to the mountain.
            when (dayMaster) {
                "\u7532" -> drawTree(ctx, k, t, sway, back)
                "\u4e59" -> drawVine(ctx, k, t, sway, back)
                "\u4e19" -> drawSun(ctx, k, t, back)
                "\u4e01" -> drawLamp(ctx, k, t, back)
                "\u620a" -> drawMountain(ctx, k, t, back)
                "\u5df1" -> drawField(ctx, k, t, sway, back)
                "\u5e9a" -> drawSword(ctx, k, t, sway, back)
                "\u8f9b" -> drawJade(ctx, k, t, sway, back)
                "\u58ec" -> drawRiver(ctx, k, t, back)
                "\u7678" -> drawDrizzle(ctx, k, t, back)
                else -> drawMountain(ctx, k, t, back)
            }
        } finally {
            // Canvas first, then blur and blend, undoing the translate and scale made at the top.
            ctx.canvas.restore(); ctx.blurSigma = savedBlur; ctx.blend = savedBlend
        }
    }

    /**
     * Shifts a base hex colour toward a fixed night tint by half of `pal.night` and toward a fixed
     * dusk tint by 12% of `pal.dusk`; back figures then move 20% toward paper, e.g. with `night` 1
     * the night tint takes half the colour before any paper mix.
     */
    private fun tone(hex: String, back: Boolean = false): InkRGB {
        val c = InkRGB(hex).mix(InkRGB("3B4560"), pal.night * .5).mix(InkRGB("E9A68A"), pal.dusk * .12)
        return if (back) c.mix(pal.paper, .20) else c
    }

    private fun drawFoot(ctx: InkCtx, k: Float, back: Boolean) {
        // A flat shadow ellipse, 0.34k by 0.05k, centred just below the origin; back figures get
        // alpha .10 instead of .15.
        ctx.fill(painter.ellipse(Offset(0, 1), 0.34f * k, 0.05f * k), pal.ink.c(if (back) .10 else .15))
        // A faint ground stroke spanning ±0.30k that dips slightly at the centre.
        painter.brush(ctx, listOf(pt(-0.30, 0.004, k), pt(0, 0.02, k), pt(0.30, 0.004, k)), .5f, .5f, pal.ink.c(.3), .9f)
    }

    // 甲
    private fun drawTree(ctx: InkCtx, k: Float, t: Double, sway: Float, back: Boolean) {
        // The two leaf colours are blended further toward the palette green so the canopy follows
        // the season.
        val trunk = tone("6E5A46", back); val pale = tone("7FAF7A", back).mix(pal.green, .5); val deep = tone("4F8A5E", back).mix(pal.green, .4)
        // The trunk wanders left then right up to -0.58k; it is drawn before the canopy so the
        // leaf clumps cover its top.
        painter.brush(ctx, listOf(pt(.010, 0, k), pt(-.035, -.18, k), pt(.030, -.38, k), pt(.005, -.58, k)), k * .10f, .030f * k, trunk.c(.95), .18f)
        painter.brush(ctx, listOf(pt(.045, 0, k), pt(.000, -.18, k), pt(.060, -.36, k)), .030f * k, k * .010f, pal.ink.c(.28))
        // The two branches, at heights -0.30k and -0.38k, reach to ±0.21k, under the outer leaf
        // clumps.
        painter.brush(ctx, listOf(pt(-.020, -.30, k), pt(-.110, -.38, k), pt(-.210, -.43, k)), k * .035f, k * .008f, trunk.c(.9))
        painter.brush(ctx, listOf(pt(.030, -.38, k), pt(.120, -.46, k), pt(.210, -.52, k)), .030f * k, k * .008f, trunk.c(.9))
        // Only the canopy is shifted by the sway, so the trunk stays rooted and the crown alone
        // moves; the save here and the restore in `finally` keep that shift away from the trunk.
        val savedBlur = ctx.blurSigma; val savedBlend = ctx.blend
        ctx.canvas.save()
        try {
            // The offset is `sway * k * 0.012`, e.g. sway 1.5 at k 200 moves the crown 3.6 px.
            ctx.translate(sway * k * .012f, 0f)
            // Five clumps given as (centre x, centre y, radius) in fractions of k; the index `i`
            // also keys the random dot placement.
            listOf(Triple(-.21f, -.50f, .15f), Triple(.21f, -.58f, .14f), Triple(0f, -.70f, .17f), Triple(-.08f, -.58f, .14f), Triple(.10f, -.50f, .12f)).forEachIndexed { i, (cx, cy, r) ->
                val c = Offset(cx * k, cy * k); val rr = r * k
                // A wide pale ellipse, then a smaller deep one shifted down and right, shades each
                // clump.
                ctx.fill(painter.ellipse(c, rr * 1.15f, rr * .82f), pale.c(.55)); ctx.fill(painter.ellipse(c + Offset(rr * .10f, rr * .18f), rr * .9f, rr * .55f), deep.c(.38))
                // Seven dots per clump at key `i*10 + j`, which stays distinct across clumps while
                // j is below 10; the angle and distance come from `fixed` with constants 300 and
                // 301, and both dot radii use key 302, so a dot's width and height grow together.
                repeat(7) { j ->
                    val a = painter.fixed(i * 10 + j, 300) * PI.toFloat() * 2; val d = (0.3f + painter.fixed(i * 10 + j, 301) * 0.8f) * rr
                    ctx.fill(painter.ellipse(Offset(c.x + cos(a) * d, c.y + sin(a) * d * 0.7f), 1.6f + painter.fixed(i * 10 + j, 302) * 1.6f, 1.1f + painter.fixed(i * 10 + j, 302), a), deep.mix(pal.ink, .25).c(.55))
                }
            }
            // Drawn inside the shifted block so this faint line moves with the canopy.
            painter.brush(ctx, listOf(pt(-.16, -.60, k), pt(0, -.64, k), pt(.16, -.66, k)), .4f, .4f, pal.ink.c(.14), 1.5f)
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = savedBlur; ctx.blend = savedBlend
        }
    }

    // 乙
    private fun drawVine(ctx: InkCtx, k: Float, t: Double, sway: Float, back: Boolean) {
        // The flower colour does not go through `tone`, so blossoms keep their hue at night and on
        // back figures.
        val stem = tone("5E8A56", back).mix(pal.green, .3); val leafC = tone("7DB070", back).mix(pal.green, .4); val flower = InkRGB("EDA5AE").mix(pal.accent, .5)
        val savedBlur = ctx.blurSigma; val savedBlend = ctx.blend
        ctx.canvas.save()
        try {
            // Unlike the tree, the whole vine, stake included, is shifted by the sway.
            ctx.translate(sway * k * .010f, 0f)
            // The zigzag control points of the main stem, from the ground up to -0.80k.
            val vine = listOf(pt(.000, 0, k), pt(-.110, -.20, k), pt(.080, -.40, k), pt(-.060, -.60, k), pt(.070, -.80, k))
            // The support stake is drawn before the stem so the vine overlaps it.
            painter.brush(ctx, listOf(pt(.140, 0, k), pt(.130, -.50, k), pt(.150, -.74, k)), .014f * k, .008f * k, tone("8E7A5A", back).c(.8))
            painter.brush(ctx, vine, .030f * k, .008f * k, stem.c(.95), .2f)
            // Each triple is (x, y, base rotation); the rotation then wobbles by
            // ±0.07·(windLevel+0.5), offset by `i` so the leaves flutter out of step.
            listOf(Triple(-.10f, -.16f, -2.6f), Triple(.04f, -.28f, -.4f), Triple(.08f, -.40f, -.5f), Triple(-.06f, -.50f, -2.7f), Triple(-.05f, -.60f, -2.5f), Triple(.05f, -.70f, -.5f), Triple(.06f, -.78f, -.9f)).forEachIndexed { i, (cx, cy, base) ->
                val rot = base + (sin(1.3 * t + i) * 0.07 * (windLevel + .5)).toFloat()
                painter.leaf(ctx, pt(cx, cy, k), rot, k * .13f, k * .045f, leafC.c(.9), pal.ink.c(.28))
            }
            // A short curl springing from near the stem point at (0.08, -0.40).
            ctx.stroke(Path().apply { val p = pt(.070, -.40, k); moveTo(p.x, p.y); val c1 = pt(.130, -.38, k); val c2 = pt(.170, -.42, k); val e = pt(.150, -.46, k); cubicTo(c1.x, c1.y, c2.x, c2.y, e.x, e.y) }, stem.c(.7), .7f)
            // Four blossoms climbing the vine, their sizes shrinking by 0.003k each: 0.034, 0.031,
            // 0.028 and 0.025 times k.
            listOf(Pair(-.130, -.400), Pair(.100, -.560), Pair(-.020, -.740), Pair(.040, -.860)).forEachIndexed { i, (cx, cy) -> painter.blossom(ctx, pt(cx, cy, k), k * (.034f - i * .003f), flower) }
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = savedBlur; ctx.blend = savedBlend
        }
    }

    // 丙
    private fun drawSun(ctx: InkCtx, k: Float, t: Double, back: Boolean) {
        // The sun's colour warms toward the second tint as `pal.dusk` rises; the disc centre is at
        // -0.50k with radius 0.19k.
        val gold = InkRGB("E4573A").mix(InkRGB("E9783F"), pal.dusk); val c = pt(0, -.50, k); val r = k * .19f
        // `pulse` runs from 0.70 to 1.00, so the glow alpha `pulse * .22` moves between about 0.15
        // and 0.22.
        val pulse = .85 + 0.15 * sin(1.3 * t)
        // The blur is put back straight after the glow so that the rays and the disc stay sharp.
        val glowBlur = ctx.blurSigma
        ctx.blurSigma = 10f
        try {
            ctx.fill(painter.circle(c, r * 2.0f), gold.c(pulse * .22))
        } finally {
            ctx.blurSigma = glowBlur
        }
        // The rays rotate slowly, 0.05 radians per unit of `t`.
        val phase = .05 * t
        // Fourteen rays spaced 2π/14 apart start at 1.3r, with even rays reaching 1.85r and odd
        // ones 1.60r, giving alternating lengths.
        repeat(14) { i ->
            val ang = (phase + i * PI * 2 / 14).toFloat(); val len = r * (if (i % 2 == 0) 1.85f else 1.60f)
            painter.brush(ctx, listOf(Offset(c.x + cos(ang) * r * 1.3f, c.y + sin(ang) * r * 1.3f), Offset(c.x + cos(ang) * len, c.y + sin(ang) * len)), .026f * k, .004f * k, gold.c(if (back) .34 else .50))
        }
        // The disc, then a pale highlight shifted up and left, then a thin outline.
        ctx.fill(painter.circle(c, r), gold.c(.92)); ctx.fill(painter.circle(c + Offset(-r * .20f, -r * .22f), r * .60f), InkRGB("FFD9B5").c(.22)); ctx.stroke(painter.circle(c, r), pal.ink.c(.16), .6f)
        // Blurred paper-coloured bands cross the lower part of the scene like mist below the sun.
        val mistBlur = ctx.blurSigma
        ctx.blurSigma = 6f
        try {
            ctx.fill(painter.ellipse(pt(0, -.20, k), k * .42f, k * .07f), pal.paper.c(.92))
            ctx.fill(painter.ellipse(pt(-.18, -.12, k), k * .26f, k * .05f), pal.paper.c(.80))
        } finally {
            ctx.blurSigma = mistBlur
        }
        // A faint horizon line over the mist.
        painter.brush(ctx, listOf(pt(-.34, -.215, k), pt(-.10, -.235, k), pt(.15, -.22, k), pt(.36, -.205, k)), .5f, .5f, pal.ink.c(.10), 1.6f)
    }

    // 丁
    private fun drawLamp(ctx: InkCtx, k: Float, t: Double, back: Boolean) {
        // `flicker` ranges from 0.6 to 1.0; the product of two sines at unrelated rates keeps it
        // from looking periodic.
        val iron = tone("9A9A9E", back).mix(pal.mountain, .18); val flicker = .8 + 0.2 * sin(7.1 * t) * sin(3.3 * t + 1)
        val savedBlur = ctx.blurSigma
        ctx.blurSigma = 12f
        try {
            // The glow strengthens at night, e.g. with `night` 1 and `flicker` 1 the alpha is
            // 0.42, and with `night` 0 it is 0.16.
            ctx.fill(painter.circle(pt(0, -.38, k), .34f * k), InkRGB("F08A3C").c((.16 + pal.night * .26) * flicker))
        } finally {
            ctx.blurSigma = savedBlur
        }
        // The base plate spans ±0.13k and sits from -0.05k up to the ground; the same path is
        // built again on the next line for its outline.
        ctx.fill(inkRoundRectPath(Rect(-0.13f * k, -0.05f * k, -0.13f * k + 0.26f * k, -0.05f * k + 0.05f * k), 1.5f), iron.c(.95))
        ctx.stroke(inkRoundRectPath(Rect(-0.13f * k, -0.05f * k, -0.13f * k + 0.26f * k, -0.05f * k + 0.05f * k), 1.5f), pal.ink.c(.40), .7f)
        // The post is a trapezoid 0.07k wide at the bottom and 0.06k wide at the top, rising from
        // the plate to -0.27k, where the hood begins.
        ctx.fill(Path().apply { val a = pt(-.035, -.05, k); val b = pt(-.030, -.27, k); val c = pt(.030, -.27, k); val d = pt(.035, -.05, k); moveTo(a.x, a.y); lineTo(b.x, b.y); lineTo(c.x, c.y); lineTo(d.x, d.y); close() }, iron.mix(pal.ink, .1).c(.95))
        ctx.stroke(Path().apply { val a = pt(-.035, -.05, k); val b = pt(-.030, -.27, k); val c = pt(.030, -.27, k); val d = pt(.035, -.05, k); moveTo(a.x, a.y); lineTo(b.x, b.y); lineTo(c.x, c.y); lineTo(d.x, d.y); close() }, pal.ink.c(.40), .7f)
        // The hood runs from -0.46k down to -0.27k, so it rests on top of the post.
        val hood = Rect(-0.10f * k, -0.46f * k, -0.10f * k + 0.20f * k, -0.46f * k + 0.19f * k)
        // The glowing panel is the hood inset by 0.035k on every side.
        ctx.fill(inkRectPath(hood), iron.c(.95)); val shield = hood.copy(left = hood.left + 0.035f * k, top = hood.top + 0.035f * k, right = hood.right - 0.035f * k, bottom = hood.bottom - 0.035f * k)
        // Light at the top of the panel, orange at the bottom; outlines come after the fills so
        // they stay on top.
        ctx.fill(inkRectPath(shield), inkLinear(listOf(InkRGB("FFE2A0").c(.98), InkRGB("F08A3C").c(.95)), Offset(0, shield.top), Offset(0, shield.bottom))); ctx.stroke(inkRectPath(hood), pal.ink.c(.45), .8f); ctx.stroke(inkRectPath(shield), pal.ink.c(.30), .5f)
        // The flame's sideways drift is ±0.8 px whatever `k` is; its two bulging sides share a
        // control height that rises and falls slightly with `flicker`.
        val flame = sin(5.2 * t).toFloat() * .8f; ctx.fill(Path().apply { moveTo(flame, shield.top + .012f * k); quadraticTo(flame + .05f * k, shield.center.y + (.085f * k * flicker).toFloat() * .2f, flame, shield.bottom - .004f * k); quadraticTo(flame - .05f * k, shield.center.y + (.085f * k * flicker).toFloat() * .2f, flame, shield.top + .012f * k) }, InkRGB("E4573A").c(.92))
        ctx.fill(painter.ellipse(Offset(flame, shield.center.y + .020f * k), .016f * k, .03f * k), InkRGB("FFE9A8").c(.95))
        ctx.fill(Path().apply { val a = pt(-.17, -.46, k); val b = pt(-.12, -.50, k); val c = pt(0, -.58, k); val d = pt(.12, -.50, k); val e = pt(.17, -.46, k); moveTo(a.x, a.y); quadraticTo(b.x, b.y, c.x, c.y); quadraticTo(d.x, d.y, e.x, e.y); close() }, iron.mix(pal.ink, .30).c(.97))
        ctx.stroke(Path().apply { val a = pt(-.17, -.46, k); val b = pt(-.12, -.50, k); val c = pt(0, -.58, k); val d = pt(.12, -.50, k); val e = pt(.17, -.46, k); moveTo(a.x, a.y); quadraticTo(b.x, b.y, c.x, c.y); quadraticTo(d.x, d.y, e.x, e.y); close() }, pal.ink.c(.45), .8f)
        ctx.fill(painter.circle(pt(0, -.595, k), .016f * k), iron.mix(pal.ink, .30).c(1.0))
    }

    // 戊
    private fun drawMountain(ctx: InkCtx, k: Float, t: Double, back: Boolean) {
        // snow cap only outside terms 2..18
        val mt = tone("7E9C8C", back).mix(pal.mountain, .55); val snow = !(termIndex < 19 && termIndex > 1)
        // The outline runs from -0.46k to 0.46k along the ground, with the main peak at (-0.06,
        // -0.74); the gradient goes from ink-darkened at the peak to paper-pale at the base.
        ctx.fill(Path().apply { val p0 = pt(-.46, 0, k); moveTo(p0.x, p0.y); run { val c = pt(-.40, -.12, k); val e = pt(-.26, -.26, k); quadraticTo(c.x, c.y, e.x, e.y) }; run { val c = pt(-.17, -.46, k); val e = pt(-.06, -.74, k); quadraticTo(c.x, c.y, e.x, e.y) }; run { val c = pt(0, -.66, k); val e = pt(.06, -.56, k); quadraticTo(c.x, c.y, e.x, e.y) }; run { val c = pt(.11, -.64, k); val e = pt(.17, -.64, k); quadraticTo(c.x, c.y, e.x, e.y) }; run { val c = pt(.26, -.50, k); val e = pt(.30, -.30, k); quadraticTo(c.x, c.y, e.x, e.y) }; run { val c = pt(.38, -.12, k); val e = pt(.46, 0, k); quadraticTo(c.x, c.y, e.x, e.y) }; close() }, inkLinear(listOf(mt.mix(pal.ink, .22).c(.95), mt.c(.82), mt.mix(pal.paper, .40).c(.5)), pt(0, -.74, k), pt(0, 0, k)))
        // The right-hand face is shaded by reusing the right side of the outline from the peak,
        // then returning up an inner ridge through (0.04, 0).
        ctx.fill(Path().apply { run { val p = pt(-.06, -.74, k); moveTo(p.x, p.y) }; run { val c = pt(0, -.66, k); val e = pt(.06, -.56, k); quadraticTo(c.x, c.y, e.x, e.y) }; run { val c = pt(.11, -.64, k); val e = pt(.17, -.64, k); quadraticTo(c.x, c.y, e.x, e.y) }; run { val c = pt(.26, -.50, k); val e = pt(.30, -.30, k); quadraticTo(c.x, c.y, e.x, e.y) }; run { val c = pt(.38, -.12, k); val e = pt(.46, 0, k); quadraticTo(c.x, c.y, e.x, e.y) }; run { val p = pt(.04, 0, k); lineTo(p.x, p.y) }; run { val c = pt(.02, -.38, k); val e = pt(-.06, -.74, k); quadraticTo(c.x, c.y, e.x, e.y) }; close() }, pal.ink.c(.14))
        // Five short texture strokes running down the slopes.
        listOf(listOf(pt(-.10, -.62, k), pt(-.15, -.46, k), pt(-.22, -.30, k)), listOf(pt(-.04, -.55, k), pt(-.07, -.38, k), pt(-.10, -.18, k)), listOf(pt(.02, -.50, k), pt(.08, -.32, k), pt(.14, -.14, k)), listOf(pt(.18, -.52, k), pt(.22, -.38, k), pt(.28, -.22, k)), listOf(pt(-.30, -.18, k), pt(-.34, -.10, k), pt(-.40, -.04, k))).forEach { painter.brush(ctx, it, .014f * k, .002f * k, pal.ink.c(.28), .5f) }
        // The snow patch wraps the main peak from -0.14k to 0.04k across.
        if (snow) ctx.fill(Path().apply { run { val p = pt(-.14, -.58, k); moveTo(p.x, p.y) }; run { val c = pt(-.11, -.66, k); val e = pt(-.06, -.74, k); quadraticTo(c.x, c.y, e.x, e.y) }; run { val c = pt(0, -.66, k); val e = pt(.04, -.58, k); quadraticTo(c.x, c.y, e.x, e.y) }; run { val c = pt(0, -.55, k); val e = pt(-.04, -.54, k); quadraticTo(c.x, c.y, e.x, e.y) }; run { val c = pt(-.09, -.56, k); val e = pt(-.14, -.58, k); quadraticTo(c.x, c.y, e.x, e.y) } }, Color.White.copy(alpha = .85f))
        // Ten dots scattered within ±0.3k across and -0.04k to -0.22k up; the radius is 0.8 plus a
        // `fixed` value in pixels, not scaled by k.
        repeat(10) { i -> ctx.fill(painter.circle(Offset((-.3f + painter.fixed(i, 310) * .6f) * k, -(.04f + painter.fixed(i, 311) * .18f) * k), .8f + painter.fixed(i, 312)), pal.ink.c(.4)) }
        // Mist at the foot is blurred, and the blur is restored before the small tree so the tree
        // stays crisp.
        val savedBlur = ctx.blurSigma
        ctx.blurSigma = 5f
        try {
            ctx.fill(painter.ellipse(pt(0, -.02, k), k * .5f, k * .05f), pal.paper.c(.85))
        } finally {
            ctx.blurSigma = savedBlur
        }
        // A small tree at the left foot: a trunk at x = -0.40k and three stacked crowns narrowing
        // from 0.06k to 0.03k half-width.
        painter.brush(ctx, listOf(pt(-.40, 0.0, k), pt(-.405, -.09, k)), .014f * k, .006f * k, pal.ink.c(.6))
        listOf(-.10 to .06, -.14 to .045, -.18 to .03).forEach { (py, r) -> ctx.fill(painter.ellipse(pt(-.405, py, k), k * r.toFloat(), k * .018f), tone("4F7E5C", back).c(.85)) }
    }

    // 己
    private fun drawField(ctx: InkCtx, k: Float, t: Double, sway: Float, back: Boolean) {
        val plantC = tone("A9C77E", back).mix(pal.green, .4); val soil = tone("D3B66A", back).mix(pal.ground, .3); val water = tone("A9CBDB", back)
        // Five terraces fill y from -0.34k to the ground and widen from half-width 0.30k to 0.47k;
        // e.g. band 2 runs from y -0.204 to -0.136 and from half-width 0.368 to 0.402.
        repeat(5) { i ->
            val a = i / 5f; val b = (i + 1) / 5f; val y0 = -.34f + a * .34f; val y1 = -.34f + b * .34f; val w0 = .30f + a * .17f; val w1 = .30f + b * .17f
            // Each band's top and bottom edges bow up by 0.01k at the centre.
            val bandPath = Path().apply { val p0 = pt(-w0, y0, k); moveTo(p0.x, p0.y); run { val c = pt(0, y0 - .01f, k); val e = pt(w0, y0, k); quadraticTo(c.x, c.y, e.x, e.y) }; run { val p = pt(w1, y1, k); lineTo(p.x, p.y) }; run { val c = pt(0, y1 - .01f, k); val e = pt(-w1, y1, k); quadraticTo(c.x, c.y, e.x, e.y) }; close() }
            // Band 1 is water, bands 0, 2 and 4 are planted, and band 3 is soil.
            ctx.fill(bandPath, (if (i == 1) water else if (i % 2 == 0) plantC else soil).c(.82)); ctx.stroke(bandPath, pal.ink.c(.28), .7f)
            // The water band gets a white highlight; every other band gets `i*2 + 7` sprouts (7,
            // 11, 13, 15) spread across ±0.9 of its mean half-width, each bent by the sway plus
            // its own `fixed` offset.
            if (i == 1) { painter.brush(ctx, listOf(pt(-w0 * .5f, y0 + .035f, k), pt(0, y0 + .040f, k), pt(w0 * .5f, y0 + .034f, k)), .4f, .4f, Color.White.copy(alpha = .7f), 2f) }
            else repeat(i * 2 + 7) { j -> val x = ((-.9f + (j + .5f) * 1.8f / (i * 2 + 7)) * (w0 + w1) / 2f) * k; val y = (y0 + y1) / 2f * k + 1.5f; val bend = .8f * sway + (painter.fixed(j + i * 20, 320) - .5f); painter.brush(ctx, listOf(Offset(x, y), Offset(x + bend, y - 3 - 0.012f * k * i)), 1.2f, .2f, tone("6E9A55", back).mix(pal.green, .3).c(.85)) }
        }
        // The hut body sits at the left, around x = -0.36k.
        ctx.fill(inkRectPath((-.36f - .05f) * k, (-.30f - .05f) * k, 0.1f * k, 0.06f * k), tone("D8C9A4", back).c(.95))
        // The roof is a triangle whose apex is 0.115k above y = -0.30, with the same path built
        // again for its outline.
        ctx.fill(Path().apply { run { val p = pt(-.36f - .075f, -.30f - .045f, k); moveTo(p.x, p.y) }; run { val p = pt(-.36f, -.30f - .115f, k); lineTo(p.x, p.y) }; run { val p = pt(-.36f + .075f, -.30f - .045f, k); lineTo(p.x, p.y) }; close() }, tone("A5895A", back).c(.95))
        ctx.stroke(Path().apply { run { val p = pt(-.36f - .075f, -.30f - .045f, k); moveTo(p.x, p.y) }; run { val p = pt(-.36f, -.30f - .115f, k); lineTo(p.x, p.y) }; run { val p = pt(-.36f + .075f, -.30f - .045f, k); lineTo(p.x, p.y) }; close() }, pal.ink.c(.40), .7f)
        // A small dark door on the hut front.
        ctx.fill(inkRectPath(-.372f * k, -.33f * k, .024f * k, .035f * k), pal.ink.c(.6))
        // A small tree at the right edge of the field.
        painter.brush(ctx, listOf(pt(.38, -.30, k), pt(.385, -.40, k)), .014f * k, .008f * k, pal.ink.c(.6))
        ctx.fill(painter.ellipse(pt(0.385, -.43, k), k * .05f, k * .035f), tone("7FAF7A", back).mix(pal.green, .5).c(.8))
    }

    // 庚
    private fun drawSword(ctx: InkCtx, k: Float, t: Double, sway: Float, back: Boolean) {
        val steel = tone("9CA8B4", back); val dark = tone("8A8A8E", back).mix(pal.mountain, .2); val brass = tone("A98A52", back); val red = InkRGB("D2432F")
        val savedBlur = ctx.blurSigma; val savedBlend = ctx.blend
        ctx.canvas.save()
        try {
            // The origin moves up 0.52k and tilts by -0.05 rad plus `sway * 0.004`, so the blade,
            // drawn from y 0 to 0.40k, stands with its tip at -0.12k, inside the rock.
            ctx.translate(0f, -.52f * k); ctx.rotateRadians((-.05 + sway * .004).toDouble())
            // The blade shades across its width from a pale left edge to an ink-darkened right
            // edge.
            ctx.fill(Path().apply { run { val p = pt(-.03, 0, k); moveTo(p.x, p.y) }; run { val p = pt(-.03, .40, k); lineTo(p.x, p.y) }; run { val p = pt(.03, .40, k); lineTo(p.x, p.y) }; run { val p = pt(.03, 0, k); lineTo(p.x, p.y) }; close() }, inkLinear(listOf(InkRGB("E9EEF2").c(.97), steel.c(.95), steel.mix(pal.ink, .35).c(.97)), pt(-.03, 0, k), pt(.03, 0, k)))
            ctx.stroke(Path().apply { run { val p = pt(-.03, 0, k); moveTo(p.x, p.y) }; run { val p = pt(-.03, .40, k); lineTo(p.x, p.y) }; run { val p = pt(.03, .40, k); lineTo(p.x, p.y) }; run { val p = pt(.03, 0, k); lineTo(p.x, p.y) }; close() }, pal.ink.c(.50), .8f)
            // A thin line down the middle of the blade.
            ctx.stroke(Path().apply { run { val p = pt(0, .03, k); moveTo(p.x, p.y) }; run { val p = pt(0, .40, k); lineTo(p.x, p.y) } }, pal.ink.c(.22), .6f)
            // The glint shows only while the sine is above 0.85, sliding from 0.05k to 0.31k down
            // the blade as it climbs to 1; e.g. at 0.925 it sits at 0.18k.
            val glint = max(0.0, sin(t * .7 + 1.2)); if (glint > .85) ctx.fill(painter.ellipse(pt(-.012, ((glint - .85) / .15).toFloat() * .26f + .05f, k), k * .010f, k * .035f), Color.White.copy(alpha = .9f))
            painter.brush(ctx, listOf(pt(-.12, 0, k), pt(0, -.008, k), pt(.12, 0, k)), k * .032f, k * .032f, brass.c(.97), .3f)
            painter.brush(ctx, listOf(pt(0, -.01, k), pt(0, -.15, k)), k * .034f, k * .034f, tone("4E4036", back).c(.97))
            repeat(4) { i -> val y = -.03f - i * .03f; ctx.stroke(Path().apply { moveTo(-.017f * k, y * k); lineTo(.017f * k, (y - .01f) * k) }, InkRGB("D8C79A").c(.60), .7f) }
            ctx.fill(painter.circle(pt(0, -.17, k), .024f * k), brass.c(.97))
            // The tassel swings by ±0.02·(windLevel+0.7); each point further down the cord takes a
            // larger multiple (1, 2, 2.6) so the end moves most.
            val tassel = (sin(1.6 * t) * 0.02 * (windLevel + 0.7)).toFloat()
            painter.brush(ctx, listOf(pt(.024, -.17, k), pt(.06f + tassel, -.10f, k), pt(.07f + tassel * 2, -.02f, k)), k * .014f, k * .020f, red.c(.92))
            painter.brush(ctx, listOf(pt(.07f + tassel * 2, -.02f, k), pt(.07f + tassel * 2.6f, .08f, k)), k * .028f, k * .002f, red.c(.85))
        } finally {
            // Restored before the rock so the rock is drawn untilted in figure space.
            ctx.canvas.restore()
            ctx.blurSigma = savedBlur; ctx.blend = savedBlend
        }
        // A rounded rock from -0.26k to 0.27k with its top near -0.13k to -0.17k, shaded on a
        // diagonal.
        ctx.fill(Path().apply { run { val p = pt(-.26, 0, k); moveTo(p.x, p.y) }; run { val c1 = pt(-.24, -.09, k); val c2 = pt(-.12, -.13, k); quadraticTo(c1.x, c1.y, c2.x, c2.y) }; run { val c1 = pt(0, -.17, k); val c2 = pt(.12, -.12, k); quadraticTo(c1.x, c1.y, c2.x, c2.y) }; run { val c1 = pt(.25, -.08, k); val c2 = pt(.27, 0, k); quadraticTo(c1.x, c1.y, c2.x, c2.y) }; close() }, inkLinear(listOf(dark.c(.97), dark.mix(pal.ink, .25).c(.97)), pt(-.10, -.15, k), pt(.12, 0, k)))
        ctx.stroke(Path().apply { run { val p = pt(-.26, 0, k); moveTo(p.x, p.y) }; run { val c1 = pt(-.24, -.09, k); val c2 = pt(-.12, -.13, k); quadraticTo(c1.x, c1.y, c2.x, c2.y) }; run { val c1 = pt(0, -.17, k); val c2 = pt(.12, -.12, k); quadraticTo(c1.x, c1.y, c2.x, c2.y) }; run { val c1 = pt(.25, -.08, k); val c2 = pt(.27, 0, k); quadraticTo(c1.x, c1.y, c2.x, c2.y) }; close() }, pal.ink.c(.40), .8f)
        // A crack line across the rock face.
        painter.brush(ctx, listOf(pt(-.10, -.08, k), pt(-.02, -.04, k), pt(.08, -.07, k)), k * .010f, k * .002f, pal.ink.c(.30))
    }

    // 辛
    private fun drawJade(ctx: InkCtx, k: Float, t: Double, sway: Float, back: Boolean) {
        val jade = tone("A9D7BE", back); val jadeDeep = tone("6FAF92", back); val cord = tone("7A6049", back); val red = InkRGB("D2432F")
        // The disc is centred at -0.46k with radius 0.25k and a hole of 0.085k; `pulse` runs from
        // 0.2 to 1.0, so the glow alpha is 0.056 to 0.28.
        val c = pt(0, -.46, k); val r = k * .25f; val hole = .085f * k; val pulse = 0.6 + .4 * sin(1.1 * t)
        val savedBlur = ctx.blurSigma
        ctx.blurSigma = 9f
        try {
            ctx.fill(painter.circle(c, r * 1.3f), jade.c(pulse * .28))
        } finally {
            ctx.blurSigma = savedBlur
        }
        // Two cords rise from the ground to -0.22k, just inside the disc's lower rim at -0.21k.
        painter.brush(ctx, listOf(pt(-.12, 0, k), pt(-.06, -.12, k), pt(-.02, -.22, k)), .030f * k, .014f * k, cord.c(.95))
        painter.brush(ctx, listOf(pt(.12, 0, k), pt(.06, -.12, k), pt(.02, -.22, k)), .030f * k, .014f * k, cord.c(.95))
        // One path holds both the outer disc and the hole oval, and it is filled once.
        val path = Path().apply { addOval(Rect(c.x - r, c.y - r, c.x + r, c.y + r)); addOval(Rect(c.x - hole, c.y - hole, c.x + hole, c.y + hole)) }
        // The radial gradient is centred up and left of the disc so the pale side faces that way.
        ctx.fill(path, inkRadial(listOf(InkRGB("E4F4EA").c(.96), jade.c(.92), jadeDeep.c(.92)), Offset(c.x - r * .3f, c.y - r * .35f), r * 1.2f, r * .10f), true)
        ctx.stroke(painter.circle(c, r), pal.ink.c(.42), .9f); ctx.stroke(painter.circle(c, hole), pal.ink.c(.42), .9f)
        // A faint inner groove at 0.84 of the radius.
        ctx.stroke(painter.circle(c, r * .84f), jadeDeep.mix(pal.ink, .2).c(.40), .5f)
        // Eighteen dots on the circle halfway between rim and hole, e.g. k 200 gives r 50, hole 17
        // and a dot circle of radius 33.5.
        repeat(18) { i -> val a = (i * PI * 2 / 18).toFloat(); ctx.fill(painter.circle(Offset(c.x + cos(a) * ((r + hole) / 2), c.y + sin(a) * ((r + hole) / 2)), 0.9f), jadeDeep.mix(pal.ink, .25).c(.50)) }
        val am = r * .9f
        // A 55° white highlight starting at 200° on a circle of 0.9r; `forceMoveTo` starts it as a
        // new subpath instead of joining it from the origin.
        ctx.stroke(Path().apply { arcTo(Rect(c.x - am, c.y - am, c.x + am, c.y + am), 200f, 55f, forceMoveTo = true) }, Color.White.copy(alpha = .75f), 2.2f, StrokeCap.Round)
        // A red cord above the disc and a knot below it, from which the tassel sways by `sway *
        // 0.01 * k`.
        painter.brush(ctx, listOf(Offset(c.x, c.y - r), Offset(c.x, c.y - r - k * 0.07f)), k * .010f, k * .010f, red.c(.9))
        ctx.fill(painter.circle(Offset(c.x, c.y + r + 0.012f * k), .016f * k), red.c(.95))
        val tassel = sway * 0.01f * k
        painter.brush(ctx, listOf(Offset(c.x, c.y + r + 0.020f * k), Offset(c.x + tassel, c.y + r + 0.09f * k), Offset(c.x + tassel * 1.8f, c.y + r + 0.14f * k)), k * .022f, k * .002f, red.c(.88))
    }

    // 壬
    private fun drawRiver(ctx: InkCtx, k: Float, t: Double, back: Boolean) {
        val water = tone("A8D0E2", back); val deep = tone("6FA6C6", back)
        // The two bank point lists nearly meet at the top (-0.02 and 0.06 at -0.74k) and spread to
        // -0.36k and 0.4k at the ground.
        val left = listOf(pt(-.02, -.74, k), pt(-.17, -.56, k), pt(.02, -.38, k), pt(-.20, -.18, k), pt(-.36, 0, k))
        val right = listOf(pt(.06, -.74, k), pt(.0, -.56, k), pt(.22, -.38, k), pt(.14, -.18, k), pt(.4, 0, k))
        val lp = painter.smoothPoints(left, 10); val rp = painter.smoothPoints(right, 10)
        // The river is closed by going down the left bank and back up the right bank in reverse
        // order.
        val river = Path().apply { run { val p = lp[0]; moveTo(p.x, p.y) }; lp.drop(1).forEach { lineTo(it.x, it.y) }; rp.asReversed().forEach { lineTo(it.x, it.y) }; close() }
        ctx.fill(river, inkLinear(listOf(water.mix(pal.paper, .5).c(.55), water.c(.85), deep.c(.92)), pt(0, -.72, k), pt(0, 0, k)))
        // The bank lines are brushed through the raw control points, while the fill uses the
        // smoothed ones.
        painter.brush(ctx, left, .5f, .02f * k, pal.ink.c(.30), .3f); painter.brush(ctx, right, .5f, .02f * k, pal.ink.c(.30), .3f)
        // Taking the shorter list keeps the paired midpoint and width lookups within both lists.
        val count = min(lp.size, rp.size)
        val mids = (0 until count).map { i -> Offset((lp[i].x + rp[i].x) / 2, (lp[i].y + rp[i].y) / 2) }
        val wids = (0 until count).map { i -> kotlin.math.abs(rp[i].x - lp[i].x) }
        // Six ripples flow downstream; each `tt` cycles from 0 to 1 every 10 units of `t`, spaced
        // 1/6 apart, e.g. at t = 3 ripple 2 has tt ≈ 0.633, and `fade = sin(tt·π)` makes it appear
        // and vanish at the ends.
        repeat(6) { i ->
            val tt = (.10 * t + i / 6.0) % 1.0; val idx = ((count - 1) * tt).toInt().coerceAtMost(count - 2); val mid = mids[idx]; val w = wids[idx] * (.3f + painter.fixed(i, 330) * .25f); val off = (painter.fixed(i, 331) - .5f) * wids[idx] * .4f
            val fade = sin(tt * PI); painter.brush(ctx, listOf(Offset(mid.x + off - w / 2, mid.y), Offset(mid.x + off, mid.y - 1.2f), Offset(mid.x + off + w / 2, mid.y)), .4f, .4f, Color.White.copy(alpha = (0.7 * fade).toFloat()), 3f)
        }
        // Three reed clumps, each three blades fanned by steps of 0.012.
        listOf(-.18 to -.30, .28 to -.12, -.30 to -.06).forEach { (px, py) -> repeat(3) { i -> val d = (i - 1) * .012; painter.brush(ctx, listOf(pt(px + d, py, k), pt(px + d * 2, py - .07, k), pt(px + d * 3 + .01, py - .12, k)), 1.2f, .2f, tone("7A9C6A", back).mix(pal.green, .3).c(.75)) } }
        // A small dark stone in the stream.
        ctx.fill(painter.ellipse(pt(0.12, -.30, k), k * .035f, k * .02f), pal.ink.c(.35))
        val savedBlur = ctx.blurSigma
        ctx.blurSigma = 6f
        try {
            // Blurred mist at the river's source near the top.
            ctx.fill(painter.ellipse(pt(0, -.72, k), k * .14f, k * .05f), pal.paper.c(.85))
        } finally {
            ctx.blurSigma = savedBlur
        }
    }

    // 癸
    private fun drawDrizzle(ctx: InkCtx, k: Float, t: Double, back: Boolean) {
        // Cloud and rain colours both go through `tone`.
        val cloud = tone("A3AEC0", back); val rain = tone("7D8AA2", back)
        val savedBlur = ctx.blurSigma
        // The cloud shapes and a faint rain sheet under them are drawn blurred, and the blur is
        // reset before the drops.
        ctx.blurSigma = 5f
        try {
            ctx.fill(painter.ellipse(pt(0, -.64, k), k * .30f, k * .09f), cloud.c(.85)); ctx.fill(painter.ellipse(pt(-0.14, -.70, k), k * .16f, k * .09f), cloud.c(.8)); ctx.fill(painter.ellipse(pt(0.12, -.72, k), k * .17f, k * .10f), cloud.c(.8)); ctx.fill(painter.ellipse(pt(0.02, -.60, k), k * .26f, k * .05f), rain.c(.55))
        } finally {
            ctx.blurSigma = savedBlur
        }
        // Sixteen drops fall from -0.56k to the ground as `d` cycles 0 to 1 at speeds of 0.22 to
        // 0.38 per unit of `t`; alpha starts at 0.2, peaks at 0.95 near d = 0.46 and holds at
        // about 0.43 once d passes 0.83; each drop slants left by 0.14 of its length.
        repeat(16) { i -> val d = ((.22 + painter.fixed(i, 340) * .16) * t + painter.fixed(i, 341)) % 1.0; val x = (-.26f + painter.fixed(i, 342) * .52f) * k; val y = (-.56f + d.toFloat() * .56f) * k; val len = (.06f + painter.fixed(i, 343) * .04f) * k; val a = sin(min(d * 1.2, 1.0) * PI * .9) * .75 + .2; ctx.stroke(Path().apply { moveTo(x, y); lineTo(x - .14f * len, y + len) }, rain.mix(pal.ink, .3).c(a), 1f) }
        // A pale puddle on the ground.
        ctx.fill(painter.ellipse(pt(0, -.01, k), k * .30f, k * .045f), tone("A8CCE0", back).c(.55))
        // Three rings expand from radius 0.02k to 0.11k every 2 units of `t` while their alpha
        // falls from 0.22 to 0.
        repeat(3) { i -> val d = (.5 * t + i / 3.0) % 1.0; val r = (.02f + d.toFloat() * .09f) * k; ctx.stroke(painter.ellipse(Offset((i - 1) * .13f * k, -.01f * k), r, r * .3f), pal.ink.c((1 - d) * .22), .7f) }
        // Four grass blades at the left edge, 0.04k apart.
        repeat(4) { i -> val x = (-.30f + i * .04f) * k; painter.brush(ctx, listOf(Offset(x, 0), Offset(x - 1, -.05f * k), Offset(x - 3, -.09f * k)), 1.2f, .2f, tone("6E9A62", back).mix(pal.green, .3).c(.75)) }
    }
}
