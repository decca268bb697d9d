package com.belnorel.app.feature.tools.dreamjournal.art

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB

/* ── the ink palette ──────────────────────── */

private val roseInk = InkRGB("EDB5A3")
private val mistInk = InkRGB("BCD0DB")
private val stoneInk = InkRGB("D9D1C3")
private val skyInk = InkRGB("C9DCE6")
private val whiteInk = InkRGB("FBF8F0")

/** Car. */
fun m_car(c: InkCtx, t: DreamTone) {
    // The body outline below repeats this path point for point, so any edit to one must be made to
    // the other or the fill and outline will drift apart.
    wash(c, t, path { q ->
        q.move(P(6.0, 68.0)); q.addLine(P(6.0, 54.0)); q.addQuadCurve(P(14.0, 46.0), P(6.0, 47.0)); q.addLine(P(28.0, 44.0))
        q.addLine(P(38.0, 26.0)); q.addQuadCurve(P(46.0, 22.0), P(41.0, 22.0)); q.addLine(P(64.0, 22.0)); q.addQuadCurve(P(74.0, 28.0), P(70.0, 22.0))
        q.addLine(P(84.0, 46.0)); q.addQuadCurve(P(94.0, 58.0), P(94.0, 48.0)); q.addLine(P(94.0, 68.0)); q.closeSubpath()
    }, 0.90, roseInk)
    pen(c, t, path { q ->
        q.move(P(6.0, 68.0)); q.addLine(P(6.0, 54.0)); q.addQuadCurve(P(14.0, 46.0), P(6.0, 47.0)); q.addLine(P(28.0, 44.0))
        q.addLine(P(38.0, 26.0)); q.addQuadCurve(P(46.0, 22.0), P(41.0, 22.0)); q.addLine(P(64.0, 22.0)); q.addQuadCurve(P(74.0, 28.0), P(70.0, 22.0))
        q.addLine(P(84.0, 46.0)); q.addQuadCurve(P(94.0, 58.0), P(94.0, 48.0)); q.addLine(P(94.0, 68.0)); q.closeSubpath()
    }, 4.8)
    wash(c, t, poly(pts(36.0 to 44.0, 43.0 to 30.0, 50.0 to 30.0, 50.0 to 44.0), true), 0.90, skyInk)
    pen(c, t, poly(pts(36.0 to 44.0, 43.0 to 30.0, 50.0 to 30.0, 50.0 to 44.0), true), 3.2, 0.8)
    wash(c, t, poly(pts(56.0 to 30.0, 64.0 to 30.0, 72.0 to 44.0, 56.0 to 44.0), true), 0.90, skyInk)
    pen(c, t, poly(pts(56.0 to 30.0, 64.0 to 30.0, 72.0 to 44.0, 56.0 to 44.0), true), 3.2, 0.8)
    // The wheels come after the body. Each is radius 11 around y 70, spanning y 59 to 81, so it
    // straddles the body's bottom edge at y 68.
    wash(c, t, ring(27.0, 70.0, 11.0), 0.95, stoneInk)
    solid(c, t, ring(27.0, 70.0, 11.0), 0.85, 1.4)
    tint(c, t, ring(27.0, 70.0, 4.6), stoneInk, 0.9)
    wash(c, t, ring(73.0, 70.0, 11.0), 0.95, stoneInk)
    solid(c, t, ring(73.0, 70.0, 11.0), 0.85, 1.4)
    tint(c, t, ring(73.0, 70.0, 4.6), stoneInk, 0.9)
}

/** Airplane. */
fun m_plane(c: InkCtx, t: DreamTone) {
    // The wash and pen calls share identical point lists for each shape, so change both together.
    wash(c, t, poly(pts(40.82 to 36.89, 92.93 to 34.59, 97.51 to 41.15, 54.59 to 56.55, 25.43 to 91.62, 20.84 to 85.07), true), 0.90, mistInk)
    pen(c, t, poly(pts(40.82 to 36.89, 92.93 to 34.59, 97.51 to 41.15, 54.59 to 56.55, 25.43 to 91.62, 20.84 to 85.07), true), 4.4)
    wash(c, t, poly(pts(64.91 to 71.30, 87.69 to 72.44, 90.56 to 76.54, 71.80 to 81.13, 61.07 to 97.19, 58.20 to 93.09), true), 0.90, mistInk)
    pen(c, t, poly(pts(64.91 to 71.30, 87.69 to 72.44, 90.56 to 76.54, 71.80 to 81.13, 61.07 to 97.19, 58.20 to 93.09), true), 4.0)
    wash(c, t, ellipse(P(50.0, 50.0), 7.5, 40.0, -0.61), 0.95, whiteInk)
    pen(c, t, ellipse(P(50.0, 50.0), 7.5, 40.0, -0.61), 4.6)
    brush(c, t, pts(31.65 to 23.79, 38.53 to 33.62), 2.4, 2.4, 0.5, 0.0)
}

