/*
 * Five functions each paint one fixed ink-style scene onto the InkPad they are given, calling only
 * its drawing primitives and keeping no state of their own between calls. Each function runs in
 * the same broad order: paper first, then clouds and light bands, shadows, filled bodies, detail
 * drawn inside clip regions, outlines, and the seal near the end. Local helpers (plume, rock, rot,
 * P, down) build repeated or rotated geometry from a few numbers, so one change to a helper moves
 * every shape built from it. Most points lie in a 0 to 100 range, and some reach past the edges.
 */
package com.belnorel.app.ink

import kotlin.math.cos
import kotlin.math.sin

/** Ink-painting scenes drawn onto an [InkPad]. */
internal object InkAudioScenesC {
    fun podRecommend1(d: InkPad) {
        d.paper("F5EFE1", "E8DFCB", 51)
        d.cloud(34, 30, 40, 28, InkRGB("FFF3D6"), 0.6)
        d.cloud(72, 64, 36, 20, InkRGB("CFC6B2"), 0.35)
        d.lightBand(listOf(d.pt(-6, 12), d.pt(40, 4), d.pt(106, 40),
            d.pt(106, 58), d.pt(-6, 30)), "FFF2D0", 0.38, 6)   // sun rays
        d.shade(55.0, 57.0, 38.0, 38.0, 0.14)
        // moon-gate circle
        val moon = d.ell(52.0, 52.0, 38.0, 38.0)
        d.softFill(moon, d.lin(listOf(InkRGB("6B5136").c(1), InkRGB("3F2E1D").c(1)),
            d.pt(14, 14), d.pt(90, 90)), 0.3)
        val inner = d.ell(52.0, 52.0, 34.6, 34.6)
        d.softFill(inner, d.lin(listOf(InkRGB("F9F3E2").c(1), InkRGB("E9E0CB").c(1)),
            d.pt(14, 14), d.pt(90, 90)), 0.3)
        // Everything in this block, the two pine trees included, is limited to the light inner
        // disc and cannot reach the ring.
        d.clipped(inner) {
            d.cloud(40, 40, 22, 18, InkRGB("FFF8E4"), 0.8)
            d.cloud(68, 70, 20, 14, InkRGB("CFC8B6"), 0.35)
            d.cloud(52, 78, 36, 6, InkRGB("9A978E"), 0.3)
            // a pine tree through the window: trunk, needles on both sides, one leaf
            fun plume(x: Double, top: Double, a: Double, sc: Double, seed: Int) {
                // The trunk runs from (x-14sc, top+56sc) through (x-8sc, top+30sc) up to (x, top),
                // and the needle loop below follows its upper segment.
                d.sketch(listOf(d.pt(x - 14 * sc, top + 56 * sc),
                    d.pt(x - 8 * sc, top + 30 * sc), d.pt(x, top)),
                    sc * 0.7, a, seed, InkRGB("6C6A58"))
                repeat(16) { i ->
                    val t = i / 16.0; val py = top + 26 * t * sc; val bl = (10 - 6 * t) * sc
                    // px moves 8 units left for every 30 units down, the slope of the upper trunk
                    // segment. With i=8 and sc=1, t=0.5, py=top+13, bl=7 and px=x-3.47, so needles
                    // shorten from 10·sc at the top to 4·sc further down.
                    val px = x - 8 * 26 * t * sc / 30
                    d.sketch(listOf(d.pt(px, py),
                        d.pt(px - bl * 0.7, py - 0.5 * bl), d.pt(px - bl, py - bl * 0.8)),
                        0.3, a * 0.8, seed + i, InkRGB("7C7864"))
                    // The right-hand needle mirrors the left one in x and uses seed+i+30, so the
                    // two sides get different seeds and do not match stroke for stroke.
                    d.sketch(listOf(d.pt(px, py),
                        d.pt(px + bl * 0.7, py - 0.5 * bl), d.pt(px + bl, py - bl * 0.8)),
                        0.3, a * 0.8, seed + i + 30, InkRGB("7C7864"))
                }
                d.leaf(d.pt(x - 12 * sc, top + 46 * sc), -0.5, 18 * sc, 1.4 * sc,
                    InkRGB("6C8C5C").c(0.9 * a))
            }
            plume(46.0, 22.0, 0.75, 1.0, 3)
            // The second tree is drawn smaller (scale 0.85) and much fainter (alpha 0.22) than the
            // first, lower and to the right.
            plume(70.0, 40.0, 0.22, 0.85, 8)
        }
        // vertical bars
        for (x in listOf(41.0, 63.0)) d.sketch(listOf(
            d.pt(x, 52.0 - 34), d.pt(x, 52.0), d.pt(x, 52.0 + 34)),
            1.3, 0.85, x.toInt(), InkRGB("4A3622"))
        // The two horizontal strokes at y=46 run from near the ring's left edge to bar x=41 and
        // from bar x=63 outward, so they meet the bars drawn just above.
        d.sketch(listOf(d.pt(14, 46), d.pt(28, 46), d.pt(41, 46)), 1.1, 0.8, 3, InkRGB("4A3622"))
        d.sketch(listOf(d.pt(63, 46), d.pt(78, 46), d.pt(90, 46)), 1.1, 0.8, 4, InkRGB("4A3622"))
        // ring outlines
        d.sketchArc(52.0, 52.0, 38.0, 38.0, 0, 6.2, 0.6, 0.55, 2)
        // Both arcs stop short of a full 2π turn (0 to 6.2, and 0.2 to 6.0), leaving small gaps in
        // the outlines.
        d.sketchArc(52.0, 52.0, 34.6, 34.6, 0.2, 6.0, 0.35, 0.4, 3)

        // stone bottom-left with a reed
        d.stone(10, 94, 17, 10, "55524D", -0.08)
        d.sketch(listOf(d.pt(14, 90), d.pt(22, 80), d.pt(28, 68)),
            0.7, 0.55, 21, InkRGB("5E7C54"))
        d.leaf(d.pt(20, 82), -0.5, 14, 1.6, InkRGB("6C8C5C").c(0.9))
        d.leaf(d.pt(16, 88), -2.5, 11, 1.4, InkRGB("7C9C6A").c(0.9))
        d.seal(91, 92, 4.4)
    }

