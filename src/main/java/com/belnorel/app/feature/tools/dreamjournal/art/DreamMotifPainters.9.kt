package com.belnorel.app.feature.tools.dreamjournal.art

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB








/**
 * Every coordinate in these painters lies within 0 to 100.
 */
fun m_blade(c: InkCtx, t: DreamTone) {
    wash(c, t, poly(pts(21.68 to 13.75, 36.6 to 19.86, 52.86 to 32.54, 65.96 to 47.68, 43.89 to 64.92, 32.37 to 48.55, 23.99 to 29.71), true), 0.95, mStone)
    pen(c, t, poly(pts(21.68 to 13.75, 36.6 to 19.86, 52.86 to 32.54, 65.96 to 47.68, 43.89 to 64.92, 32.37 to 48.55, 23.99 to 29.71), true), 4.8)
    brush(c, t, pts(49.31 to 55.61, 37.44 to 42.05, 29.17 to 28.21), 2.6, 1.6, 0.45, 0.2)
    wash(c, t, poly(pts(36.01 to 71.08, 73.84 to 41.53, 78.76 to 47.83, 40.94 to 77.38), true), 0.95, mOchre)
    pen(c, t, poly(pts(36.01 to 71.08, 73.84 to 41.53, 78.76 to 47.83, 40.94 to 77.38), true), 4.4)
    // The three points are evenly spaced, 8.62 across and 11.03 down per step.
    brush(c, t, pts(59.85 to 62.61, 68.47 to 73.64, 77.09 to 84.67), 10.0, 9.0, 0.92, 0.05)
}

fun m_coin(c: InkCtx, t: DreamTone) {
    wash(c, t, ring(50.0, 50.0, 38.0), 0.95, mOchre)
    pen(c, t, ring(50.0, 50.0, 38.0), 5.0)
    pen(c, t, ring(50.0, 50.0, 31.0), 2.6, 0.5)
    // The square spans 37 to 63 (37 + 26), centred on the ring centre of 50.
    wash(c, t, rect(37.0, 37.0, 26.0, 26.0, 2.0), 1.0, mWhite, 0.5)
    tint(c, t, rect(37.0, 37.0, 26.0, 26.0, 2.0), mWhite, 0.95)
    pen(c, t, rect(37.0, 37.0, 26.0, 26.0, 2.0), 4.2)
    // The ticks are mirrored about 50. Each runs 14 units, from 14 to 28 or from 72 to 86, and
    // stops 9 short of the square's edges at 37 and 63.
    brush(c, t, pts(50.0 to 14.0, 50.0 to 28.0), 3.0, 3.0, 0.55, 0.0)
    brush(c, t, pts(50.0 to 72.0, 50.0 to 86.0), 3.0, 3.0, 0.55, 0.0)
    brush(c, t, pts(14.0 to 50.0, 28.0 to 50.0), 3.0, 3.0, 0.55, 0.0)
    brush(c, t, pts(72.0 to 50.0, 86.0 to 50.0), 3.0, 3.0, 0.55, 0.0)
}

fun m_lamp(c: InkCtx, t: DreamTone) {
    wash(c, t, ellipse(P(50.0, 54.0), 28.0, 31.0), 0.95, mRose)
    tint(c, t, ellipse(P(50.0, 54.0), 28.0, 31.0), mRouge, 0.3)
    pen(c, t, ellipse(P(50.0, 54.0), 28.0, 31.0), 4.8)
    pen(c, t, ellipse(P(50.0, 54.0), 12.0, 31.0), 2.8, 0.6)
    // This line runs from 22 to 78, which is 50 ± 28, so it ends on the rim of the ellipse drawn
    // with first radius 28.
    pen(c, t, poly(pts(22.0 to 54.0, 78.0 to 54.0), false), 2.4, 0.4)
    wash(c, t, rect(36.0, 18.0, 28.0, 9.0, 2.0), 0.95, mBark)
    solid(c, t, rect(36.0, 18.0, 28.0, 9.0, 2.0), 0.85, 1.4)
    wash(c, t, rect(38.0, 82.0, 24.0, 8.0, 2.0), 0.95, mBark)
    solid(c, t, rect(38.0, 82.0, 24.0, 8.0, 2.0), 0.85, 1.4)
    // The top stroke ends at 18, the cap's top edge. The bottom stroke starts at 90, the base's
    // bottom edge (82 + 8).
    brush(c, t, pts(50.0 to 6.0, 50.0 to 12.0, 50.0 to 18.0), 3.0, 3.0, 0.9, 0.0)
    brush(c, t, pts(50.0 to 90.0, 50.0 to 94.0, 50.0 to 98.0), 3.0, 5.0, 0.9, 0.0)
}

