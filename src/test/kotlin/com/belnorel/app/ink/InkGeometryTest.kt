package com.belnorel.app.ink

import org.junit.Assert.assertEquals
import org.junit.Test

class InkGeometryTest {

    @Test
    fun scrimProgressStartsNoEarlierThan110AndStepsInEighths() {
        // A short hero would start the ramp below 110; the floor holds it there.
        assertEquals(0f, InkTopBarScrim.progress(scrolled = 110f, heroHeight = 100f, barBottom = 88f))
        // 110 + 0.30 * 80 = 134 → raw 0.30 → 2.4 eighths → 0.25.
        assertEquals(0.25f, InkTopBarScrim.progress(scrolled = 134f, heroHeight = 100f, barBottom = 88f))
        // A tall hero starts at hero − bar − lead = 600 − 88 − 80 = 432 and reaches 1 after the ramp.
        assertEquals(0f, InkTopBarScrim.progress(scrolled = 432f, heroHeight = 600f, barBottom = 88f))
        assertEquals(1f, InkTopBarScrim.progress(scrolled = 600f, heroHeight = 600f, barBottom = 88f))
    }

    @Test
    fun smoothPointsPassThroughBothEndsWithPerSamplesASegment() {
        val pts = listOf(InkPoint(0.0, 0.0), InkPoint(10.0, 5.0), InkPoint(20.0, 0.0))
        val out = InkPen.smoothPoints(pts, per = 8)
        assertEquals(17, out.size)
        assertEquals(pts.first(), out.first())
        assertEquals(pts[1], out[8])
        assertEquals(pts.last(), out.last())
    }
}
