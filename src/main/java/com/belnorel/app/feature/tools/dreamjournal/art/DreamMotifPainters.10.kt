package com.belnorel.app.feature.tools.dreamjournal.art

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB

// Ink colours used by the motif painters.

/** gift — rose ribbon box with a rouge bow. */
fun m_gift(c: InkCtx, t: DreamTone) {
    // box
    wash(c, t, rect(16.0, 46.0, 68.0, 42.0, 3.0), 0.9, mRose)
    pen(c, t, rect(16.0, 46.0, 68.0, 42.0, 3.0), 4.8)
    // lid
    wash(c, t, rect(11.0, 34.0, 78.0, 14.0, 3.0), 0.95, mRose)
    pen(c, t, rect(11.0, 34.0, 78.0, 14.0, 3.0), 4.8)
    // rouge ribbon (vertical on box, on lid, through knot)
    tint(c, t, rect(44.0, 34.0, 12.0, 54.0, 0.0), mRouge, 0.75)
    // The ribbon lines start at y 48, the lid's bottom edge (34 + 14), so they outline only the
    // box face. The tint above spans y 34 to 88, from lid top to box bottom, between x 44 and 56.
    pen(c, t, poly(pts(44.0 to 48.0, 44.0 to 88.0), false), 2.6, 0.5)
    pen(c, t, poly(pts(56.0 to 48.0, 56.0 to 88.0), false), 2.6, 0.5)
    // bow
    wash(c, t, ellipse(P(37.0, 24.0), 13.0, 8.5, -0.38), 0.95, mRose)
    // The two bow loops mirror about x 50 (37 and 63 are 50 ∓ 13) with opposite tilts, so change
    // both together.
    tint(c, t, ellipse(P(37.0, 24.0), 13.0, 8.5, -0.38), mRouge, 0.40)
    pen(c, t, ellipse(P(37.0, 24.0), 13.0, 8.5, -0.38), 4.0)
    wash(c, t, ellipse(P(63.0, 24.0), 13.0, 8.5, 0.38), 0.95, mRose)
    tint(c, t, ellipse(P(63.0, 24.0), 13.0, 8.5, 0.38), mRouge, 0.40)
    pen(c, t, ellipse(P(63.0, 24.0), 13.0, 8.5, 0.38), 4.0)
    // The knot sits on the centre line where the loops meet.
    dot(c, t, 50.0, 30.0, 4.6)
}

/** parchment document / scroll of bright paper, with ink lines. */
fun m_doc(c: InkCtx, t: DreamTone) {
    wash(c, t, path { q ->
        q.move(P(22.0, 8.0)); q.addLine(P(60.0, 8.0)); q.addLine(P(80.0, 28.0)); q.addLine(P(80.0, 92.0)); q.addLine(P(22.0, 92.0)); q.closeSubpath()
    }, 0.95, mWhite)
    // This outline repeats the wash shape exactly, so both paths must change together. Its edge
    // from (60, 8) to (80, 28) is the one the folded-corner stroke closes.
    pen(c, t, path { q ->
        q.move(P(22.0, 8.0)); q.addLine(P(60.0, 8.0)); q.addLine(P(80.0, 28.0)); q.addLine(P(80.0, 92.0)); q.addLine(P(22.0, 92.0)); q.closeSubpath()
    }, 4.8)
    // folded corner
    pen(c, t, poly(pts(60.0 to 8.0, 60.0 to 28.0, 80.0 to 28.0), false), 4.0)
    // script lines
    brush(c, t, pts(32.0 to 46.0, 49.0 to 46.4, 66.0 to 46.0), 3.2, 3.2, 0.62, 0.1)
    brush(c, t, pts(32.0 to 58.0, 49.0 to 58.4, 66.0 to 58.0), 3.2, 3.2, 0.62, 0.1)
    brush(c, t, pts(32.0 to 70.0, 49.0 to 70.4, 66.0 to 70.0), 3.2, 3.2, 0.62, 0.1)
    // The last line stops at x 50, half the width of the others.
    brush(c, t, pts(32.0 to 82.0, 41.0 to 82.4, 50.0 to 82.0), 3.2, 3.2, 0.62, 0.1)
}

