/*
 * Builds the ink dock tab glyphs from fixed coordinates. strokes returns the brush strokes of a
 * glyph and washPath returns the filled shape drawn under it. Both branch once per InkDockTabKind
 * and build every curve with InkDockPen's helpers, plus InkPath.ellipseIn for the Ask and Profile
 * washes. The wash shapes repeat the stroke outlines at a slightly smaller size, so the two line
 * up only when drawn in the same coordinate space.
 */
package com.belnorel.app.ink

import android.graphics.Path
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** Brush strokes and wash shapes for each ink dock tab glyph. */
object InkDockTabArt {

    /**
     * w is the base brush width, and each stroke scales it by its own factor, from 0.55 to 1.05
     * here, so one value sets the weight of the whole glyph; lean, density, seed and tip go to
     * InkDockStroke unchanged.
     */
    fun strokes(kind: InkDockTabKind, w: Double): List<InkDockStroke> {
        fun p(x: Double, y: Double) = InkDockPen.p(x, y)
        return when (kind) {
            InkDockTabKind.Today -> {
                val sun = ArrayList<InkDockStroke>()
                // Sun disc: an arc of radius 5.2 around (12, 16.6), running from PI to 2*PI.
                sun += InkDockStroke(
                    InkDockPen.arc(p(12.0, 16.6), 5.2, 5.2, PI, 2 * PI, 24),
                    w, lean = 0.42, seed = 0.7
                )
                // Horizon line just below the sun's centre (y 16.9 against 16.6), spanning x 2.4
                // to 21.6 with a slight bow.
                sun += InkDockStroke(
                    InkDockPen.line(p(2.4, 16.9), p(21.6, 16.5), bow = -0.25, n = 20),
                    w * 0.95, lean = 0.3, seed = 1.9, tip = 0.3
                )
                // A shorter, thinner and lighter second line under the horizon (density 0.55).
                sun += InkDockStroke(
                    InkDockPen.line(p(6.6, 20.3), p(17.4, 20.1), bow = 0.15, n = 12),
                    w * 0.62, lean = 0.2, density = 0.55, seed = 3.1
                )
                // Rays fanned over the upper half of the sun, each starting one phase step later.
                var phase = 4.0
                for ((t, r1, r2) in listOf(
                    Triple(-0.50, 7.5, 9.7), Triple(-0.27, 7.7, 10.4), Triple(0.0, 7.8, 10.6),
                    Triple(0.27, 7.7, 10.4), Triple(0.50, 7.5, 9.7)
                )) {
                    // t = 0 gives -PI/2, so the middle ray runs from (12, 8.8) to (12, 6.0); t =
                    // ±0.5 swings 0.45*PI to either side. r1 and r2 are the inner and outer radii,
                    // and the middle ray is the longest.
                    val ang = -PI / 2.0 + t * PI * 0.9
                    // phase++ uses the current value and then increments it, so the five rays get
                    // seeds 4, 5, 6, 7 and 8.
                    sun += InkDockStroke(
                        InkDockPen.line(p(12.0 + r1 * cos(ang), 16.6 + r1 * sin(ang)),
                            p(12.0 + r2 * cos(ang), 16.6 + r2 * sin(ang)), n = 6),
                        w * 0.9, lean = 0.5, density = 0.9, seed = phase++
                    )
                }
                sun
            }
            InkDockTabKind.Season -> {
                // leafTop ends at (19.2, 4.9), where leafBottom starts, and leafBottom returns to
                // (6.2, 18.6), so the two strokes close the leaf outline.
                val leafTop = InkDockPen.cubic(p(6.2, 18.6), p(4.6, 12.4), p(9.8, 6.4), p(19.2, 4.9), 26)
                val leafBottom = InkDockPen.cubic(p(19.2, 4.9), p(20.2, 12.6), p(13.6, 19.6), p(6.2, 18.6), 26)
                // The main vein starts below and to the left of the leaf's start point, at (5.0,
                // 20.4); the two short veins are thinner and lighter.
                val vein1 = InkDockPen.cubic(p(5.0, 20.4), p(8.0, 16.4), p(11.6, 12.2), p(16.0, 8.4), 18)
                val vein2 = InkDockPen.cubic(p(9.2, 15.6), p(9.0, 14.0), p(8.2, 12.8), p(7.4, 12.2), 8)
                val vein3 = InkDockPen.cubic(p(12.2, 12.6), p(13.8, 12.8), p(15.2, 13.6), p(16.2, 14.6), 8)
                listOf(
                    InkDockStroke(leafTop, w * 0.95, lean = 0.4, seed = 0.2, tip = 0.25),
                    InkDockStroke(leafBottom, w * 0.95, lean = 0.4, seed = 1.3),
                    InkDockStroke(vein1, w * 0.8, lean = 0.35, density = 0.9, seed = 2.4),
                    InkDockStroke(vein2, w * 0.55, lean = 0.3, density = 0.6, seed = 3.3),
                    InkDockStroke(vein3, w * 0.55, lean = 0.3, density = 0.6, seed = 4.2)
                )
            }
            InkDockTabKind.Ask -> {
                val bubble = InkDockPen.arc(p(12.0, 12.4), 8.2, 8.2, -0.9424777960769379, 4.71238898038469, 44)
                // Both tail cubics pass through (11.2, 11.6), so join turns them into one
                // continuous stroke.
                val tail = InkDockPen.join(listOf(
                    InkDockPen.cubic(p(10.6, 18.0), p(7.6, 16.2), p(8.2, 12.8), p(11.2, 11.6), 12),
                    InkDockPen.cubic(p(11.2, 11.6), p(14.4, 10.4), p(14.6, 8.2), p(12.6, 6.4), 12)
                ))
                listOf(
                    InkDockStroke(bubble, w * 1.05, lean = 0.3, seed = 0.5, tip = 0.35),
                    InkDockStroke(tail, w * 1.0, lean = 0.34, seed = 1.7)
                )
            }
            InkDockTabKind.MindTrace -> {
                // Each lobe starts at the notch (12, 7.6) and curves down to the bottom. lobe2
                // roughly mirrors lobe1 about x = 12 (7.8 against 16.2) but ends at (12.4, 20.5)
                // rather than (11.8, 20.3).
                val lobe1 = InkDockPen.join(listOf(
                    InkDockPen.cubic(p(12.0, 7.6), p(11.2, 5.6), p(9.6, 4.4), p(7.8, 4.5), 12),
                    InkDockPen.cubic(p(7.8, 4.5), p(5.2, 4.6), p(3.4, 6.6), p(3.5, 9.4), 12),
                    InkDockPen.cubic(p(3.5, 9.4), p(3.6, 13.4), p(8.0, 16.8), p(11.8, 20.3), 16)
                ))
                val lobe2 = InkDockPen.join(listOf(
                    InkDockPen.cubic(p(12.0, 7.6), p(12.8, 5.6), p(14.4, 4.4), p(16.2, 4.5), 12),
                    InkDockPen.cubic(p(16.2, 4.5), p(18.8, 4.6), p(20.6, 6.6), p(20.5, 9.4), 12),
                    InkDockPen.cubic(p(20.5, 9.4), p(20.4, 13.4), p(16.2, 16.8), p(12.4, 20.5), 16)
                ))
                listOf(
                    InkDockStroke(lobe1, w * 1.0, lean = 0.36, seed = 0.6, tip = 0.2),
                    InkDockStroke(lobe2, w * 1.0, lean = 0.36, density = 0.94, seed = 1.8)
                )
            }
            InkDockTabKind.Profile -> {
                val head = InkDockPen.arc(p(12.0, 8.0), 3.7, 3.8, -1.7592918860102844, 4.39822971502571, 30)
                val shoulders = InkDockPen.join(listOf(
                    InkDockPen.cubic(p(4.6, 20.2), p(4.5, 16.2), p(7.4, 13.8), p(12.0, 13.7), 16),
                    InkDockPen.cubic(p(12.0, 13.7), p(16.6, 13.8), p(19.5, 16.2), p(19.4, 20.2), 16)
                ))
                listOf(
                    InkDockStroke(head, w * 0.95, lean = 0.44, seed = 0.9),
                    InkDockStroke(shoulders, w * 1.05, lean = 0.34, seed = 2.2)
                )
            }
        }
    }

