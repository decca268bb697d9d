package com.belnorel.app.feature.tools.dreamjournal.art

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB

// ── palette ──────────────────────────────────────────────────────────────────

/**
 * Coordinates here stay within 0 to 100 on both axes. Each fill is drawn before its outline so the
 * outline stays on top.
 */
fun m_key(c: InkCtx, t: DreamTone) {
    // anillo del llavero + tallo diagonal + paletón + muescas
    wash(c, t, ring(30.0, 30.0, 17.0), 0.9, mWarm); pen(c, t, ring(30.0, 30.0, 17.0), 5.0)
    pen(c, t, ring(30.0, 30.0, 7.0), 3.6, a = 0.8)
    brush(c, t, pts(42.0 to 42.0, 64.0 to 64.0, 88.0 to 88.0), 7.0, 6.0, 0.92, 0.05)
    brush(c, t, pts(66.0 to 70.0, 74.0 to 62.0), 5.0, 4.0, 0.9, 0.0)
    brush(c, t, pts(76.0 to 80.0, 84.0 to 72.0), 5.0, 4.0, 0.9, 0.0)
}

fun m_book(c: InkCtx, t: DreamTone) {
    // dos páginas abiertas; el lomo oscuro
    val l = path { q ->
        q.move(P(48.0, 28.0)); q.addQuadCurve(P(8.0, 22.0), P(30.0, 16.0)); q.addLine(P(8.0, 76.0))
        q.addQuadCurve(P(48.0, 82.0), P(30.0, 70.0)); q.closeSubpath()
    }
    wash(c, t, l, 0.9, mWhite)
    pen(c, t, path { q ->
        q.move(P(48.0, 28.0)); q.addQuadCurve(P(8.0, 22.0), P(30.0, 16.0)); q.addLine(P(8.0, 76.0))
        q.addQuadCurve(P(48.0, 82.0), P(30.0, 70.0)); q.closeSubpath()
    }, 4.6)
    wash(c, t, path { q ->
        q.move(P(52.0, 28.0)); q.addQuadCurve(P(92.0, 22.0), P(70.0, 16.0)); q.addLine(P(92.0, 76.0))
        q.addQuadCurve(P(52.0, 82.0), P(70.0, 70.0)); q.closeSubpath()
    }, 0.9, mWhite)
    pen(c, t, path { q ->
        q.move(P(52.0, 28.0)); q.addQuadCurve(P(92.0, 22.0), P(70.0, 16.0)); q.addLine(P(92.0, 76.0))
        q.addQuadCurve(P(52.0, 82.0), P(70.0, 70.0)); q.closeSubpath()
    }, 4.6)
    // The spine is drawn after both pages so it covers their inner edges across the gap at x = 48
    // to 52.
    brush(c, t, pts(50.0 to 28.0, 50.0 to 56.0, 50.0 to 82.0), 4.4, 4.4, 0.9, 0.05)
    // texto (renglones)
    brush(c, t, pts(16.0 to 34.0, 30.0 to 36.0, 42.0 to 40.0), 2.8, 2.8, 0.55, 0.1)
    // Each right-hand line mirrors the left one about x = 50 (16↔84, 42↔58).
    brush(c, t, pts(84.0 to 34.0, 70.0 to 36.0, 58.0 to 40.0), 2.8, 2.8, 0.55, 0.1)
    brush(c, t, pts(16.0 to 44.0, 30.0 to 46.0, 42.0 to 50.0), 2.8, 2.8, 0.55, 0.1)
    brush(c, t, pts(84.0 to 44.0, 70.0 to 46.0, 58.0 to 50.0), 2.8, 2.8, 0.55, 0.1)
    brush(c, t, pts(16.0 to 54.0, 30.0 to 56.0, 42.0 to 60.0), 2.8, 2.8, 0.55, 0.1)
    brush(c, t, pts(84.0 to 54.0, 70.0 to 56.0, 58.0 to 60.0), 2.8, 2.8, 0.55, 0.1)
    // marcapáginas
    brush(c, t, pts(6.0 to 88.0, 50.0 to 88.6, 94.0 to 88.0), 2.4, 4.4, 0.6, 0.3)
}

