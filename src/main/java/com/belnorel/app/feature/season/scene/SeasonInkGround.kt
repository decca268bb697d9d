/*
 * Draws the ground layer of a seasonal ink scene as extension functions on SeasonInkPainter.
 * drawGround is the entry point: it paints the pond boat and the bank strokes first, then every
 * prop and every fauna entry in spec, and the lying deer last so it sits on top. Most pieces are
 * anchored to bankY at a fraction of the width w, so they follow the bank line. Helpers that
 * change the shared InkCtx blur or blend save the old values and restore them in finally blocks,
 * so later drawing is unaffected.
 */
package com.belnorel.app.feature.season.scene

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.InkPainter
import com.belnorel.app.feature.today.scene.TodayInkDeer
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.ink.InkRGB
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/*
 * 地景层：岸上道具、动物、池塘小舟与岸线。
 */

private val PIf = 3.1415927f

/**
 * Near-black pupil colour shared by the otter, frog and mantis; the fish use their own near-black
 * Color.
 */
private val eyeBlack = Color(0.08f, 0.07f, 0.06f)

/**
 * Short Float names for kotlin.math cos and sin, used by the worm spiral and the clam ribs.
 */
private fun cosf(x: Float): Float = cos(x)

private fun sinf(x: Float): Float = sin(x)

/**
 * Paint order is the layering: the boat and bank strokes go under the props, the props under the
 * animals, and the deer goes last.
 */
fun SeasonInkPainter.drawGround(c: InkCtx) {
    drawBoat(c)
    drawBankStrokes(c)

    for (prop in spec.props) when (prop) {
        // Nest and Berries draw nothing in this layer.
        SeasonSceneSpec.Prop.Nest, SeasonSceneSpec.Prop.Berries -> {}
        SeasonSceneSpec.Prop.Wall -> drawWall(c)
        SeasonSceneSpec.Prop.Burrow -> {
            // The burrow is drawn as a dark rim, then a near-black hole shifted 0.8 px down so the
            // rim shows above it, then an outline.
            val bx = w * 0.80f; val by = bankY(bx) + 5
            c.fill(ellipse(Offset(bx, by), 14f, 5.5f), pal.ink.c(0.55))
            c.fill(ellipse(Offset(bx, by + 0.8f), 11f, 4f), InkRGB("1E1C1A").c(0.88))
            c.stroke(ellipse(Offset(bx, by), 14f, 5.5f), pal.ink.c(0.40), 0.8f)
        }
        SeasonSceneSpec.Prop.Antler -> drawAntlers(c)
        SeasonSceneSpec.Prop.Clams -> drawClam(c)
    }

    // Fauna kinds without a branch fall to else and draw nothing here.
    for (f in spec.fauna) when (f) {
        SeasonSceneSpec.Fauna.Pheasant -> {
            val px = w * 0.68f
            drawBird(c, Offset(px, bankY(px) + 2), h * 0.125f, birdStyle(f))
        }
        SeasonSceneSpec.Fauna.Hens -> {
            val hx = w * 0.70f
            drawBird(c, Offset(hx, bankY(hx) + 3), h * 0.115f, birdStyle(f))
            drawBird(c, Offset(w * 0.88f, bankY(w * 0.88f) + 3), h * 0.10f, birdStyle(f))
            // Each chick i sits 1 + 2i px below the bank, so i = 0 is at +1 and i = 2 at +5; it is
            // a body circle, a head circle up and to the left, and a 2 by 1 beak left of the head.
            val cx = floatArrayOf(0.78f, 0.82f, 0.76f)
            for (i in 0..2) {
                val ch = Offset(w * cx[i], bankY(w * cx[i]) + 1 + i * 2)
                c.fill(circle(Offset(ch.x, ch.y - 4), 3.6f), InkRGB("F4D766").c(0.98))
                c.fill(circle(Offset(ch.x - 3.2f, ch.y - 6.2f), 2.2f), InkRGB("F4D766").c(0.98))
                c.fill(
                    inkRectPath(ch.x - 6.2f, ch.y - 6.2f, 2f, 1f),
                    InkRGB("D9803A").c(1.0),
                )
            }
        }
        SeasonSceneSpec.Fauna.Quail -> {
            val qx = w * 0.72f
            drawBird(c, Offset(qx, bankY(qx) + 3), h * 0.085f, birdStyle(f))
            drawBird(c, Offset(w * 0.82f, bankY(w * 0.82f) + 3), h * 0.075f, birdStyle(f))
        }
        SeasonSceneSpec.Fauna.Otter -> drawOtter(c)
        SeasonSceneSpec.Fauna.Worms -> drawWorms(c, false)
        SeasonSceneSpec.Fauna.WormsCurled -> drawWorms(c, true)
        SeasonSceneSpec.Fauna.Mantis -> drawMantis(c)
        SeasonSceneSpec.Fauna.Crickets -> drawCricket(c)
        SeasonSceneSpec.Fauna.Frogs -> {
            // The lily pad uses a fixed fraction of height instead of bankY, so it lies in the
            // water; the first frog sits on it, offset (-3, -2), and a smaller one sits on the
            // bank at 0.60w.
            val rp = Offset(w * 0.44f, h * 0.585f)
            c.fill(ellipse(rp, 22f, 7.5f), pal.green.mix(InkRGB("D8E8B0"), 0.1).c(0.92))
            c.stroke(ellipse(rp, 22f, 7.5f), pal.ink.c(0.25), 0.6f)
            drawFrog(c, Offset(rp.x - 3f, rp.y - 2f), 13f)
            drawFrog(c, Offset(w * 0.60f, bankY(w * 0.60f) + 2f), 10f)
        }
        else -> {}
    }

    if (spec.deerLying) drawDeer(c)
}

