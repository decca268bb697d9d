@file:JvmName("DreamMotifPaintersKt")

package com.belnorel.app.feature.tools.dreamjournal.art

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB







/**
 * Eye 👁️ — an open eye: an almond outline, an iris ring, a pupil dot,
 * a catchlight and three lash strokes springing outward.
 */
fun m_eye(c: InkCtx, t: DreamTone) {
    val eyeShape = path { q ->
        q.move(P(6.0, 50.0))
        // A quadratic curve bends only halfway towards its control point, so the lids peak at y 29
        // and bottom out at y 71, not at 8 and 92.
        q.addQuadCurve(P(94.0, 50.0), P(50.0, 8.0))
        q.addQuadCurve(P(6.0, 50.0), P(50.0, 92.0))
        q.closeSubpath()
    }
    wash(c, t, eyeShape, 0.95, mWhite)
    // This outline repeats eyeShape point for point, so change both together or the wash and the
    // line drift apart.
    pen(c, t, path { q ->
        q.move(P(6.0, 50.0))
        q.addQuadCurve(P(94.0, 50.0), P(50.0, 8.0))
        q.addQuadCurve(P(6.0, 50.0), P(50.0, 92.0))
        q.closeSubpath()
    }, w = 4.8)
    wash(c, t, ring(50.0, 50.0, 17.0), 0.95, mBark)
    pen(c, t, ring(50.0, 50.0, 17.0), w = 3.6, a = 0.85)
    dot(c, t, 50.0, 50.0, 8.4, 0.92)
    // The catchlight is drawn after the pupil so it stays visible. Its centre sits about 7.8 from
    // the pupil centre, inside the 8.4 radius.
    tint(c, t, ring(45.0, 44.0, 3.4), mWhite, 0.9)
    brush(c, t, pts(26.0 to 28.0, 22.0 to 20.0), 2.6, 1.8, 0.7, swell = 0.0)
    // The lashes start above the lid, leaving a gap: the middle one begins at y 20 while the lid
    // top is at y 29.
    brush(c, t, pts(50.0 to 20.0, 50.0 to 10.0), 2.6, 1.8, 0.7, swell = 0.0)
    brush(c, t, pts(74.0 to 28.0, 78.0 to 20.0), 2.6, 1.8, 0.7, swell = 0.0)
}

/**
 * Hand — an open palm with thumb and four fingers, and a brush crease
 * across the palm.
 */
fun m_hand(c: InkCtx, t: DreamTone) {
    val handShape = path { q ->
        q.move(P(32.0, 92.0))
        q.addLine(P(32.0, 76.0))
        q.addQuadCurve(P(20.0, 54.0), P(30.0, 62.0))
        q.addQuadCurve(P(14.0, 40.0), P(10.0, 46.0))
        q.addQuadCurve(P(26.0, 44.0), P(20.0, 36.0))
        q.addLine(P(32.0, 54.0))
        q.addLine(P(32.0, 26.0))
        q.addQuadCurve(P(38.0, 20.0), P(32.0, 20.0))
        q.addQuadCurve(P(44.0, 26.0), P(44.0, 20.0))
        q.addLine(P(44.0, 46.0))
        q.addLine(P(46.0, 46.0))
        q.addLine(P(46.0, 16.0))
        q.addQuadCurve(P(52.0, 10.0), P(46.0, 10.0))
        q.addQuadCurve(P(58.0, 16.0), P(58.0, 10.0))
        q.addLine(P(58.0, 46.0))
        q.addLine(P(60.0, 46.0))
        q.addLine(P(60.0, 22.0))
        q.addQuadCurve(P(65.0, 16.0), P(60.0, 16.0))
        q.addQuadCurve(P(70.0, 22.0), P(70.0, 16.0))
        q.addLine(P(70.0, 48.0))
        q.addLine(P(72.0, 48.0))
        q.addLine(P(72.0, 34.0))
        q.addQuadCurve(P(77.0, 28.0), P(72.0, 28.0))
        q.addQuadCurve(P(82.0, 34.0), P(82.0, 28.0))
        q.addLine(P(82.0, 64.0))
        q.addQuadCurve(P(72.0, 92.0), P(82.0, 80.0))
        q.closeSubpath()
    }
    wash(c, t, handShape, 0.95, mStone)
    // This outline must match handShape exactly so that it traces the edge of the fill.
    pen(c, t, path { q ->
        q.move(P(32.0, 92.0))
        q.addLine(P(32.0, 76.0))
        q.addQuadCurve(P(20.0, 54.0), P(30.0, 62.0))
        q.addQuadCurve(P(14.0, 40.0), P(10.0, 46.0))
        q.addQuadCurve(P(26.0, 44.0), P(20.0, 36.0))
        q.addLine(P(32.0, 54.0))
        q.addLine(P(32.0, 26.0))
        q.addQuadCurve(P(38.0, 20.0), P(32.0, 20.0))
        q.addQuadCurve(P(44.0, 26.0), P(44.0, 20.0))
        q.addLine(P(44.0, 46.0))
        q.addLine(P(46.0, 46.0))
        q.addLine(P(46.0, 16.0))
        q.addQuadCurve(P(52.0, 10.0), P(46.0, 10.0))
        q.addQuadCurve(P(58.0, 16.0), P(58.0, 10.0))
        q.addLine(P(58.0, 46.0))
        q.addLine(P(60.0, 46.0))
        q.addLine(P(60.0, 22.0))
        q.addQuadCurve(P(65.0, 16.0), P(60.0, 16.0))
        q.addQuadCurve(P(70.0, 22.0), P(70.0, 16.0))
        q.addLine(P(70.0, 48.0))
        q.addLine(P(72.0, 48.0))
        q.addLine(P(72.0, 34.0))
        q.addQuadCurve(P(77.0, 28.0), P(72.0, 28.0))
        q.addQuadCurve(P(82.0, 34.0), P(82.0, 28.0))
        q.addLine(P(82.0, 64.0))
        q.addQuadCurve(P(72.0, 92.0), P(82.0, 80.0))
        q.closeSubpath()
    }, w = 4.6)
    brush(c, t, pts(40.0 to 66.0, 52.0 to 70.0, 66.0 to 66.0), 2.4, 2.4, 0.45, swell = 0.2)
}

