package com.belnorel.app.feature.tools.dreamjournal.art

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB

// Motif painters for the dream journal, built from the shared primitives in DreamMotifPrimitives.

/** The dog — bark-coloured head and ears, white muzzle. */
fun m_dog(c: InkCtx, t: DreamTone) {
    val cx = 50.0
    val head = ellipse(P(50.0, 48.0), 24.0, 28.0)
    // The outline rebuilds `head`'s ellipse, so its centre and radii must stay matched.
    wash(c, t, head, 0.7, mBark); pen(c, t, ellipse(P(50.0, 48.0), 24.0, 28.0), 4.8)
    // ears
    wash(c, t, path { q ->
        q.move(P(30.0, 26.0)); q.addQuadCurve(P(10.0, 58.0), P(8.0, 26.0)); q.addQuadCurve(P(30.0, 48.0), P(24.0, 68.0)); q.closeSubpath()
    }, 0.85, mBark)
    // Repeats the wash path above exactly; edit both together or the outline drifts off the fill.
    solid(c, t, path { q ->
        q.move(P(30.0, 26.0)); q.addQuadCurve(P(10.0, 58.0), P(8.0, 26.0)); q.addQuadCurve(P(30.0, 48.0), P(24.0, 68.0)); q.closeSubpath()
    }, 0.5, 2.4)
    // Mirror of the left ear about x=50 (30→70, 10→90, 8→92, 24→76).
    wash(c, t, path { q ->
        q.move(P(70.0, 26.0)); q.addQuadCurve(P(90.0, 58.0), P(92.0, 26.0)); q.addQuadCurve(P(70.0, 48.0), P(76.0, 68.0)); q.closeSubpath()
    }, 0.85, mBark)
    solid(c, t, path { q ->
        q.move(P(70.0, 26.0)); q.addQuadCurve(P(90.0, 58.0), P(92.0, 26.0)); q.addQuadCurve(P(70.0, 48.0), P(76.0, 68.0)); q.closeSubpath()
    }, 0.5, 2.4)
    // white muzzle
    wash(c, t, ellipse(P(50.0, 64.0), 15.0, 12.0), 0.9, mWhite)
    pen(c, t, ellipse(P(50.0, 64.0), 15.0, 12.0), 3.8, 0.8)
    // eyes + nose + smile
    solid(c, t, ellipse(P(50.0, 58.0), 6.0, 4.4), 0.92, 1.0)
    // cx places only the nose bridge and smile. The head and muzzle use literal 50s, so changing
    // cx alone splits the face.
    pen(c, t, poly(pts(cx to 62.0, cx to 68.0), false), 2.6, 0.8)
    pen(c, t, curve(pts(cx to 68.0, 44.0 to 73.0, 38.0 to 70.0), false), 2.6, 0.8)
    pen(c, t, curve(pts(cx to 68.0, 56.0 to 73.0, 62.0 to 70.0), false), 2.6, 0.8)
    tint(c, t, path { q -> q.move(P(47.0, 72.0)); q.addQuadCurve(P(55.0, 72.0), P(50.0, 86.0)); q.closeSubpath() }, mRouge, 0.8)
    dot(c, t, 38.0, 42.0, 3.0); dot(c, t, 62.0, 42.0, 3.0)
}

/** The hare — stone ears lined with rose, stone head. */
fun m_hare(c: InkCtx, t: DreamTone) {
    // ears (tilted ovals, rose inside)
    val earL = ellipse(P(40.0, 24.0), 7.0, 20.0, -0.14)
    wash(c, t, earL, 0.8, mStone); pen(c, t, ellipse(P(40.0, 24.0), 7.0, 20.0, -0.14), 4.2)
    wash(c, t, ellipse(P(62.0, 24.0), 7.0, 20.0, 0.14), 0.8, mStone); pen(c, t, ellipse(P(62.0, 24.0), 7.0, 20.0, 0.14), 4.2)
    tint(c, t, ellipse(P(40.6, 25.0), 2.8, 13.0, -0.14), mRose, 0.7)
    tint(c, t, ellipse(P(61.4, 25.0), 2.8, 13.0, 0.14), mRose, 0.7)
    // head
    wash(c, t, ellipse(P(51.0, 64.0), 25.0, 21.0), 0.75, mStone); pen(c, t, ellipse(P(51.0, 64.0), 25.0, 21.0), 4.8)
    // The hare mirrors about x=51, the head's centre, not 50: ears 40/62, linings 40.6/61.4, eyes
    // 40/62 and whiskers 18–32 against 70–84.
    dot(c, t, 40.0, 60.0, 3.0); dot(c, t, 62.0, 60.0, 3.0)
    // nose and mouth
    tint(c, t, poly(pts(47.0 to 68.0, 55.0 to 68.0, 51.0 to 73.0), true), mRouge, 0.9)
    // Both mouth strokes start at (51, 73), the nose triangle's lower tip.
    pen(c, t, curve(pts(51.0 to 73.0, 51.0 to 77.0, 46.0 to 79.0), false), 2.4, 0.8)
    pen(c, t, curve(pts(51.0 to 73.0, 51.0 to 77.0, 56.0 to 79.0), false), 2.4, 0.8)
    // whiskers
    brush(c, t, pts(18.0 to 70.0, 32.0 to 70.0), 1.6, 2.4, 0.55, 0.1)
    brush(c, t, pts(84.0 to 70.0, 70.0 to 70.0), 1.6, 2.4, 0.55, 0.1)
}

