package com.belnorel.app.feature.tools.dreamjournal.art

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB

// Painters that draw the dream motifs.


// the child — a round face, two eyes, two strokes at the top of the head
// and a skirt
fun m_child(c: InkCtx, t: DreamTone) {
    // face: wash + outline
    wash(c, t, ring(50.0, 32.0, 17.0), 0.7, mStone)
    pen(c, t, ring(50.0, 32.0, 17.0), 5.0)
    // two eyes and two strokes at the top of the head
    dot(c, t, 44.0, 33.0, 1.8)
    dot(c, t, 57.0, 33.0, 1.8)
    // This stroke and the next mirror each other about x = 50 (32↔68, 26↔74, 33↔67); edit them
    // together.
    brush(c, t, pts(32.0 to 20.0, 26.0 to 12.0, 33.0 to 8.0), 3.2, 2.2, 0.8, 0.1)
    brush(c, t, pts(68.0 to 20.0, 74.0 to 12.0, 67.0 to 8.0), 3.2, 2.2, 0.8, 0.1)
    // a closed skirt shape
    val skirt = path { q ->
        q.move(P(30.0, 88.0)); q.addCurve(P(50.0, 56.0), P(30.0, 66.0), P(38.0, 56.0))
        q.addCurve(P(70.0, 88.0), P(62.0, 56.0), P(70.0, 66.0)); q.closeSubpath()
    }
    wash(c, t, skirt, 0.7, mRose)
    pen(c, t, skirt, 4.8)
}

// a stranger’s head in a mist wash — shape-only, no features
fun m_stranger(c: InkCtx, t: DreamTone) {
    val shaw = ring(50.0, 34.0, 17.0)
    wash(c, t, shaw, 0.35, mMist, 3.0)
    // Same centre and radius as shaw. Each arc spans 70 and the next starts 25 later (0–70,
    // 95–165, …), so the outline is four separate runs with gaps rather than one closed ring.
    val h = arcPts(50.0, 34.0, 17.0, 17.0, 0.0, 70.0, 10.0)
    pen(c, t, poly(h, false), 4.4, 0.6)
    pen(c, t, poly(arcPts(50.0, 34.0, 17.0, 17.0, 95.0, 165.0, 10.0), false), 4.4, 0.6)
    pen(c, t, poly(arcPts(50.0, 34.0, 17.0, 17.0, 190.0, 260.0, 10.0), false), 4.4, 0.6)
    pen(c, t, poly(arcPts(50.0, 34.0, 17.0, 17.0, 285.0, 355.0, 10.0), false), 4.4, 0.6)
    // shawl drape (no features)
    wash(c, t, path { q -> q.move(P(16.0, 88.0)); q.addCurve(P(50.0, 58.0), P(16.0, 66.0), P(30.0, 58.0)); q.addCurve(P(84.0, 88.0), P(70.0, 58.0), P(84.0, 66.0)); q.closeSubpath() }, 0.35, mMist, 3.0)
    // Same curves as the wash above but without closeSubpath, so no stroke runs along the bottom
    // edge between (84, 88) and (16, 88).
    pen(c, t, path { q -> q.move(P(16.0, 88.0)); q.addCurve(P(50.0, 58.0), P(16.0, 66.0), P(30.0, 58.0)); q.addCurve(P(84.0, 88.0), P(70.0, 58.0), P(84.0, 66.0)) }, 4.4, 0.55)
    brush(c, t, pts(22.0 to 90.0, 50.0 to 90.4, 78.0 to 90.0), 3.0, 3.0, 0.4, 0.2)
}

// walk — a figure mid-step with short motion lines behind it
fun m_walk(c: InkCtx, t: DreamTone) {
    wash(c, t, ring(60.0, 18.0, 9.0), 0.7, mStone)
    dot(c, t, 60.0, 17.0, 8.0, 0.92)
    val body = curve(pts(58.0 to 30.0, 54.0 to 46.0, 51.0 to 60.0), false)
    washStroke(c, t, body, 14.0, 0.5)
    // Repeats the points of body; keep both lists equal or this stroke drifts off its wash.
    brush(c, t, pts(58.0 to 30.0, 54.0 to 46.0, 51.0 to 60.0), 9.5, 8.0, 0.92, 0.12)
    brush(c, t, pts(57.0 to 35.0, 67.0 to 47.0, 78.0 to 45.0), 5.6, 4.4, 0.88, 0.1)
    brush(c, t, pts(55.0 to 35.0, 45.0 to 45.0, 38.0 to 41.0), 5.6, 4.4, 0.88, 0.1)
    brush(c, t, pts(51.0 to 60.0, 61.0 to 73.0, 58.0 to 89.0), 7.6, 5.6, 0.9, 0.1)
    brush(c, t, pts(51.0 to 60.0, 43.0 to 75.0, 30.0 to 83.0), 7.6, 5.6, 0.9, 0.1)
    // The middle point sits 0.3 off the line through the ends, so each motion line is faintly
    // bowed.
    brush(c, t, pts(8.0 to 30.0, 18.0 to 30.3, 30.0 to 30.0), 1.8, 4.2, 0.6, 0.2)
    brush(c, t, pts(4.0 to 48.0, 14.0 to 48.3, 26.0 to 48.0), 1.8, 4.2, 0.6, 0.2)
    brush(c, t, pts(10.0 to 66.0, 18.0 to 66.3, 28.0 to 66.0), 1.8, 4.0, 0.6, 0.2)
}

