package com.belnorel.app.feature.tools.dreamjournal.art

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB


/**
 * Left legs at x 35, 22.9 and 13 mirror the right legs at 65, 77.1 and 87 about x = 50, so edit
 * each pair together.
 */
fun m_insect(c: InkCtx, t: DreamTone) {
    // The fill is drawn before the outline of the same ellipse so the pen stroke sits on top. Both
    // calls must share the shape.
    wash(c, t, ellipse(P(50.0, 62.0), 16.0, 24.0), 0.75, mGreen); pen(c, t, ellipse(P(50.0, 62.0), 16.0, 24.0), 4.6)
    pen(c, t, poly(pts(50.0 to 40.0, 50.0 to 86.0), false), 2.8, 0.65)
    wash(c, t, ring(50.0, 32.0, 9.0), 0.7, mStone); pen(c, t, ring(50.0, 32.0, 9.0), 4.4)
    brush(c, t, pts(46.0 to 24.0, 38.0 to 12.0, 28.0 to 8.0), 2.6, 1.6, 0.85, 0.1)
    brush(c, t, pts(54.0 to 24.0, 62.0 to 12.0, 72.0 to 8.0), 2.6, 1.6, 0.85, 0.1)
    brush(c, t, pts(35.0 to 50.0, 22.9 to 43.6, 13.0 to 44.0), 3.0, 2.0, 0.85, 0.1)
    brush(c, t, pts(35.0 to 62.0, 20.7 to 58.0, 9.0 to 62.0), 3.0, 2.0, 0.85, 0.1)
    brush(c, t, pts(35.0 to 74.0, 22.9 to 73.2, 13.0 to 82.0), 3.0, 2.0, 0.85, 0.1)
    brush(c, t, pts(65.0 to 50.0, 77.1 to 43.6, 87.0 to 44.0), 3.0, 2.0, 0.85, 0.1)
    brush(c, t, pts(65.0 to 62.0, 79.3 to 58.0, 91.0 to 62.0), 3.0, 2.0, 0.85, 0.1)
    brush(c, t, pts(65.0 to 74.0, 77.1 to 73.2, 87.0 to 82.0), 3.0, 2.0, 0.85, 0.1)
}

/**
 * The right wings mirror the left about x = 50 (x becomes 100 - x, e.g. 47 → 53, 6 → 94), so edit
 * both sides together.
 */
fun m_butterfly(c: InkCtx, t: DreamTone) {
    // Each wash and the pen call after it repeat the identical path. Change them as a pair.
    wash(c, t, path { q -> q.move(P(47.0, 48.0)); q.addCurve(P(10.0, 38.0), P(34.0, 8.0), P(6.0, 14.0)); q.addCurve(P(47.0, 50.0), P(12.0, 52.0), P(34.0, 54.0)); q.closeSubpath() }, 0.8, mRose)
    pen(c, t, path { q -> q.move(P(47.0, 48.0)); q.addCurve(P(10.0, 38.0), P(34.0, 8.0), P(6.0, 14.0)); q.addCurve(P(47.0, 50.0), P(12.0, 52.0), P(34.0, 54.0)); q.closeSubpath() }, 4.2)
    wash(c, t, path { q -> q.move(P(53.0, 48.0)); q.addCurve(P(90.0, 38.0), P(66.0, 8.0), P(94.0, 14.0)); q.addCurve(P(53.0, 50.0), P(88.0, 52.0), P(66.0, 54.0)); q.closeSubpath() }, 0.8, mRose)
    pen(c, t, path { q -> q.move(P(53.0, 48.0)); q.addCurve(P(90.0, 38.0), P(66.0, 8.0), P(94.0, 14.0)); q.addCurve(P(53.0, 50.0), P(88.0, 52.0), P(66.0, 54.0)); q.closeSubpath() }, 4.2)
    wash(c, t, path { q -> q.move(P(47.0, 52.0)); q.addCurve(P(26.0, 80.0), P(30.0, 52.0), P(18.0, 66.0)); q.addCurve(P(47.0, 56.0), P(36.0, 92.0), P(46.0, 72.0)); q.closeSubpath() }, 0.8, mWarm)
    pen(c, t, path { q -> q.move(P(47.0, 52.0)); q.addCurve(P(26.0, 80.0), P(30.0, 52.0), P(18.0, 66.0)); q.addCurve(P(47.0, 56.0), P(36.0, 92.0), P(46.0, 72.0)); q.closeSubpath() }, 4.2)
    wash(c, t, path { q -> q.move(P(53.0, 52.0)); q.addCurve(P(74.0, 80.0), P(70.0, 52.0), P(82.0, 66.0)); q.addCurve(P(53.0, 56.0), P(64.0, 92.0), P(54.0, 72.0)); q.closeSubpath() }, 0.8, mWarm)
    pen(c, t, path { q -> q.move(P(53.0, 52.0)); q.addCurve(P(74.0, 80.0), P(70.0, 52.0), P(82.0, 66.0)); q.addCurve(P(53.0, 56.0), P(64.0, 92.0), P(54.0, 72.0)); q.closeSubpath() }, 4.2)
    tint(c, t, ring(22.0, 34.0, 5.0), mRouge, 0.55); tint(c, t, ring(78.0, 34.0, 5.0), mRouge, 0.55)
    brush(c, t, pts(50.0 to 30.0, 50.0 to 56.0, 50.0 to 76.0), 5.0, 3.0, 0.92, 0.15)
    brush(c, t, pts(49.0 to 30.0, 42.0 to 16.0, 34.0 to 12.0), 2.4, 1.4, 0.85, 0.1)
    brush(c, t, pts(51.0 to 30.0, 58.0 to 16.0, 66.0 to 12.0), 2.4, 1.4, 0.85, 0.1)
}