/* ── 小舟：只在池塘上，雪天、雷雨与部分种子不画 ── */

fun SeasonInkPainter.drawBoat(c: InkCtx) {
    // Only Pond draws; every other water kind is matched and skipped.
    when (spec.water) {
        is SeasonSceneSpec.Water.Ice, SeasonSceneSpec.Water.Frozen, SeasonSceneSpec.Water.Stream,
        SeasonSceneSpec.Water.Dry, SeasonSceneSpec.Water.Duckweed, SeasonSceneSpec.Water.None -> {}
        SeasonSceneSpec.Water.Pond -> {
            // The boat is skipped when the seed is a multiple of 3 (for example 9), when there is
            // snow, or during thunder.
            if (seed % 3 == 0 || hasSnow || spec.weather == SeasonSceneSpec.Weather.Thunder) return@drawBoat
            // rnd(2, 190) scales a shift of up to 0.12w added to a 0.13w start; the hull sits 3.5%
            // of the height below lakeTop.
            val bx = w * (0.13f + rnd(2, 190) * 0.12f); val by = lakeTop + h * 0.035f
            val boatInk = pal.ink
            brush(
                c,
                listOf(Offset(bx - 16, by - 2), Offset(bx, by + 2.4f), Offset(bx + 16, by - 3)),
                2.4f, 2.0f, boatInk.c(0.82),
            ) // 舟身
            // 立桨
            c.stroke(
                Path().apply {
                    moveTo(bx + 1f, by - 1.5f)
                    // The oar arcs from the hull centre through a control point 9 px higher to a
                    // point 11 px to the right.
                    quadraticTo(bx + 6f, by - 9f, bx + 11f, by - 2f)
                },
                boatInk.c(0.70), 2.2f, cap = StrokeCap.Round,
            )
            // 蓑衣笠帽
            c.fill(circle(Offset(bx - 7f, by - 6.2f), 1.6f), boatInk.c(0.85))
            // The figure is a head circle over a short near-vertical body stroke reaching from 4.6
            // px to 0.5 px above the hull line.
            brush(c, listOf(Offset(bx - 7f, by - 4.6f), Offset(bx - 7.4f, by - 0.5f)), 2.6f, 1.6f, boatInk.c(0.80))
            // 钓线
            c.stroke(
                Path().apply {
                    moveTo(bx - 7f, by - 4f)
                    // The line runs from the figure 17 px left and 10 px down, ending below the
                    // hull line on the water.
                    lineTo(bx - 24f, by + 6f)
                },
                boatInk.c(0.50), 0.6f,
            )
            // 水线
            repeat(2) { r ->
                val lw = 18 - r * 6f
                // Two ripples centred on bx: r = 0 is 18 px wide at by + 5, r = 1 is 12 px wide at
                // by + 7.4.
                c.fill(roundRectPath(bx - lw / 2f, by + 5f + r * 2.4f, lw, 0.7f, 0.4f), boatInk.c(0.14))
            }
        }
    }
}

