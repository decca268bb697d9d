package com.belnorel.app.feature.tools.dreamjournal.art

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB

// Wash colours used by the motif painters.

fun m_flower(c: InkCtx, t: DreamTone) {
    brush(c, t, pts(50.0 to 66.0, 52.0 to 80.0, 50.0 to 94.0), 4.6, 4.0, 0.88, 0.1)
    tint(c, t, path { q ->
        q.move(P(52.0, 82.0))
        q.addCurve(P(84.0, 82.0), P(66.0, 74.0), P(78.0, 76.0))
        q.addCurve(P(52.0, 84.0), P(74.0, 90.0), P(62.0, 90.0))
        q.closeSubpath()
    }, mGreen, 0.85)
    // Five petals around the centre, each washed and then outlined.
    wash(c, t, ellipse(P(50.0, 21.0), 11.5, 15.0), 0.9, mRose)
    pen(c, t, ellipse(P(50.0, 21.0), 11.5, 15.0), 3.4, 0.85)
    // Petal centres sit 19 from (50, 40), 72° apart; the last ellipse argument steps by about 1.26
    // (2π/5) so each petal's long axis points at the centre.
    wash(c, t, ellipse(P(68.07, 34.13), 11.5, 15.0, 1.26), 0.9, mRose)
    pen(c, t, ellipse(P(68.07, 34.13), 11.5, 15.0, 1.26), 3.4, 0.85)
    wash(c, t, ellipse(P(61.17, 55.37), 11.5, 15.0, 2.51), 0.9, mRose)
    pen(c, t, ellipse(P(61.17, 55.37), 11.5, 15.0, 2.51), 3.4, 0.85)
    wash(c, t, ellipse(P(38.83, 55.37), 11.5, 15.0, 3.77), 0.9, mRose)
    pen(c, t, ellipse(P(38.83, 55.37), 11.5, 15.0, 3.77), 3.4, 0.85)
    wash(c, t, ellipse(P(31.93, 34.13), 11.5, 15.0, 5.03), 0.9, mRose)
    pen(c, t, ellipse(P(31.93, 34.13), 11.5, 15.0, 5.03), 3.4, 0.85)
    tint(c, t, ring(50.0, 40.0, 8.0), mWarm, 0.95)
    dot(c, t, 50.0, 40.0, 3.0, 0.8)
    // These five dots sit 7 from (50, 40), inside the radius-8 centre ring.
    dot(c, t, 54.11, 34.34, 1.3, 0.7)
    dot(c, t, 56.66, 42.16, 1.3, 0.7)
    dot(c, t, 50.0, 47.0, 1.3, 0.7)
    dot(c, t, 43.34, 42.16, 1.3, 0.7)
    dot(c, t, 45.89, 34.34, 1.3, 0.7)
}

fun m_mountain(c: InkCtx, t: DreamTone) {
    wash(c, t, poly(pts(28.0 to 82.0, 60.0 to 24.0, 94.0 to 82.0), true), 0.7, mMist)
    // Only the right slope is inked, because the left slope runs behind the nearer peak painted
    // next.
    pen(c, t, poly(pts(60.0 to 24.0, 94.0 to 82.0), false), 4.2, 0.7)
    wash(c, t, path { q ->
        q.move(P(6.0, 82.0))
        q.addLine(P(34.0, 38.0))
        q.addQuadCurve(P(46.0, 46.0), P(40.0, 48.0))
        q.addLine(P(70.0, 82.0))
        q.closeSubpath()
    }, 0.9, mOchre)
    // This outline must trace the same path as the wash above, or ink and colour drift apart.
    pen(c, t, path { q ->
        q.move(P(6.0, 82.0))
        q.addLine(P(34.0, 38.0))
        q.addQuadCurve(P(46.0, 46.0), P(40.0, 48.0))
        q.addLine(P(70.0, 82.0))
        q.closeSubpath()
    }, 4.8)
    pen(c, t, poly(pts(34.0 to 38.0, 28.0 to 50.0, 34.0 to 56.0, 40.0 to 50.0, 46.0 to 46.0), false), 3.0, 0.6)
    brush(c, t, pts(8.0 to 88.0, 50.0 to 88.6, 92.0 to 88.0), 2.4, 4.4, 0.8, 0.3)
}

fun m_moon(c: InkCtx, t: DreamTone) {
    wash(c, t, crescent(P(40.0, 56.0), 33.0, P(60.0, 42.0), 28.0), 0.8, mWarm)
    pen(c, t, crescent(P(40.0, 56.0), 33.0, P(60.0, 42.0), 28.0), 4.8)
    solid(c, t, star4(78.0, 26.0, 12.0, 0.16), 0.88, 1.6)
    solid(c, t, star4(88.0, 54.0, 6.0, 0.16), 0.85, 1.4)
    // The large star is washed after its solid fill, so the colour sits over the ink.
    wash(c, t, star4(78.0, 26.0, 12.0, 0.16), 0.7, mWarm)
}

