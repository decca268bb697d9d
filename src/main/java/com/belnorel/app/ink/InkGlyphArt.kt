/*
 * Builds the stroke lists for each icon kind from fixed coordinates, scaling each stroke's width
 * from the caller's w, and separately draws a row of three dots straight into an InkContext.
 * strokes only returns data and draws nothing, while dots issues its InkDockPen.dot calls at once.
 * Shapes are built from the InkDockPen helpers line, cubic, arc, poly and join imported above.
 */
package com.belnorel.app.ink

import com.belnorel.app.ink.InkDockPen.arc
import com.belnorel.app.ink.InkDockPen.cubic
import com.belnorel.app.ink.InkDockPen.join
import com.belnorel.app.ink.InkDockPen.line
import com.belnorel.app.ink.InkDockPen.poly
import kotlin.math.cos
import kotlin.math.sin

internal object InkGlyphArt {
    /**
     * Each branch returns a new list, and multipliers such as 1.05 or 0.95 vary the base width w
     * per stroke, so w = 2.0 gives Close widths of 2.1 and 1.9. The when is exhaustive over
     * InkGlyphKind, so a new kind needs a branch here.
     */
    fun strokes(kind: InkGlyphKind, w: Double): List<InkDockStroke> {
        val makePoint = InkDockPen::p
        return when (kind) {
            // Two cubic segments meet at (8.6, 11.7), the point of the chevron; the second starts
            // where the first ends so join can chain them.
            InkGlyphKind.Back -> listOf(
                InkDockStroke(
                    join(
                        listOf(
                            cubic(makePoint(15.4, 4.4), makePoint(13.4, 6.4), makePoint(10.8, 9.0), makePoint(8.6, 11.7)),
                            cubic(makePoint(8.6, 11.7), makePoint(10.9, 14.6), makePoint(13.5, 17.2), makePoint(15.6, 19.5)),
                        ),
                    ),
                    width = w, tip = 0.36, seed = 1.1,
                ),
            )

            // Mirror of Back about x = 12: each x is 24 minus Back's, e.g. 15.4 becomes 8.6, and
            // the y values match.
            InkGlyphKind.Forward -> listOf(
                InkDockStroke(
                    join(
                        listOf(
                            cubic(makePoint(8.6, 4.4), makePoint(10.6, 6.4), makePoint(13.2, 9.0), makePoint(15.4, 11.7)),
                            cubic(makePoint(15.4, 11.7), makePoint(13.1, 14.6), makePoint(10.5, 17.2), makePoint(8.4, 19.5)),
                        ),
                    ),
                    width = w, tip = 0.36, seed = 2.3,
                ),
            )

            // Two crossing diagonals, one for each direction, each with its own bow, width
            // multiplier and seed.
            InkGlyphKind.Close -> listOf(
                InkDockStroke(line(makePoint(5.6, 5.4), makePoint(18.4, 18.6), bow = 0.35), width = w * 1.05, tip = 0.34, seed = 0.4, lean = 0.4),
                InkDockStroke(line(makePoint(18.2, 5.2), makePoint(5.8, 18.8), bow = -0.4), width = w * 0.95, tip = 0.34, density = 0.92, seed = 3.2),
            )

            InkGlyphKind.Add -> listOf(
                InkDockStroke(line(makePoint(4.6, 12.3), makePoint(19.6, 11.7), bow = -0.25), width = w * 1.0, tip = 0.36, seed = 0.9, lean = 0.35),
                InkDockStroke(line(makePoint(11.8, 4.4), makePoint(12.3, 19.8), bow = 0.3), width = w * 0.95, tip = 0.36, density = 0.94, seed = 2.1),
            )

            // Three near-horizontal lines near y 6.6, 12.1 and 17.6; density falls from the
            // default to 0.9, then 0.82, down the stack.
            InkGlyphKind.Menu -> listOf(
                InkDockStroke(line(makePoint(4.2, 6.8), makePoint(19.8, 6.4), bow = -0.2), width = w * 0.95, tip = 0.40, seed = 0.5, lean = 0.3),
                InkDockStroke(line(makePoint(4.6, 12.1), makePoint(19.2, 12.1), bow = 0.15), width = w * 0.95, tip = 0.40, density = 0.9, seed = 1.7, lean = 0.3),
                InkDockStroke(line(makePoint(4.2, 17.4), makePoint(18.0, 17.8), bow = -0.2), width = w * 0.95, tip = 0.40, density = 0.82, seed = 2.9, lean = 0.3),
            )

            InkGlyphKind.Search -> listOf(
                InkDockStroke(
                    arc(makePoint(10.4, 10.4), rx = 6.1, ry = 6.0, from = 1.9477874452256718, to = 7.853981633974483, n = 34),
                    width = w * 0.95, tip = 0.5, seed = 1.4,
                ),
                InkDockStroke(
                    line(makePoint(15.1, 15.2), makePoint(20.4, 20.6), bow = 0.15),
                    width = w * 1.15, tip = 0.42, seed = 0.6, lean = 0.4,
                ),
            )

            // A mutable list is used because the teeth come from a loop; the order is outer ring,
            // eight teeth, then small inner ring, ten strokes in all.
            InkGlyphKind.Settings -> {
                val result = mutableListOf<InkDockStroke>()
                val center = makePoint(12.0, 12.0)
                result.add(
                    InkDockStroke(
                        arc(center, rx = 6.6, ry = 6.5,
                            from = -1.4451326206513049, to = 4.775220833456485, n = 36),
                        width = w * 0.9, tip = 0.5, seed = 0.8,
                    )
                )
                // Eight short teeth around the ring, offset by half a step.
                for (i in 0 until 8) {
                    val a = Math.PI * i / 4 + Math.PI / 8
                    // Teeth run outward from radius 8.0 to 10.2, clear of the 6.6 by 6.5 ring; for
                    // i = 0 that is (19.39, 15.06) to (21.42, 15.90).
                    val inner = makePoint(12.0 + cos(a) * 8.0, 12.0 + sin(a) * 8.0)
                    val outer = makePoint(12.0 + cos(a) * 10.2, 12.0 + sin(a) * 10.2)
                    // seed = i gives each tooth its own seed, 0.0 through 7.0.
                    result.add(
                        InkDockStroke(
                            line(inner, outer, n = 6),
                            width = w * 0.95, tip = 0.62, density = 0.94, seed = i.toDouble(),
                        ),
                    )
                }
                result.add(
                    InkDockStroke(
                        arc(center, rx = 2.5, ry = 2.5, from = 0.9424777960769379, to = 6.911503837897546, n = 20),
                        width = w * 0.75, tip = 0.55, density = 0.9, seed = 4.1,
                    ),
                )
                result
            }

            // A shaft, an arrowhead whose apex (12.0, 3.4) sits just above the shaft top at 3.8,
            // and a tray of five joined lines that leaves the top open between x 8.4 and 15.6.
            InkGlyphKind.Share -> listOf(
                InkDockStroke(line(makePoint(12.1, 15.2), makePoint(12.0, 3.8), bow = 0.15), width = w * 1.0, tip = 0.40, seed = 0.3, lean = -0.3),
                InkDockStroke(
                    poly(listOf(makePoint(8.0, 7.4), makePoint(12.0, 3.4), makePoint(16.0, 7.4)), per = 7),
                    width = w * 0.95, tip = 0.38, seed = 1.5,
                ),
                InkDockStroke(
                    join(
                        listOf(
                            line(makePoint(8.4, 10.4), makePoint(6.2, 10.6), n = 5),
                            line(makePoint(6.2, 10.6), makePoint(6.4, 19.8), n = 8),
                            line(makePoint(6.4, 19.8), makePoint(17.6, 20.0), n = 10),
                            line(makePoint(17.6, 20.0), makePoint(17.8, 10.6), n = 8),
                            line(makePoint(17.8, 10.6), makePoint(15.6, 10.4), n = 5),
                        ),
                    ),
                    width = w * 0.9, tip = 0.42, density = 0.9, seed = 2.6,
                ),
            )

            // More yields an empty list from strokes.
            InkGlyphKind.More -> emptyList()
        }
    }

    /**
     * Draws into ctx rather than returning strokes; r scales with w, so w = 2.0 gives radii 1.72,
     * 1.88 and 1.64, with the middle dot largest and at density 1.0.
     */
    fun dots(ctx: InkContext, w: Double) {
        val makePoint = InkDockPen::p
        InkDockPen.dot(ctx, makePoint(5.0, 12.2), r = 0.86 * w, tilt = -0.25, density = 0.92)
        InkDockPen.dot(ctx, makePoint(12.0, 11.9), r = 0.94 * w, tilt = 0.10, density = 1.0)
        InkDockPen.dot(ctx, makePoint(19.0, 12.3), r = 0.82 * w, tilt = 0.30, density = 0.86)
    }
}