/* ── 岸线：九道短笔，雪天轻 ── */

fun SeasonInkPainter.drawBankStrokes(c: InkCtx) {
    // SnowSprout flora counts as snowy even without hasSnow, which lowers the alphas from 0.10 to
    // 0.07 and from 0.16 to 0.10.
    val snowy = hasSnow || spec.flora == SeasonSceneSpec.Flora.SnowSprout
    repeat(9) { i ->
        val x0 = w * (0.56f + fixed(i, 200) * 0.44f)
        val yy = bankY(x0) + 5 + fixed(i, 201) * h * 0.07f
        val len = 12 + fixed(i, 202) * 22
        val pts = listOf(Offset(x0, yy), Offset(x0 + len * 0.5f, yy + 2f + fixed(i, 203) * 2f), Offset(x0 + len, yy + 1))
        // Two passes over the same points: a hair-thin ink line, then a wider stroke in a ground
        // and ink mix.
        brush(c, pts, 0.2f, 0.2f, pal.ink.c(if (snowy) 0.07 else 0.10))
        brush(c, pts, 1.4f, 0.3f, pal.ground.mix(pal.ink, 0.35).c(if (snowy) 0.10 else 0.16))
    }
}

/* ── 水獭与岸上的鱼 ── */

fun SeasonInkPainter.drawOtter(c: InkCtx) {
    val ox = w * 0.80f; val oy = bankY(ox) + 3f
    val body = InkRGB("5A4535")
    // The tail is drawn first, trailing to the right, so the body ellipse covers its root.
    brush(
        c,
        listOf(Offset(ox + 14f, oy - 4f), Offset(ox + 28f, oy - 1f), Offset(ox + 40f, oy + 1f)),
        7f, 2f, body.c(0.95),
    )
    // Body, then pale belly, then the head to the left with a pale muzzle, a nose dot, an ear and
    // an eye.
    c.fill(ellipse(Offset(ox, oy - 8f), 18f, 8f, -0.10f), body.c(0.97))
    c.fill(ellipse(Offset(ox - 3f, oy - 5f), 11f, 4.5f), InkRGB("B79C7A").c(0.80))
    c.fill(ellipse(Offset(ox - 18f, oy - 13f), 7.5f, 6.5f, -0.2f), body.c(1.0))
    c.fill(ellipse(Offset(ox - 24f, oy - 11f), 3.5f, 2.5f), InkRGB("B79C7A").c(1.0))
    c.fill(circle(Offset(ox - 25.5f, oy - 12.5f), 1f), eyeBlack)
    c.fill(circle(Offset(ox - 18.5f, oy - 17.5f), 1.7f), body.c(1.0))
    c.fill(circle(Offset(ox - 20f, oy - 14.5f), 0.9f), eyeBlack)
    // Four fish spaced 15 px apart from 0.58w alternate tones, grey-blue for even i and tan for
    // odd; wag 0 keeps them straight.
    repeat(4) { i ->
        val fx = w * 0.58f + i * 15f
        drawFishShape(c, Offset(fx, bankY(fx) + 5), 13f, 0f, 0.95, if (i % 2 == 0) InkRGB("9AA8B2") else InkRGB("B8A890"))
    }
}

