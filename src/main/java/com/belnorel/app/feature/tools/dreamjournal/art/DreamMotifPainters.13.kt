package com.belnorel.app.feature.tools.dreamjournal.art

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB

/** Ink wash colours. */
private val ROSE = InkRGB("EDB5A3")
private val STONE = InkRGB("D9D1C3")
private val RED = InkRGB("C2453A")
private val BARK = InkRGB("B89A78")

fun m_horse(c: InkCtx, t: DreamTone) {
    // The pen call below traces this same outline point for point, so any edit here must be copied
    // there.
    val body = path { q ->
        q.move(P(38.0, 92.0)); q.addLine(P(34.0, 72.0))
        q.addQuadCurve(P(20.0, 72.0), P(26.0, 78.0)); q.addQuadCurve(P(20.0, 50.0), P(12.0, 62.0))
        q.addLine(P(34.0, 34.0))
        q.addLine(P(38.0, 12.0)); q.addLine(P(50.0, 26.0))
        q.addQuadCurve(P(78.0, 52.0), P(70.0, 32.0))
        q.addLine(P(82.0, 92.0))
        q.closeSubpath()
    }
    wash(c, t, body, 0.80, BARK)
    pen(c, t, path { q ->
        q.move(P(38.0, 92.0)); q.addLine(P(34.0, 72.0))
        q.addQuadCurve(P(20.0, 72.0), P(26.0, 78.0)); q.addQuadCurve(P(20.0, 50.0), P(12.0, 62.0))
        q.addLine(P(34.0, 34.0))
        q.addLine(P(38.0, 12.0)); q.addLine(P(50.0, 26.0))
        q.addQuadCurve(P(78.0, 52.0), P(70.0, 32.0))
        q.addLine(P(82.0, 92.0))
        q.closeSubpath()
    }, 4.8)
    // mane
    brush(c, t, pts(50.0 to 22.0, 62.0 to 34.0, 72.0 to 52.0, 76.0 to 74.0),
        7.0, 3.0, 0.90, 0.2)
    brush(c, t, pts(46.0 to 28.0, 54.0 to 40.0, 60.0 to 58.0),
        4.0, 2.0, 0.80, 0.2)
    dot(c, t, 37.0, 46.0, 2.8)
    dot(c, t, 19.0, 62.0, 2.0)
    brush(c, t, pts(30.0 to 56.0, 42.0 to 70.0), 1.8,
        1.8, 0.45, 0.0)
    // forelock
    pen(c, t, path { q -> q.move(P(38.0, 12.0)); q.addLine(P(40.0, 24.0)) }, 3.0, 0.70)
    // a single red accent
    tint(c, t, poly(
        pts(26.0 to 58.0, 40.0 to 64.0, 39.0 to 68.0, 24.0 to 62.0), true,
    ), RED, 0.72)
    // This triangle is washed and outlined last, after the mane strokes it overlaps.
    wash(c, t, poly(pts(44.0 to 26.0, 52.0 to 10.0, 58.0 to 32.0), true), 0.80, BARK)
    pen(c, t, poly(pts(44.0 to 26.0, 52.0 to 10.0, 58.0 to 32.0), true), 3.6, 0.80)
}

