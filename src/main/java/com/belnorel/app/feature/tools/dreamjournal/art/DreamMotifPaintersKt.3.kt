package com.belnorel.app.feature.tools.dreamjournal.art

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB

// ---------- Sky / Weather ----------


// Snow — star of six branches + a small ice dot.
fun m_snow(c: InkCtx, t: DreamTone) {
    // soft pale sky-glow wash
    wash(c, t, ring(50.0, 50.0, 16.0), 0.5, mSky)

    // six arms, each followed by its pair of spurs
    brush(c, t, pts(50.0 to 50.0, 50.0 to 12.0), 5.0, 4.0, 0.88, 0.0)
    // Spurs branch 24 units up the 38-unit arm, at (50,26). Each is about 11 long and opens about
    // 48° to either side: 8.17 across, 7.36 back.
    brush(c, t, pts(50.0 to 26.0, 41.83 to 18.64), 3.6, 2.4, 0.82, 0.0)
    brush(c, t, pts(50.0 to 26.0, 58.17 to 18.64), 3.6, 2.4, 0.82, 0.0)

    // Each arm is the first one turned 60°: 50 + 38·sin60 ≈ 82.91 and 50 − 38·cos60 = 31. Branch
    // points turn the same way: 50 + 24·sin60 ≈ 70.78.
    brush(c, t, pts(50.0 to 50.0, 82.91 to 31.0), 5.0, 4.0, 0.88, 0.0)
    brush(c, t, pts(70.78 to 38.0, 73.07 to 27.24), 3.6, 2.4, 0.82, 0.0)
    brush(c, t, pts(70.78 to 38.0, 81.25 to 41.4), 3.6, 2.4, 0.82, 0.0)

    brush(c, t, pts(50.0 to 50.0, 82.91 to 69.0), 5.0, 4.0, 0.88, 0.0)
    brush(c, t, pts(70.78 to 62.0, 81.25 to 58.6), 3.6, 2.4, 0.82, 0.0)
    brush(c, t, pts(70.78 to 62.0, 73.07 to 72.76), 3.6, 2.4, 0.82, 0.0)

    brush(c, t, pts(50.0 to 50.0, 50.0 to 88.0), 5.0, 4.0, 0.88, 0.0)
    brush(c, t, pts(50.0 to 74.0, 58.17 to 81.36), 3.6, 2.4, 0.82, 0.0)
    brush(c, t, pts(50.0 to 74.0, 41.83 to 81.36), 3.6, 2.4, 0.82, 0.0)

    brush(c, t, pts(50.0 to 50.0, 17.09 to 69.0), 5.0, 4.0, 0.88, 0.0)
    brush(c, t, pts(29.22 to 62.0, 26.93 to 72.76), 3.6, 2.4, 0.82, 0.0)
    brush(c, t, pts(29.22 to 62.0, 18.75 to 58.6), 3.6, 2.4, 0.82, 0.0)

    brush(c, t, pts(50.0 to 50.0, 17.09 to 31.0), 5.0, 4.0, 0.88, 0.0)
    brush(c, t, pts(29.22 to 38.0, 18.75 to 41.4), 3.6, 2.4, 0.82, 0.0)
    brush(c, t, pts(29.22 to 38.0, 26.93 to 27.24), 3.6, 2.4, 0.82, 0.0)

    // Drawn last, so it sits over the six arm joins at the centre.
    dot(c, t, 50.0, 50.0, 4.6)
}

// Wind — three drifting poly-lines with swept ends.
fun m_wind(c: InkCtx, t: DreamTone) {
    // line 1 (top), swept end
    brush(c, t, pts(8.0 to 34.0, 34.0 to 30.0, 60.0 to 31.0, 74.0 to 30.0), 2.0, 5.4, 0.9, 0.2)
    // The arc centre (74,40) is one radius below the stroke's end (74,30), so the curl starts
    // where the line stops.
    pen(c, t, poly(arcPts(74.0, 40.0, 10.0, 10.0, -90.0, 150.0, 18.0), false), 4.6)
    // line 2 (middle)
    brush(c, t, pts(14.0 to 54.0, 44.0 to 52.0, 72.0 to 53.0, 86.0 to 52.0), 2.0, 5.4, 0.9, 0.2)
    pen(c, t, poly(arcPts(86.0, 62.0, 9.0, 9.0, -90.0, 170.0, 18.0), false), 4.4)
    // line 3 (lower, shorter)
    brush(c, t, pts(24.0 to 74.0, 46.0 to 73.0, 62.0 to 74.0), 2.0, 5.0, 0.85, 0.2)
    // Centre (62,66) is radius 8 above the end (62,74), and the sweep is negative, so this curl
    // turns back upward.
    pen(c, t, poly(arcPts(62.0, 66.0, 8.0, 8.0, 90.0, -150.0, 18.0), false), 4.2)
}