/** 鱼。koi 时身上加两块红斑。 */
fun SeasonInkPainter.drawFishShape(c: InkCtx, head: Offset, len: Float, wag: Float, alpha: Double, tone: InkRGB, koi: Boolean = false) {
    // The spine has three points, and wag bends the tail vertically in proportion to len: len 13
    // with wag 0.5 puts the tail end 3.575 px below the head.
    val pts = listOf(head, Offset(head.x + len * 0.35f, head.y + wag * 0.2f * len), Offset(head.x + len * 0.72f, head.y + wag * 0.55f * len))
    val half0 = len * 0.12f; val half1 = len * 0.14f
    val body = brushPath(pts, half0, half1, 3.2f)
    c.fill(body, tone.c(alpha))
    val tip = pts[2]
    val lobe = wag * 0.7f
    // The two tail lobes leave the spine end at ±0.45 rad around 0.7 times wag, so they follow the
    // bend.
    c.fill(leafPath(tip, lobe - 0.45f, len * 0.34f, half0), tone.c(alpha * 0.9))
    c.fill(leafPath(tip, lobe + 0.45f, len * 0.34f, half0), tone.c(alpha * 0.9))
    if (koi) {
        c.fill(ellipse(Offset(head.x + len * 0.30f, head.y - len * 0.03f), len * 0.14f, len * 0.08f, 0.10f), InkRGB("E4573A").c(alpha))
        c.fill(ellipse(Offset(head.x + len * 0.55f, head.y + len * 0.04f + wag * len * 0.1f), len * 0.10f, len * 0.06f), InkRGB("E4573A").c(alpha * 0.9))
    }
    // The outline is drawn after the koi spots so the edge stays over them.
    c.stroke(body, pal.ink.c(alpha * 0.28), 0.4f)
    // The eye radius has a floor of 0.6 px: len 13 gives 0.39, which is raised to 0.6.
    c.fill(circle(Offset(head.x + len * 0.07f, head.y - len * 0.02f), max(0.6f, len * 0.03f)), Color(0.1f, 0.09f, 0.08f))
}

/** 蛙：身、腹、眼与背上斑点。 */
fun SeasonInkPainter.drawFrog(c: InkCtx, p: Offset, s: Float) {
    val g = InkRGB("6FA45E")
    // Back leg first, then body, belly and head, so later shapes cover earlier ones; s scales
    // every offset.
    c.fill(ellipse(Offset(p.x + s * 0.45f, p.y - s * 0.10f), s * 0.5f, s * 0.22f, -0.2f), g.mix(pal.ink, 0.15).c(0.95))
    c.fill(ellipse(Offset(p.x, p.y - s * 0.38f), s * 0.62f, s * 0.46f, -0.1f), g.c(0.98))
    c.fill(ellipse(Offset(p.x - s * 0.10f, p.y - s * 0.22f), s * 0.40f, s * 0.20f), InkRGB("DCE8B0").c(0.85))
    c.fill(ellipse(Offset(p.x - s * 0.50f, p.y - s * 0.50f), s * 0.34f, s * 0.28f), g.c(1.0))
    listOf(-0.48f, -0.30f).forEach { eo ->
        c.fill(circle(Offset(p.x + eo * s, p.y - s * 0.78f), s * 0.15f), g.c(1.0))
        // The pupil has a floor of 0.8 px: s = 10 gives 0.75, which is raised to 0.8, while s = 13
        // gives 0.975.
        c.fill(circle(Offset(p.x + eo * s - 0.5f, p.y - s * 0.79f), max(0.8f, s * 0.075f)), eyeBlack)
    }
    // Back spots step right by 0.15s and alternate height: even t at 0.56s above p, odd t at
    // 0.46s.
    repeat(4) { t ->
        c.fill(circle(Offset(p.x + (0.10f + t * 0.15f) * s, p.y - s * (0.56f - (t % 2) * 0.10f)), s * 0.07f), g.mix(pal.ink, 0.45).c(0.70))
    }
    // Front leg, drawn last over the belly.
    brush(
        c,
        listOf(Offset(p.x - s * 0.30f, p.y - s * 0.2f), Offset(p.x - s * 0.5f, p.y - s * 0.05f)),
        s * 0.12f, s * 0.08f, g.mix(pal.ink, 0.2).c(0.95),
    )
}

