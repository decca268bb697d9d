/*
 * Paints small ink-style icons on a 100×100 canvas through an InkContext. draw lays down an
 * optional framed background, then hands a layer to drawSubject, whose `when` on the kind's
 * ordinal picks one hard-coded picture; ordinals 23 to 32 go on to drawErrandSubject. Pictures are
 * built mostly from the private helpers below, which convert Number arguments to Double and
 * forward to InkPen, InkPath and InkPenFacade. Calls within a branch paint in order, so later
 * shapes cover earlier ones, and spin changes the transform of the context it is given for every
 * call after it.
 */
package com.belnorel.app.ink

import android.graphics.Path
import androidx.compose.ui.graphics.Color
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Holds no state beyond the fixed palette; every drawing call goes through the InkContext passed
 * in.
 */
object InkIconArt {
    // # palette
    private val ink = InkRGB("2B2723")
    /**
     * vermilion is the accent colour: most branches place a small vermilion dot or mark on top of
     * their picture.
     */
    private val vermilion = InkRGB("C2453A")
    /**
     * paper is used mainly as a mixing partner to lighten other colours, and once as the centre
     * cap in branch 8.
     */
    private val paper = InkRGB("F4EEE1")

    // brush
    private fun line(c: InkContext, pts: List<InkPoint>, w0: Number, w1: Number? = null, a: Number = 0.85, col: InkRGB = ink, swell: Number = 0.25) =
        InkPen.brush(c, pts, w0.toDouble(), (w1 ?: w0).toDouble(), col.c(a.toDouble()), swell.toDouble())
    private fun fill(c: InkContext, path: Path, col: InkRGB, a: Number = 0.92) =
        c.fill(path, col.c(a.toDouble()))
    /**
     * Strokes path in col (ink by default) at alpha a (0.72) and width lw (1.3); the trailing true
     * is passed straight on to InkContext.stroke.
     */
    private fun outline(c: InkContext, path: Path, a: Number = 0.72, lw: Number = 1.3, col: InkRGB = ink) =
        c.stroke(path, col.c(a.toDouble()), lw.toDouble(), true)
    /**
     * Fills first and outlines second so the edge stays on top of the fill. Inside this function
     * the parameter named line is the outline's alpha and shadows the line helper.
     */
    private fun body(c: InkContext, path: Path, col: InkRGB, a: Number = 0.95, line: Number = 0.7, lw: Number = 1.3) { fill(c, path, col, a); outline(c, path, line, lw) }
    /**
     * Ellipse centred on (cx, cy) with radii rx and ry; rot defaults to 0 and is handed to
     * InkPenFacade.ellipse unchanged.
     */
    private fun ell(cx: Number, cy: Number, rx: Number, ry: Number, rot: Number = 0) = InkPenFacade.ellipse(pt(cx, cy), rx, ry, rot)
    /**
     * Rounded rectangle given by its left/top corner, width, height and one corner radius, 3 by
     * default; branch 1 calls InkPath.roundedRect directly when it passes four trailing values.
     */
    private fun rr(x: Number, y: Number, w: Number, h: Number, r: Number = 3) = InkPath.roundedRect(x.toDouble(), y.toDouble(), w.toDouble(), h.toDouble(), r.toDouble())
    /**
     * Filled circle of radius r at (x, y), alpha 0.95 by default.
     */
    private fun dot(c: InkContext, x: Number, y: Number, r: Number, col: InkRGB, a: Number = 0.95) = c.fill(InkPenFacade.circle(pt(x, y), r), col.c(a.toDouble()))
    /**
     * Rotates about (50, 50), the centre of the 100-unit icon: move the centre to the origin,
     * rotate, then move back. A branch that spins and later spins by the negated angle turns only
     * the calls between the two.
     */
    private fun spin(c: InkContext, deg: Number) { c.translateBy(50.0, 50.0); c.rotateDegrees(deg.toDouble()); c.translateBy(-50.0, -50.0) }
    /**
     * Samples n + 1 points on a circle of radius r around (cx, cy), from a0 to a1 in degrees with
     * both ends included, so n is the number of segments. Example: arcPts(50, 50, 29, 182.5,
     * 267.5, 14) steps 85/14 ≈ 6.07° per point. With n = 0 the step divides 0.0 by 0 and every
     * coordinate becomes NaN, so callers pass n ≥ 1.
     */
    private fun arcPts(cx: Number, cy: Number, r: Number, a0: Number, a1: Number, n: Int): List<InkPoint> =
        (0..n).map {
            // The product (a1 − a0)·it is already a Double before dividing by n, so it / n never
            // truncates as Int division would; the degree value is then converted to radians for
            // cos and sin.
            val t = (a0.toDouble() + (a1.toDouble() - a0.toDouble()) * it / n) * PI / 180
            InkPoint(cx.toDouble() + r.toDouble() * kotlin.math.cos(t), cy.toDouble() + r.toDouble() * kotlin.math.sin(t))
        }
    /**
     * A rising four-point stroke that starts at (x, y), sways 4 units left, then 4 right, ends 1
     * left of x and h units higher, widening from 1.6 to 3.4 with little swell. Example: wisp(c,
     * 46, 34, 18) passes y = 34, 27.7, 21.4 and 16.
     */
    private fun wisp(c: InkContext, x: Number, y: Number, h: Number, a: Number = 0.3) =
        line(c, pl(x.toDouble(), y.toDouble(), x.toDouble() - 4, y.toDouble() - 0.35 * h.toDouble(),
            x.toDouble() + 4, y.toDouble() - 0.7 * h.toDouble(), x.toDouble() - 1, y.toDouble() - h.toDouble()),
            1.6, 3.4, a, swell = 0.1)

    // ── the icon frame ────────────────────────────────────────────────────
    fun draw(c: InkContext, kind: InkIconKind, bare: Boolean) {
        // Order is background, then subject in its own layer, then border, so the border sits over
        // both. d insets the border: its rect spans 0.6 to 99.4 (0.6 + 98.8), so the 1.2-wide
        // stroke covers 0 to 1.2 and stays inside the 100-unit square.
        val d = 0.6
        if (!bare) {
            // This rounded square (corner 28) serves as the gradient background and as the clip of
            // the halo layer; the subject layer below clips to an identical one.
            val sq = rr(0, 0, 100, 100, 28)
            // The gradient runs diagonally from the top-left corner (0, 0) to the bottom-right
            // (100, 100) between two fixed colours.
            c.fillLinearGradient(sq,
                listOf(InkRGB("FAF6EC").c(), InkRGB("F0E9DA").c()), pt(0, 0), pt(100, 100))
            // The halo layer is clipped to the square and blurred by 9, so the two soft circles
            // from kind.halo (the second mixed halfway with paper) cannot spill past the rounded
            // corners.
            c.drawLayer {
                it.clip(sq)
                it.addBlur(9)
                it.fill(InkPenFacade.circle(pt(58, 62), 36), kind.halo.c(0.62))
                it.fill(InkPenFacade.circle(pt(26, 26), 22), kind.halo.mix(paper, 0.5).c(0.4))
            }
            // For speckle i, x, y, x-radius and alpha each come from InkPenFacade.fixed(i, k) with
            // its own k from 5 to 8: x and y are scaled by 100, the x-radius gets 0.6 added, the
            // y-radius is fixed at 0.3, and alpha becomes 0.05 + 0.05·value.
            repeat(26) { i -> // a speckle of ink dust
                c.fill(InkPenFacade.ellipse(pt(InkPenFacade.fixed(i, 5) * 100.0, InkPenFacade.fixed(i, 6) * 100.0), InkPenFacade.fixed(i, 7) + 0.6, 0.3), ink.c(InkPenFacade.fixed(i, 8) * 0.05 + 0.05))
            }
        }
        c.drawLayer {
            // The subject is clipped to the rounded square only when framed; a bare icon lets
            // subject shapes reach past it.
            if (!bare) it.clip(rr(0, 0, 100, 100, 28))
            drawSubject(it, kind)
        }
        if (!bare) c.stroke(rr(d, d, 98.8, 98.8, 27.5), ink.c(0.14), 1.2)
    }

    /** Four values read back by destructuring in the icon branches. */
    private data class Quad<A, B, C, D>(val first: A, val second: B, val third: C, val fourth: D)