// Thunder — a bold zigzag bolt, warm fill.
fun m_thunder(c: InkCtx, t: DreamTone) {
    val bolt = pts(
        56.0 to 6.0, 22.0 to 54.0, 44.0 to 54.0,
        34.0 to 94.0, 80.0 to 40.0, 56.0 to 40.0, 72.0 to 6.0,
    )
    // The fill goes down before the outline so the ink edge stays on top.
    wash(c, t, poly(bolt, true), 0.95, mWarm)
    pen(c, t, poly(pts(
        56.0 to 6.0, 22.0 to 54.0, 44.0 to 54.0,
        34.0 to 94.0, 80.0 to 40.0, 56.0 to 40.0, 72.0 to 6.0,
    ), true), 4.8)
    // small flash lines
    brush(c, t, pts(14.0 to 20.0, 22.0 to 28.0), 3.2, 2.0, 0.6, 0.0)
    brush(c, t, pts(86.0 to 70.0, 92.0 to 80.0), 3.2, 2.0, 0.6, 0.0)
}

// Cloud — a bumpy cloud path filled and inked.
fun m_cloud(c: InkCtx, t: DreamTone) {
    fun cloudPath() = path { q ->
        q.move(P(24.0, 72.0))
        q.addCurve(P(26.0, 48.0), P(6.0, 72.0), P(6.0, 48.0))
        q.addCurve(P(66.0, 42.0), P(26.0, 26.0), P(58.0, 22.0))
        q.addCurve(P(76.0, 72.0), P(88.0, 36.0), P(96.0, 70.0))
        q.closeSubpath()
    }
    wash(c, t, cloudPath(), 0.85, mMist)
    pen(c, t, cloudPath(), 4.8)
    // a faint underline (the flat base)
    brush(c, t, pts(18.0 to 82.0, 50.0 to 82.6, 84.0 to 82.0), 2.6, 4.4, 0.6, 0.3)
}

// Fog — a soft fog bank with two drifting bands beneath.
fun m_fog(c: InkCtx, t: DreamTone) {
    fun bank() = path { q ->
        q.move(P(26.0, 58.0))
        q.addCurve(P(27.0, 40.0), P(10.0, 58.0), P(10.0, 40.0))
        q.addCurve(P(56.0, 32.0), P(28.0, 24.0), P(48.0, 18.0))
        q.addCurve(P(76.0, 58.0), P(76.0, 24.0), P(94.0, 52.0))
        q.closeSubpath()
    }
    wash(c, t, bank(), 0.75, mMist)
    pen(c, t, bank(), 4.8)
    brush(c, t, pts(14.0 to 72.0, 44.0 to 73.0, 84.0 to 71.0), 2.6, 4.6, 0.8, 0.3)
    brush(c, t, pts(26.0 to 84.0, 54.0 to 84.0, 74.0 to 83.0), 2.4, 4.2, 0.55, 0.3)
}

// Cloud with moon — a cloud with a warm crescent behind.
fun m_cloudmoon(c: InkCtx, t: DreamTone) {
    // crescent behind
    val moon = crescent(P(62.0, 34.0), 24.0, P(72.0, 26.0), 20.0)
    // The moon is painted before the cloud so the cloud's 0.9 wash covers its lower part.
    wash(c, t, moon, 0.85, mWarm)
    pen(c, t, crescent(P(62.0, 34.0), 24.0, P(72.0, 26.0), 20.0), 4.4)
    // cloud in front
    val cloud = path { q ->
        q.move(P(22.08, 84.24))
        q.addCurve(P(23.92, 62.16), P(5.52, 84.24), P(5.52, 62.16))
        q.addCurve(P(60.72, 56.64), P(23.92, 41.92), P(53.36, 38.24))
        q.addCurve(P(69.92, 84.24), P(80.96, 51.12), P(88.32, 82.4))
        q.closeSubpath()
    }
    wash(c, t, cloud, 0.9, mMist)
    pen(c, t, path { q ->
        q.move(P(22.08, 84.24))
        q.addCurve(P(23.92, 62.16), P(5.52, 84.24), P(5.52, 62.16))
        q.addCurve(P(60.72, 56.64), P(23.92, 41.92), P(53.36, 38.24))
        q.addCurve(P(69.92, 84.24), P(80.96, 51.12), P(88.32, 82.4))
        q.closeSubpath()
    }, 4.8)
}