    fun podRecommend2(d: InkPad) {
        d.paper("F5F0E2", "E9E0CC", 53)
        d.cloud(48, 24, 50, 20, InkRGB("FFF4DA"), 0.5)
        d.cloud(80, 20, 20, 12, InkRGB("D5CFC0"), 0.3)
        d.cloud(76, 80, 44, 28, InkRGB("D9C9A6"), 0.55)
        // w runs from -5 at i=0 to about 4.17 at i=11, which shifts each of the 12 faint strokes
        // sideways and bends their middle points by different amounts.
        repeat(12) { i -> val t = i / 12.0; val w = (t - 0.5) * 10
            d.sketch(listOf(d.pt(98 + w, 48 + 0.4 * w), d.pt(78 + w, 52),
                d.pt(66, 70 + 0.6 * w), d.pt(80 + w, 84), d.pt(100, 98)),
                0.2, 0.1, i, InkRGB("8A7556")) }
        val gContour = listOf(
            d.pt(106, 32), d.pt(86, 34), d.pt(68, 44), d.pt(66, 60),
            d.pt(84, 72), d.pt(100, 88), d.pt(108, 100))
        // The width lambda gives 3.2 at t=0 and 15.2 at t=1.
        val gourd = d.varStroke(gContour, { t -> 12 * t + 3.2 })
        d.softFill(gourd, d.lin(listOf(InkRGB("B9A27C").c(0.55), InkRGB("8F7650").c(0.75)),
            d.pt(70, 30), d.pt(100, 100)), 0.5)
        // This outline follows the gourd contour only as far as (80,72), with each point offset by
        // up to 3 units.
        d.sketch(listOf(d.pt(106, 30), d.pt(86, 32), d.pt(66, 43), d.pt(63, 60), d.pt(80, 72)),
            0.5, 0.35, 3)
        d.shade(92, 33.5, 5, 0.9, 0.3)
        // green leaves at the top
        d.sketch(listOf(d.pt(92, 33), d.pt(92.2, 29)), 0.4, 0.7, 5,
            InkRGB("5E8A62"))
        d.leaf(d.pt(92.2, 29.4), -2.6, 4.6, 1.4, InkRGB("86B070").c(0.95))
        d.leaf(d.pt(92.2, 29.4), -0.5, 4.6, 1.4, InkRGB("93BC7C").c(0.95))

        // rock outline, gradient body, mottling, highlight and speckles
        fun rock(x: Double, y: Double, w: Double, h: Double, seed: Int) {
            d.shade(x + w * 0.2, y, 0.85 * w, 0.12 * h, 0.28)
            val pts = ArrayList<InkPoint>()
            for (i in 0 until 11) {
                // The 11 angles step by 2π/11 from 0. j scales the radius by 0.9 plus 0.2 times
                // the rn value for that point.
                val a = i.toDouble() / 11 * 6.2832
                val j = d.rn(i + seed, 7) * 0.2 + 0.9
                // only the upper half of the outline gets a jittered height
                pts.add(d.pt(x + cos(a) * w * 0.5 * j,
                    y - h * 0.5 + sin(a) * h * 0.5 * (if (a > 3.14) j else 1.0)))
            }
            val body = d.blob(pts)
            // The outline is centred at (x, y-h/2), so (x0, y0) with size w by h is its bounding
            // box, from top y-h down to base y. Both the gradient and mottle use this box.
            val x0 = x - w / 2; val y0 = y - h
            d.softFill(body, d.lin(listOf(InkRGB("C9BFA9").c(1), InkRGB("9E927A").c(1), InkRGB("6F6552").c(1)),
                d.pt(x0, y0), d.pt(x + w / 2, y)), 0.3)
            d.mottle(body, InkRGB("5B5240"), 0.3, 6, seed, InkRect(x0, y0, w, h))
            d.clipped(body) {
                d.wash(d.ell(x - 0.22 * w, y - 0.65 * h, 0.14 * w, h * 0.25), InkPad.white, 0.4, 0.08 * w)
                // The speckle count is (w*0.9).toInt(): 27, 18 and 12 for the three rocks below.
                // Because s=k+seed, the ranges overlap between rocks, and those speckles get the
                // same rn inputs scaled to each rock's own box.
                for (k in 0 until (w * 0.9).toInt()) {
                    val s = k + seed
                    val sx = x - 0.42 * w + d.rn(s, 11) * w * 0.84
                    val sy = y - h * 0.9 + d.rn(s, 12) * h * 0.82
                    val r = d.rn(s, 13) * 1.3 + 0.5
                    d.softFill(d.ell(sx, sy, 1.1 * r, r), InkRGB("4A4132"), 0.55, 0.2)
                    d.dot(sx - 0.3, sy - 0.3, r * 0.4, InkPad.white, 0.25)
                }
            }
            d.sketch(d.blobPts(pts), 0.55, 0.5, seed + 2)
        }
        // Rocks are drawn from largest to smallest, each lower and further right, so each later
        // rock is drawn over the one before it.
        rock(26.0, 70.0, 30.0, 52.0, 3); rock(44.0, 83.0, 20.0, 32.0, 8); rock(60.0, 92.0, 14.0, 18.0, 14)
        d.seal(91, 92, 4.4, 0.0)
    }

