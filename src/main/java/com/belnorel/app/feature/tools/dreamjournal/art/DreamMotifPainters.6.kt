package com.belnorel.app.feature.tools.dreamjournal.art

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB

// This file holds one part of the motif painters: the sun haze, waves, blood, tear and boat
// motifs, each drawn with washes, brushes and pen strokes on the ink context.


fun m_sunhaze(c: InkCtx, t: DreamTone) {
    // Un halo clair qui s'évanouit, majorité d'espace vide.
    val halo = listOf(30.0 to 62.0, 30.25 to 58.87, 30.98 to 55.82, 32.18 to 52.92, 33.82 to 50.24,
        35.86 to 47.86, 38.24 to 45.82, 40.92 to 44.18, 43.82 to 42.98, 46.87 to 42.25,
        50.0 to 42.0, 53.13 to 42.25, 56.18 to 42.98, 59.08 to 44.18, 61.76 to 45.82,
        64.14 to 47.86, 66.18 to 50.24, 67.82 to 52.92, 69.02 to 55.82, 69.75 to 58.87,
        70.0 to 62.0)
    // The halo points trace a half circle of radius 20 around (50, 62), from x 30 to 70 with the
    // top at y 42. Repeating the start point closes the fill along the baseline.
    wash(c, t, poly(pts(*halo.toTypedArray(), 30.0 to 62.0), true), 0.9, mWarm)
    // Only the arc gets a brush stroke, so the baseline chord stays unoutlined.
    brush(c, t, pts(*halo.toTypedArray()), 5.2, 5.2, 0.9, 0.12)
    // Rayons très légers, espacés.
    brush(c, t, pts(23.69 to 52.42, 14.29 to 49.0), 4.6, 3.2, 0.82, 0.0)
    brush(c, t, pts(33.94 to 39.06, 28.2 to 30.87), 4.6, 3.2, 0.82, 0.0)
    brush(c, t, pts(50.0 to 34.0, 50.0 to 24.0), 4.6, 3.2, 0.82, 0.0)
    brush(c, t, pts(66.06 to 39.06, 71.8 to 30.87), 4.6, 3.2, 0.82, 0.0)
    brush(c, t, pts(76.31 to 52.42, 85.71 to 49.0), 4.6, 3.2, 0.82, 0.0)
    // Horizon des terres.
    brush(c, t, pts(8.0 to 66.0, 50.0 to 67.0, 92.0 to 66.0), 3.2, 5.2, 0.9, 0.3)
    brush(c, t, pts(26.0 to 80.0, 50.0 to 80.5, 74.0 to 80.0), 2.2, 4.4, 0.7, 0.3)
}

fun m_waves(c: InkCtx, t: DreamTone) {
    // Each pair gives a baseline y and the per-row value for brush. Crests sit 12 above the
    // baseline every 29 units.
    for (hb in listOf(40.0 to 0.9, 60.0 to 1.0, 80.0 to 0.8)) {
        val p = pts(6.0 to hb.first, 20.5 to (hb.first - 12.0), 35.0 to hb.first,
            49.5 to (hb.first - 12.0), 64.0 to hb.first, 78.5 to (hb.first - 12.0),
            93.0 to hb.first)
        brush(c, t, p, 2.4, 5.6, hb.second, 0.25)
    }
}

fun m_blood(c: InkCtx, t: DreamTone) {
    val d = path { q ->
        q.move(P(50.0, 8.0))
        // The first control point equals the tip, which keeps the top of the drop pointed.
        q.addCurve(P(18.0, 64.0), P(50.0, 8.0), P(18.0, 46.0))
        q.addCurve(P(50.0, 92.0), P(18.0, 82.0), P(32.0, 92.0))
        q.addCurve(P(82.0, 64.0), P(68.0, 92.0), P(82.0, 82.0))
        q.addCurve(P(50.0, 8.0), P(82.0, 46.0), P(50.0, 8.0))
        q.closeSubpath()
    }
    wash(c, t, d, 0.9, mRose)
    // The outline is drawn last so it stays on top of both fills.
    tint(c, t, d, mRouge, 0.28)
    pen(c, t, d, 4.8)
    brush(c, t, pts(34.0 to 62.0, 36.0 to 72.0, 42.0 to 78.0), 3.0, 2.0, 0.5, 0.1)
}

fun m_tear(c: InkCtx, t: DreamTone) {
    // goutte : pleine, cernée d'un trait, avec un reflet et son ombre.
    val d = path { q ->
        q.move(P(50.0, 14.0))
        q.addCurve(P(26.0, 58.0), P(50.0, 14.0), P(26.0, 44.0))
        q.addCurve(P(50.0, 80.0), P(26.0, 72.0), P(36.0, 80.0))
        q.addCurve(P(74.0, 58.0), P(64.0, 80.0), P(74.0, 72.0))
        q.addCurve(P(50.0, 14.0), P(74.0, 44.0), P(50.0, 14.0))
        q.closeSubpath()
    }
    wash(c, t, d, 0.9, mBlue)
    pen(c, t, d, 4.8)
    brush(c, t, pts(38.0 to 56.0, 40.0 to 66.0, 46.0 to 71.0), 3.0, 2.0, 0.5, 0.1)
    // The shadow ellipse sits 8 below the bottom of the drop at y 80.
    pen(c, t, ellipse(P(50.0, 88.0), 24.0, 5.0), 3.0, 0.5)
}

fun m_boat(c: InkCtx, t: DreamTone) {
    val hull = path { q ->
        q.move(P(12.0, 68.0)); q.addLine(P(88.0, 68.0))
        q.addQuadCurve(P(62.0, 86.0), P(78.0, 86.0))
        q.addLine(P(36.0, 86.0))
        q.addQuadCurve(P(12.0, 68.0), P(22.0, 86.0))
        q.closeSubpath()
    }
    wash(c, t, hull, 0.9, mBark)
    pen(c, t, hull, 4.8)
    // voilure : une voile crème, une ocre, et le mât.
    val s1 = poly(pts(47.0 to 12.0, 47.0 to 62.0, 20.0 to 62.0), true)
    wash(c, t, s1, 0.95, mWhite); pen(c, t, poly(pts(47.0 to 12.0, 47.0 to 62.0, 20.0 to 62.0), true), 4.2)
    val s2 = poly(pts(54.0 to 24.0, 54.0 to 62.0, 82.0 to 62.0), true)
    wash(c, t, s2, 0.9, mOchre); pen(c, t, poly(pts(54.0 to 24.0, 54.0 to 62.0, 82.0 to 62.0), true), 4.2)
    // The mast ends at y 68, the deck line of the hull.
    brush(c, t, pts(50.0 to 6.0, 50.0 to 36.0, 50.0 to 68.0), 4.0, 4.0, 0.9, 0.05)
    brush(c, t, pts(4.0 to 94.0, 30.0 to 90.0, 54.0 to 94.0, 80.0 to 90.0, 96.0 to 93.0), 2.0, 4.0, 0.6, 0.3)
}
