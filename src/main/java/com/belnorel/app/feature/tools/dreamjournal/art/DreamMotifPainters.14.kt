package com.belnorel.app.feature.tools.dreamjournal.art

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB


/** شبح */
fun m_spirit(c: InkCtx, t: DreamTone) {
    val body =
        path { q ->
            q.move(P(22.0, 90.0)); q.addLine(P(22.0, 46.0)); q.addCurve(P(78.0, 46.0), P(22.0, 12.0), P(78.0, 12.0)); q.addLine(P(78.0, 90.0))
            // The hem runs back from x 78 to 22 in 16-unit scallops, with control points
            // alternating between above and below y 90.
            q.addQuadCurve(P(62.0, 90.0), P(70.0, 78.0)); q.addQuadCurve(P(46.0, 90.0), P(54.0, 102.0)); q.addQuadCurve(P(30.0, 90.0), P(38.0, 78.0)); q.addQuadCurve(P(22.0, 90.0), P(26.0, 96.0)); q.closeSubpath()
        }
    wash(c, t, body, 0.9, mMist)
    solid(c, t, body, 0.1, 0.0)
    pen(c, t, body, 4.8)
    wash(c, t, ellipse(P(40.0, 44.0), 7.0, 9.0), 0.9, mWhite, 1.0)
    // The eye is drawn after the white wash, so the white shows only as a rim 2 units above it.
    solid(c, t, ellipse(P(40.0, 46.0), 5.5, 8.0), 0.88, 0.0)
    solid(c, t, ellipse(P(60.0, 46.0), 5.5, 8.0), 0.88, 0.0)
    solid(c, t, ellipse(P(50.0, 66.0), 5.0, 7.0), 0.80, 0.0)
    // ذراعان باهتان
    brush(c, t, pts(12.0 to 56.0, 22.0 to 60.0), 2.4, 2.4, 0.5, 0.0)
    brush(c, t, pts(78.0 to 60.0, 88.0 to 56.0), 2.4, 2.4, 0.5, 0.0)
}

/** نعش */
fun m_coffin(c: InkCtx, t: DreamTone) {
    val outline =
        pts(38.0 to 8.0, 62.0 to 8.0, 80.0 to 32.0, 64.0 to 92.0, 36.0 to 92.0, 20.0 to 32.0)
    wash(c, t, poly(outline, true), 0.85, mBark)
    pen(c, t, poly(outline, true), 5.0)
    pen(c, t, poly(pts(42.0 to 20.0, 58.0 to 20.0, 68.0 to 36.0, 58.0 to 78.0, 42.0 to 78.0, 32.0 to 36.0), true), 2.6, 0.55)
    brush(c, t, pts(24.0 to 34.0, 76.0 to 34.0), 2.4, 2.4, 0.45, 0.0)
    // وردة من حلقات
    tint(c, t, ring(50.0, 52.0, 7.0), mWhite, 0.85)
    // The six petals sit 6.4 from the centre (50, 52) at 60° steps; for example 53.2 = 50 +
    // 6.4·cos 60° and 57.54 ≈ 52 + 6.4·sin 60°.
    tint(c, t, ring(56.4, 52.0, 3.4), mWhite, 0.8)
    tint(c, t, ring(53.2, 57.54, 3.4), mWhite, 0.8)
    tint(c, t, ring(46.8, 57.54, 3.4), mWhite, 0.8)
    tint(c, t, ring(43.6, 52.0, 3.4), mWhite, 0.8)
    tint(c, t, ring(46.8, 46.46, 3.4), mWhite, 0.8)
    tint(c, t, ring(53.2, 46.46, 3.4), mWhite, 0.8)
    // The red centre comes last so it lies over the white rings.
    tint(c, t, ring(50.0, 52.0, 2.6), mRouge, 0.8)
    // خط الأرض
    brush(c, t, pts(8.0 to 94.0, 50.0 to 94.6, 92.0 to 94.0), 2.4, 3.4, 0.6, 0.3)
}