    /**
     * Most wash shapes are inset copies of the stroke outlines; for example, the Season leaf runs
     * from (6.8, 18.0) to (18.0, 6.1) against the stroke's (6.2, 18.6) to (19.2, 4.9).
     */
    fun washPath(kind: InkDockTabKind): Path {
        fun p(x: Double, y: Double) = InkDockPen.p(x, y)
        return when (kind) {
            // Radius 4.7 keeps this half disc inside the 5.2 sun arc.
            InkDockTabKind.Today ->
                InkDockPen.closed(InkDockPen.arc(p(12.0, 16.4), 4.7, 4.7, PI, 2 * PI, 24))
            InkDockTabKind.Season ->
                InkDockPen.closed(InkDockPen.join(listOf(
                    InkDockPen.cubic(p(6.8, 18.0), p(5.6, 12.6), p(10.2, 7.4), p(18.0, 6.1), 20),
                    InkDockPen.cubic(p(18.0, 6.1), p(18.8, 12.4), p(13.2, 18.2), p(6.8, 18.0), 20)
                )))
            InkDockTabKind.Ask ->
                InkPath.ellipseIn(5.6, 6.0, 12.6, 12.2)
            InkDockTabKind.MindTrace -> {
                // left runs from the notch (12, 8.0) down to the bottom point (12, 19.2), and
                // right runs from there back up to the notch, so joining them in this order traces
                // one loop around both lobes.
                val left = InkDockPen.join(listOf(
                    InkDockPen.cubic(p(12.0, 8.0), p(11.2, 6.2), p(9.8, 5.3), p(8.0, 5.4), 10),
                    InkDockPen.cubic(p(8.0, 5.4), p(5.8, 5.5), p(4.3, 7.2), p(4.4, 9.4), 10),
                    InkDockPen.cubic(p(4.4, 9.4), p(4.6, 12.8), p(8.4, 16.0), p(12.0, 19.2), 14)
                ))
                val right = InkDockPen.join(listOf(
                    InkDockPen.cubic(p(12.0, 19.2), p(15.6, 16.0), p(19.4, 12.8), p(19.6, 9.4), 14),
                    InkDockPen.cubic(p(19.6, 9.4), p(19.7, 7.2), p(18.2, 5.5), p(16.0, 5.4), 10),
                    InkDockPen.cubic(p(16.0, 5.4), p(14.2, 5.3), p(12.8, 6.2), p(12.0, 8.0), 10)
                ))
                InkDockPen.closed(InkDockPen.join(listOf(left, right)))
            }
            InkDockTabKind.Profile -> {
                // The head and the shoulders are separate regions, so both are added into one Path
                // with addPath.
                val path = Path()
                path.addPath(InkPath.ellipseIn(8.6, 4.8, 6.8, 6.6))
                path.addPath(InkDockPen.closed(InkDockPen.join(listOf(
                    InkDockPen.cubic(p(5.6, 19.4), p(5.6, 16.4), p(8.0, 14.6), p(12.0, 14.6), 14),
                    InkDockPen.cubic(p(12.0, 14.6), p(16.0, 14.6), p(18.4, 16.4), p(18.4, 19.4), 14)
                ))))
                path
            }
        }
    }

}