    fun podRecommend3(d: InkPad) {
        d.paper("F2EDE0", "E5DCC8", 55)
        d.cloud(50, 52, 52, 46, InkRGB("FBF4E2"), 0.5)
        d.lightBand(listOf(d.pt(-4, -4), d.pt(20, -4), d.pt(34, 10),
            d.pt(10, 12)), "FFF8E0", 0.6, 2)
        d.lightBand(listOf(d.pt(24, -4), d.pt(40, -4), d.pt(50, 6),
            d.pt(30, 8)), "FFF8E0", 0.45, 2)
        // bowl arcs
        d.sketchArc(50.0, 55.0, 46, 38, 3.4, 9.4, 2.4, 0.6, 2, -0.1)
        // The first two arcs share their ellipse, angles and tilt and differ only in width, alpha
        // and seed, giving the outer rim a doubled stroke.
        d.sketchArc(50.0, 55.0, 46, 38, 3.4, 9.4, 0.8, 0.5, 12, -0.1)
        d.sketchArc(50.0, 55.0, 36, 30, 0.2, 5.6, 1.8, 0.5, 4, -0.1)
        d.sketchArc(50.0, 55.0, 26, 22, 3.0, 8.6, 1.4, 0.45, 6, -0.1)
        d.shade(52, 83, 34, 4, 0.22)
        // two-faced folded sheet
        val pit = d.poly(listOf(d.pt(22, 30), d.pt(51, 42), d.pt(52, 84), d.pt(18, 70)))
        val pitR = d.poly(listOf(d.pt(51, 42), d.pt(80, 28), d.pt(86, 68), d.pt(52, 84)))
        d.softFill(pit, d.lin(listOf(InkRGB("FFFDF3").c(1), InkRGB("EDE6D2").c(1)),
            d.pt(18, 30), d.pt(52, 84)), 0.25)
        d.softFill(pitR, d.lin(listOf(InkRGB("F3EDDC").c(1), InkRGB("E4DCC6").c(1)),
            d.pt(52, 42), d.pt(86, 70)), 0.25)
        d.edges(listOf(d.pt(22, 30), d.pt(51, 42), d.pt(80, 28), d.pt(86, 68),
            d.pt(52, 84), d.pt(18, 70)), 0.4, 0.45, 3)
        d.sketch(listOf(d.pt(51, 42), d.pt(51.6, 64), d.pt(52, 84)), 0.4, 0.4, 5)
        // This narrow wash just right of the fold darkens the start of the right face.
        d.wash(d.poly(listOf(d.pt(51, 42), d.pt(58, 40), d.pt(58, 78),
            d.pt(52, 84))), InkRGB("9A9078"), 0.2, 1.5)
        d.stone(52, 54, 4.6, 3.6, "3A3835", 0.15)
        // stalk at the lower right
        val buds = d.varStroke(listOf(d.pt(70, 90), d.pt(84, 78), d.pt(96, 64)),
            { 7.5 })
        d.shade(84, 84, 14, 3, 0.2, -0.7)
        d.softFill(buds, d.lin(listOf(InkRGB("E1BE80").c(1), InkRGB("B58C4C").c(1)),
            d.pt(70, 90), d.pt(96, 64)), 0.25)
        d.line(buds, InkAudioKit.ink, 0.4, 0.35)
        // cross marks along the stalk
        for (t in listOf(0.15, 0.52, 0.92)) {
            // The marks are placed on the straight chord from (70,90) to (96,64), not on the bent
            // stalk path. For t=0.52 the centre is (83.52, 76.48), and (t*10).toInt() gives seeds
            // 1, 5 and 9.
            val cx = 70 + 26 * t; val cy = 90 - 26 * t
            d.sketch(listOf(d.pt(cx - 2.2, cy - 2.8), d.pt(cx, cy),
                d.pt(cx + 2.4, cy + 2.6)), 0.6, 0.6, (t * 10).toInt(), InkRGB("6B4A22"))
        }
        // highlight along the stalk
        d.brush(listOf(d.pt(72, 85), d.pt(84, 73), d.pt(94, 61)), 0.9, 0.7, InkPad.white, 0.4, 0)
        d.seal(91, 92, 4.4, 0.0)
        d.inkBlot(10, 90, 3.6, 3, 0.3)
    }