fun m_mouse(c: InkCtx, t: DreamTone) {
    // The tail goes first; its root at (70, 70) lies within the body drawn next, which covers it.
    brush(c, t, pts(70.0 to 70.0, 84.0 to 64.0, 94.0 to 50.0, 88.0 to 36.0),
        2.4, 1.2, 0.80, 0.1)
    val body = ellipse(P(56.0, 66.0), 26.0, 18.0, -0.14)
    wash(c, t, body, 0.80, STONE)
    pen(c, t, ellipse(P(56.0, 66.0), 26.0, 18.0, -0.14), 4.6)
    // ear
    wash(c, t, ring(44.0, 44.0, 11.0), 0.85, ROSE)
    pen(c, t, ring(44.0, 44.0, 11.0), 4.2)
    // head (filled, outlined)
    wash(c, t, path { q ->
        q.move(P(30.0, 46.0))
        q.addQuadCurve(P(54.0, 56.0), P(46.0, 44.0))
        q.addQuadCurve(P(36.0, 76.0), P(54.0, 72.0))
        q.addLine(P(10.0, 66.0))
        q.addQuadCurve(P(30.0, 46.0), P(14.0, 50.0))
        q.closeSubpath()
    }, 0.80, STONE)
    pen(c, t, path { q ->
        q.move(P(30.0, 46.0))
        q.addQuadCurve(P(54.0, 56.0), P(46.0, 44.0))
        q.addQuadCurve(P(36.0, 76.0), P(54.0, 72.0))
        q.addLine(P(10.0, 66.0))
        q.addQuadCurve(P(30.0, 46.0), P(14.0, 50.0))
        q.closeSubpath()
    }, 4.6)
    dot(c, t, 28.0, 58.0, 2.4)
    // Centred on (10, 66), the tip vertex of the head outline.
    tint(c, t, ring(10.0, 66.0, 3.0), RED, 0.85) // the one accent: the nose
    brush(c, t, pts(14.0 to 70.0, 2.0 to 74.0), 1.8, 1.0,
        0.55, 0.0)
    brush(c, t, pts(14.0 to 66.0, 2.0 to 62.0), 1.8, 1.0,
        0.55, 0.0)
    // feet
    brush(c, t, pts(46.0 to 82.0, 46.0 to 90.0), 3.0, 3.0,
        0.80, 0.0)
    brush(c, t, pts(68.0 to 82.0, 72.0 to 90.0), 3.0, 3.0,
        0.80, 0.0)
}

fun m_spider(c: InkCtx, t: DreamTone) {
    // silk thread from above
    val thread = poly(pts(50.0 to 2.0, 50.0 to 40.0), false)
    pen(c, t, thread, 1.8, 0.60)
    // abdomen (large, low) then cephalothorax
    val abdomen = ellipse(P(50.0, 62.0), 14.0, 17.0)
    wash(c, t, abdomen, 0.80, STONE)
    pen(c, t, ellipse(P(50.0, 62.0), 14.0, 17.0), 4.6)
    pen(c, t, poly(pts(50.0 to 48.0, 50.0 to 74.0), false), 2.4, 0.50)
    // This ring spans y 34 to 50 and overlaps the abdomen's top at y 45; drawn after it, it sits
    // in front.
    wash(c, t, ring(50.0, 42.0, 8.0), 0.75, STONE)
    pen(c, t, ring(50.0, 42.0, 8.0), 4.4)
    // eight legs: the left four, then the right four
    brush(c, t, pts(42.0 to 40.0, 26.0 to 22.0, 16.0 to 26.0), 3.0, 1.6, 0.85, 0.10)
    brush(c, t, pts(41.0 to 44.0, 20.0 to 38.0, 8.0 to 46.0), 3.0, 1.6, 0.85, 0.10)
    brush(c, t, pts(40.0 to 50.0, 18.0 to 58.0, 10.0 to 72.0), 3.0, 1.6, 0.85, 0.10)
    brush(c, t, pts(42.0 to 56.0, 26.0 to 74.0, 22.0 to 90.0), 3.0, 1.6, 0.85, 0.10)
    brush(c, t, pts(58.0 to 40.0, 74.0 to 22.0, 84.0 to 26.0), 3.0, 1.6, 0.85, 0.10)
    brush(c, t, pts(59.0 to 44.0, 80.0 to 38.0, 92.0 to 46.0), 3.0, 1.6, 0.85, 0.10)
    brush(c, t, pts(60.0 to 50.0, 82.0 to 58.0, 90.0 to 72.0), 3.0, 1.6, 0.85, 0.10)
    brush(c, t, pts(58.0 to 56.0, 74.0 to 74.0, 78.0 to 90.0), 3.0, 1.6, 0.85, 0.10)
    // two small red eyes
    tint(c, t, ring(47.0, 41.0, 1.6), RED, 0.80)
    tint(c, t, ring(53.0, 41.0, 1.6), RED, 0.80)
}
