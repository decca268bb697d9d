package com.belnorel.app.feature.tools.dreamjournal.art

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB

// Palette d'encre partagée par les motifs du journal.

//region -------------- Dream motifs --------------

/**
 * Dragon chinois de profil : corps sinueux au lavis repassé au pinceau, crête, écailles,
 * tête, barbe, cornes, et une perle teintée en rouge.
 */
fun m_dragon(c: InkCtx, t: DreamTone) {
    // corps sinueux ondulé
    washStroke(
        c, t, curve(pts(6.0 to 90.0, 22.0 to 72.0, 12.0 to 50.0, 32.0 to 40.0, 48.0 to 52.0, 60.0 to 40.0, 66.0 to 28.0), false),
        14.0, 0.75,
    )
    // trait du corps au pinceau
    brush(
        c, t, pts(6.0 to 90.0, 22.0 to 72.0, 12.0 to 50.0, 32.0 to 40.0, 48.0 to 52.0, 60.0 to 40.0, 66.0 to 28.0),
        4.0, 11.0, 0.9, 0.12,
    )
    // queue
    brush(c, t, pts(26.0 to 64.0, 18.0 to 56.0), 2.6, 1.4, 0.55, 0.1)
    // barbelures de crête (courtes)
    brush(c, t, pts(14.0 to 58.0, 7.0 to 55.0), 3.2, 1.2, 0.85, 0.1)
    brush(c, t, pts(18.0 to 44.0, 14.0 to 37.0), 3.2, 1.2, 0.85, 0.1)
    brush(c, t, pts(36.0 to 36.0, 34.0 to 28.0), 3.2, 1.2, 0.85, 0.1)
    brush(c, t, pts(52.0 to 44.0, 54.0 to 36.0), 3.2, 1.2, 0.85, 0.1)
    brush(c, t, pts(62.0 to 34.0, 66.0 to 27.0), 3.2, 1.2, 0.85, 0.1)
    // écailles — arcs
    pen(c, t, poly(arcPts(22.0, 66.0, 3.6, 3.6, 20.0, 160.0, 8.0), false), 1.8, 0.45)
    pen(c, t, poly(arcPts(16.0, 54.0, 3.6, 3.6, 20.0, 160.0, 8.0), false), 1.8, 0.45)
    pen(c, t, poly(arcPts(28.0, 44.0, 3.6, 3.6, 20.0, 160.0, 8.0), false), 1.8, 0.45)
    pen(c, t, poly(arcPts(44.0, 48.0, 3.6, 3.6, 20.0, 160.0, 8.0), false), 1.8, 0.45)
    // oreille — goutte passée au lavis
    wash(c, t, path { q -> q.move(P(58.0, 28.0)); q.addQuadCurve(P(76.0, 14.0), P(62.0, 14.0)); q.addQuadCurve(P(90.0, 24.0), P(88.0, 14.0)); q.addLine(P(84.0, 30.0)); q.addQuadCurve(P(76.0, 38.0), P(88.0, 38.0)); q.addQuadCurve(P(58.0, 28.0), P(64.0, 38.0)); q.closeSubpath() }, 0.85, mJade)
    // This path must stay identical to the washed one above, or the outline and the fill drift
    // apart.
    pen(c, t, path { q -> q.move(P(58.0, 28.0)); q.addQuadCurve(P(76.0, 14.0), P(62.0, 14.0)); q.addQuadCurve(P(90.0, 24.0), P(88.0, 14.0)); q.addLine(P(84.0, 30.0)); q.addQuadCurve(P(76.0, 38.0), P(88.0, 38.0)); q.addQuadCurve(P(58.0, 28.0), P(64.0, 38.0)); q.closeSubpath() }, 4.6)
    // barbe
    brush(c, t, pts(66.0 to 14.0, 60.0 to 6.0, 52.0 to 7.0), 3.0, 1.6, 0.9, 0.1)
    brush(c, t, pts(73.0 to 13.0, 73.0 to 4.0, 65.0 to 1.5), 3.0, 1.6, 0.9, 0.1)
    // This dot falls inside the closed shape drawn above it (x 58–90, y 14–38).
    dot(c, t, 74.0, 22.0, 2.2)
    // cornes
    brush(c, t, pts(82.0 to 36.0, 76.0 to 47.0, 82.0 to 55.0), 2.0, 1.2, 0.7, 0.2)
    brush(c, t, pts(66.0 to 37.0, 56.0 to 42.0, 58.0 to 32.0), 2.0, 1.2, 0.7, 0.2)
    // perle & joue
    tint(c, t, ring(89.0, 52.0, 6.0), mRouge, 0.88)
    // Same ring as the tint, drawn after it so the outline comes last.
    pen(c, t, ring(89.0, 52.0, 6.0), 2.4, 0.7)
}