/** Train. */
fun m_train(c: InkCtx, t: DreamTone) {
    wash(c, t, rect(20.0, 10.0, 60.0, 68.0, 12.0), 0.90, mistInk)
    pen(c, t, rect(20.0, 10.0, 60.0, 68.0, 12.0), 5.0)
    wash(c, t, rect(28.0, 20.0, 44.0, 26.0, 5.0), 0.95, skyInk)
    pen(c, t, rect(28.0, 20.0, 44.0, 26.0, 5.0), 3.6, 0.85)
    // This divider spans the window's height (y 20 to 20+26) at x 50, the midpoint of its 28 to 72
    // width.
    pen(c, t, poly(pts(50.0 to 20.0, 50.0 to 46.0), false), 3.0, 0.7)
    dot(c, t, 32.0, 62.0, 4.4); dot(c, t, 68.0, 62.0, 4.4)
    pen(c, t, poly(pts(40.0 to 56.0, 60.0 to 56.0), false), 3.4, 0.8)
    brush(c, t, pts(26.0 to 82.0, 20.0 to 94.0), 3.6, 3.6, 0.9, 0.0)
    brush(c, t, pts(74.0 to 82.0, 80.0 to 94.0), 3.6, 3.6, 0.9, 0.0)
    brush(c, t, pts(10.0 to 90.0, 90.0 to 90.0), 3.0, 3.0, 0.8, 0.0)
    brush(c, t, pts(20.0 to 84.0, 80.0 to 84.0), 2.4, 2.4, 0.6, 0.0)
}

/** Bicycle. */
fun m_bike(c: InkCtx, t: DreamTone) {
    wash(c, t, ring(24.0, 64.0, 17.0), 0.50, stoneInk); pen(c, t, ring(24.0, 64.0, 17.0), 4.6); dot(c, t, 24.0, 64.0, 2.6)
    wash(c, t, ring(76.0, 64.0, 17.0), 0.50, stoneInk); pen(c, t, ring(76.0, 64.0, 17.0), 4.6); dot(c, t, 76.0, 64.0, 2.6)
    // The frame starts and ends at the wheel centres (24,64) and (76,64), so moving a wheel means
    // moving these points too.
    pen(c, t, poly(pts(24.0 to 64.0, 40.0 to 38.0, 66.0 to 40.0, 76.0 to 64.0), false), 4.4)
    pen(c, t, poly(pts(40.0 to 38.0, 47.0 to 64.0, 66.0 to 40.0), false), 4.4)
    pen(c, t, poly(pts(47.0 to 64.0, 24.0 to 64.0), false), 3.6, 0.8)
    brush(c, t, pts(32.0 to 33.0, 46.0 to 33.0), 4.0, 4.0, 0.9, 0.0)
    brush(c, t, pts(60.0 to 30.0, 72.0 to 32.0, 74.0 to 38.0), 4.0, 4.0, 0.9, 0.0)
    pen(c, t, poly(pts(66.0 to 40.0, 68.0 to 30.0), false), 3.4, 0.9)
}

/** Road. */
fun m_road(c: InkCtx, t: DreamTone) {
    // The road is 20 wide at y 22 (40 to 60) and 92 wide at y 92 (4 to 96). The pen edges below
    // reuse these corners.
    wash(c, t, poly(pts(40.0 to 22.0, 60.0 to 22.0, 96.0 to 92.0, 4.0 to 92.0), true), 0.85, stoneInk)
    pen(c, t, poly(pts(40.0 to 22.0, 4.0 to 92.0), false), 4.6)
    pen(c, t, poly(pts(60.0 to 22.0, 96.0 to 92.0), false), 4.6)
    // The centre dashes get longer and wider further down, following the road as it widens.
    brush(c, t, pts(50.0 to 28.0, 50.0 to 36.0), 2.4, 3.0, 0.85, 0.0)
    brush(c, t, pts(50.0 to 44.0, 50.0 to 56.0), 3.2, 4.0, 0.85, 0.0)
    brush(c, t, pts(50.0 to 66.0, 50.0 to 84.0), 4.4, 5.6, 0.85, 0.0)
    brush(c, t, pts(6.0 to 22.0, 40.0 to 22.6, 62.0 to 22.6, 94.0 to 22.0), 2.2, 3.6, 0.6, 0.3)
}