    fun podRecommend4(d: InkPad) {
        d.paper("F4EEDF", "E8DDC6", 57)
        d.cloud(18, 22, 24, 18, InkRGB("8C8A84"), 0.3)

        // rising steam curls at the top left
        d.sketch(listOf(d.pt(-4, 30), d.pt(8, 22), d.pt(22, 18), d.pt(30, 8)),
            0.9, 0.3, 2, InkRGB("6C6A64"))
        d.sketch(listOf(d.pt(10, 22), d.pt(16, 12), d.pt(18, 4)),
            0.5, 0.26, 3, InkRGB("6C6A64"))

        // rotates a local offset by -0.62 rad around (38, 54)
        fun rot(x: Double, y: Double): InkPoint {
            val a = -0.62; val c = kotlin.math.cos(a); val s = kotlin.math.sin(a)
            val tx = 38.0; val ty = 54.0
            // Standard 2D rotation by a plus translation. With cos(-0.62)≈0.8139 and sin≈-0.5810,
            // rot(22,-29) comes to about (39.06, 17.62).
            return InkPoint(tx + c * x - s * y, ty + x * s + y * c)
        }
        d.shade(40, 78, 26, 6, 0.2, -0.3)
        // tilted slatted mat
        val sk = d.poly(listOf(rot(-22.0, -29.0), rot(22.0, -29.0), rot(22.0, 29.0), rot(-22.0, 29.0)))
        d.softFill(sk, d.lin(listOf(InkRGB("E6C484").c(1), InkRGB("C79E56").c(1)),
            rot(-22.0, -29.0), rot(22.0, 29.0)), 0.25)
        d.clipped(sk) {
            // Slats are 2*22/11 = 4 units wide and inset 0.2 on each side. For i=0..11, x0 runs
            // from -22 to 22, so the last slat starts at the mat's right edge and the clip on sk
            // keeps its area off the pad.
            repeat(12) { i -> val x0 = -22.0 + i * 22.0 * 2 / 11; val x1 = x0 + 2 * 22.0 / 11
                val ft = d.poly(listOf(rot(x0 + 0.2, -29.0), rot(x1 - 0.2, -29.0), rot(x1 - 0.2, 29.0),
                    rot(x0 + 0.2, 29.0)))
                d.softFill(ft, InkRGB(if (i % 2 == 0) "EBCB8E" else "D8B26C"), 0.8, 0.15)
                d.sketch(listOf(rot(x0, -29.0), rot(x0, 0.0), rot(x0, 29.0)), 0.3, 0.45, i, InkRGB("7A5A2A"))
            }
            for (yy in listOf(-0.18, 0.1)) {
                // The two crossbars fall at v = -10.44 and 5.8 in the mat's local frame.
                val y = yy * 29.0 * 2
                d.sketch(listOf(rot(-22.0, y), rot(0.0, y + 0.3), rot(22.0, y)), 0.8, 0.55, 4, InkRGB("7B5B34"))
            }
            // light strip along the left edge
            val tails = d.poly(listOf(rot(-22.0, -29.0), rot(7 + -22.0, -29.0), rot(7 + -22.0, 29.0), rot(-22.0, 29.0)))
            d.wash(tails, InkPad.white, 0.3, 2)
        }
        d.edges(listOf(rot(-22.0, -29.0), rot(22.0, -29.0), rot(22.0, 29.0), rot(-22.0, 29.0)), 0.42, 0.5, 11)

        // dark rounded pot
        val lid = listOf(d.pt(70, 4), d.pt(100, -2), d.pt(108, 20),
            d.pt(100, 30), d.pt(78, 30), d.pt(68, 18))
        val tea = d.blob(lid)
        d.shade(88, 32, 22, 3, 0.22)
        d.softFill(tea, d.lin(listOf(InkRGB("4A3E35").c(1), InkRGB("221B16").c(1)),
            d.pt(70, 0), d.pt(104, 30)), 0.3)
        // This inner ellipse is tilted -0.3 and filled with a darker gradient than the body around
        // it.
        d.softFill(d.ell(92, 16, 12, 8, -0.3), d.lin(listOf(InkRGB("14110F").c(1), InkRGB("3A332E").c(1)),
            d.pt(84, 10), d.pt(100, 22)), 0.25)
        d.wash(d.ell(88, 12, 4, 1.4, -0.4), InkPad.white, 0.35, 0.8)
        d.sketch(d.blobPts(lid), 0.5, 0.55, 3)
        d.shade(80, 41, 15, 1.3, 0.2, 0.12)

        // The three strokes share the point (60,38): a thick stroke running right, a thinner one
        // running left, and a pale line above the right-hand stroke.
        d.brush(listOf(d.pt(60, 38), d.pt(76, 40), d.pt(98, 46)), 2.0, 1.4, InkRGB("2F2620"), 0.95, 0.1)
        d.brush(listOf(d.pt(60, 38), d.pt(50, 36), d.pt(44, 35)), 0.4, 2.4, InkRGB("17130F"), 0.95, 0.6)
        d.sketch(listOf(d.pt(60, 37), d.pt(76, 39), d.pt(98, 45)), 0.3, 0.3, 3, InkPad.white.mix(InkAudioKit.ink, 0.1))
        // The small ochre ellipse sits on the stroke near the shared point (60,38).
        d.softFill(d.ell(64, 38.2, 3.8, 3, 0.1), InkRGB("A98750"), 0.9, 0.2)

        // light tray at the bottom right
        val steamer = d.poly(listOf(d.pt(66, 52), d.pt(100, 56), d.pt(104, 94),
            d.pt(70, 92)))
        d.shade(86, 94, 18, 2, 0.2)
        d.softFill(steamer, d.lin(listOf(InkRGB("FBF6E6").c(1), InkRGB("EFE7D2").c(1)),
            d.pt(66, 52), d.pt(104, 94)), 0.25)
        d.edges(listOf(d.pt(66, 52), d.pt(100, 56), d.pt(104, 94),
            d.pt(70, 92)), 0.36, 0.38, 4)

        // The three dark strokes sit inside the tray quad drawn above them, and each has its own
        // width, alpha and final argument.
        d.brush(listOf(d.pt(80, 58), d.pt(78, 68), d.pt(77, 82)), 0.4, 2.2, InkRGB("1F1B18"), 0.85, 0.1)
        d.brush(listOf(d.pt(88, 60), d.pt(88, 72), d.pt(91, 88)), 2.8, 0.6, InkRGB("2A2521"), 0.88, 0.4)
        d.brush(listOf(d.pt(96, 62), d.pt(94, 76), d.pt(98, 88)), 1.6, 0.4, InkRGB("2F2A26"), 0.75, 0.3)

        d.stone(48, 90, 11, 7, "47464A", -0.1)
        d.seal(94, 98, 3.6, 0.0)
    }