// run — a leaning figure in a wide stride with short motion lines behind it
fun m_run(c: InkCtx, t: DreamTone) {
    wash(c, t, ring(66.0, 18.0, 9.0), 0.7, mStone)
    dot(c, t, 66.0, 17.0, 8.0, 0.92)
    val body = curve(pts(62.0 to 30.0, 52.0 to 46.0, 44.0 to 58.0), false)
    washStroke(c, t, body, 14.0, 0.5)
    // Repeats the points of body; keep both lists equal or this stroke drifts off its wash.
    brush(c, t, pts(62.0 to 30.0, 52.0 to 46.0, 44.0 to 58.0), 9.5, 8.0, 0.92, 0.12)
    brush(c, t, pts(60.0 to 34.0, 72.0 to 40.0, 82.0 to 34.0), 5.6, 4.4, 0.88, 0.1)
    brush(c, t, pts(56.0 to 38.0, 44.0 to 38.0, 36.0 to 46.0), 5.6, 4.4, 0.88, 0.1)
    brush(c, t, pts(44.0 to 58.0, 58.0 to 64.0, 68.0 to 78.0), 7.6, 5.6, 0.9, 0.1)
    brush(c, t, pts(44.0 to 58.0, 36.0 to 72.0, 20.0 to 74.0), 7.6, 5.6, 0.9, 0.1)
    brush(c, t, pts(6.0 to 26.0, 16.0 to 26.3, 28.0 to 26.0), 1.8, 4.2, 0.6, 0.2)
    brush(c, t, pts(2.0 to 44.0, 12.0 to 44.3, 24.0 to 44.0), 1.8, 4.2, 0.6, 0.2)
    brush(c, t, pts(8.0 to 62.0, 16.0 to 62.3, 26.0 to 62.0), 1.8, 4.0, 0.6, 0.2)
}

// smile — a round face with two eyes and a wide smile
fun m_smile(c: InkCtx, t: DreamTone) {
    wash(c, t, ring(50.0, 50.0, 36.0), 0.7, mWarm)
    pen(c, t, ring(50.0, 50.0, 36.0), 5.0)
    dot(c, t, 37.0, 42.0, 3.4)
    dot(c, t, 63.0, 42.0, 3.4)
    // Points mirror about x = 50 (30↔70, 40↔60), which keeps the smile symmetric.
    brush(c, t, pts(30.0 to 58.0, 40.0 to 72.0, 50.0 to 74.0, 60.0 to 72.0, 70.0 to 58.0), 3.4, 3.4, 0.9, 0.3)
}

// fall — a downward arrow with speed lines on both sides above a ground line
fun m_fall(c: InkCtx, t: DreamTone) {
    brush(c, t, pts(50.0 to 12.0, 50.0 to 52.0, 50.0 to 70.0), 9.0, 9.0, 0.92, 0.1)
    // The head's apex at (50, 76) lies 6 beyond the shaft end at y = 70, so the point reaches past
    // the shaft.
    pen(c, t, poly(pts(32.0 to 56.0, 50.0 to 76.0, 68.0 to 56.0), false), 6.4)
    brush(c, t, pts(24.0 to 24.0, 24.0 to 40.0, 24.0 to 52.0), 1.8, 3.6, 0.55, 0.2)
    brush(c, t, pts(76.0 to 18.0, 76.0 to 36.0, 76.0 to 50.0), 1.8, 3.6, 0.55, 0.2)
    brush(c, t, pts(14.0 to 86.0, 50.0 to 86.6, 86.0 to 86.0), 3.0, 5.0, 0.85, 0.3)
}