fun m_tree(c: InkCtx, t: DreamTone) {
    // The trunk and branches come first so the canopy washes painted later cover the branch tips.
    // For example, the branch ending at (30, 52) lies inside the ring at (30, 44) with radius 18.
    brush(c, t, pts(50.0 to 92.0, 49.0 to 76.0, 50.0 to 58.0), 9.0, 6.0, 0.9, 0.1)
    brush(c, t, pts(50.0 to 70.0, 38.0 to 60.0, 30.0 to 52.0), 4.0, 2.4, 0.85, 0.05)
    brush(c, t, pts(50.0 to 66.0, 62.0 to 56.0, 70.0 to 48.0), 4.0, 2.4, 0.85, 0.05)
    wash(c, t, ring(30.0, 44.0, 18.0), 0.85, mGreen); wash(c, t, ring(70.0, 42.0, 19.0), 0.85, mGreen); wash(c, t, ring(50.0, 26.0, 19.0), 0.85, mGreen)
    // Each arc reuses the centre and radius of its wash ring but strokes only part of it. 105 to
    // 300 spans 195 degrees, and 240 to 440 runs past 360.
    pen(c, t, poly(arcPts(30.0, 44.0, 18.0, 18.0, 105.0, 300.0, 14.0), false), 4.4)
    pen(c, t, poly(arcPts(70.0, 42.0, 19.0, 19.0, 240.0, 440.0, 14.0), false), 4.4)
    pen(c, t, poly(arcPts(50.0, 26.0, 19.0, 19.0, 200.0, 340.0, 14.0), false), 4.4)
    brush(c, t, pts(24.0 to 90.0, 50.0 to 90.6, 78.0 to 90.0), 3.0, 4.4, 0.8, 0.3)
}

fun m_leaf(c: InkCtx, t: DreamTone) {
    // The second curve ends at the start point (20, 84), so the closed outline has no gap.
    wash(c, t, path { q -> q.move(P(20.0, 84.0)); q.addCurve(P(86.0, 14.0), P(12.0, 40.0), P(44.0, 14.0)); q.addCurve(P(20.0, 84.0), P(88.0, 56.0), P(60.0, 88.0)); q.closeSubpath() }, 0.85, mGreen)
    pen(c, t, path { q -> q.move(P(20.0, 84.0)); q.addCurve(P(86.0, 14.0), P(12.0, 40.0), P(44.0, 14.0)); q.addCurve(P(20.0, 84.0), P(88.0, 56.0), P(60.0, 88.0)); q.closeSubpath() }, 4.8)
    brush(c, t, pts(18.0 to 86.0, 46.0 to 54.0, 76.0 to 24.0), 4.0, 2.2, 0.85, 0.05)
    pen(c, t, poly(pts(40.0 to 60.0, 40.0 to 44.0), false), 2.4, 0.6)
    pen(c, t, poly(pts(52.0 to 48.0, 68.0 to 48.0), false), 2.4, 0.6)
    pen(c, t, poly(pts(34.0 to 70.0, 52.0 to 70.0), false), 2.4, 0.6)
}
