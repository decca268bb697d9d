package com.belnorel.app.feature.tools.dreamjournal.art

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB

// ── motif colours ───

// ── m_temple · A terraced temple: three tiers and a lampion ────
fun m_temple(c: InkCtx, t: DreamTone) {
    val cx = 50.0
    // the finial — a short upright stroke above the top roof
    brush(c, t, pts(cx to 4.0, cx to 16.0), 2.6, 1.6, 0.9, 0.10)
    // tier 1 — the top roof and its storey
    wash(c, t, path { q ->
        q.move(P(30.0, 32.0)); q.addQuadCurve(P(42.0, 20.0), P(36.0, 31.0)); q.addLine(P(58.0, 20.0))
        q.addQuadCurve(P(70.0, 32.0), P(64.0, 31.0)); q.closeSubpath()
    }, 0.85, mBark)
    // The outline reuses the fill's path, so edit both together. Drawing it after the wash keeps
    // the line on top of the fill.
    pen(c, t, path { q ->
        q.move(P(30.0, 32.0)); q.addQuadCurve(P(42.0, 20.0), P(36.0, 31.0)); q.addLine(P(58.0, 20.0))
        q.addQuadCurve(P(70.0, 32.0), P(64.0, 31.0)); q.closeSubpath()
    }, 4.2)
    // The storey's top (y 28) lies above the eaves (y 32). Drawn after the roof, it covers the
    // roof's bottom 4 units.
    wash(c, t, rect(40.0, 28.0, 20.0, 14.0, 1.0), 0.70, mOchre)
    pen(c, t, rect(40.0, 28.0, 20.0, 14.0, 1.0), 3.2, 0.8)
    // tier 2 — the middle storey
    wash(c, t, path { q ->
        q.move(P(22.0, 58.0)); q.addQuadCurve(P(34.0, 46.0), P(28.0, 57.0)); q.addLine(P(66.0, 46.0))
        q.addQuadCurve(P(78.0, 58.0), P(72.0, 57.0)); q.closeSubpath()
    }, 0.85, mBark)
    pen(c, t, path { q ->
        q.move(P(22.0, 58.0)); q.addQuadCurve(P(34.0, 46.0), P(28.0, 57.0)); q.addLine(P(66.0, 46.0))
        q.addQuadCurve(P(78.0, 58.0), P(72.0, 57.0)); q.closeSubpath()
    }, 4.2)
    // Each tier drops 26 (eaves at 32, 58, 84) and widens by 8 a side: roofs span 30–70, 22–78,
    // 14–86 and storeys 40–60, 34–66, 26–74.
    wash(c, t, rect(34.0, 54.0, 32.0, 14.0, 1.0), 0.70, mOchre)
    pen(c, t, rect(34.0, 54.0, 32.0, 14.0, 1.0), 3.2, 0.8)
    // tier 3 — the base, the widest
    wash(c, t, path { q ->
        q.move(P(14.0, 84.0)); q.addQuadCurve(P(26.0, 72.0), P(20.0, 83.0)); q.addLine(P(74.0, 72.0))
        q.addQuadCurve(P(86.0, 84.0), P(80.0, 83.0)); q.closeSubpath()
    }, 0.85, mBark)
    pen(c, t, path { q ->
        q.move(P(14.0, 84.0)); q.addQuadCurve(P(26.0, 72.0), P(20.0, 83.0)); q.addLine(P(74.0, 72.0))
        q.addQuadCurve(P(86.0, 84.0), P(80.0, 83.0)); q.closeSubpath()
    }, 4.2)
    wash(c, t, rect(26.0, 80.0, 48.0, 12.0, 1.0), 0.70, mOchre)
    pen(c, t, rect(26.0, 80.0, 48.0, 12.0, 1.0), 3.2, 0.8)
    // one lampion, the only warm thing
    tint(c, t, rect(45.0, 82.0, 10.0, 10.0, 4.0), mRouge, 0.82)
    // the ground line below the base
    brush(c, t, pts(10.0 to 96.0, cx to 96.6, 90.0 to 96.0), 2.4, 3.2, 0.7, 0.30)
}