/** 蚯蚓：土堆上三条，coiled 时卷成螺旋。 */
fun SeasonInkPainter.drawWorms(c: InkCtx, coiled: Boolean) {
    // The soil mound is two ellipses, the darker inner one 1 px higher.
    val cx = w * 0.78f; val cy = bankY(cx) + 6f
    c.fill(ellipse(Offset(cx, cy), 34f, 8f), InkRGB("8A6B4C").c(0.50))
    c.fill(ellipse(Offset(cx, cy - 1f), 28f, 5.5f), InkRGB("6E5238").c(0.35))
    val worm = InkRGB("C98C82")
    repeat(3) { i ->
        val ox = cx - 18f + i * 18f
        if (coiled) {
            // Fourteen points stepping 0.62 rad (about 8.06 rad in all), with the radius growing
            // from 1.6 to 8.75 and squashed to 0.62 vertically, give a flattened spiral.
            val pts = (0..13).map { k ->
                val t = k * 0.62f
                val rad = 1.6f + k * 0.55f
                Offset(ox + cosf(t) * rad, cy - 5f + sinf(t) * rad * 0.62f)
            }
            brush(c, pts, 2.4f, 1.8f, worm.c(0.96))
        } else {
            // Uncoiled worms are a five-point zigzag about 18 px wide.
            val pts = listOf(Offset(ox - 8f, cy + 1f), Offset(ox - 3f, cy - 7f), Offset(ox + 2f, cy - 1f), Offset(ox + 6f, cy - 8f), Offset(ox + 10f, cy - 2f))
            brush(c, pts, 2.2f, 1.6f, worm.c(0.96))
        }
    }
}

/** 螳螂。身长；前镰微举；叶拟态绿。 */
fun SeasonInkPainter.drawMantis(c: InkCtx) {
    val mx = w * 0.74f; val my = bankY(mx) + 2f
    // The stalk top is at 40% of the height whatever the bank height.
    val top = Offset(mx + 6f, h * 0.40f)
    stalk(c, Offset(mx, my), top, bend = -9f, w0 = 2.4f, w1 = 1.1f, color = pal.green.c(0.95))
    // With y growing downward, an angle of -π/2 - 0.9 points the leaf up and to the left.
    leaf(c, Offset(mx - 2f, my - h * 0.08f), -PIf / 2f - 0.9f, 26f, 4f, pal.green.c(0.88))
    val body = InkRGB("7DAE55")
    val head = Offset(top.x - 2f, top.y + 2f)
    // From the grip point, the thorax rises 22 px up and left to the head ellipse, and the abdomen
    // trails down and right.
    brush(c, listOf(head, Offset(head.x - 5f, head.y - 10f), Offset(head.x - 10f, head.y - 22f)), 4.6f, 2.6f, body.c(0.98))
    brush(c, listOf(head, Offset(head.x + 7f, head.y + 1f), Offset(head.x + 15f, head.y + 7f)), 3.2f, 1.2f, body.mix(pal.ink, 0.15).c(0.95))
    c.fill(ellipse(Offset(head.x - 12f, head.y - 25f), 3.6f, 3.2f), body.c(1.0))
    c.fill(circle(Offset(head.x - 13.6f, head.y - 26f), 0.8f), eyeBlack)
    // The two raised forelegs are 1 px apart, each hooking up and left, then back.
    repeat(2) { i ->
        val fy = head.y - 17f + i * 1f
        brush(c, listOf(Offset(head.x - 9f, fy), Offset(head.x - 17f, fy - 7f), Offset(head.x - 15f, fy - 15f)), 1.6f, 0.8f, body.mix(pal.ink, 0.20).c(0.95))
    }
    // A translucent light-green wing over the thorax.
    c.fill(leafPath(Offset(head.x - 3f, head.y - 9f), 0.9f, 20f, 4f), body.mix(InkRGB("D8E8B0"), 0.30).c(0.70))
}