    /** Draws the picture for [kind]; the errand subjects are handed on to [drawErrandSubject]. */
    private fun drawSubject(c: InkContext, kind: InkIconKind) {
        /**
         * Local colours used only by the branches of this function; the palette above is shared
         * with the helpers.
         */
        val green = InkRGB("8DB87F")
        val darkGreen = InkRGB("4E7A48")
        val sage = InkRGB("9CC4B2")
        val gold = InkRGB("D9B36C")
        val blue = InkRGB("8FB3C8")
        val pink = InkRGB("EDA5AE")
        val stone = InkRGB("B9B0A0")
        val tan = InkRGB("B09866")
        /**
         * The branch is picked by kind.ordinal, so pictures follow the declaration order of
         * InkIconKind: reordering or inserting kinds there changes which picture each kind gets.
         * Ordinals 23 to 32 go to drawErrandSubject, and any ordinal not listed throws
         * NoWhenBranchMatchedException.
         */
        when (kind.ordinal) {
            // A stem stroke tapering from 3.2 to 1.2, four leaves set along it, two blossoms, and
            // a vermilion dot of radius 9 at (72, 27).
            0 -> {
                dot(c, 72, 27, 9, vermilion, 0.9)
                line(c, pl(26, 84, 36, 66, 50, 52, 68, 38), 3.2, 1.2, 0.9, InkRGB("5B4A38"))
                // Destructured as Quad<Int, Int, Double, Int>, so size is Int and size * 0.5 gives
                // a Double half-width; e.g. size 22 gives 11.0.
                for ((x, y, angle, size) in listOf(
                    Quad(36, 66, -2.3, 20),
                    Quad(46, 56, -0.3, 22),
                    Quad(56, 46, -2.4, 18),
                    Quad(64, 41, -0.5, 18),
                )) {
                    InkPenFacade.leaf(c, pt(x, y), angle, size, size * 0.5, green.c(0.92), darkGreen.c(0.4))
                }
                InkPenFacade.blossom(c, pt(30, 54), 6, pink)
                InkPenFacade.blossom(c, pt(44, 38), 5, pink.mix(InkRGB("FFFFFF"), 0.2))
            }
            // spin(c, -4) tilts every later call of this branch about the icon centre; it is not
            // turned back.
            1 -> {
                spin(c, -4)
                val page = rr(27, 22, 46, 58, 4)
                // An offset copy of page at 10% ink, shifted by (2, 3) and drawn before page so
                // only its edge peeks out as a shadow.
                c.fill(rr(29, 25, 46, 58, 4), ink.c(0.1))
                body(c, page, InkRGB("FBF7EC"))
                // A band with page's left, top and width but only 13 tall, its radii passed as 4,
                // 0, 0, 4. page is outlined again afterwards because the band's fill would
                // otherwise cover the top edge drawn by body.
                fill(c, InkPath.roundedRect(27.0, 22.0, 46.0, 13.0, 4.0, 0.0, 0.0, 4.0), vermilion, 0.9)
                outline(c, page)
                // Two short vertical strokes at x 37 and 63, running from y 18 to 27 across the
                // page's top edge at y 22.
                for (x in listOf(37.0, 63.0)) {
                    line(c, pl(x, 18, x, 27), 2.4, 2.4, 0.8)
                }
                line(c, pl(36, 48, 64, 48), 1.1, 1.1, 0.25)
                dot(c, 50, 60, 8, vermilion, 0.85)
                line(c, pl(36, 73, 50, 73.5, 64, 73), 1.2, 1.2, 0.35)
            }
            // A light rectangle between two gold posts, three thin strokes, a vermilion square and
            // a curved base stroke.
            2 -> {
                body(c, rr(25, 38, 50, 28, 2), InkRGB("FBF7EC"))
                for (x in listOf(22.0, 78.0)) {
                    body(c, rr(x - 3.5, 35, 7, 34, 3.5), gold.mix(InkRGB("B98F4A"), 0.4))
                }
                // Stroke i runs from x 32 through x 46 + 6i (0.4 lower) to x 58 + (i % 2)·6, since
                // % binds tighter than +, so the strokes end at 58, 64 and 58.
                listOf(46.0, 53.0, 60.0).forEachIndexed { i, y ->
                    line(c, pl(32, y, 46 + i * 6.0, 0.4 + y, 58 + i % 2 * 6.0, y), 1.1, 1.1, 0.34)
                }
                body(c, rr(62, 54, 9, 9, 1.5), vermilion, 0.92, 0.5, 0.8)
                line(c, pl(30, 80, 52, 76, 76, 80), 1.8, 1.0, 0.7, InkRGB("5B4A38"))
            }
            // Two wide bars above and below a light panel, three short strokes down its centre
            // line, a vermilion square, and a slanted stick ending in a tapered ink tip.
            3 -> {
                line(c, pl(32, 22, 68, 22), 3.4, 3.4, 0.85, InkRGB("5B4A38"), 0.2)
                body(c, rr(37, 24, 26, 52, 1.5), InkRGB("FBF7EC"))
                fill(c, rr(37, 24, 26, 4, 1), gold, 0.7)
                line(c, pl(33, 78, 67, 78), 3.6, 3.6, 0.88, InkRGB("5B4A38"), 0.2)
                // The strokes lengthen with i to 4, 5 and 6 units, starting at y 36, 45 and 54.
                listOf(36.0, 45.0, 54.0).forEachIndexed { i, y ->
                    line(c, pl(50, y, 50.4, y + 4 + i), 3, 2.4, 0.78, ink, 0.5)
                }
                body(c, rr(45, 62, 9, 9, 1.4), vermilion, 0.92, 0.5, 0.8)
                // The stick and its tip meet at (80, 52); the tip narrows from 3.2 to 0.2.
                line(c, pl(75, 82, 80, 52), 2.6, 2.0, 0.85, InkRGB("7B5C3B"))
                line(c, pl(80, 52, 82, 40), 3.2, 0.2, 0.9, ink, 0.6)
            }
            4 -> {
                // A trunk from y 84 to 46, two branches splitting at (50, 62) and a lower one at y
                // 74; five ellipses are drawn afterwards so they cover the branch ends.
                line(c, pl(50, 84, 50, 62, 50, 46), 3.4, 2.0, 0.85, InkRGB("5B4A38"))
                line(c, pl(50, 62, 36, 52, 28, 42), 2.4, 1.4, 0.8, InkRGB("5B4A38"))
                line(c, pl(50, 62, 64, 52, 72, 42), 2.4, 1.4, 0.8, InkRGB("5B4A38"))
                line(c, pl(50, 74, 40, 74, 30, 70), 1.8, 1.0, 0.7, InkRGB("5B4A38"))
                // Each Quad gives a centre, an Int radius r and a colour; r * 0.92 makes the
                // vertical radius slightly smaller, e.g. 11 becomes 10.12.
                for ((x, y, r, col) in listOf(
                    Quad(50, 36, 11, green),
                    Quad(27, 36, 9, pink),
                    Quad(73, 36, 9, blue),
                    Quad(28, 66, 7, gold),
                    Quad(72, 68, 7, sage),
                )) {
                    body(c, ell(x, y, r, r * 0.92), col, 0.92, 0.6, 1.1)
                }
                line(c, pl(72, 68, 62, 72, 52, 78), 1.6, 1.0, 0.6, InkRGB("5B4A38"))
                dot(c, 50, 36, 3.2, vermilion, 0.9)
            }
            // Two translucent circles of radius 21 whose centres are 20 apart, each outlined 2.2
            // wide, with a vermilion dot at the midpoint (50, 50).
            5 -> {
                c.fill(InkPenFacade.circle(pt(40, 50), 21), blue.c(0.45))
                c.fill(InkPenFacade.circle(pt(60, 50), 21), pink.c(0.5))
                outline(c, ell(40, 50, 21, 21), 0.75, 2.2)
                outline(c, ell(60, 50, 21, 21), 0.75, 2.2)
                // Tint only where the two circles overlap.
                c.drawLayer { l ->
                    l.clip(ell(60, 50, 21, 21))
                    l.fill(ell(40, 50, 21, 21), InkRGB("D8B0C8").c(0.55))
                }
                dot(c, 50, 50, 3.6, vermilion, 0.92)
            }
            // A wisp rising from (46, 34), a curved stroke on the left, a sage ellipse with a pale
            // highlight, a closed half-disc above it, a vermilion dot, an open arc on the right
            // and a base stroke.
            6 -> {
                wisp(c, 46, 34, 18, 0.28)
                line(c, pl(30, 58, 22, 54, 20, 46), 4.2, 2.2, 0.85, InkRGB("5B8F7A"), 0.1)
                body(c, ell(50, 60, 22, 17), sage)
                fill(c, ell(50, 55, 14, 3.4), InkRGB("FFFFFF"), 0.18)
                // addArc from 180 to 0 followed by closeSubpath gives a half-disc of radius 11
                // whose flat side is the chord through (50, 45).
                body(c, path { q ->
                    q.addArc(pt(50, 45), 11, 180, 0, false)
                    q.closeSubpath()
                }, sage.mix(InkRGB("6E9D88"), 0.3))
                dot(c, 50, 33, 2.6, vermilion, 0.9)
                // This path is not closed, so outline strokes only the arc from -80 to 80 around
                // (72, 58), 3.6 wide.
                outline(c, path { q ->
                    q.addArc(pt(72, 58), 9, -80, 80, false)
                }, 0.8, 3.6, InkRGB("5B8F7A"))
                line(c, pl(36, 76, 50, 78, 64, 76), 2, 2, 0.5)
            }
            // A stemmed green ellipse at the right, a light rectangle with a base stroke, a dark
            // closed shape over the rectangle's top, and two smaller rectangles inside it.
            7 -> {
                line(c, pl(80, 76, 80, 58, 78, 46), 2.6, 1.6, 0.85, InkRGB("5B4A38"))
                body(c, ell(80, 40, 11, 12), green, 0.92, 0.5, 1)
                body(c, rr(28, 50, 40, 26, 1), InkRGB("F8F2E4"))
                line(c, pl(28, 76, 68, 76), 2.2, 2.2, 0.6)
                // The shape's base runs back along y 52, two units below the rectangle's top edge
                // at y 50, so the shape overlaps and hides that edge.
                body(c, path { q ->
                    q.move(pt(19, 52))
                    q.addQuadCurve(pt(48, 28), pt(36, 48))
                    q.addQuadCurve(pt(77, 52), pt(60, 48))
                    q.addLine(pt(68, 52))
                    q.addLine(pt(28, 52))
                    q.closeSubpath()
                }, InkRGB("5E6B7A"), 0.94, 0.8, 1.5)
                body(c, rr(43, 58, 11, 18, 1), InkRGB("A9845A"), 0.95, 0.6, 1)
                body(c, rr(33, 58, 7, 7, 1), blue.mix(paper, 0.3), 0.9, 0.5, 0.8)
                dot(c, 48, 27, 2.2, vermilion, 0.9)
            }
            // A disc with an inner ring, eight ticks, two triangles meeting on y = 50, and a paper
            // cap at the centre.
            8 -> {
                body(c, ell(50, 50, 29, 29), InkRGB("EFE0BF"))
                outline(c, ell(50, 50, 22, 22), 0.5, 1)
                // A tick sits every 45° (i·π/4). Even i start at radius 22 and odd i at 25, and
                // all end at 28, so the ticks alternate between 6 and 3 units long.
                for (i in 0 until 8) {
                    val angle = i * PI / 4
                    val inner = if (i % 2 == 0) 22.0 else 25.0
                    line(
                        c,
                        pl(cos(angle) * inner + 50, sin(angle) * inner + 50, cos(angle) * 28 + 50, 50 + sin(angle) * 28),
                        1.4, 1.4, 0.55, ink, 0,
                    )
                }
                // The vermilion triangle from (50, 26) and the ink triangle from (50, 74) share
                // the base from x 44 to 56 on y 50, each reaching 24 units from the centre.
                fill(c, path { q ->
                    q.move(pt(50, 26))
                    q.addLine(pt(56, 50))
                    q.addLine(pt(44, 50))
                    q.closeSubpath()
                }, vermilion, 0.95)
                fill(c, path { q ->
                    q.move(pt(50, 74))
                    q.addLine(pt(56, 50))
                    q.addLine(pt(44, 50))
                    q.closeSubpath()
                }, ink, 0.78)
                // The cap is drawn last so it covers the shared base where the two triangles meet.
                dot(c, 50, 50, 3, paper, 0.95)
                outline(c, ell(50, 50, 3, 3), 0.7, 1)
            }
            // A disc with a circular bite removed, the bite's edge redrawn inside the disc, two
            // blurred ellipses below, three small ink dots and a vermilion dot at the upper right.
            9 -> {
                val disc = ell(46, 44, 22, 22)
                val bite = ell(57, 38, 18, 18)
                // The second circle is cut out of the first.
                c.drawLayer(true) { l ->
                    l.fill(disc, InkRGB("F2DB9C").c(0.95))
                    l.stroke(disc, ink.c(0.5), 1.1)
                    l.blendMode = InkBlendMode.DestinationOut
                    l.fill(bite, Color.Black)
                }
                // The erase also removes outline along the cut, so the bite circle is stroked
                // again, clipped to disc, leaving only the arc that lies inside the disc.
                c.drawLayer { l ->
                    l.clip(disc)
                    l.stroke(bite, ink.c(0.5), 1.1)
                }
                c.drawLayer { l ->
                    l.addBlur(2.4)
                    l.fill(ell(44, 74, 24, 7), blue.c(0.55))
                    l.fill(ell(62, 68, 17, 6), InkRGB("B9C5DC").c(0.6))
                }
                // Each Triple is read as (Int x, Int y, Double radius).
                for ((x, y, r) in listOf(Triple(72, 30, 2.0), Triple(80, 46, 1.4), Triple(66, 20, 1.4))) {
                    dot(c, x, y, r, ink, 0.5)
                }
                dot(c, 78, 26, 2.2, vermilion, 0.9)
            }
            // Five splayed strokes are drawn first so that the brown path after them covers their
            // lower ends.
            10 -> {
                listOf(-10.0, -5.0, 0.0, 5.0, 10.0).forEachIndexed { i, offset ->
                    val top = 22.0 + i * 3 % 7
                    val tipX = 50 + offset * 1.3
                    line(c, pl(0.4 * offset + 50, 50, tipX, top), 2.2, 2.0, 0.85, InkRGB("C9A66B"), 0)
                    // i == 2 is the stroke with offset 0, which gets a vermilion mark on x 50 from
                    // top + 6 to top − 0.5, i.e. from 34 to 27.5.
                    if (i == 2) {
                        line(c, pl(tipX, top + 6, tipX, top - 0.5), 2.4, 2.4, 0.95, vermilion, 0)
                    }
                }
                // The path ends with a curve back to its start (35, 48) rather than with
                // closeSubpath.
                body(c, path { q ->
                    q.move(pt(35, 48))
                    q.addLine(pt(38, 80))
                    q.addQuadCurve(pt(62, 80), pt(50, 84))
                    q.addLine(pt(65, 48))
                    q.addQuadCurve(pt(35, 48), pt(50, 53))
                }, InkRGB("B58A55"), 0.96, 0.75, 1.4)
                // Two bands at y 58 and 70 that dip 2 units at the centre and span the path's
                // width.
                for (y in listOf(58.0, 70.0)) {
                    line(c, pl(36.6, y, 50, 2 + y, 63.4, y), 1.4, 1.4, 0.35, ink, 0)
                }
                dot(c, 50, 64, 3.2, vermilion, 0.8)
            }
            // A rectangle with a darker strip on its left and four ticks on it, a light inset
            // panel, and a stem, leaf and blossom centred on x 54.
            11 -> {
                body(c, rr(29, 24, 42, 54, 3), InkRGB("A5BFCB"))
                fill(c, rr(29, 24, 7, 54, 3), InkRGB("7F9DAD"), 0.9)
                for (y in listOf(34.0, 46.0, 58.0, 70.0)) {
                    line(c, pl(32.5, y, 36, y), 1.6, 1.6, 0.6, ink, 0)
                }
                body(c, rr(44, 34, 20, 26, 1.5), InkRGB("FBF7EC"), 0.95, 0.4, 0.8)
                line(c, pl(54, 74, 54, 60), 1.2, 1.2, 0.5, darkGreen, 0)
                // Passes null where the other leaf calls pass darkGreen as the second colour.
                InkPenFacade.leaf(c, pt(54, 70), -0.5, 8, 4, green.c(0.9), null)
                InkPenFacade.blossom(c, pt(54, 49), 6.4, pink)
                dot(c, 54, 49, 1.6, vermilion, 0.9)
            }
            // A vermilion half-disc with a blurred glow, two overlapping closed curved shapes, a
            // long base stroke, and two small chevron strokes at the upper right.
            12 -> {
                // A half-disc of radius 19 with its flat side on y 56, drawn before the glow so
                // the glow layer lies over it.
                c.fill(path { q ->
                    q.addArc(pt(52, 56), 19, 180, 0, false)
                    q.closeSubpath()
                }, vermilion.c(0.9))
                c.drawLayer { l ->
                    l.addBlur(6)
                    l.fill(InkPenFacade.circle(pt(52, 52), 28), InkRGB("F6B35E").c(0.3))
                }
                body(c, path { q ->
                    q.move(pt(14, 72))
                    q.addQuadCurve(pt(38, 50), pt(26, 52))
                    q.addQuadCurve(pt(60, 72), pt(50, 60))
                    q.closeSubpath()
                }, InkRGB("86AB8E"), 0.95, 0.55, 1.1)
                body(c, path { q ->
                    q.move(pt(44, 72))
                    q.addQuadCurve(pt(70, 54), pt(58, 56))
                    q.addQuadCurve(pt(90, 72), pt(82, 62))
                    q.closeSubpath()
                }, InkRGB("62998A"), 0.95, 0.6, 1.1)
                line(c, pl(12, 74, 50, 75, 88, 74), 1.2, 1.2, 0.4, ink, 0)
                line(c, pl(70, 28, 73, 25, 76, 28), 1.1, 0.8, 0.6)
                line(c, pl(78, 34, 81, 31, 84, 34), 1.1, 0.8, 0.6)
            }
            13 -> {
                val beadColours = listOf(InkRGB("8DB87F"), InkRGB("5E9A68"), InkRGB("D2A24A"), InkRGB("9DB4CC"))
                // 24 beads round the ring, every sixth one larger; each quarter has its own colour.
                for (i in 0 until 24) {
                    // The angle starts at −π/2, so bead 0 sits at (50, 19), and advances 15° per
                    // bead. i / 6 is Int division, so beads 0–5 take colour 0, beads 6–11 colour 1
                    // and so on. Step 0 (beads 0, 6, 12, 18) gets radius 4.4 and alpha 0.95; the
                    // others get 2.7 and 0.8.
                    val angle = i.toDouble() / 24 * 2 * PI - PI / 2
                    val step = i % 6
                    dot(
                        c, cos(angle) * 31 + 50, 50 + sin(angle) * 31,
                        if (step == 0) 4.4 else 2.7, beadColours[i / 6],
                        if (step == 0) 0.95 else 0.8,
                    )
                }
                // A faint ring on the same radius 31, drawn over the beads.
                outline(c, ell(50, 50, 31, 31), 0.22, 0.8)
                // Two leaves grow from the same base (50, 62) at different angles; the second is
                // smaller and lighter, and it is drawn on top of the first.
                InkPenFacade.leaf(c, pt(50, 62), -2.2, 26, 13, green.c(0.92), darkGreen.c(0.45))
                InkPenFacade.leaf(c, pt(50, 62), -0.9, 22, 11, InkRGB("A9CC9A").c(0.92), darkGreen.c(0.45))
                dot(c, 50, 25, 2.6, vermilion, 0.9)
            }
            // The long body, its lines and its dots are drawn turned −14° about the centre;
            // spin(c, 14) then turns back by the same angle so that the three arcs after it are
            // not rotated.
            14 -> {
                spin(c, -14)
                body(c, path { q ->
                    q.move(pt(16, 46))
                    q.addLine(pt(84, 42))
                    q.addQuadCurve(pt(86, 56), pt(90, 49))
                    q.addLine(pt(18, 60))
                    q.addQuadCurve(pt(16, 46), pt(12, 53))
                }, InkRGB("A57B4F"), 0.96, 0.75, 1.4)
                for (i in 0 until 5) {
                    val y = 47 + i * 2.3
                    line(c, pl(20, y + 0.8, 82, y - 1.4), 0.6, 0.6, 0.55, InkRGB("F4EEE1"), 0)
                }
                for (x in listOf(34.0, 44.0, 54.0, 64.0)) {
                    dot(c, x, 44.4, 1.1, InkRGB("F4EEE1"), 0.8)
                }
                dot(c, 78, 50, 1.8, vermilion, 0.9)
                spin(c, 14)
                // Three arcs around (24, 30), each from −70 to 10, at radii 10, 16 and 22, fading
                // from alpha 0.5 to 0.2 as they grow.
                for ((radius, alpha) in listOf(Pair(10, 0.5), Pair(16, 0.35), Pair(22, 0.2))) {
                    outline(c, path { q ->
                        q.addArc(pt(24, 30), radius, -70, 10, false)
                    }, alpha, 1.3, vermilion)
                }
            }
            // A panel tilted −3° with two strokes in each of four columns; after spin(c, 3) a
            // branch is drawn unrotated with four blossoms along it.
            15 -> {
                spin(c, -3)
                body(c, rr(26, 20, 38, 60, 2), InkRGB("FBF7EC"))
                listOf(34.0, 43.0, 52.0, 58.0).forEachIndexed { i, x ->
                    val alternate = (i % 2).toDouble()
                    val drop = alternate * 8
                    line(c, pl(x, 28, x + 0.3, 40 + drop), 2.6, 2.0, 0.55, ink, 0.5)
                    line(c, pl(x, 46 + drop, x, 62 - alternate * 6), 2.2, 1.8, 0.4, ink, 0.5)
                }
                spin(c, 3)
                line(c, pl(40, 86, 58, 74, 72, 62, 84, 44), 2.8, 1.2, 0.88, InkRGB("5B4A38"))
                line(c, pl(58, 74, 66, 80), 1.4, 0.6, 0.8, InkRGB("5B4A38"))
                for ((x, y) in listOf(Pair(72, 62), Pair(82, 46), Pair(62, 72), Pair(68, 80))) {
                    InkPenFacade.blossom(c, pt(x, y), 5, pink.mix(InkRGB("FFFFFF"), 0.15))
                }
                dot(c, 72, 62, 1.4, vermilion, 0.9)
            }
            // A vermilion block with four light bars, then a stone-coloured rounded body with an
            // elliptic top, a highlight and a thin band, overlapping the block's upper right
            // corner and drawn over it.
            16 -> {
                body(c, rr(30, 54, 28, 24, 2), vermilion, 0.92, 0.6, 1)
                // Read as Quad<Int, Int, Int, Double>: x, y and width as Int, and a height of 2.4
                // for every bar.
                for ((x, y, w, h) in listOf(
                    Quad(34, 59, 9, 2.4),
                    Quad(46, 59, 8, 2.4),
                    Quad(34, 65, 20, 2.4),
                    Quad(34, 71, 12, 2.4),
                )) {
                    fill(c, rr(x, y, w, h, 1), InkRGB("F8E9DC"), 0.9)
                }
                body(c, rr(54, 22, 22, 36, 3), stone.mix(paper, 0.2), 0.96, 0.75, 1.3)
                body(c, ell(65, 22, 10, 6), stone, 0.96, 0.7, 1.1)
                line(c, pl(58, 32, 59, 52), 1.4, 1.0, 0.18, InkRGB("FFFFFF"), 0)
                line(c, pl(58, 38, 72, 40), 0.8, 0.8, 0.28, ink, 0)
            }
            // A closed four-curve shape, four coloured ellipses tilted by 0.2, a smaller ellipse
            // in the shape's own colour, and a stick whose vermilion tip narrows from 3.0 to 0.4,
            // ending at (54, 46).
            17 -> {
                body(c, path { q ->
                    q.move(pt(18, 54))
                    q.addQuadCurve(pt(52, 28), pt(22, 28))
                    q.addQuadCurve(pt(84, 56), pt(86, 30))
                    q.addQuadCurve(pt(52, 76), pt(84, 78))
                    q.addQuadCurve(pt(18, 54), pt(20, 76))
                }, InkRGB("F6EFDF"), 0.98, 0.7, 1.3)
                for ((x, y, col) in listOf(
                    Triple(34, 44, vermilion),
                    Triple(50, 38, InkRGB("D9B36C")),
                    Triple(66, 44, InkRGB("8DB87F")),
                    Triple(68, 60, InkRGB("7FA0BE")),
                )) {
                    body(c, ell(x, y, 7, 5.4, 0.2), col, 0.95, 0.45, 0.8)
                }
                body(c, ell(40, 64, 5, 4), InkRGB("F6EFDF"), 0.98, 0.6, 1)
                line(c, pl(80, 82, 60, 54), 2.4, 1.8, 0.8, InkRGB("7B5C3B"))
                line(c, pl(60, 54, 54, 46), 3.0, 0.4, 0.88, vermilion, 0.5)
            }
            // A dark shape with a flat top along y 52, a darker ellipse on that top with a pale
            // glint, and a stick whose ink tip ends at (50, 66), with a vermilion dot at its upper
            // end.
            18 -> {
                body(c, path { q ->
                    q.move(pt(22, 66))
                    q.addLine(pt(30, 52))
                    q.addLine(pt(70, 52))
                    q.addLine(pt(78, 66))
                    q.addQuadCurve(pt(22, 66), pt(50, 82))
                }, InkRGB("6B6862"), 0.96, 0.8, 1.4)
                fill(c, ell(50, 59, 18, 4.6), ink, 0.92)
                line(c, pl(34, 57, 44, 56), 0.8, 0.8, 0.3, InkRGB("FFFFFF"), 0)
                line(c, pl(70, 24, 54, 56), 2.6, 2.0, 0.88, InkRGB("7B5C3B"))
                line(c, pl(54, 56, 50, 66), 3.4, 0.3, 0.92, ink, 0.6)
                dot(c, 71, 23, 2.2, vermilion, 0.9)
            }
            // A closed path that is narrow at the top (x 44 to 56 on y 24) and widens below, a
            // pale tilted highlight, a curving stroke ending in a blossom, a bar across the top
            // and a vermilion dot.
            19 -> {
                body(c, path { q ->
                    q.move(pt(44, 24))
                    q.addLine(pt(56, 24))
                    q.addLine(pt(56, 32))
                    q.addQuadCurve(pt(72, 56), pt(70, 38))
                    q.addQuadCurve(pt(62, 80), pt(74, 74))
                    q.addLine(pt(38, 80))
                    q.addQuadCurve(pt(28, 56), pt(26, 74))
                    q.addQuadCurve(pt(44, 32), pt(30, 38))
                    q.closeSubpath()
                }, sage, 0.97, 0.75, 1.4)
                fill(c, ell(40, 52, 4, 14, 0.1), InkRGB("FFFFFF"), 0.2)
                line(c, pl(38, 62, 48, 54, 60, 58, 62, 48), 1.6, 0.8, 0.5, InkRGB("5B8F7A"))
                InkPenFacade.blossom(c, pt(60, 48), 3.6, pink)
                line(c, pl(38, 24, 62, 24), 2.4, 2.4, 0.75, ink, 0.2)
                dot(c, 50, 70, 2, vermilion, 0.85)
            }
            // Drawing order sets the overlaps: the wisp first, then the wide ellipse at y 72, the
            // light closed shape below y 50, a sage patch on its left, and last the sage dome
            // whose top covers the wisp's base, with a dot at (50, 40).
            20 -> {
                wisp(c, 50, 38, 16, 0.28)
                body(c, ell(50, 72, 28, 5), InkRGB("F6EFDF"), 0.98, 0.7, 1.2)
                body(c, path { q ->
                    q.move(pt(26, 50))
                    q.addQuadCurve(pt(74, 50), pt(50, 88))
                    q.closeSubpath()
                }, InkRGB("F6EFDF"), 0.98, 0.75, 1.4)
                fill(c, path { q ->
                    q.move(pt(30, 54))
                    q.addQuadCurve(pt(46, 66), pt(32, 64))
                    q.addLine(pt(34, 58))
                    q.closeSubpath()
                }, sage, 0.5)
                body(c, path { q ->
                    q.move(pt(24, 50))
                    q.addQuadCurve(pt(76, 50), pt(50, 28))
                    q.addQuadCurve(pt(24, 50), pt(50, 56))
                }, sage, 0.97, 0.75, 1.3)
                dot(c, 50, 40, 3, vermilion, 0.9)
            }
            // Back to front: a faint rising stroke, three legs, the body ellipse, a band across
            // it, a half-disc on top and a vermilion dot.
            21 -> {
                line(c, pl(50, 44, 44, 34, 56, 24, 48, 12), 2, 4.6, 0.3, ink, 0.1)
                for (x in listOf(34.0, 66.0)) {
                    // The feet splay outward: the leg at x 34 ends 4 units left at 30, the leg at
                    // x 66 ends 4 units right at 70, and the middle leg stays straight at x 50.
                    line(c, pl(x, 70, x + (if (x < 50.0) -4 else 4), 82), 3.2, 2.4, 0.85, tan.mix(ink, 0.4), 0)
                }
                line(c, pl(50, 72, 50, 83), 3.2, 2.4, 0.85, tan.mix(ink, 0.4), 0)
                body(c, ell(50, 62, 24, 14), tan, 0.97, 0.75, 1.4)
                line(c, pl(28, 58, 50, 63, 72, 58), 1.4, 1.4, 0.4, ink, 0)
                // A half-disc of radius 13 on the chord at y 50, sitting on the body ellipse whose
                // top is at y 62 − 14 = 48.
                body(c, path { q ->
                    q.addArc(pt(50, 50), 13, 180, 0, false)
                    q.closeSubpath()
                }, tan.mix(InkRGB("8A7448"), 0.4), 0.97, 0.7, 1.2)
                dot(c, 50, 36, 2.4, vermilion, 0.9)
            }
            // A low ellipse, a stem, five leafPath shapes from (50, 60), a vermilion dot and a
            // faint base stroke.
            22 -> {
                body(c, ell(50, 74, 30, 6), InkRGB("86B393"), 0.88, 0.5, 0.9)
                line(c, pl(50, 76, 50, 56), 1.8, 1.4, 0.7, darkGreen)
                // The angles pair up as mirror images about −1.57 (−0.55 with −2.59, and −0.95
                // with −2.19, each pair summing to −3.14). The shapes get longer and wider toward
                // the middle: 26, 30, then 34.
                for ((angle, length, width) in listOf(
                    Triple(-0.55, 26, 12),
                    Triple(-2.59, 26, 12),
                    Triple(-0.95, 30, 13),
                    Triple(-2.19, 30, 13),
                    Triple(-1.57, 34, 14),
                )) {
                    body(
                        c, InkPenFacade.leafPath(pt(50, 60), angle, length, width),
                        if (angle == -1.57) InkRGB("FADDE0") else pink.mix(InkRGB("FFFFFF"), 0.42),
                        0.97, 0.55, 1,
                    )
                }
                dot(c, 50, 36, 2.2, vermilion, 0.9)
                line(c, pl(22, 82, 38, 83.4, 60, 83, 78, 82), 0.9, 0.9, 0.3, blue.mix(ink, 0.3), 0)
            }
            // Four sectors of radius 29, an open ring around them, a centre dot, and two arrows on
            // radius 43, one on each side.
            33 -> {
                for ((start, col) in listOf(
                    Pair(180, green),
                    Pair(270, pink),
                    Pair(0, gold),
                    Pair(90, InkRGB("9FA9C4")),
                )) {
                    // Each sector spans start + 2.5 to start + 87.5, so it covers 85° and leaves a
                    // 5° gap to its neighbour. 14 segments give 15 rim points, which the path
                    // joins to the centre.
                    val rim = arcPts(50, 50, 29, 2.5 + start, start + 87.5, 14)
                    fill(c, path { q ->
                        q.move(pt(50, 50))
                        for ((x, y) in rim) {
                            q.addLine(pt(x, y))
                        }
                        q.closeSubpath()
                    }, col, 0.9)
                }
                // The ring runs from −96° to 250°, a 346° sweep in 60 segments, leaving a 14° gap.
                line(c, arcPts(50, 50, 32.5, -96, 250, 60), 2.2, 1.0, 0.55, ink, 0.35)
                dot(c, 50, 50, 3.1, vermilion, 0.92)
                // The arcs −72→−6 and 108→174 are 180° apart, so the two arrows are
                // point-symmetric about the centre.
                for ((start, end) in listOf(Pair(-72, -6), Pair(108, 174))) {
                    val arc = arcPts(50, 50, 43, start, end, 20)
                    line(c, arc, 2.8, 1.6, 0.62, ink, 0.3)
                    val tip = arc[arc.size - 1]
                    // Tangent at the end of the arc; the arrowhead's barbs turn 145° off it each way.
                    val radians = end * PI / 180
                    // (−sin, cos) is the unit tangent in the direction of increasing angle, the
                    // direction arcPts walks; for end = −6° it is about (0.105, 0.995).
                    val dirX = -sin(radians)
                    val dirY = cos(radians)
                    for (side in listOf(1.0, -1.0)) {
                        // The standard 2D rotation by ±145° leaves each barb pointing back along
                        // the arc, 35° off it on either side. Each barb is one stroke, 9 units
                        // long, passing through a point 5 units out.
                        val turn = 145 * side * PI / 180
                        val barbX = cos(turn) * dirX - sin(turn) * dirY
                        val barbY = sin(turn) * dirX + cos(turn) * dirY
                        line(
                            c,
                            pl(tip.x, tip.y, tip.x + barbX * 5, tip.y + 5 * barbY, tip.x + barbX * 9, tip.y + barbY * 9),
                            2.3, 0.9, 0.62, ink, 0,
                        )
                    }
                }
            }
            // Back to front: a blurred glow, an open ring, a gold base ellipse, a bluish closed
            // shape, a wider lower shape, two light ellipses at y 29 and 70.5, and a vermilion dot
            // at (77, 19).
            34 -> {
                c.drawLayer { l ->
                    l.addBlur(6)
                    l.fill(InkPenFacade.circle(pt(50, 50), 30), InkRGB("B9D8B0").c(0.45))
                }
                // The ring is centred one unit above the middle (y 49) and sweeps from 128° to
                // 446°, 318° in 70 segments, leaving a 42° gap.
                line(c, arcPts(50, 49, 40, 128, 446, 70), 4.2, 1.0, 0.55, ink, 0.18)
                body(c, ell(50, 81, 26, 6.2), gold, 0.95, 0.55, 1)
                body(c, path { q ->
                    q.move(pt(50, 38))
                    q.addQuadCurve(pt(64, 52), pt(61, 38))
                    q.addQuadCurve(pt(66, 73), pt(66, 64))
                    q.addLine(pt(34, 73))
                    q.addQuadCurve(pt(36, 52), pt(34, 64))
                    q.addQuadCurve(pt(50, 38), pt(39, 38))
                    q.closeSubpath()
                }, InkRGB("B4C0D2"), 0.96)
                body(c, path { q ->
                    q.move(pt(21, 79))
                    q.addQuadCurve(pt(50, 69), pt(31, 66))
                    q.addQuadCurve(pt(79, 79), pt(69, 66))
                    q.addQuadCurve(pt(21, 79), pt(50, 90))
                    q.closeSubpath()
                }, InkRGB("9AA9C0"), 0.97, 0.75)
                body(c, ell(50, 29, 8.3, 9.2), InkRGB("F4E4CF"), 0.98, 0.75, 1.2)
                body(c, ell(50, 70.5, 8, 3.1), InkRGB("F4E4CF"), 0.98, 0.5, 0.8)
                dot(c, 77, 19, 3.6, vermilion, 0.92)
            }
            35 -> {
                // The book is drawn on a rotated copy; the stamp below stays upright.
                val tilted = c.copy()
                spin(tilted, -6)
                tilted.fill(rr(26, 27, 42, 54, 3), ink.c(0.1))
                body(tilted, rr(24, 22, 42, 54, 3), InkRGB("E6D5B4"), 0.98)
                fill(tilted, rr(24, 22, 7, 54, 3), InkRGB("C9B08A"), 0.9)
                for (y in listOf(32.0, 44.0, 56.0, 68.0)) {
                    dot(tilted, 27.6, y, 1.3, ink, 0.6)
                }
                body(tilted, rr(38, 29, 15, 27, 1.5), InkRGB("FBF7EC"), 0.96, 0.4, 0.8)
                listOf(36.0, 43.0, 50.0).forEachIndexed { i, y ->
                    line(tilted, pl(45.5, y, 45.7, y + 4 + i * 0.6), 2.6, 2.0, 0.5, ink, 0.5)
                }
                line(tilted, pl(27, 79, 50, 80, 66, 79), 1.2, 1.2, 0.28, ink, 0)
                body(c, rr(52, 52, 34, 34, 5), vermilion, 0.93, 0.6, 1)
                outline(c, rr(55.5, 55.5, 27, 27, 3), 0.6, 0.9, InkRGB("F8E9DC"))
            }
            // A closed shape rising from y 84, a light ellipse above it, and a vermilion circle of
            // radius 14 at (71, 69) crossed by two 14-unit strokes that meet at its centre.
            36 -> {
                body(c, path { q ->
                    q.move(pt(18, 84))
                    q.addQuadCurve(pt(42, 55), pt(20, 56))
                    q.addQuadCurve(pt(66, 84), pt(64, 56))
                    q.closeSubpath()
                }, InkRGB("B4C0D2"), 0.96)
                body(c, ell(42, 41, 10, 11), InkRGB("F4E4CF"), 0.98, 0.75, 1.2)
                body(c, ell(71, 69, 14, 14), vermilion, 0.93, 0.6, 1)
                line(c, pl(71, 62, 71, 76), 3.2, 3.2, 0.95, InkRGB("FBF3E6"), 0)
                line(c, pl(64, 69, 78, 69), 3.2, 3.2, 0.95, InkRGB("FBF3E6"), 0)
            }
            // Ten consecutive ordinals are handled by drawErrandSubject. Its own else draws
            // nothing, but this branch passes it only these ordinals.
            23, 24, 25, 26, 27, 28, 29, 30, 31, 32 -> {
                drawErrandSubject(c, kind)
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    // Branches are keyed by the icon kind's ordinal; other kinds draw nothing here.
    private fun drawErrandSubject(c: InkContext, kind: InkIconKind) = when (kind.ordinal) {
        // Two long triangles cross near (50, 55); each is filled and then outlined, with the same
        // path built again for the outline. Two short strokes lead down to tilted ring ellipses at
        // x 36 and 64, each with a lighter inner ellipse, followed by a dot at the crossing and a
        // wavy stroke at the right.
        23 -> {
            fill(c, path { q ->
                q.move(pt(64, 15))
                q.addLine(pt(53, 57))
                q.addLine(pt(47, 53))
                q.closeSubpath()
            }, InkRGB("C9D0D6"), 0.97)
            outline(c, path { q ->
                q.move(pt(64, 15))
                q.addLine(pt(53, 57))
                q.addLine(pt(47, 53))
                q.closeSubpath()
            }, 0.6, 1.1, ink)
            fill(c, path { q ->
                q.move(pt(36, 15))
                q.addLine(pt(47, 57))
                q.addLine(pt(53, 53))
                q.closeSubpath()
            }, InkRGB("B3BCC4"), 0.97)
            outline(c, path { q ->
                q.move(pt(36, 15))
                q.addLine(pt(47, 57))
                q.addLine(pt(53, 53))
                q.closeSubpath()
            }, 0.6, 1.1, ink)
            line(c, pl(50, 55, 42, 66), 3, 3, 0.85, InkRGB("5B4A38"), 0)
            line(c, pl(50, 55, 58, 66), 3, 3, 0.85, InkRGB("5B4A38"), 0)
            body(c, ell(36, 75, 9.5, 8.5, -0.3), InkRGB("EFD9B0"), 0.9, 0.75, 2.2)
            body(c, ell(64, 75, 9.5, 8.5, 0.3), InkRGB("EFD9B0"), 0.9, 0.75, 2.2)
            fill(c, ell(36, 75, 5, 4.4, -0.3), InkRGB("F4EEE1"), 0.9)
            fill(c, ell(64, 75, 5, 4.4, 0.3), InkRGB("F4EEE1"), 0.9)
            dot(c, 50, 55, 2.6, vermilion, 0.92)
            line(c, pl(76, 52, 82, 60, 78, 70, 84, 78), 1.4, 0.5, 0.5, ink, 0.1)
        }
        // The left and right halves mirror each other about x = 50 (x ↔ 100 − x, e.g. 27.5 ↔ 72.5
        // and 24 ↔ 76). Each half draws two bars first as a base under a curved panel with a band
        // across it.
        24 -> {
            body(c, path { q ->
                q.move(pt(27.5, 65))
                q.addLine(pt(30.3, 66))
                q.addLine(pt(27.6, 74.5))
                q.addLine(pt(24.7, 73.6))
                q.closeSubpath()
            }, InkRGB("C9A66B"), 0.95, 0.6, 1)
            body(c, path { q ->
                q.move(pt(18.5, 71.6))
                q.addLine(pt(33.7, 76.5))
                q.addLine(pt(32.8, 79.4))
                q.addLine(pt(17.6, 74.5))
                q.closeSubpath()
            }, InkRGB("C9A66B"), 0.95, 0.6, 1)
            body(c, path { q ->
                q.move(pt(24, 38.7))
                q.addLine(pt(48.7, 46.7))
                q.addQuadCurve(pt(28.6, 66.5), pt(41.9, 67.6))
                q.addQuadCurve(pt(24, 38.7), pt(17.2, 59.6))
                q.closeSubpath()
            }, InkRGB("EFE6CF"), 0.96, 0.72, 1.3)
            fill(c, path { q ->
                q.move(pt(23.8, 43.9))
                q.addLine(pt(45.7, 51))
                q.addLine(pt(43.1, 57.5))
                q.addQuadCurve(pt(22.2, 50.7), pt(31.1, 58.9))
                q.closeSubpath()
            }, InkRGB("E9C27A"), 0.75)
            body(c, path { q ->
                q.move(pt(69.7, 66))
                q.addLine(pt(72.5, 65))
                q.addLine(pt(75.3, 73.6))
                q.addLine(pt(72.4, 74.5))
                q.closeSubpath()
            }, InkRGB("C9A66B"), 0.95, 0.6, 1)
            body(c, path { q ->
                q.move(pt(66.3, 76.5))
                q.addLine(pt(81.5, 71.6))
                q.addLine(pt(82.4, 74.5))
                q.addLine(pt(67.2, 79.4))
                q.closeSubpath()
            }, InkRGB("C9A66B"), 0.95, 0.6, 1)
            body(c, path { q ->
                q.move(pt(51.3, 46.7))
                q.addLine(pt(76, 38.7))
                q.addQuadCurve(pt(71.4, 66.5), pt(82.8, 59.6))
                q.addQuadCurve(pt(51.3, 46.7), pt(58.1, 67.6))
                q.closeSubpath()
            }, InkRGB("E6EEE9"), 0.96, 0.72, 1.3)
            fill(c, path { q ->
                q.move(pt(54.3, 51))
                q.addLine(pt(76.2, 43.9))
                q.addLine(pt(77.8, 50.7))
                q.addQuadCurve(pt(56.9, 57.5), pt(68.9, 58.9))
                q.closeSubpath()
            }, InkRGB("E9C27A"), 0.75)
            // Three vermilion rays rise from above the dot: one straight up from y 34 to 24, and
            // two diagonals reaching 6 units out to either side.
            line(c, pl(50, 34, 50, 24), 1.6, 0.8, 0.85, vermilion, 0.1)
            line(c, pl(41, 38, 35, 30), 1.6, 0.8, 0.8, vermilion, 0.1)
            line(c, pl(59, 38, 65, 30), 1.6, 0.8, 0.8, vermilion, 0.1)
            dot(c, 50, 40, 2.4, vermilion, 0.92)
        }
        // The curved path is passed a fill alpha of 0 with an outline alpha of 0.8 at width 2.6.
        // It is drawn before the box, so the box covers its ends on y 38.
        25 -> {
            body(c, path { q ->
                q.move(pt(38, 38))
                q.addQuadCurve(pt(50, 24), pt(38, 24))
                q.addQuadCurve(pt(62, 38), pt(62, 24))
            }, InkRGB("FFFFFF"), 0, 0.8, 2.6)
            body(c, rr(20, 38, 60, 38, 6), InkRGB("CFA874"), 0.97, 0.75, 1.4)
            fill(c, rr(20, 38, 60, 8, 5), InkRGB("B98F5C"), 0.8)
            // Two full-height strips 6 wide at x 32 and 62, then a vermilion square on top at the
            // centre.
            fill(c, rr(32, 38, 6, 38, 0.5), InkRGB("86633F"), 0.8)
            fill(c, rr(62, 38, 6, 38, 0.5), InkRGB("86633F"), 0.8)
            body(c, rr(45.5, 52, 9, 11, 2), vermilion, 0.94, 0.5, 0.9)
        }
        // A long stroke across the top with three leaf shapes on it at x 30, 52 and 70, a short
        // vermilion stroke down to a gold rectangle, and a tapering vermilion stroke below the
        // rectangle.
        26 -> {
            line(c, pl(14, 24, 38, 28, 62, 22, 86, 26), 3.4, 1.8, 0.9, InkRGB("5B4A38"), 0.15)
            // Each leaf shape leaves a point on the stroke and curves back to that same point, so
            // the two quad curves already close it.
            fill(c, path { q ->
                q.move(pt(30, 27))
                q.addQuadCurve(pt(18.01, 13.58), pt(27.36, 17.29))
                q.addQuadCurve(pt(30, 27), pt(20.65, 23.29))
                q.closeSubpath()
            }, InkRGB("8DB87F"), 0.92)
            fill(c, path { q ->
                q.move(pt(70, 23))
                q.addQuadCurve(pt(87.38, 13.51), pt(81.06, 22.6))
                q.addQuadCurve(pt(70, 23), pt(76.31, 13.91))
                q.closeSubpath()
            }, InkRGB("8DB87F"), 0.92)
            fill(c, path { q ->
                q.move(pt(52, 24))
                q.addQuadCurve(pt(58.53, 11.17), pt(58.47, 19.22))
                q.addQuadCurve(pt(52, 24), pt(52.06, 15.95))
                q.closeSubpath()
            }, InkRGB("8DB87F"), 0.92)
            line(c, pl(50, 26, 50, 38), 1.2, 1.2, 0.9, vermilion, 0)
            body(c, rr(40, 38, 20, 32, 3), InkRGB("E3BE7B"), 0.97, 0.72, 1.3)
            fill(c, rr(40, 38, 20, 5, 2.5), InkRGB("C99A55"), 0.7)
            dot(c, 50, 42.2, 1.6, InkRGB("F4EEE1"), 0.95)
            line(c, pl(45, 52, 55, 52), 1, 1, 0.3, ink, 0)
            line(c, pl(45, 59, 55, 59), 1, 1, 0.3, ink, 0)
            line(c, pl(50, 70, 50, 82), 2.6, 0.8, 0.92, vermilion, 0.1)
            dot(c, 50, 70, 1.8, vermilion, 0.92)
        }
        27 -> {
            // drop shadow
            fill(c, rr(24, 23, 42, 58, 3), ink, 0.1)
            body(c, rr(22, 20, 42, 58, 3), InkRGB("FBF7EC"), 0.98, 0.7, 1.3)
            line(c, pl(29, 30, 44, 30.3, 55, 30), 1.1, 1.1, 0.33, ink, 0)
            line(c, pl(29, 38, 48, 38.3, 53, 38), 1.1, 1.1, 0.33, ink, 0)
            line(c, pl(29, 46, 52, 46.3, 51, 46), 1.1, 1.1, 0.33, ink, 0)
            // A 13-unit vermilion square with three light bars inside, then a squiggle at the left
            // and a stick at the right whose ink tip ends at (62, 66).
            body(c, rr(44, 56, 13, 13, 1.8), vermilion, 0.94, 0.5, 0.8)
            fill(c, rr(46.5, 59, 3.4, 1.6, 0.6), InkRGB("F8E9DC"), 0.9)
            fill(c, rr(51, 59, 3.4, 1.6, 0.6), InkRGB("F8E9DC"), 0.9)
            fill(c, rr(46.5, 63.5, 8, 1.6, 0.6), InkRGB("F8E9DC"), 0.9)
            line(c, pl(28, 66, 34, 63, 38, 67, 42, 64), 1.4, 0.6, 0.55, ink, 0.2)
            line(c, pl(86, 22, 66, 56), 3, 2.4, 0.9, InkRGB("7B5C3B"), 0)
            line(c, pl(66, 56, 62, 66), 3.4, 0.4, 0.92, ink, 0.5)
        }
        // Two stacked rectangles. The lower one spans x 18–68 and y 50–82, with a darker top band
        // 9 high and a light patch outlined in ink. The upper one spans x 40–82 and y 28–50, so
        // its bottom edge meets the lower one's top.
        28 -> {
            body(c, rr(18, 50, 50, 32, 2.5), InkRGB("D8B882"), 0.98, 0.72, 1.3)
            fill(c, rr(18, 50, 50, 9, 2.5), InkRGB("C9A46C"), 0.9)
            fill(c, rr(36, 50, 14, 16, 0.5), InkRGB("ECDCB6"), 0.95)
            outline(c, rr(36, 50, 14, 16, 0.5), 0.35, 0.7, ink)
            body(c, rr(40, 28, 42, 22, 2.5), InkRGB("E0C594"), 0.98, 0.72, 1.3)
            fill(c, rr(55, 28, 12, 13, 0.5), InkRGB("ECDCB6"), 0.95)
            dot(c, 43, 56, 1.8, vermilion, 0.9)
        }
        // A closed outline from x 12 to 89 with two light window shapes split by a stroke at x 52,
        // a faint line at y 58, a light dot at (84, 56), and two dark circles of radius 8.5
        // centred on the bottom edge y 67, each with a small light circle. On top sit two
        // vermilion ellipses tilted ±0.5, a darker centre dot and two trailing strokes.
        29 -> {
            body(c, path { q ->
                q.move(pt(12, 64))
                q.addLine(pt(12, 55))
                q.addQuadCurve(pt(18, 50), pt(12, 51))
                q.addLine(pt(32, 47))
                q.addQuadCurve(pt(50, 35), pt(38, 36))
                q.addLine(pt(64, 35))
                q.addQuadCurve(pt(76, 47), pt(72, 36))
                q.addLine(pt(84, 51))
                q.addQuadCurve(pt(89, 59), pt(89, 53))
                q.addLine(pt(89, 64))
                q.addQuadCurve(pt(85, 67), pt(89, 67))
                q.addLine(pt(16, 67))
                q.addQuadCurve(pt(12, 64), pt(12, 67))
                q.closeSubpath()
            }, InkRGB("86A3BC"), 0.97, 0.76, 1.5)
            fill(c, path { q ->
                q.move(pt(36, 47))
                q.addQuadCurve(pt(50, 38), pt(41, 39))
                q.addLine(pt(50, 47))
                q.closeSubpath()
            }, InkRGB("E9F0F3"), 0.92)
            fill(c, path { q ->
                q.move(pt(54, 38))
                q.addLine(pt(64, 38))
                q.addQuadCurve(pt(73, 47), pt(70, 39))
                q.addLine(pt(54, 47))
                q.closeSubpath()
            }, InkRGB("E9F0F3"), 0.92)
            line(c, pl(52, 38, 52, 47), 1.2, 1.2, 0.5, ink, 0)
            line(c, pl(12, 58, 89, 58), 0.8, 0.8, 0.22, ink, 0)
            dot(c, 84, 56, 2.2, InkRGB("F2D58A"), 0.95)
            body(c, ell(30, 67, 8.5, 8.5), InkRGB("5A544C"), 0.96, 0.7, 1.2)
            fill(c, ell(30, 67, 3.6, 3.6), InkRGB("D8D3C6"), 0.95)
            body(c, ell(70, 67, 8.5, 8.5), InkRGB("5A544C"), 0.96, 0.7, 1.2)
            fill(c, ell(70, 67, 3.6, 3.6), InkRGB("D8D3C6"), 0.95)
            fill(c, ell(47, 32, 4.6, 3.2, -0.5), vermilion, 0.94)
            fill(c, ell(57, 32, 4.6, 3.2, 0.5), vermilion, 0.94)
            dot(c, 52, 33.4, 2.2, InkRGB("A6362C"), 0.96)
            line(c, pl(52, 34, 48.5, 42), 1.6, 0.6, 0.85, vermilion, 0.1)
            line(c, pl(52, 34, 55.5, 42), 1.6, 0.6, 0.85, vermilion, 0.1)
        }
        // Two identical columns 28 units apart (left at x 28, right at 56). Each has a top band, a
        // highlight, a short stroke up to a pointed shape from y 15 to 33, and a lighter inner
        // shape from y 21 to 31. Between the columns sit two vermilion ellipses tilted ±0.6 with a
        // darker dot.
        30 -> {
            body(c, rr(28, 38, 16, 34, 2.4), InkRGB("EBD2BC"), 0.97, 0.7, 1.2)
            fill(c, rr(28, 38, 16, 5, 2.2), InkRGB("DDBFA3"), 0.9)
            line(c, pl(33, 44, 33, 62), 1.2, 1.2, 0.3, InkRGB("FFFFFF"), 0)
            line(c, pl(36, 38, 36, 33), 1, 1, 0.7, ink, 0)
            body(c, path { q ->
                q.move(pt(36, 15))
                q.addQuadCurve(pt(36, 33), pt(43, 24))
                q.addQuadCurve(pt(36, 15), pt(29, 24))
                q.closeSubpath()
            }, InkRGB("F6C25F"), 0.96, 0.55, 1)
            fill(c, path { q ->
                q.move(pt(36, 21))
                q.addQuadCurve(pt(36, 31), pt(39, 26))
                q.addQuadCurve(pt(36, 21), pt(33, 26))
                q.closeSubpath()
            }, InkRGB("FFF1C9"), 0.9)
            body(c, rr(56, 38, 16, 34, 2.4), InkRGB("EBD2BC"), 0.97, 0.7, 1.2)
            fill(c, rr(56, 38, 16, 5, 2.2), InkRGB("DDBFA3"), 0.9)
            line(c, pl(61, 44, 61, 62), 1.2, 1.2, 0.3, InkRGB("FFFFFF"), 0)
            line(c, pl(64, 38, 64, 33), 1, 1, 0.7, ink, 0)
            body(c, path { q ->
                q.move(pt(64, 15))
                q.addQuadCurve(pt(64, 33), pt(71, 24))
                q.addQuadCurve(pt(64, 15), pt(57, 24))
                q.closeSubpath()
            }, InkRGB("F6C25F"), 0.96, 0.55, 1)
            fill(c, path { q ->
                q.move(pt(64, 21))
                q.addQuadCurve(pt(64, 31), pt(67, 26))
                q.addQuadCurve(pt(64, 21), pt(61, 26))
                q.closeSubpath()
            }, InkRGB("FFF1C9"), 0.9)
            fill(c, ell(46.5, 60, 4.2, 2.8, -0.6), vermilion, 0.94)
            fill(c, ell(53.5, 60, 4.2, 2.8, 0.6), vermilion, 0.94)
            dot(c, 50, 60.8, 2, InkRGB("A6362C"), 0.96)
        }
        // Eleven ticks 6.2 apart, from x 19 to 81, hang from the bar's top edge at y 70; even ones
        // are 7 long and odd ones 4.5. A thick stroke with a thin light stroke along it then runs
        // up to a grey quadrilateral.
        31 -> {
            body(c, rr(14, 70, 72, 12, 1.5), InkRGB("E6C888"), 0.98, 0.7, 1.2)
            line(c, pl(19, 70, 19, 77), 1, 1, 0.5, ink, 0)
            line(c, pl(25.2, 70, 25.2, 74.5), 1, 1, 0.5, ink, 0)
            line(c, pl(31.4, 70, 31.4, 77), 1, 1, 0.5, ink, 0)
            line(c, pl(37.6, 70, 37.6, 74.5), 1, 1, 0.5, ink, 0)
            line(c, pl(43.8, 70, 43.8, 77), 1, 1, 0.5, ink, 0)
            line(c, pl(50, 70, 50, 74.5), 1, 1, 0.5, ink, 0)
            line(c, pl(56.2, 70, 56.2, 77), 1, 1, 0.5, ink, 0)
            line(c, pl(62.4, 70, 62.4, 74.5), 1, 1, 0.5, ink, 0)
            line(c, pl(68.6, 70, 68.6, 77), 1, 1, 0.5, ink, 0)
            line(c, pl(74.8, 70, 74.8, 74.5), 1, 1, 0.5, ink, 0)
            line(c, pl(81, 70, 81, 77), 1, 1, 0.5, ink, 0)
            line(c, pl(30, 66, 62, 28), 4.4, 3.6, 0.92, InkRGB("8A6238"), 0)
            line(c, pl(31, 64.5, 61, 29), 1, 1, 0.25, InkRGB("F4EEE1"), 0)
            // The corners go in order around the edge. The darker fill reuses corners (60.5, 8.3)
            // and (52.5, 18.5) to cover one end, and the white fill at alpha 0.22 adds a narrow
            // glint.
            body(c, path { q ->
                q.move(pt(60.5, 8.3))
                q.addLine(pt(85.7, 28))
                q.addLine(pt(77.7, 38.2))
                q.addLine(pt(52.5, 18.5))
                q.closeSubpath()
            }, InkRGB("6D747C"), 0.98, 0.75, 1.3)
            fill(c, path { q ->
                q.move(pt(60.5, 8.3))
                q.addLine(pt(66, 12.6))
                q.addLine(pt(58, 22.8))
                q.addLine(pt(52.5, 18.5))
                q.closeSubpath()
            }, InkRGB("4A5057"), 0.9)
            fill(c, path { q ->
                q.move(pt(66.4, 15.4))
                q.addLine(pt(81.3, 27.1))
                q.addLine(pt(79.5, 29.5))
                q.addLine(pt(64.5, 17.8))
                q.closeSubpath()
            }, InkRGB("FFFFFF"), 0.22)
            dot(c, 31, 66, 2, vermilion, 0.9)
        }
        // Two slanted strokes converge onto a dark rectangle. A light outline inset by 5 on each
        // side (x 21 to 79, y 43 to 65) forms an inner border, and at its top centre sit vermilion
        // ellipses, two trailing strokes and a darker dot.
        32 -> {
            line(c, pl(34, 20, 38, 38), 1.3, 1.3, 0.7, ink, 0)
            line(c, pl(66, 20, 62, 38), 1.3, 1.3, 0.7, ink, 0)
            body(c, rr(16, 38, 68, 32, 2.5), InkRGB("A98558"), 0.98, 0.78, 1.4)
            outline(c, rr(21, 43, 58, 22, 1.5), 0.85, 1.1, InkRGB("E3C68A"))
            fill(c, ell(43.5, 44, 6, 3.8, -0.35), vermilion, 0.95)
            fill(c, ell(56.5, 44, 6, 3.8, 0.35), vermilion, 0.95)
            line(c, pl(50, 47, 45, 62), 2.2, 0.8, 0.93, vermilion, 0.1)
            line(c, pl(50, 47, 55, 62), 2.2, 0.8, 0.93, vermilion, 0.1)
            dot(c, 50, 45.5, 2.8, InkRGB("A6362C"), 0.97)
        }
        else -> Unit
    }
}