// ── m_quake · Two split slabs of ground, falling stones and dust ───
fun m_quake(c: InkCtx, t: DreamTone) {
    // the left slab
    wash(c, t, poly(pts(4.0 to 52.0, 44.0 to 52.0, 40.0 to 64.0,
        48.0 to 76.0, 42.0 to 94.0, 4.0 to 94.0), true), 0.80, mStone)
    pen(c, t, poly(pts(4.0 to 52.0, 44.0 to 52.0, 40.0 to 64.0,
        48.0 to 76.0, 42.0 to 94.0, 4.0 to 94.0), true), 4.8)
    // the right slab, notched along its split edge
    wash(c, t, poly(pts(56.0 to 58.0, 96.0 to 58.0, 96.0 to 94.0, 54.0 to 94.0,
        60.0 to 80.0, 52.0 to 68.0), true), 0.80, mBark)
    // This slab's top sits 6 lower than the left one's (58 vs 52). The facing edges stay 8–12
    // apart, leaving the split open.
    pen(c, t, poly(pts(56.0 to 58.0, 96.0 to 58.0, 96.0 to 94.0, 54.0 to 94.0,
        60.0 to 80.0, 52.0 to 68.0), true), 4.8)
    // three falling stones, and motion strokes at either side
    solid(c, t, ring(46.0, 30.0, 4.0), 0.85, 1.0)
    // The stones shrink as they rise: radius 4 at y 30, 3.2 at y 20, 2.8 at y 14.
    solid(c, t, ring(58.0, 20.0, 3.2), 0.85, 1.0)
    solid(c, t, ring(38.0, 14.0, 2.8), 0.85, 1.0)
    brush(c, t, pts(14.0 to 40.0, 8.0 to 34.0, 14.0 to 28.0), 2.6, 2.6, 0.65, 0.20)
    // This mirrors the stroke above about x 50 (14↔86, 8↔92).
    brush(c, t, pts(86.0 to 46.0, 92.0 to 40.0, 86.0 to 34.0), 2.6, 2.6, 0.65, 0.20)
    // a faint dust stroke
    brush(c, t, pts(24.0 to 30.0, 18.0 to 24.0, 24.0 to 18.0), 2.0, 2.0, 0.45, 0.20)
}

// ── m_hair · Long strands of hair tied with a red bow
fun m_hair(c: InkCtx, t: DreamTone) {
    // the mass of hair behind
    wash(c, t, path { q ->
        q.move(P(40.0, 14.0)); q.addCurve(P(28.0, 94.0), P(10.0, 38.0), P(22.0, 70.0))
        q.addLine(P(74.0, 94.0)); q.addCurve(P(60.0, 14.0), P(80.0, 70.0), P(90.0, 38.0)); q.closeSubpath()
    }, 0.55, mBark)
    // five strands, three long and two short
    brush(c, t, pts(50.0 to 14.0, 36.0 to 34.0, 46.0 to 56.0, 34.0 to 76.0, 38.0 to 94.0), 5.0, 3.0, 0.9, 0.15)
    brush(c, t, pts(50.0 to 14.0, 50.0 to 38.0, 60.0 to 58.0, 52.0 to 76.0, 56.0 to 94.0), 5.0, 3.0, 0.9, 0.15)
    brush(c, t, pts(50.0 to 14.0, 64.0 to 34.0, 56.0 to 54.0, 68.0 to 74.0, 66.0 to 94.0), 5.0, 3.0, 0.9, 0.15)
    brush(c, t, pts(48.0 to 14.0, 26.0 to 36.0, 34.0 to 58.0, 24.0 to 78.0), 3.4, 1.6, 0.7, 0.15)
    brush(c, t, pts(52.0 to 14.0, 74.0 to 36.0, 68.0 to 60.0, 78.0 to 80.0), 3.4, 1.6, 0.7, 0.15)
    // the red bow — two loops and a knot
    tint(c, t, path { q ->
        q.move(P(50.0, 12.0)); q.addQuadCurve(P(34.0, 12.0), P(36.0, 2.0)); q.addQuadCurve(P(50.0, 14.0), P(36.0, 22.0)); q.closeSubpath()
    }, mRouge, 0.85)
    tint(c, t, path { q ->
        q.move(P(50.0, 12.0)); q.addQuadCurve(P(66.0, 12.0), P(64.0, 2.0)); q.addQuadCurve(P(50.0, 14.0), P(64.0, 22.0)); q.closeSubpath()
    }, mRouge, 0.85)
    // The knot is drawn last so it covers the strand roots near (50, 14) and the loop ends at (50,
    // 12).
    tint(c, t, ring(50.0, 14.0, 3.4), mRouge, 0.90)
}