/** 蟋蟀：两道触须、后腿与翅。 */
fun SeasonInkPainter.drawCricket(c: InkCtx) {
    // The height comes from the bank at 0.72w, not at kx, and is raised 27 px.
    val kx = w * 0.60f; val ky = bankY(w * 0.72f) - 27f
    val body = InkRGB("5C4228")
    c.fill(ellipse(Offset(kx, ky - 5f), 8.5f, 4.2f, -0.12f), body.c(0.98))
    c.fill(circle(Offset(kx - 8.5f, ky - 6.6f), 3.2f), body.c(1.0))
    val ant = body.c(0.90)
    // Two long antennae sweep up and to the left from the head.
    brush(c, listOf(Offset(kx - 9.5f, ky - 9f), Offset(kx - 18f, ky - 17f), Offset(kx - 28f, ky - 18f)), 0.8f, 0.3f, ant)
    brush(c, listOf(Offset(kx - 8f, ky - 9f), Offset(kx - 13f, ky - 20f), Offset(kx - 24f, ky - 26f)), 0.8f, 0.3f, ant)
    // A hind leg bends up and lands back at ky; the pale wing is laid over the body.
    brush(c, listOf(Offset(kx + 2f, ky - 5f), Offset(kx + 8f, ky - 12f), Offset(kx + 13f, ky)), 1.8f, 0.9f, body.c(0.95))
    c.fill(leafPath(Offset(kx + 2f, ky - 7f), 0.45f, 12f, 2.5f), body.mix(InkRGB("B79868"), 0.45).c(0.80))
}

/** 石墙：三层错缝砌石。 */
fun SeasonInkPainter.drawWall(c: InkCtx) {
    // The wall spans 0.56w to 0.84w; its base is taken from the bank at 0.72w.
    val wx0 = w * 0.56f; val wx1 = w * 0.84f; val wy = bankY(w * 0.72f) + 2f
    for (course in 0..2) {
        // Courses stack 9 px apart upward; odd courses start 8 px further left so their joints
        // fall between the stones below.
        val y = wy - (course + 1) * 9f
        var x = wx0 + if (course % 2 == 0) 0f else -8f
        while (x < wx1) {
            // Stone width is 18 plus 14 times fixed, keyed on the stone's integer x and course;
            // drawing bw - 1.5 while advancing by bw leaves a 1.5 px joint, and the last stone may
            // run past wx1.
            val bw = 18 + fixed(x.toInt() + course * 3, 130) * 14
            c.fill(roundRectPath(x, y, bw - 1.5f, 7.8f, 2f), InkRGB("B09D84").mix(pal.ink, 0.12).c(0.78))
            c.stroke(roundRectPath(x, y, bw - 1.5f, 7.8f, 2f), pal.ink.c(0.32), 0.6f)
            x += bw
        }
    }
}

/** 鹿角：一对，鹿卧时左移。 */
fun SeasonInkPainter.drawAntlers(c: InkCtx) {
    // When the deer is lying at 0.78w, the antlers move left to 0.60w so the two do not overlap.
    val ax = w * (if (spec.deerLying) 0.60f else 0.74f); val ay = bankY(ax) + 1f
    val ant = InkRGB("B79C74").mix(pal.ink, 0.10)
    // s mirrors every x offset: -1 draws the left antler, +1 the right.
    listOf(-1f, 1f).forEach { s ->
        val base = Offset(ax + 7f * s, ay)
        brush(
            c,
            listOf(base, Offset(base.x + 8f * s, base.y - 15f), Offset(base.x + 4f * s, base.y - 30f), Offset(base.x + 11f * s, base.y - 44f)),
            4.4f, 1.2f, ant.c(0.97),
        )
        // Two tines branch outward, and a short darker stub marks the base.
        brush(c, listOf(Offset(base.x + 6f * s, base.y - 14f), Offset(base.x + 15f * s, base.y - 21f), Offset(base.x + 20f * s, base.y - 32f)), 2.6f, 0.8f, ant.c(0.95))
        brush(c, listOf(Offset(base.x + 5f * s, base.y - 27f), Offset(base.x + 12f * s, base.y - 31f), Offset(base.x + 14f * s, base.y - 38f)), 2.2f, 0.7f, ant.c(0.95))
        brush(c, listOf(Offset(base.x, base.y - 3f), Offset(base.x - 2f * s, base.y - 9f)), 2f, 1f, ant.mix(pal.ink, 0.30).c(0.90))
    }
}

