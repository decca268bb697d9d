package com.belnorel.app.feature.tools.dreamjournal.art

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB


/** A coiling snake — a smooth S-curve with an oval head. */
fun m_snake(c: InkCtx, t: DreamTone) {
    // the body, drawn as one smooth curve and given a wash
    val body = pts(
        12.0 to 84.0, 28.0 to 68.0, 56.0 to 74.0,
        76.0 to 58.0, 60.0 to 42.0, 36.0 to 40.0,
        42.0 to 22.0, 64.0 to 18.0,
    )
    washStroke(c, t, curve(body, false), 12.0, 0.6)
    // a brush line down the spine
    brush(c, t, body, 2.0, 10.5, 0.92, 0.06)
    // head: a jade-washed oval at the tail's end
    val head = ellipse(P(70.0, 17.0), 9.0, 7.0, -0.21)
    wash(c, t, head, 0.6, mJade)
    solid(c, t, head, 0.92, 1.4)
    dot(c, t, 72.0, 14.5, 1.5, 0.2)
    // a tongue of rouge
    val tongue = poly(pts(78.0 to 17.0, 89.0 to 13.0, 86.0 to 17.0, 90.0 to 20.0, 78.0 to 19.0), true)
    // Drawn after the head, so the tongue's root covers the head's edge.
    tint(c, t, tongue, mRouge, 0.9)
    // a few scales
    dot(c, t, 70.0, 49.0, 2.0, 0.5)
    dot(c, t, 52.0, 70.0, 2.0, 0.5)
}

/** A fish — a wash body, fins, and an eye. */
fun m_fish(c: InkCtx, t: DreamTone) {
    val body = path { p ->
        p.move(P(12.0, 50.0))
        // The two curves share end points and mirror their controls about y = 50, which gives a
        // lens-shaped body.
        p.addQuadCurve(P(70.0, 50.0), P(38.0, 22.0))
        p.addQuadCurve(P(12.0, 50.0), P(38.0, 78.0))
        p.closeSubpath()
    }
    wash(c, t, body, 0.75, mWarm)
    pen(c, t, body, 4.8)
    // tail fin
    val tail = poly(pts(68.0 to 50.0, 90.0 to 30.0, 84.0 to 50.0, 90.0 to 70.0), true)
    wash(c, t, tail, 0.7, mRose)
    pen(c, t, tail, 4.4)
    tint(c, t, ring(46.0, 42.0, 4.5), mRouge, 0.8)
    // eye
    dot(c, t, 26.0, 47.0, 2.6)
    pen(c, t, poly(arcPts(34.0, 50.0, 10.0, 16.0, -50.0, 50.0, 8.0), false), 3.0, 0.65)
    brush(c, t, pts(46.0 to 56.0, 54.0 to 66.0, 60.0 to 60.0), 3.2, 2.0, 0.7, 0.1)
}

/** A bird — a round body, a head, and a wing stroke. */
fun m_bird(c: InkCtx, t: DreamTone) {
    // ground line
    brush(c, t, pts(14.0 to 86.0, 46.0 to 86.6, 88.0 to 84.0), 2.6, 4.0, 0.8, 0.3)
    // body
    val body = ellipse(P(52.0, 54.0), 26.0, 17.0, -0.31)
    wash(c, t, body, 0.75, mStone)
    solid(c, t, body, 0.12, 0.0)
    pen(c, t, body, 4.6)
    // head
    wash(c, t, ring(30.0, 38.0, 11.0), 0.7, mStone)
    pen(c, t, ring(30.0, 38.0, 11.0), 4.6)
    // beak
    val beak = poly(pts(20.0 to 36.0, 9.0 to 40.0, 20.0 to 44.0), true)
    tint(c, t, beak, mRouge, 0.8)
    pen(c, t, beak, 2.4, 0.8)
    // eye
    dot(c, t, 27.0, 36.0, 2.0)
    pen(c, t, curve(pts(38.0 to 52.0, 54.0 to 44.0, 70.0 to 54.0), false), 3.6, 0.8)
    // tail
    brush(c, t, pts(70.0 to 58.0, 82.0 to 68.0, 94.0 to 74.0), 5.6, 2.4, 0.85, 0.1)
    // legs
    brush(c, t, pts(46.0 to 70.0, 46.0 to 82.0), 3.0, 3.0, 0.85, 0.0)
    brush(c, t, pts(58.0 to 68.0, 58.0 to 82.0), 3.0, 3.0, 0.85, 0.0)
}

/** A cat — pointed ears, a round wash head, whiskers. */
fun m_cat(c: InkCtx, t: DreamTone) {
    // head
    val body = path { p ->
        p.move(P(16.0, 42.0))
        p.addLine(P(20.0, 10.0))
        p.addLine(P(42.0, 26.0))
        p.addQuadCurve(P(58.0, 26.0), P(50.0, 24.0))
        p.addLine(P(80.0, 10.0))
        p.addLine(P(84.0, 42.0))
        // The outline is mirrored about x = 50 (16↔84, 20↔80, 12↔88), so changes to one side need
        // the matching change on the other.
        p.addQuadCurve(P(50.0, 82.0), P(88.0, 78.0))
        p.addQuadCurve(P(16.0, 42.0), P(12.0, 78.0))
        p.closeSubpath()
    }
    wash(c, t, body, 0.75, mWarm)
    pen(c, t, body, 4.8)
    // ears
    val earL = poly(pts(24.0 to 22.0, 36.0 to 30.0, 26.0 to 38.0), true)
    wash(c, t, earL, 0.7, mRose, 1.0)
    val earR = poly(pts(76.0 to 22.0, 64.0 to 30.0, 74.0 to 38.0), true)
    wash(c, t, earR, 0.7, mRose, 1.0)
    // eyes
    dot(c, t, 36.0, 50.0, 3.4)
    dot(c, t, 64.0, 50.0, 3.4)
    // nose
    val nose = poly(pts(46.0 to 60.0, 54.0 to 60.0, 50.0 to 65.0), true)
    tint(c, t, nose, mRouge, 0.88)
    // mouth
    val mouth = curve(pts(50.0 to 65.0, 50.0 to 70.0, 44.0 to 72.0), false)
    pen(c, t, mouth, 2.6, 0.85)
    pen(c, t, curve(pts(50.0 to 65.0, 50.0 to 70.0, 56.0 to 72.0), false), 2.6, 0.85)
    // whiskers
    brush(c, t, pts(8.0 to 60.0, 24.0 to 62.0), 1.6, 2.4, 0.6, 0.1)
    brush(c, t, pts(8.0 to 70.0, 24.0 to 68.0), 1.6, 2.4, 0.6, 0.1)
    brush(c, t, pts(92.0 to 60.0, 76.0 to 62.0), 1.6, 2.4, 0.6, 0.1)
    brush(c, t, pts(92.0 to 70.0, 76.0 to 68.0), 1.6, 2.4, 0.6, 0.1)
}