    fun podRecommend5(d: InkPad) {
        d.paper("F6F0E1", "EADFC8", 59)
        d.cloud(50, 30, 52, 26, InkRGB("FFF3D6"), 0.55)
        d.cloud(80, 82, 24, 14, InkRGB("D9CAA6"), 0.4)
        val fA = InkRGB("D8AA72"); val fB = InkRGB("A8763F"); val fC = InkRGB("86583A"); val fD = InkRGB("4C2E1C")
        // The angle -0.66 is about -37.8°, so P(84,-15) lands near (107.16, -11.35), past the
        // top-right of the pad.
        val cosA = cos(-0.66); val sinA = sin(-0.66)
        val center = d.pt(50, 52)
        d.shade(40, 94, 50, 5, 0.18, -0.5)
        // maps a point of the local frame, rotated about the pivot, to pad coordinates
        fun P(u: Double, v: Double): InkPoint =
            d.pt(center.x + cosA * u - sinA * v, center.y + sinA * u + cosA * v)
        // Shifting straight down by depth turns each top face into a prism, giving its front side.
        fun down(p: InkPoint, dz: Double): InkPoint = d.pt(p.x, p.y + dz)
        val depth = 13.0

        // left block: top face and front side
        val pgA = P(-78.0, -15.0); val pgB = P(-12.0, -15.0)
        val pgC = P(-12.0, 15.0); val pgD = P(-78.0, 15.0)
        val top = d.poly(listOf(pgA, pgB, pgC, pgD))
        val side = d.poly(listOf(pgD, pgC, down(pgC, depth), down(pgD, depth)))
        // Sides are filled before tops, so each top face is drawn after its side along their
        // shared edge.
        d.softFill(side, d.lin(listOf(fA.c(1), fB.c(1)), pgD, down(pgC, depth)), 0.3)
        d.softFill(top, d.lin(listOf(fA.mix(InkPad.white, 0.32).c(1), fA.c(1)), pgA, pgC), 0.3)
        // grain lines on the top face
        repeat(8) { i ->
            val v = -15.0 + (i + 1) * 15.0 * 2 / 9
            d.clipped(top) {
                d.sketch(listOf(P(-78.0, v), P(-45.0, v + (d.rn(i, 5) - 0.5)), P(-12.0, v)),
                    0.28, 0.2, i, InkRGB("7A4A22"))
            }
        }

        // middle block
        val dA = P(-12.0, -6.5); val dB = P(4.0, -6.5); val dC = P(4.0, 6.5); val dD = P(-12.0, 6.5)
        val mid = d.poly(listOf(dA, dB, dC, dD))
        d.softFill(d.poly(listOf(dD, dC, down(dC, depth), down(dD, depth))), fB.mix(InkAudioKit.ink, 0.12), 0.98, 0.25)
        d.softFill(mid, d.lin(listOf(fA.mix(InkPad.white, 0.25).c(1), fA.c(1)), dA, dC), 0.25)

        // right block: top face, front side and left end
        val dE = P(8.0, -15.0); val dF = P(84.0, -15.0); val dG = P(84.0, 15.0); val dH = P(8.0, 15.0)
        val right = d.poly(listOf(dE, dF, dG, dH))
        val rightSide = d.poly(listOf(dH, dG, down(dG, depth), down(dH, depth)))
        // Only the right block gets an end face, at u=8 facing the gap. It is filled as a flat
        // blend of fD and fC.
        val rightEnd = d.poly(listOf(dE, dH, down(dH, depth), down(dE, depth)))
        d.softFill(rightSide, d.lin(listOf(fC.c(1), fD.c(1)), dH, down(dG, depth)), 0.3)
        d.softFill(right, d.lin(listOf(fC.mix(InkPad.white, 0.2).c(1), fC.c(1)), dE, dG), 0.3)
        d.softFill(rightEnd, fD.mix(fC, 0.3), 0.98, 0.3)
        repeat(8) { i ->
            val v = -15.0 + (i + 1) * 15.0 * 2 / 9
            d.clipped(right) {
                d.sketch(listOf(P(8.0, v), P(46.0, v + (d.rn(i, 9) - 0.5)), P(84.0, v)),
                    0.28, 0.22, i + 5, InkRGB("2A150A"))
            }
        }

        // dark slot where the middle block meets the right block
        val sA = P(8.0, -6.5 - 1); val sB = P(8.0, 6.5 + 1)
        d.softFill(d.poly(listOf(sA, sB, down(sB, depth), down(sA, depth))), InkRGB("1E120A"), 0.9, 0.2)
        // This lighter quad covers only the top 6 units of the end face, within the full-depth
        // slot drawn above it.
        d.softFill(d.poly(listOf(P(8.0, -6.5), P(8.0, 6.5),
            d.pt(P(8.0, 6.5).x, P(8.0, 6.5).y + 6),
            d.pt(P(8.0, -6.5).x, P(8.0, -6.5).y + 6))), InkRGB("5A3820"), 0.8, 0.2)

        d.edges(listOf(pgA, pgB, pgC, pgD), 0.42, 0.5, 2)
        // With closed = false, the front side's two vertical edges and its bottom are drawn as one
        // open path, and the top edge, already outlined above, is not repeated.
        d.edges(listOf(pgD, down(pgD, depth), down(pgC, depth), pgC), 0.42, 0.55, 4, closed = false)
        d.edges(listOf(dA, dB, dC, dD), 0.36, 0.5, 8)
        d.edges(listOf(dD, down(dD, depth), down(dC, depth), dC), 0.36, 0.5, 9, closed = false)
        d.edges(listOf(dE, dF, dG, dH), 0.42, 0.55, 12)
        d.edges(listOf(dH, down(dH, depth), down(dG, depth), dG), 0.42, 0.55, 14, closed = false)
        // This open path traces only the right block's end: one corner edge down and along its
        // bottom.
        d.edges(listOf(dE, down(dE, depth), down(dH, depth)), 0.4, 0.55, 16, closed = false)
        d.edges(listOf(sA, sB, down(sB, depth), down(sA, depth)), 0.36, 0.5, 18)

        // grass tufts along a stem at the bottom right
        val grass = InkRGB("4C6A44")
        d.sketch(listOf(d.pt(108, 76), d.pt(94, 84),
            d.pt(78, 94), d.pt(66, 108)), 1.1, 0.7, 31, InkRGB("5A4A38"))
        for (i in 0 until 20) {
            val t = i / 19.0
            // The 20 blade bases run evenly from (104,78) at t=0 to (66,106) at t=1.
            val bx = 104 - 38 * t; val by = 78 + 28 * t
            for (j in 0 until 5) {
                // Before jitter the five angles are -1.0, -0.45, 0.1, 0.65 and 1.2 rad. The rn
                // term adds at most ±0.15 if it returns values in 0 to 1.
                val a = -1.0 + j * 0.55 + (d.rn(i * 5 + j, 17) - 0.5) * 0.3
                // k=i+j means neighbouring tufts share rn inputs for length and colour, for
                // example i=2,j=1 and i=1,j=2.
                val k = i + j
                val len = 11 + d.rn(k, 18) * 4
                d.sketch(listOf(d.pt(bx, by),
                    d.pt(bx + cos(a) * len * 0.5, by + sin(a) * len * 0.5),
                    d.pt(bx + cos(a) * len, by + sin(a) * len)),
                    0.3, 0.7, i * 7 + j, grass.mix(InkRGB("86A878"), d.rn(k, 19) * 0.5))
            }
        }
        // The seal is drawn last, at (91,94) with size 4.4.
        d.seal(91, 94, 4.4, 0.0)
    }
}