/** The tortoise — jade shell, head, legs and tail. */
fun m_tortoise(c: InkCtx, t: DreamTone) {
    val shell = path { q ->
        q.move(P(16.0, 68.0)); q.addQuadCurve(P(50.0, 26.0), P(14.0, 26.0)); q.addQuadCurve(P(84.0, 68.0), P(86.0, 26.0)); q.closeSubpath()
    }
    wash(c, t, shell, 0.8, mJade)
    // Repeats the `shell` path instead of reusing it; keep both copies identical.
    pen(c, t, path { q ->
        q.move(P(16.0, 68.0)); q.addQuadCurve(P(50.0, 26.0), P(14.0, 26.0)); q.addQuadCurve(P(84.0, 68.0), P(86.0, 26.0)); q.closeSubpath()
    }, 4.8)
    // Plate seams. The three crossbars below join these polylines' vertices at y 34, 52 and 66, so
    // moving a vertex means moving its crossbar too.
    pen(c, t, poly(pts(38.0 to 34.0, 32.0 to 52.0, 42.0 to 66.0), false), 3.0, 0.7)
    pen(c, t, poly(pts(62.0 to 34.0, 68.0 to 52.0, 58.0 to 66.0), false), 3.0, 0.7)
    pen(c, t, poly(pts(38.0 to 34.0, 62.0 to 34.0), false), 3.0, 0.7)
    pen(c, t, poly(pts(32.0 to 52.0, 68.0 to 52.0), false), 3.0, 0.7)
    pen(c, t, poly(pts(42.0 to 66.0, 58.0 to 66.0), false), 3.0, 0.7)
    // head + eye
    wash(c, t, ellipse(P(92.0, 58.0), 7.0, 6.0), 0.7, mJade)
    solid(c, t, ellipse(P(92.0, 58.0), 7.0, 6.0), 0.85, 1.4); dot(c, t, 94.0, 56.0, 1.3, 0.2)
    // legs
    wash(c, t, rect(26.0, 68.0, 12.0, 14.0, 4.0), 0.7, mJade); solid(c, t, rect(26.0, 68.0, 12.0, 14.0, 4.0), 0.85, 1.4)
    wash(c, t, rect(66.0, 68.0, 12.0, 14.0, 4.0), 0.7, mJade); solid(c, t, rect(66.0, 68.0, 12.0, 14.0, 4.0), 0.85, 1.4)
    // tail
    brush(c, t, pts(14.0 to 70.0, 6.0 to 76.0), 4.0, 1.6, 0.85, 0.05)
    // ground line beneath
    brush(c, t, pts(10.0 to 86.0, 50.0 to 86.6, 92.0 to 86.0), 2.2, 3.6, 0.6, 0.3)
}

/** A paw print — stone pad and four toes. */
fun m_paw(c: InkCtx, t: DreamTone) {
    val pad = path { q ->
        q.move(P(30.0, 78.0)); q.addQuadCurve(P(50.0, 52.0), P(26.0, 56.0)); q.addQuadCurve(P(70.0, 78.0), P(74.0, 56.0))
        q.addQuadCurve(P(30.0, 78.0), P(50.0, 88.0)); q.closeSubpath()
    }
    wash(c, t, pad, 0.8, mStone)
    // Same outline as `pad`, written out again; change both together.
    solid(c, t, path { q ->
        q.move(P(30.0, 78.0)); q.addQuadCurve(P(50.0, 52.0), P(26.0, 56.0)); q.addQuadCurve(P(70.0, 78.0), P(74.0, 56.0))
        q.addQuadCurve(P(30.0, 78.0), P(50.0, 88.0)); q.closeSubpath()
    }, 0.78, 1.4)
    // Toes mirror about x=50, with the outer pair tilted ±0.38 and the inner pair ±0.14.
    wash(c, t, ellipse(P(24.0, 48.0), 7.0, 10.0, -0.38), 0.8, mStone); solid(c, t, ellipse(P(24.0, 48.0), 7.0, 10.0, -0.38), 0.78, 1.4)
    wash(c, t, ellipse(P(39.0, 28.0), 7.0, 11.0, -0.14), 0.8, mStone); solid(c, t, ellipse(P(39.0, 28.0), 7.0, 11.0, -0.14), 0.78, 1.4)
    wash(c, t, ellipse(P(61.0, 28.0), 7.0, 11.0, 0.14), 0.8, mStone); solid(c, t, ellipse(P(61.0, 28.0), 7.0, 11.0, 0.14), 0.78, 1.4)
    wash(c, t, ellipse(P(76.0, 48.0), 7.0, 10.0, 0.38), 0.8, mStone); solid(c, t, ellipse(P(76.0, 48.0), 7.0, 10.0, 0.38), 0.78, 1.4)
}