fun m_sun(c: InkCtx, t: DreamTone) {
    wash(c, t, ring(50.0, 50.0, 16.0), 0.9, mWarm)
    pen(c, t, ring(50.0, 50.0, 16.0), 5.2)
    // Eight rays around the disc.
    brush(c, t, pts(77.0 to 50.0, 90.0 to 50.0), 5.0, 3.4, 0.86, 0.0)
    // Rays run from radius 27 to 40 about (50, 50), e.g. 50 + 27·cos45° ≈ 69.09, leaving a gap of
    // 11 outside the radius-16 disc.
    brush(c, t, pts(69.09 to 69.09, 78.28 to 78.28), 5.0, 3.4, 0.86, 0.0)
    brush(c, t, pts(50.0 to 77.0, 50.0 to 90.0), 5.0, 3.4, 0.86, 0.0)
    brush(c, t, pts(30.91 to 69.09, 21.72 to 78.28), 5.0, 3.4, 0.86, 0.0)
    brush(c, t, pts(23.0 to 50.0, 10.0 to 50.0), 5.0, 3.4, 0.86, 0.0)
    brush(c, t, pts(30.91 to 30.91, 21.72 to 21.72), 5.0, 3.4, 0.86, 0.0)
    brush(c, t, pts(50.0 to 23.0, 50.0 to 10.0), 5.0, 3.4, 0.86, 0.0)
    brush(c, t, pts(69.09 to 30.91, 78.28 to 21.72), 5.0, 3.4, 0.86, 0.0)
}

fun m_star(c: InkCtx, t: DreamTone) {
    // Points alternate between radius 36 and 15.5 about (50, 54), e.g. 54 − 36 = 18 for the top
    // tip. The fill and outline lists must stay identical.
    wash(c, t, poly(pts(50.0 to 18.0, 59.11 to 41.46, 84.24 to 42.88, 64.74 to 58.79, 71.16 to 83.12, 50.0 to 69.5, 28.84 to 83.12, 35.26 to 58.79, 15.76 to 42.88, 40.89 to 41.46), true), 0.9, mWarm)
    pen(c, t, poly(pts(50.0 to 18.0, 59.11 to 41.46, 84.24 to 42.88, 64.74 to 58.79, 71.16 to 83.12, 50.0 to 69.5, 28.84 to 83.12, 35.26 to 58.79, 15.76 to 42.88, 40.89 to 41.46), true), 4.8)
    solid(c, t, star4(82.0, 16.0, 7.0, 0.16), 0.8, 1.2)
    dot(c, t, 16.0, 20.0, 2.6, 0.7)
    dot(c, t, 88.0, 74.0, 2.2, 0.6)
}

fun m_rain(c: InkCtx, t: DreamTone) {
    wash(c, t, path { q ->
        q.move(P(24.0, 60.0))
        q.addCurve(P(26.0, 36.0), P(6.0, 60.0), P(6.0, 36.0))
        q.addCurve(P(66.0, 30.0), P(26.0, 14.0), P(58.0, 10.0))
        q.addCurve(P(76.0, 60.0), P(88.0, 24.0), P(96.0, 58.0))
        q.closeSubpath()
    }, 0.85, mMist)
    // This outline repeats the cloud wash path and must change with it.
    pen(c, t, path { q ->
        q.move(P(24.0, 60.0))
        q.addCurve(P(26.0, 36.0), P(6.0, 60.0), P(6.0, 36.0))
        q.addCurve(P(66.0, 30.0), P(26.0, 14.0), P(58.0, 10.0))
        q.addCurve(P(76.0, 60.0), P(88.0, 24.0), P(96.0, 58.0))
        q.closeSubpath()
    }, 4.8)
    // Rain streaks below the cloud.
    brush(c, t, pts(32.0 to 62.0, 28.0 to 74.0, 25.0 to 82.0), 4.2, 1.8, 0.85, 0.05)
    brush(c, t, pts(50.0 to 62.0, 46.0 to 74.0, 43.0 to 82.0), 4.2, 1.8, 0.85, 0.05)
    brush(c, t, pts(68.0 to 62.0, 64.0 to 74.0, 61.0 to 82.0), 4.2, 1.8, 0.85, 0.05)
    // These two streaks are shorter and fainter to read as further back.
    brush(c, t, pts(56.0 to 76.0, 53.0 to 84.0, 51.0 to 90.0), 3.6, 1.6, 0.75, 0.05)
    brush(c, t, pts(74.0 to 66.0, 71.0 to 76.0, 69.0 to 84.0), 3.6, 1.6, 0.75, 0.05)
}