/** clay teacup on a small stand with a jade wash in the cup. */
fun m_cup(c: InkCtx, t: DreamTone) {
    // cup body
    wash(c, t, path { q ->
        q.move(P(16.0, 42.0)); q.addLine(P(80.0, 42.0)); q.addQuadCurve(P(48.0, 82.0), P(80.0, 82.0)); q.addQuadCurve(P(16.0, 42.0), P(16.0, 82.0)); q.closeSubpath()
    }, 0.95, mWhite)
    pen(c, t, path { q ->
        q.move(P(16.0, 42.0)); q.addLine(P(80.0, 42.0)); q.addQuadCurve(P(48.0, 82.0), P(80.0, 82.0)); q.addQuadCurve(P(16.0, 42.0), P(16.0, 82.0)); q.closeSubpath()
    }, 4.8)
    // tea surface + jade
    wash(c, t, ellipse(P(48.0, 42.0), 31.0, 5.0), 0.90, mJade)
    // The tea ellipse spans x 17 to 79, just inside the rim at 16 and 80.
    pen(c, t, ellipse(P(48.0, 42.0), 31.0, 5.0), 3.2, 0.8)
    // handle
    pen(c, t, poly(arcPts(80.0, 54.0, 11.0, 11.0, -90.0, 90.0, 14.0), false), 4.6)
    // saucer
    wash(c, t, ellipse(P(48.0, 88.0), 36.0, 6.0), 0.90, mStone)
    // The saucer spans x 12 to 84, wider than the cup.
    pen(c, t, ellipse(P(48.0, 88.0), 36.0, 6.0), 4.0)
    // steam
    brush(c, t, pts(34.0 to 30.0, 28.0 to 20.0, 36.0 to 10.0), 2.4, 3.6, 0.55, 0.3)
    brush(c, t, pts(52.0 to 30.0, 46.0 to 20.0, 54.0 to 10.0), 2.4, 3.6, 0.55, 0.3)
    brush(c, t, pts(66.0 to 32.0, 62.0 to 24.0, 68.0 to 16.0), 2.2, 3.2, 0.5, 0.3)
}

/** rolled scroll — pale paper, wooden rollers. */
fun m_scroll(c: InkCtx, t: DreamTone) {
    wash(c, t, rect(18.0, 26.0, 64.0, 48.0, 1.0), 0.95, mWhite)
    pen(c, t, rect(18.0, 26.0, 64.0, 48.0, 1.0), 4.4)
    // The rollers span x 10–18 and 82–90, flush with the paper's edges at 18 and 82.
    wash(c, t, rect(10.0, 18.0, 8.0, 64.0, 4.0), 0.95, mBark); pen(c, t, rect(10.0, 18.0, 8.0, 64.0, 4.0), 4.0)
    wash(c, t, rect(82.0, 18.0, 8.0, 64.0, 4.0), 0.95, mBark); pen(c, t, rect(82.0, 18.0, 8.0, 64.0, 4.0), 4.0)
    // a few script marks
    brush(c, t, pts(22.0 to 62.0, 40.0 to 42.0, 50.0 to 54.0, 62.0 to 36.0, 78.0 to 62.0), 2.6, 4.4, 0.80, 0.1)
    // This closes the same points as the brush stroke above, so edit both together.
    wash(c, t, poly(pts(22.0 to 62.0, 40.0 to 42.0, 50.0 to 54.0, 62.0 to 36.0, 78.0 to 62.0), true), 0.6, mMist)
    tint(c, t, ring(70.0, 40.0, 5.0), mRouge, 0.75)
    brush(c, t, pts(22.0 to 66.0, 50.0 to 67.0, 78.0 to 66.0), 2.0, 4.0, 0.55, 0.3)
}