fun m_flame(c: InkCtx, t: DreamTone) {
    wash(c, t, path { q ->
            q.move(P(50.0, 6.0))
            q.addCurve(P(80.0, 62.0), P(54.0, 24.0), P(80.0, 34.0))
            q.addCurve(P(50.0, 94.0), P(80.0, 82.0), P(66.0, 94.0))
            q.addCurve(P(20.0, 62.0), P(34.0, 94.0), P(20.0, 82.0))
            q.addCurve(P(36.0, 26.0), P(20.0, 46.0), P(30.0, 38.0))
            q.addCurve(P(48.0, 38.0), P(40.0, 36.0), P(44.0, 40.0))
            q.addCurve(P(50.0, 6.0), P(52.0, 28.0), P(48.0, 16.0))
            q.closeSubpath()
        }, 0.9, mWarm)
    // This outline is built three times in this function, for the wash, the tint and the pen. All
    // three copies must stay point-for-point identical, or the outline drifts off its fill.
    val flame = path { q ->
        q.move(P(50.0, 6.0))
        q.addCurve(P(80.0, 62.0), P(54.0, 24.0), P(80.0, 34.0))
        q.addCurve(P(50.0, 94.0), P(80.0, 82.0), P(66.0, 94.0))
        q.addCurve(P(20.0, 62.0), P(34.0, 94.0), P(20.0, 82.0))
        q.addCurve(P(36.0, 26.0), P(20.0, 46.0), P(30.0, 38.0))
        q.addCurve(P(48.0, 38.0), P(40.0, 36.0), P(44.0, 40.0))
        q.addCurve(P(50.0, 6.0), P(52.0, 28.0), P(48.0, 16.0))
        q.closeSubpath()
    }
    tint(c, t, flame, mRose, 0.35)
    pen(c, t, path { q ->
            q.move(P(50.0, 6.0))
            q.addCurve(P(80.0, 62.0), P(54.0, 24.0), P(80.0, 34.0))
            q.addCurve(P(50.0, 94.0), P(80.0, 82.0), P(66.0, 94.0))
            q.addCurve(P(20.0, 62.0), P(34.0, 94.0), P(20.0, 82.0))
            q.addCurve(P(36.0, 26.0), P(20.0, 46.0), P(30.0, 38.0))
            q.addCurve(P(48.0, 38.0), P(40.0, 36.0), P(44.0, 40.0))
            q.addCurve(P(50.0, 6.0), P(52.0, 28.0), P(48.0, 16.0))
            q.closeSubpath()
        }, 4.8)
    // The inner shape starts and closes at (50, 50). Its wash, tint and pen copies below must
    // match exactly.
    wash(c, t, path { q ->
            q.move(P(50.0, 50.0))
            q.addCurve(P(66.0, 76.0), P(52.0, 60.0), P(66.0, 64.0))
            q.addCurve(P(50.0, 90.0), P(66.0, 86.0), P(58.0, 90.0))
            q.addCurve(P(34.0, 76.0), P(42.0, 90.0), P(34.0, 86.0))
            q.addCurve(P(50.0, 50.0), P(34.0, 66.0), P(48.0, 60.0))
            q.closeSubpath()
        }, 0.95, mRose, 1.0)
    tint(c, t, path { q ->
            q.move(P(50.0, 50.0))
            q.addCurve(P(66.0, 76.0), P(52.0, 60.0), P(66.0, 64.0))
            q.addCurve(P(50.0, 90.0), P(66.0, 86.0), P(58.0, 90.0))
            q.addCurve(P(34.0, 76.0), P(42.0, 90.0), P(34.0, 86.0))
            q.addCurve(P(50.0, 50.0), P(34.0, 66.0), P(48.0, 60.0))
            q.closeSubpath()
        }, mRouge, 0.45)
    pen(c, t, path { q ->
            q.move(P(50.0, 50.0))
            q.addCurve(P(66.0, 76.0), P(52.0, 60.0), P(66.0, 64.0))
            q.addCurve(P(50.0, 90.0), P(66.0, 86.0), P(58.0, 90.0))
            q.addCurve(P(34.0, 76.0), P(42.0, 90.0), P(34.0, 86.0))
            q.addCurve(P(50.0, 50.0), P(34.0, 66.0), P(48.0, 60.0))
            q.closeSubpath()
        }, 2.6, 0.6)
}

fun m_box(c: InkCtx, t: DreamTone) {
    wash(c, t, rect(14.0, 34.0, 72.0, 54.0, 3.0), 0.9, mOchre)
    pen(c, t, rect(14.0, 34.0, 72.0, 54.0, 3.0), 4.8)
    // The lid covers y 22 to 38 and overlaps the body's top edge at 34 by 4 units. It is drawn
    // after the body.
    wash(c, t, rect(10.0, 22.0, 80.0, 16.0, 3.0), 0.95, mBark)
    pen(c, t, rect(10.0, 22.0, 80.0, 16.0, 3.0), 4.8)
    // The band spans x 43 to 57 and y 22 to 88, crossing both lid and body. The two lines below
    // trace its edges from 38, the lid's bottom.
    tint(c, t, rect(43.0, 22.0, 14.0, 66.0, 0.0), mWhite, 0.55)
    pen(c, t, poly(pts(43.0 to 38.0, 43.0 to 88.0), false), 2.6, 0.6)
    pen(c, t, poly(pts(57.0 to 38.0, 57.0 to 88.0), false), 2.6, 0.6)
    wash(c, t, rect(62.0, 58.0, 18.0, 14.0, 1.0), 1.0, mWhite, 0.5)
    tint(c, t, rect(62.0, 58.0, 18.0, 14.0, 1.0), mWhite, 0.95)
    pen(c, t, rect(62.0, 58.0, 18.0, 14.0, 1.0), 2.8, 0.8)
}