/** جسر */
fun m_bridge(c: InkCtx, t: DreamTone) {
    // The control point (50, 22) puts the curve's peak at y 38, which is (54 + 2·22 + 54) / 4.
    wash(c, t, path { q -> q.move(P(6.0, 54.0)); q.addQuadCurve(P(94.0, 54.0), P(50.0, 22.0)); q.addLine(P(94.0, 74.0)); q.addLine(P(6.0, 74.0)); q.closeSubpath() }, 0.85, mStone)
    brush(c, t, pts(6.0 to 54.0, 50.0 to 32.0, 94.0 to 54.0), 5.0, 5.0, 0.9, 0.1)
    pen(c, t, poly(pts(6.0 to 54.0, 6.0 to 74.0), false), 4.6)
    pen(c, t, poly(pts(94.0 to 54.0, 94.0 to 74.0), false), 4.6)
    pen(c, t, poly(pts(6.0 to 74.0, 94.0 to 74.0), false), 4.6)
    // The fill is closed, but the outline below stays open, so no line crosses the arch base.
    wash(c, t, poly(arcPts(50.0, 74.0, 22.0, 24.0, 180.0, 360.0, 28.0), true), 0.90, mSky, 1.0)
    pen(c, t, poly(arcPts(50.0, 74.0, 22.0, 24.0, 180.0, 360.0, 28.0), false), 4.6)
    // خطوط قصيرة عمودية على الجسر
    brush(c, t, pts(24.0 to 51.28, 24.0 to 59.28), 3.0, 3.0, 0.7, 0.0)
    brush(c, t, pts(38.0 to 47.36, 38.0 to 55.36), 3.0, 3.0, 0.7, 0.0)
    brush(c, t, pts(62.0 to 47.36, 62.0 to 55.36), 3.0, 3.0, 0.7, 0.0)
    brush(c, t, pts(76.0 to 51.28, 76.0 to 59.28), 3.0, 3.0, 0.7, 0.0)
    // خطوط متموّجة تحت الجسر
    brush(c, t, pts(6.0 to 86.0, 22.0 to 83.0, 40.0 to 87.0, 60.0 to 83.0, 78.0 to 87.0, 94.0 to 84.0), 3.0, 3.0, 0.6, 0.2)
    brush(c, t, pts(18.0 to 94.0, 36.0 to 92.0, 56.0 to 95.0, 82.0 to 92.0), 2.0, 2.0, 0.4, 0.2)
}

/** بئر */
fun m_well(c: InkCtx, t: DreamTone) {
    // The posts start under the roof base at y 28 and end inside the rim, whose top is at 76 − 13
    // = 63.
    brush(c, t, pts(26.0 to 70.0, 26.0 to 26.0), 5.6, 5.6, 0.9, 0.05)
    brush(c, t, pts(74.0 to 70.0, 74.0 to 26.0), 5.6, 5.6, 0.9, 0.05)
    val roof = pts(14.0 to 28.0, 50.0 to 8.0, 86.0 to 28.0)
    wash(c, t, poly(roof, true), 0.8, mBark)
    // These points must match `roof`.
    pen(c, t, poly(pts(14.0 to 28.0, 50.0 to 8.0, 86.0 to 28.0), true), 4.6)
    // The rope ends at y 52, the bucket's top edge.
    pen(c, t, poly(pts(50.0 to 20.0, 50.0 to 52.0), false), 2.0, 0.7)
    val bucket = pts(43.0 to 52.0, 57.0 to 52.0, 55.0 to 64.0, 45.0 to 64.0)
    wash(c, t, poly(bucket, true), 0.85, mBark)
    pen(c, t, poly(pts(43.0 to 52.0, 57.0 to 52.0, 55.0 to 64.0, 45.0 to 64.0), true), 3.6)
    wash(c, t, ellipse(P(50.0, 76.0), 34.0, 13.0), 0.85, mStone)
    pen(c, t, ellipse(P(50.0, 76.0), 34.0, 13.0), 5.0)
    solid(c, t, ellipse(P(50.0, 77.0), 24.0, 8.0), 0.82, 0.0)
    brush(c, t, pts(18.0 to 86.0, 22.0 to 92.0), 2.6, 2.6, 0.5, 0.0)
    brush(c, t, pts(78.0 to 92.0, 84.0 to 86.0), 2.6, 2.6, 0.5, 0.0)
}
