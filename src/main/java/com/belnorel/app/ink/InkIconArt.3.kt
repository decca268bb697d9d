package com.belnorel.app.ink

object InkIconArt {
    /**
     * Shared by every branch, so changing it recolours every stroke and outline that passes ink.
     */
    private val ink = InkRGB("2B2723")
    private val vermilion = InkRGB("C2453A")

    // Branches are keyed by the icon kind's ordinal; other kinds draw nothing here.
    private fun drawErrandSubject(c: InkContext, kind: InkIconKind) = when (kind.ordinal) {
        23 -> {
            // The two triangles mirror each other about x = 50 (64 ↔ 36, 53 ↔ 47). Each fill
            // repeats its outline's vertices, so editing one path means editing its twin.
            fill(c, path { q ->
                q.move(pt(64, 15))
                q.addLine(pt(53, 57))
                q.addLine(pt(47, 53))
                q.closeSubpath()
            }, InkRGB("C9D0D6"), 0.97)
            outline(c, path { q ->
                q.move(pt(64, 15))
                q.addLine(pt(53, 57))
                q.addLine(pt(47, 53))
                q.closeSubpath()
            }, 0.6, 1.1, ink)
            fill(c, path { q ->
                q.move(pt(36, 15))
                q.addLine(pt(47, 57))
                q.addLine(pt(53, 53))
                q.closeSubpath()
            }, InkRGB("B3BCC4"), 0.97)
            outline(c, path { q ->
                q.move(pt(36, 15))
                q.addLine(pt(47, 57))
                q.addLine(pt(53, 53))
                q.closeSubpath()
            }, 0.6, 1.1, ink)
            // Both strokes start at (50, 55), the same point the vermilion dot is centred on
            // later.
            line(c, pl(50, 55, 42, 66), 3, 3, 0.85, InkRGB("5B4A38"), 0)
            line(c, pl(50, 55, 58, 66), 3, 3, 0.85, InkRGB("5B4A38"), 0)
            // These ellipses mirror each other about x = 50, with opposite rotations of -0.3 and
            // 0.3.
            body(c, ell(36, 75, 9.5, 8.5, -0.3), InkRGB("EFD9B0"), 0.9, 0.75, 2.2)
            body(c, ell(64, 75, 9.5, 8.5, 0.3), InkRGB("EFD9B0"), 0.9, 0.75, 2.2)
            fill(c, ell(36, 75, 5, 4.4, -0.3), InkRGB("F4EEE1"), 0.9)
            fill(c, ell(64, 75, 5, 4.4, 0.3), InkRGB("F4EEE1"), 0.9)
            dot(c, 50, 55, 2.6, vermilion, 0.92)
            line(c, pl(76, 52, 82, 60, 78, 70, 84, 78), 1.4, 0.5, 0.5, ink, 0.1)
        }
        24 -> {
            // The left pieces mirror the right pieces about x = 50, for example 27.5 ↔ 72.5 and
            // 18.5 ↔ 81.5. The mirrored paths list their vertices in the opposite turn order.
            body(c, path { q ->
                q.move(pt(27.5, 65))
                q.addLine(pt(30.3, 66))
                q.addLine(pt(27.6, 74.5))
                q.addLine(pt(24.7, 73.6))
                q.closeSubpath()
            }, InkRGB("C9A66B"), 0.95, 0.6, 1)
            body(c, path { q ->
                q.move(pt(18.5, 71.6))
                q.addLine(pt(33.7, 76.5))
                q.addLine(pt(32.8, 79.4))
                q.addLine(pt(17.6, 74.5))
                q.closeSubpath()
            }, InkRGB("C9A66B"), 0.95, 0.6, 1)
            body(c, path { q ->
                q.move(pt(24, 38.7))
                q.addLine(pt(48.7, 46.7))
                // The first point given to addQuadCurve is the end point and the second is the
                // control, so the shape returns to its start at (24, 38.7).
                q.addQuadCurve(pt(28.6, 66.5), pt(41.9, 67.6))
                q.addQuadCurve(pt(24, 38.7), pt(17.2, 59.6))
                q.closeSubpath()
            }, InkRGB("EFE6CF"), 0.96, 0.72, 1.3)
            fill(c, path { q ->
                q.move(pt(23.8, 43.9))
                q.addLine(pt(45.7, 51))
                q.addLine(pt(43.1, 57.5))
                q.addQuadCurve(pt(22.2, 50.7), pt(31.1, 58.9))
                q.closeSubpath()
            }, InkRGB("E9C27A"), 0.75)
            body(c, path { q ->
                q.move(pt(69.7, 66))
                q.addLine(pt(72.5, 65))
                q.addLine(pt(75.3, 73.6))
                q.addLine(pt(72.4, 74.5))
                q.closeSubpath()
            }, InkRGB("C9A66B"), 0.95, 0.6, 1)
            body(c, path { q ->
                q.move(pt(66.3, 76.5))
                q.addLine(pt(81.5, 71.6))
                q.addLine(pt(82.4, 74.5))
                q.addLine(pt(67.2, 79.4))
                q.closeSubpath()
            }, InkRGB("C9A66B"), 0.95, 0.6, 1)
            body(c, path { q ->
                q.move(pt(51.3, 46.7))
                q.addLine(pt(76, 38.7))
                q.addQuadCurve(pt(71.4, 66.5), pt(82.8, 59.6))
                q.addQuadCurve(pt(51.3, 46.7), pt(58.1, 67.6))
                q.closeSubpath()
            }, InkRGB("E6EEE9"), 0.96, 0.72, 1.3)
            fill(c, path { q ->
                q.move(pt(54.3, 51))
                q.addLine(pt(76.2, 43.9))
                q.addLine(pt(77.8, 50.7))
                q.addQuadCurve(pt(56.9, 57.5), pt(68.9, 58.9))
                q.closeSubpath()
            }, InkRGB("E9C27A"), 0.75)
            // The three strokes fan out symmetrically about x = 50: 41 ↔ 59 and 35 ↔ 65.
            line(c, pl(50, 34, 50, 24), 1.6, 0.8, 0.85, vermilion, 0.1)
            line(c, pl(41, 38, 35, 30), 1.6, 0.8, 0.8, vermilion, 0.1)
            line(c, pl(59, 38, 65, 30), 1.6, 0.8, 0.8, vermilion, 0.1)
            dot(c, 50, 40, 2.4, vermilion, 0.92)
        }
        25 -> {
            // Unlike other body calls, this one passes 0 where they pass about 0.95, and its path
            // is never closed.
            body(c, path { q ->
                q.move(pt(38, 38))
                q.addQuadCurve(pt(50, 24), pt(38, 24))
                q.addQuadCurve(pt(62, 38), pt(62, 24))
            }, InkRGB("FFFFFF"), 0, 0.8, 2.6)
            body(c, rr(20, 38, 60, 38, 6), InkRGB("CFA874"), 0.97, 0.75, 1.4)
            fill(c, rr(20, 38, 60, 8, 5), InkRGB("B98F5C"), 0.8)
            // Each strip is 6 wide, so they span 32–38 and 62–68, mirrored about x = 50 inside the
            // 20–80 box.
            fill(c, rr(32, 38, 6, 38, 0.5), InkRGB("86633F"), 0.8)
            fill(c, rr(62, 38, 6, 38, 0.5), InkRGB("86633F"), 0.8)
            body(c, rr(45.5, 52, 9, 11, 2), vermilion, 0.94, 0.5, 0.9)
        }
        26 -> {
            line(c, pl(14, 24, 38, 28, 62, 22, 86, 26), 3.4, 1.8, 0.9, InkRGB("5B4A38"), 0.15)
            // Each leaf ends where it began, so it is a closed loop of two quadratic curves.
            fill(c, path { q ->
                q.move(pt(30, 27))
                q.addQuadCurve(pt(18.01, 13.58), pt(27.36, 17.29))
                q.addQuadCurve(pt(30, 27), pt(20.65, 23.29))
                q.closeSubpath()
            }, InkRGB("8DB87F"), 0.92)
            fill(c, path { q ->
                q.move(pt(70, 23))
                q.addQuadCurve(pt(87.38, 13.51), pt(81.06, 22.6))
                q.addQuadCurve(pt(70, 23), pt(76.31, 13.91))
                q.closeSubpath()
            }, InkRGB("8DB87F"), 0.92)
            fill(c, path { q ->
                q.move(pt(52, 24))
                q.addQuadCurve(pt(58.53, 11.17), pt(58.47, 19.22))
                q.addQuadCurve(pt(52, 24), pt(52.06, 15.95))
                q.closeSubpath()
            }, InkRGB("8DB87F"), 0.92)
            // This stroke ends at y = 38, the top of the box below. The lower stroke and dot start
            // at y = 70, its bottom (38 + 32).
            line(c, pl(50, 26, 50, 38), 1.2, 1.2, 0.9, vermilion, 0)
            body(c, rr(40, 38, 20, 32, 3), InkRGB("E3BE7B"), 0.97, 0.72, 1.3)
            fill(c, rr(40, 38, 20, 5, 2.5), InkRGB("C99A55"), 0.7)
            dot(c, 50, 42.2, 1.6, InkRGB("F4EEE1"), 0.95)
            line(c, pl(45, 52, 55, 52), 1, 1, 0.3, ink, 0)
            line(c, pl(45, 59, 55, 59), 1, 1, 0.3, ink, 0)
            line(c, pl(50, 70, 50, 82), 2.6, 0.8, 0.92, vermilion, 0.1)
            dot(c, 50, 70, 1.8, vermilion, 0.92)
        }
        27 -> {
            // drop shadow
            fill(c, rr(24, 23, 42, 58, 3), ink, 0.1)
            body(c, rr(22, 20, 42, 58, 3), InkRGB("FBF7EC"), 0.98, 0.7, 1.3)
            line(c, pl(29, 30, 44, 30.3, 55, 30), 1.1, 1.1, 0.33, ink, 0)
            line(c, pl(29, 38, 48, 38.3, 53, 38), 1.1, 1.1, 0.33, ink, 0)
            line(c, pl(29, 46, 52, 46.3, 51, 46), 1.1, 1.1, 0.33, ink, 0)
            body(c, rr(44, 56, 13, 13, 1.8), vermilion, 0.94, 0.5, 0.8)
            fill(c, rr(46.5, 59, 3.4, 1.6, 0.6), InkRGB("F8E9DC"), 0.9)
            fill(c, rr(51, 59, 3.4, 1.6, 0.6), InkRGB("F8E9DC"), 0.9)
            fill(c, rr(46.5, 63.5, 8, 1.6, 0.6), InkRGB("F8E9DC"), 0.9)
            line(c, pl(28, 66, 34, 63, 38, 67, 42, 64), 1.4, 0.6, 0.55, ink, 0.2)
            line(c, pl(86, 22, 66, 56), 3, 2.4, 0.9, InkRGB("7B5C3B"), 0)
            // This continues from (66, 56), where the previous stroke ends, so the two read as one
            // piece.
            line(c, pl(66, 56, 62, 66), 3.4, 0.4, 0.92, ink, 0.5)
        }
        28 -> {
            body(c, rr(18, 50, 50, 32, 2.5), InkRGB("D8B882"), 0.98, 0.72, 1.3)
            fill(c, rr(18, 50, 50, 9, 2.5), InkRGB("C9A46C"), 0.9)
            // Fill and outline share one rectangle, so their arguments must change together.
            fill(c, rr(36, 50, 14, 16, 0.5), InkRGB("ECDCB6"), 0.95)
            outline(c, rr(36, 50, 14, 16, 0.5), 0.35, 0.7, ink)
            // Its bottom edge is 28 + 22 = 50, the top of the first box.
            body(c, rr(40, 28, 42, 22, 2.5), InkRGB("E0C594"), 0.98, 0.72, 1.3)
            fill(c, rr(55, 28, 12, 13, 0.5), InkRGB("ECDCB6"), 0.95)
            dot(c, 43, 56, 1.8, vermilion, 0.9)
        }
        29 -> {
            body(c, path { q ->
                q.move(pt(12, 64))
                q.addLine(pt(12, 55))
                q.addQuadCurve(pt(18, 50), pt(12, 51))
                q.addLine(pt(32, 47))
                q.addQuadCurve(pt(50, 35), pt(38, 36))
                q.addLine(pt(64, 35))
                q.addQuadCurve(pt(76, 47), pt(72, 36))
                q.addLine(pt(84, 51))
                q.addQuadCurve(pt(89, 59), pt(89, 53))
                q.addLine(pt(89, 64))
                q.addQuadCurve(pt(85, 67), pt(89, 67))
                q.addLine(pt(16, 67))
                q.addQuadCurve(pt(12, 64), pt(12, 67))
                q.closeSubpath()
            }, InkRGB("86A3BC"), 0.97, 0.76, 1.5)
            fill(c, path { q ->
                q.move(pt(36, 47))
                q.addQuadCurve(pt(50, 38), pt(41, 39))
                q.addLine(pt(50, 47))
                q.closeSubpath()
            }, InkRGB("E9F0F3"), 0.92)
            fill(c, path { q ->
                q.move(pt(54, 38))
                q.addLine(pt(64, 38))
                q.addQuadCurve(pt(73, 47), pt(70, 39))
                q.addLine(pt(54, 47))
                q.closeSubpath()
            }, InkRGB("E9F0F3"), 0.92)
            // x = 52 falls midway between the window edges at 50 and 54. The bow below is mirrored
            // about the same x.
            line(c, pl(52, 38, 52, 47), 1.2, 1.2, 0.5, ink, 0)
            line(c, pl(12, 58, 89, 58), 0.8, 0.8, 0.22, ink, 0)
            dot(c, 84, 56, 2.2, InkRGB("F2D58A"), 0.95)
            // The wheel centres sit on y = 67, the body's bottom edge. Drawn after the body, they
            // overlap it.
            body(c, ell(30, 67, 8.5, 8.5), InkRGB("5A544C"), 0.96, 0.7, 1.2)
            fill(c, ell(30, 67, 3.6, 3.6), InkRGB("D8D3C6"), 0.95)
            body(c, ell(70, 67, 8.5, 8.5), InkRGB("5A544C"), 0.96, 0.7, 1.2)
            fill(c, ell(70, 67, 3.6, 3.6), InkRGB("D8D3C6"), 0.95)
            fill(c, ell(47, 32, 4.6, 3.2, -0.5), vermilion, 0.94)
            fill(c, ell(57, 32, 4.6, 3.2, 0.5), vermilion, 0.94)
            dot(c, 52, 33.4, 2.2, InkRGB("A6362C"), 0.96)
            line(c, pl(52, 34, 48.5, 42), 1.6, 0.6, 0.85, vermilion, 0.1)
            line(c, pl(52, 34, 55.5, 42), 1.6, 0.6, 0.85, vermilion, 0.1)
        }
        30 -> {
            // The second candle starts at 56 = 100 − (28 + 16), so the pair mirrors about x = 50.
            body(c, rr(28, 38, 16, 34, 2.4), InkRGB("EBD2BC"), 0.97, 0.7, 1.2)
            fill(c, rr(28, 38, 16, 5, 2.2), InkRGB("DDBFA3"), 0.9)
            line(c, pl(33, 44, 33, 62), 1.2, 1.2, 0.3, InkRGB("FFFFFF"), 0)
            // The wick ends at y = 33, the lowest point of the flame drawn next.
            line(c, pl(36, 38, 36, 33), 1, 1, 0.7, ink, 0)
            body(c, path { q ->
                q.move(pt(36, 15))
                q.addQuadCurve(pt(36, 33), pt(43, 24))
                q.addQuadCurve(pt(36, 15), pt(29, 24))
                q.closeSubpath()
            }, InkRGB("F6C25F"), 0.96, 0.55, 1)
            // The inner flame spans y 21–31, inside the outer flame's 15–33.
            fill(c, path { q ->
                q.move(pt(36, 21))
                q.addQuadCurve(pt(36, 31), pt(39, 26))
                q.addQuadCurve(pt(36, 21), pt(33, 26))
                q.closeSubpath()
            }, InkRGB("FFF1C9"), 0.9)
            body(c, rr(56, 38, 16, 34, 2.4), InkRGB("EBD2BC"), 0.97, 0.7, 1.2)
            fill(c, rr(56, 38, 16, 5, 2.2), InkRGB("DDBFA3"), 0.9)
            line(c, pl(61, 44, 61, 62), 1.2, 1.2, 0.3, InkRGB("FFFFFF"), 0)
            line(c, pl(64, 38, 64, 33), 1, 1, 0.7, ink, 0)
            body(c, path { q ->
                q.move(pt(64, 15))
                q.addQuadCurve(pt(64, 33), pt(71, 24))
                q.addQuadCurve(pt(64, 15), pt(57, 24))
                q.closeSubpath()
            }, InkRGB("F6C25F"), 0.96, 0.55, 1)
            fill(c, path { q ->
                q.move(pt(64, 21))
                q.addQuadCurve(pt(64, 31), pt(67, 26))
                q.addQuadCurve(pt(64, 21), pt(61, 26))
                q.closeSubpath()
            }, InkRGB("FFF1C9"), 0.9)
            fill(c, ell(46.5, 60, 4.2, 2.8, -0.6), vermilion, 0.94)
            fill(c, ell(53.5, 60, 4.2, 2.8, 0.6), vermilion, 0.94)
            dot(c, 50, 60.8, 2, InkRGB("A6362C"), 0.96)
        }
        31 -> {
            body(c, rr(14, 70, 72, 12, 1.5), InkRGB("E6C888"), 0.98, 0.7, 1.2)
            // The ticks run from 19 to 81 in steps of 6.2 (10 × 6.2 = 62). They alternate between
            // ending at 77 and at 74.5, starting with the longer one.
            line(c, pl(19, 70, 19, 77), 1, 1, 0.5, ink, 0)
            line(c, pl(25.2, 70, 25.2, 74.5), 1, 1, 0.5, ink, 0)
            line(c, pl(31.4, 70, 31.4, 77), 1, 1, 0.5, ink, 0)
            line(c, pl(37.6, 70, 37.6, 74.5), 1, 1, 0.5, ink, 0)
            line(c, pl(43.8, 70, 43.8, 77), 1, 1, 0.5, ink, 0)
            line(c, pl(50, 70, 50, 74.5), 1, 1, 0.5, ink, 0)
            line(c, pl(56.2, 70, 56.2, 77), 1, 1, 0.5, ink, 0)
            line(c, pl(62.4, 70, 62.4, 74.5), 1, 1, 0.5, ink, 0)
            line(c, pl(68.6, 70, 68.6, 77), 1, 1, 0.5, ink, 0)
            line(c, pl(74.8, 70, 74.8, 74.5), 1, 1, 0.5, ink, 0)
            line(c, pl(81, 70, 81, 77), 1, 1, 0.5, ink, 0)
            line(c, pl(30, 66, 62, 28), 4.4, 3.6, 0.92, InkRGB("8A6238"), 0)
            line(c, pl(31, 64.5, 61, 29), 1, 1, 0.25, InkRGB("F4EEE1"), 0)
            body(c, path { q ->
                q.move(pt(60.5, 8.3))
                q.addLine(pt(85.7, 28))
                q.addLine(pt(77.7, 38.2))
                q.addLine(pt(52.5, 18.5))
                q.closeSubpath()
            }, InkRGB("6D747C"), 0.98, 0.75, 1.3)
            // This shares the corners (60.5, 8.3) and (52.5, 18.5) with the head above, so it
            // shades that end exactly.
            fill(c, path { q ->
                q.move(pt(60.5, 8.3))
                q.addLine(pt(66, 12.6))
                q.addLine(pt(58, 22.8))
                q.addLine(pt(52.5, 18.5))
                q.closeSubpath()
            }, InkRGB("4A5057"), 0.9)
            fill(c, path { q ->
                q.move(pt(66.4, 15.4))
                q.addLine(pt(81.3, 27.1))
                q.addLine(pt(79.5, 29.5))
                q.addLine(pt(64.5, 17.8))
                q.closeSubpath()
            }, InkRGB("FFFFFF"), 0.22)
            dot(c, 31, 66, 2, vermilion, 0.9)
        }
        32 -> {
            // The two strokes mirror each other about x = 50 and end at y = 38, the top of the
            // box.
            line(c, pl(34, 20, 38, 38), 1.3, 1.3, 0.7, ink, 0)
            line(c, pl(66, 20, 62, 38), 1.3, 1.3, 0.7, ink, 0)
            body(c, rr(16, 38, 68, 32, 2.5), InkRGB("A98558"), 0.98, 0.78, 1.4)
            // This is inset 5 on every side of the box: 21 + 58 = 79 = 84 − 5, and 43 + 22 = 65 =
            // 70 − 5.
            outline(c, rr(21, 43, 58, 22, 1.5), 0.85, 1.1, InkRGB("E3C68A"))
            fill(c, ell(43.5, 44, 6, 3.8, -0.35), vermilion, 0.95)
            fill(c, ell(56.5, 44, 6, 3.8, 0.35), vermilion, 0.95)
            line(c, pl(50, 47, 45, 62), 2.2, 0.8, 0.93, vermilion, 0.1)
            line(c, pl(50, 47, 55, 62), 2.2, 0.8, 0.93, vermilion, 0.1)
            dot(c, 50, 45.5, 2.8, InkRGB("A6362C"), 0.97)
        }
        else -> Unit
    }
}