/**
 * Heart ❤️ — a filled heart with a brush scallop on its left flank.
 */
fun m_heart(c: InkCtx, t: DreamTone) {
    wash(c, t, heartPath(50.0, 57.0, 1.0), 0.85, mRose)
    // It uses the same heartPath arguments as the wash above, so the fill and the outline
    // coincide.
    pen(c, t, heartPath(50.0, 57.0, 1.0), w = 5.4)
    brush(c, t, pts(24.0 to 40.0, 28.0 to 34.0, 35.0 to 32.0), 1.8, 2.8, 0.35, swell = 0.1)
}

/**
 * Sparkle ✨ — a large 4-point star with two smaller ones beside it.
 */
fun m_sparkle(c: InkCtx, t: DreamTone) {
    wash(c, t, star4(42.0, 60.0, 31.0, 0.14), 0.85, mWarm)
    solid(c, t, star4(42.0, 60.0, 31.0, 0.14), 0.9, 2.0)
    wash(c, t, star4(76.0, 27.0, 15.0, 0.14), 0.9, mWarm)
    solid(c, t, star4(76.0, 27.0, 15.0, 0.14), 0.9, 1.8)
    // The smallest star gets only the solid mark, with no wash under it.
    solid(c, t, star4(22.0, 23.0, 8.0, 0.14), 0.88, 1.6)
}

/**
 * Tiger 🐯 — a face: ears, head, stripes, muzzle, nose, mouth and whiskers,
 * with brush stripes repeated on both cheeks.
 */
fun m_tiger(c: InkCtx, t: DreamTone) {
    // The ears are painted before the head so the head wash lies over their bases.
    val leftEar = ring(24.0, 26.0, 10.0)
    wash(c, t, leftEar, 0.75, mWarm)
    pen(c, t, ring(24.0, 26.0, 10.0), w = 4.4)
    wash(c, t, ring(24.0, 27.0, 4.4), 0.8, mRose, 1.0)
    wash(c, t, ring(76.0, 26.0, 10.0), 0.75, mWarm)
    pen(c, t, ring(76.0, 26.0, 10.0), w = 4.4)
    wash(c, t, ring(76.0, 27.0, 4.4), 0.8, mRose, 1.0)
    wash(c, t, ellipse(P(50.0, 56.0), 35.0, 31.0), 0.8, mWarm)
    pen(c, t, ellipse(P(50.0, 56.0), 35.0, 31.0), w = 5.0)
    brush(c, t, pts(40.0 to 28.0, 60.0 to 28.0), 4.0, 4.0, 0.9, swell = 0.1)
    brush(c, t, pts(43.0 to 35.0, 57.0 to 35.0), 3.6, 3.6, 0.9, swell = 0.1)
    brush(c, t, pts(50.0 to 24.0, 50.0 to 42.0), 3.6, 3.6, 0.9, swell = 0.05)
    // The cheek stripes mirror across x 50, pairing 17 with 83 and 26 with 74, as do the whiskers
    // and the eye dots.
    brush(c, t, pts(17.0 to 50.0, 26.0 to 53.0), 4.0, 2.0, 0.85, swell = 0.1)
    brush(c, t, pts(17.0 to 62.0, 26.0 to 61.0), 4.0, 2.0, 0.85, swell = 0.1)
    brush(c, t, pts(83.0 to 50.0, 74.0 to 53.0), 4.0, 2.0, 0.85, swell = 0.1)
    brush(c, t, pts(83.0 to 62.0, 74.0 to 61.0), 4.0, 2.0, 0.85, swell = 0.1)
    wash(c, t, ellipse(P(50.0, 72.0), 16.0, 11.0), 0.9, mWhite, 1.0)
    pen(c, t, ellipse(P(50.0, 72.0), 16.0, 11.0), w = 3.4, a = 0.7)
    dot(c, t, 36.0, 50.0, 3.4)
    dot(c, t, 64.0, 50.0, 3.4)
    tint(c, t, poly(pts(44.0 to 63.0, 56.0 to 63.0, 50.0 to 70.0), closed = true), mRouge, 0.82)
    // This line starts at the nose triangle's tip (50, 70) and ends at (50, 76), where the two
    // mouth curves meet.
    pen(c, t, path { q ->
        q.move(P(50.0, 70.0))
        q.addLine(P(50.0, 76.0))
    }, w = 3.0, a = 0.8)
    pen(c, t, path { q ->
        q.move(P(40.0, 78.0))
        // Each half of the mouth dips to about y 79.5 at its middle, between ends at y 78 and y
        // 76.
        q.addQuadCurve(P(50.0, 76.0), P(45.0, 82.0))
        q.addQuadCurve(P(60.0, 78.0), P(55.0, 82.0))
    }, w = 3.0, a = 0.8)
    brush(c, t, pts(22.0 to 68.0, 8.0 to 64.0), 2.0, 1.2, 0.5, swell = 0.0)
    brush(c, t, pts(78.0 to 68.0, 92.0 to 64.0), 2.0, 1.2, 0.5, swell = 0.0)
}