fun m_bookclosed(c: InkCtx, t: DreamTone) {
    // tapa en cartón, lomo ocre, marcapáginas
    wash(c, t, rect(22.0, 10.0, 58.0, 80.0, 5.0), 0.9, mBark)
    pen(c, t, rect(22.0, 10.0, 58.0, 80.0, 5.0), 5.0)
    // The spine (x 22 to 34) shares the cover's left edge and is painted over the cover.
    wash(c, t, rect(22.0, 10.0, 12.0, 80.0, 4.0), 0.95, mOchre); pen(c, t, rect(22.0, 10.0, 12.0, 80.0, 4.0), 3.6, a = 0.8)
    wash(c, t, rect(44.0, 28.0, 28.0, 16.0, 2.0), 0.95, mWhite); pen(c, t, rect(44.0, 28.0, 28.0, 16.0, 2.0), 3.0, a = 0.8)
    brush(c, t, pts(46.0 to 72.0, 68.0 to 72.0), 2.6, 2.6, 0.6, 0.1)
}

fun m_phone(c: InkCtx, t: DreamTone) {
    wash(c, t, rect(26.0, 6.0, 48.0, 88.0, 10.0), 0.8, mStone); pen(c, t, rect(26.0, 6.0, 48.0, 88.0, 10.0), 5.0)
    wash(c, t, rect(32.0, 18.0, 36.0, 56.0, 3.0), 0.95, mSky); pen(c, t, rect(32.0, 18.0, 36.0, 56.0, 3.0), 2.8, a = 0.7)
    dot(c, t, 50.0, 84.0, 3.2, 0.85)                               // botón de inicio
    brush(c, t, pts(43.0 to 12.0, 57.0 to 12.0), 2.4, 2.4, 0.7, 0.0)  // altavoz
    // This comes after the screen so the dot sits on it, near its top-right corner.
    tint(c, t, ring(60.0, 26.0, 4.4), mRouge, 0.9)                 // notificación
    // renglones cortos en la pantalla
    brush(c, t, pts(38.0 to 36.0, 56.0 to 36.0), 3.0, 3.0, 0.45, 0.1)
    brush(c, t, pts(38.0 to 46.0, 50.0 to 46.0), 3.0, 3.0, 0.45, 0.1)
}

fun m_clock(c: InkCtx, t: DreamTone) {
    // campanillas (dos trazos cortos arriba)
    brush(c, t, pts(28.0 to 14.0, 22.0 to 8.0), 3.0, 3.0, 0.8, 0.0)
    brush(c, t, pts(72.0 to 14.0, 78.0 to 8.0), 3.0, 3.0, 0.8, 0.0)
    wash(c, t, ring(50.0, 54.0, 34.0), 0.9, mWhite); pen(c, t, ring(50.0, 54.0, 34.0), 5.0)
    // The marks sit 26 units from the centre at (50, 54), inside the face radius of 34.
    dot(c, t, 50.0, 28.0, 2.4, 0.85); dot(c, t, 76.0, 54.0, 2.4, 0.85); dot(c, t, 50.0, 80.0, 2.4, 0.85); dot(c, t, 24.0, 54.0, 2.4, 0.85)
    brush(c, t, pts(50.0 to 54.0, 50.0 to 38.0, 50.0 to 34.0), 4.4, 3.0, 0.9, 0.05)   // m
    brush(c, t, pts(50.0 to 54.0, 60.0 to 58.0, 66.0 to 60.0), 4.4, 3.0, 0.9, 0.05)   // h
    // Drawn last so it hides where the two hands join. The hands are 20 and about 17 units long.
    dot(c, t, 50.0, 54.0, 3.4)
    // patas
    brush(c, t, pts(22.0 to 86.0, 28.0 to 90.0), 3.0, 3.0, 0.8, 0.0)
    brush(c, t, pts(78.0 to 86.0, 72.0 to 90.0), 3.0, 3.0, 0.8, 0.0)
}

fun m_mirror(c: InkCtx, t: DreamTone) {
    wash(c, t, ellipse(P(50.0, 40.0), 30.0, 34.0), 0.95, mSky)
    pen(c, t, ellipse(P(50.0, 40.0), 30.0, 34.0), 5.4)
    pen(c, t, ellipse(P(50.0, 40.0), 24.0, 28.0), 2.4, a = 0.5)
    tint(c, t, poly(pts(30.0 to 30.0, 40.0 to 22.0, 42.0 to 26.0, 32.0 to 34.0), closed = true), mWhite, 0.9)
    tint(c, t, poly(pts(28.0 to 42.0, 34.0 to 36.0, 35.0 to 38.0, 29.0 to 45.0), closed = true), mWhite, 0.8)
    // The handle starts at y = 74, the bottom of the frame (40 + 34).
    brush(c, t, pts(50.0 to 74.0, 50.0 to 84.0), 5.0, 5.0, 0.9, 0.0)
    brush(c, t, pts(30.0 to 90.0, 50.0 to 86.0, 70.0 to 90.0), 4.0, 4.0, 0.9, 0.2)
}
