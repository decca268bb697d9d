package com.belnorel.app.feature.tools.dreamjournal.art

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB


/** El Ábaco — a frame with a crossbar, five rods and warm beads. */
fun m_abacus(c: InkCtx, t: DreamTone) {
    // The frame is filled before it is outlined, so the 5.0 pen stroke sits on top of the bark
    // wash. The crossbar below runs from 14 to 86, so the frame is read as 72 wide starting at 14.
    wash(c, t, rect(14.0, 14.0, 72.0, 72.0, r=4.0), a = 0.80, col = mBark)
    pen(c, t, rect(14.0, 14.0, 72.0, 72.0, r=4.0), w = 5.0)
    // The crossbar at y 38 lies between the lowest edge of the upper beads (32 + 4.6 = 36.6) and
    // the highest edge of the lower beads (46 - 4.6 = 41.4). Moving it or any bead can make them
    // overlap.
    pen(c, t, poly(pts(14.0 to 38.0, 86.0 to 38.0), closed = false), w = 3.6, a = 0.9)
    // The rods are 12 apart at x 26, 38, 50, 62 and 74, and they stop 2 inside the frame at 16 and
    // 84. Every bead's centre x must match one of these rods.
    brush(
        c, t,
        pts(
            26.0 to 16.0,
            26.0 to 50.0,
            26.0 to 84.0,
        ), w0 = 2.2, w1 = 2.2, al = 0.8, swell = 0.0,
    )
    brush(
        c, t,
        pts(
            38.0 to 16.0,
            38.0 to 50.0,
            38.0 to 84.0,
        ), w0 = 2.2, w1 = 2.2, al = 0.8, swell = 0.0,
    )
    brush(
        c, t,
        pts(
            50.0 to 16.0,
            50.0 to 50.0,
            50.0 to 84.0,
        ), w0 = 2.2, w1 = 2.2, al = 0.8, swell = 0.0,
    )
    brush(
        c, t,
        pts(
            62.0 to 16.0,
            62.0 to 50.0,
            62.0 to 84.0,
        ), w0 = 2.2, w1 = 2.2, al = 0.8, swell = 0.0,
    )
    brush(
        c, t,
        pts(
            74.0 to 16.0,
            74.0 to 50.0,
            74.0 to 84.0,
        ), w0 = 2.2, w1 = 2.2, al = 0.8, swell = 0.0,
    )
    // Beads are painted after the rods so they cover the rod beneath them. Each bead is washed,
    // then outlined with the same ellipse, so both calls must change together. The first five
    // beads sit above the crossbar, and the rest sit below it, two per rod.
    wash(c, t, ellipse(P(26.0, 30.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(26.0, 30.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(38.0, 30.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(38.0, 30.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(50.0, 32.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(50.0, 32.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(62.0, 28.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(62.0, 28.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(74.0, 30.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(74.0, 30.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(26.0, 52.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(26.0, 52.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(26.0, 72.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(26.0, 72.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(38.0, 46.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(38.0, 46.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(38.0, 70.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(38.0, 70.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(50.0, 54.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(50.0, 54.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(50.0, 74.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(50.0, 74.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(62.0, 50.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(62.0, 50.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(62.0, 68.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(62.0, 68.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(74.0, 58.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(74.0, 58.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(74.0, 76.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(74.0, 76.0), 6.5, 4.6), a = 0.8, edge = 1.2)
}

/** El Sonido — eight equaliser bars. */
fun m_sound(c: InkCtx, t: DreamTone) {
    // The bars are 11.2 apart from x 11 to 89.4, and each is symmetric about y 50. Its half-height
    // is the distance from 50 to either end, for example 7 for this bar and 32 for the fifth. Keep
    // the middle point at 50.
    brush(
        c, t,
        pts(
            11.0 to 43.0,
            11.0 to 50.0,
            11.0 to 57.0,
        ), w0 = 5.4, w1 = 5.4, al = 0.88, swell = 0.1,
    )
    brush(
        c, t,
        pts(
            22.2 to 35.0,
            22.2 to 50.0,
            22.2 to 65.0,
        ), w0 = 5.4, w1 = 5.4, al = 0.88, swell = 0.1,
    )
    brush(
        c, t,
        pts(
            33.4 to 24.0,
            33.4 to 50.0,
            33.4 to 76.0,
        ), w0 = 5.4, w1 = 5.4, al = 0.88, swell = 0.1,
    )
    brush(
        c, t,
        pts(
            44.6 to 32.0,
            44.6 to 50.0,
            44.6 to 68.0,
        ), w0 = 5.4, w1 = 5.4, al = 0.88, swell = 0.1,
    )
    brush(
        c, t,
        pts(
            55.8 to 18.0,
            55.8 to 50.0,
            55.8 to 82.0,
        ), w0 = 5.4, w1 = 5.4, al = 0.88, swell = 0.1,
    )
    brush(
        c, t,
        pts(
            67.0 to 36.0,
            67.0 to 50.0,
            67.0 to 64.0,
        ), w0 = 5.4, w1 = 5.4, al = 0.88, swell = 0.1,
    )
    brush(
        c, t,
        pts(
            78.2 to 27.0,
            78.2 to 50.0,
            78.2 to 73.0,
        ), w0 = 5.4, w1 = 5.4, al = 0.88, swell = 0.1,
    )
    brush(
        c, t,
        pts(
            89.4 to 40.0,
            89.4 to 50.0,
            89.4 to 60.0,
        ), w0 = 5.4, w1 = 5.4, al = 0.88, swell = 0.1,
    )
}

/** El Diente — an ivory tooth with a glint. */
fun m_tooth(c: InkCtx, t: DreamTone) {
    // white fill
    wash(c, t, path { q -> q.move(P(24.0, 30.0)); q.addQuadCurve(P(44.0, 18.0), P(24.0, 12.0)); q.addQuadCurve(P(56.0, 18.0), P(50.0, 20.0)); q.addQuadCurve(P(76.0, 30.0), P(76.0, 12.0)); q.addQuadCurve(P(68.0, 58.0), P(76.0, 48.0)); q.addQuadCurve(P(58.0, 90.0), P(66.0, 88.0)); q.addQuadCurve(P(50.0, 72.0), P(52.0, 90.0)); q.addQuadCurve(P(42.0, 90.0), P(48.0, 90.0)); q.addQuadCurve(P(32.0, 58.0), P(34.0, 88.0)); q.addQuadCurve(P(24.0, 30.0), P(24.0, 48.0)); q.closeSubpath() }, a = 0.95, col = mWhite)
    // contour
    pen(c, t, path { q -> q.move(P(24.0, 30.0)); q.addQuadCurve(P(44.0, 18.0), P(24.0, 12.0)); q.addQuadCurve(P(56.0, 18.0), P(50.0, 20.0)); q.addQuadCurve(P(76.0, 30.0), P(76.0, 12.0)); q.addQuadCurve(P(68.0, 58.0), P(76.0, 48.0)); q.addQuadCurve(P(58.0, 90.0), P(66.0, 88.0)); q.addQuadCurve(P(50.0, 72.0), P(52.0, 90.0)); q.addQuadCurve(P(42.0, 90.0), P(48.0, 90.0)); q.addQuadCurve(P(32.0, 58.0), P(34.0, 88.0)); q.addQuadCurve(P(24.0, 30.0), P(24.0, 48.0)); q.closeSubpath() }, w = 4.8)
    // glint
    brush(c, t, pts(34.0 to 28.0, 36.0 to 38.0), w0 = 3.0, w1 = 2.0, al = 0.4, swell = 0.1)
}