/** 卧鹿：借今日页的鹿，画在岸上。 */
fun SeasonInkPainter.drawDeer(c: InkCtx) {
    val dx = w * 0.78f; val dy = bankY(dx) + 4f
    val size = Size(84f, 65.52f)
    // A separate InkPainter built from a default SeasonSceneSpec and this painter's termIndex,
    // hou, w, h and phase drives the borrowed deer.
    val deerPainter = InkPainter(SeasonSceneSpec(), termIndex, hou, w, h, phase)
    // Blur and blend are saved because the deer drawing may change them; both are restored
    // together with the canvas in finally.
    val blurSigma = c.blurSigma
    val blend = c.blend
    c.canvas.save()
    try {
        // The deer box is centred 4 px left of dx, with its bottom 3 px below dy: top-left at (dx
        // - 46, dy - 62.52).
        c.translate(dx - size.width / 2 - 4f, dy - size.height + 3)
        TodayInkDeer.draw(c, deerPainter, size, true, null, t = 6.5)
    } finally {
        c.canvas.restore()
        c.blurSigma = blurSigma
        c.blend = blend
    }
}

/** 蚌与珠；背后几块模糊远影。 */
fun SeasonInkPainter.drawClam(c: InkCtx) {
    // The silhouettes end 2 px above lakeTop; the clam sits 13% of the height below it.
    val clx = w * 0.50f; val clyTop = lakeTop - 2f; val clyMid = lakeTop + h * 0.13f
    val blurSigma = c.blurSigma
    c.blurSigma = 3.5f
    try {
        // Each silhouette is a rectangle r wide and len tall ending at clyTop, capped by a
        // triangle that peaks 8 px higher and overhangs 3 px on each side.
        listOf(Triple(0.36f, 16f, 28f), Triple(0.42f, 22f, 40f), Triple(0.48f, 14f, 24f), Triple(0.53f, 18f, 32f)).forEach { (fx, r, len) ->
            c.fill(inkRectPath(w * fx, clyTop - len, r, len), pal.ink.c(0.16))
            c.fill(
                Path().apply {
                    moveTo(w * fx - 3f, clyTop - len); lineTo(w * fx + r / 2f, clyTop - len - 8f)
                    lineTo(w * fx + r + 3f, clyTop - len); close()
                },
                pal.ink.c(0.16),
            )
        }
    } finally {
        c.blurSigma = blurSigma
    }
    val clamT = InkRGB("D9CDB7")
    // The two shell halves are mirrored 10 px either side and tilted ±0.35 rad.
    listOf(-10f, 10f).forEachIndexed { side, so ->
        val bx = Offset(clx + so, clyMid - 7f)
        c.fill(ellipse(bx, 12f, 8.5f, if (side == 0) -0.35f else 0.35f), clamT.c(0.96))
        repeat(5) { r ->
            val rad = r / 4f * 1.8f - 0.9f
            c.stroke(
                Path().apply {
                    moveTo(clx, clyMid - 2f); lineTo(bx.x + sinf(rad) * 9f, bx.y - cosf(rad) * 6f)
                }, pal.ink.c(0.28), 0.5f,
            )
        }
    }
    // A blurred white glow is drawn first, then the sharp pearl 1 px lower, on top of it.
    val glowBlurSigma = c.blurSigma
    c.blurSigma = 3f
    try {
        c.fill(circle(Offset(clx, clyMid - 7f), 8f), white(0.6))
    } finally {
        c.blurSigma = glowBlurSigma
    }
    c.fill(circle(Offset(clx, clyMid - 6f), 2.8f), InkRGB("FAF6EC").c(1.0))
}