/** Phoenix en vol, queue en plumes colorées rose/jade/ochre. */
fun m_phoenix(c: InkCtx, t: DreamTone) {
    // queue au lavis
    wash(c, t, path { q -> q.move(P(44.0, 64.0)); q.addQuadCurve(P(8.0, 88.0), P(21.56, 69.34)); q.addQuadCurve(P(44.0, 64.0), P(30.44, 82.66)); q.closeSubpath() }, 0.85, mRose)
    // Both quad controls mirror through the spine's midpoint: (21.56+30.44)/2 = 26 and
    // (69.34+82.66)/2 = 76, the middle of 44,64 to 8,88. Moving an end point means recomputing
    // both controls.
    pen(c, t, path { q -> q.move(P(44.0, 64.0)); q.addQuadCurve(P(8.0, 88.0), P(21.56, 69.34)); q.addQuadCurve(P(44.0, 64.0), P(30.44, 82.66)); q.closeSubpath() }, 3.4, 0.85)
    // The spine runs from the shape's start point to its far tip. Keep it on the same two points
    // as the path above.
    brush(c, t, pts(44.0 to 64.0, 8.0 to 88.0), 2.0, 1.0, 0.5, 0.0)
    // plume jade
    wash(c, t, path { q -> q.move(P(46.0, 66.0)); q.addQuadCurve(P(22.0, 96.0), P(27.75, 76.0)); q.addQuadCurve(P(46.0, 66.0), P(40.25, 86.0)); q.closeSubpath() }, 0.85, mJade)
    // Same mirroring: controls average to 34,81, the midpoint of 46,66 and 22,96.
    pen(c, t, path { q -> q.move(P(46.0, 66.0)); q.addQuadCurve(P(22.0, 96.0), P(27.75, 76.0)); q.addQuadCurve(P(46.0, 66.0), P(40.25, 86.0)); q.closeSubpath() }, 3.4, 0.85)
    brush(c, t, pts(46.0 to 66.0, 22.0 to 96.0), 2.0, 1.0, 0.5, 0.0)
    // plume ochre
    wash(c, t, path { q -> q.move(P(50.0, 68.0)); q.addQuadCurve(P(46.0, 98.0), P(41.06, 82.07)); q.addQuadCurve(P(50.0, 68.0), P(54.94, 83.93)); q.closeSubpath() }, 0.85, mOchre)
    // Controls average to 48,83, the midpoint of 50,68 and 46,98.
    pen(c, t, path { q -> q.move(P(50.0, 68.0)); q.addQuadCurve(P(46.0, 98.0), P(41.06, 82.07)); q.addQuadCurve(P(50.0, 68.0), P(54.94, 83.93)); q.closeSubpath() }, 3.4, 0.85)
    brush(c, t, pts(50.0 to 68.0, 46.0 to 98.0), 2.0, 1.0, 0.5, 0.0)
    // corps
    wash(c, t, ellipse(P(56.0, 52.0), 15.0, 22.0, -0.24), 0.8, mOchre)
    // Called after the three feathers, so the body's fill and outline paint over where they
    // overlap.
    pen(c, t, ellipse(P(56.0, 52.0), 15.0, 22.0, -0.24), 4.6)
    // aile — croissant rose (forme, courbes quadratiques)
    wash(c, t, path { q -> q.move(P(52.0, 40.0)); q.addQuadCurve(P(86.0, 66.0), P(76.0, 44.0)); q.addQuadCurve(P(48.0, 58.0), P(66.0, 66.0)); q.closeSubpath() }, 0.8, mRose)
    pen(c, t, path { q -> q.move(P(52.0, 40.0)); q.addQuadCurve(P(86.0, 66.0), P(76.0, 44.0)); q.addQuadCurve(P(48.0, 58.0), P(66.0, 66.0)); q.closeSubpath() }, 3.8, 0.85)
    // trait de vol
    pen(c, t, curve(pts(54.0 to 52.0, 68.0 to 54.0, 76.0 to 62.0), false), 2.2, 0.6)
    // tête — disque stone, aigrette de plumes en brush variable
    wash(c, t, ring(62.0, 24.0, 9.5), 0.75, mStone)
    pen(c, t, ring(62.0, 24.0, 9.5), 4.4)
    // Plumes start at y 16, inside the head ring, whose top edge sits at 24 - 9.5 = 14.5.
    brush(c, t, pts(59.9 to 16.0, 55.0 to 8.0, 53.6 to 3.0), 3.0, 1.2, 0.85, 0.1)
    // The tip at y -2.2 is the only negative coordinate in this file.
    brush(c, t, pts(61.4 to 16.0, 60.0 to 4.8, 59.6 to -2.2), 3.0, 1.2, 0.85, 0.1)
    brush(c, t, pts(63.2 to 16.0, 66.0 to 8.0, 66.8 to 3.0), 3.0, 1.2, 0.85, 0.1)
    // bec
    tint(c, t, poly(pts(71.0 to 23.0, 82.0 to 27.0, 71.0 to 30.0), true), mRouge, 0.82)
    // œil
    dot(c, t, 65.0, 22.0, 2.0)
    // pattes
    brush(c, t, pts(54.0 to 72.0, 52.0 to 82.0), 2.6, 2.6, 0.8, 0.0)
    brush(c, t, pts(60.0 to 70.0, 62.0 to 80.0), 2.6, 2.6, 0.8, 0.0)
}

//endregion
