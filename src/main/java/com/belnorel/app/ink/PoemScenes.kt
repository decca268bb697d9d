package com.belnorel.app.ink

import android.graphics.Path

object PoemScenes {

    fun cover(n: Int, ctx: InkContext, w: Double, h: Double) {
        // Any n outside 1..11, including zero and negatives, falls through to scene 12, so every
        // value draws a scene.
        when (n) {
            1 -> c01(ctx, w, h)
            2 -> c02(ctx, w, h)
            3 -> c03(ctx, w, h)
            4 -> c04(ctx, w, h)
            5 -> c05(ctx, w, h)
            6 -> c06(ctx, w, h)
            7 -> c07(ctx, w, h)
            8 -> c08(ctx, w, h)
            9 -> c09(ctx, w, h)
            10 -> c10(ctx, w, h)
            11 -> c11(ctx, w, h)
            else -> c12(ctx, w, h)
        }
        // Grain runs after the scene so it lies over everything the scene drew.
        grain(ctx, w, h)
    }

    // ===================== 1. LAKE WITH BOATS =====================
    fun c01(ctx: InkContext, w: Double, h: Double) {
        // Cream paper
        paper(ctx, w, h, bg = InkRGB("F5EEDF"), bg2 = InkRGB("EBDEC4"), seed = 1)

        // Pale glow to the upper right
        val moonC = pt(0.74 * w, 0.30 * h)
        soft(ctx, 20.0) { l ->
            l.fill(
                p.ellipse(moonC, 0.22 * w, 0.12 * h),
                InkRGB("F6D9A8").c(0.4)
            )
        }

        // Two misty ridges – a distant pale one over a nearer, darker one
        val ridge1 = PoemRidge(w, 0.58 * h, 0.36 * h, seed = 11, roughness = 1.4, phase = 0.2)
        val ridge2 = PoemRidge(w, 0.62 * h, 0.24 * h, seed = 12, roughness = 2.0, phase = 1.3)
        // The far ridge is drawn before the near one so the darker, nearer ridge paints over it.
        mountain(ctx, ridge1, w, InkRGB("A39A88"), lightStrength = 0.36,
            lightColor = InkRGB("F0E5CE"), lightWidth = 0.7, hatch = 8)
        mountain(ctx, ridge2, w, InkRGB("5F5B4E"), lightStrength = 0.62,
            lightColor = InkRGB("EFE3CA"), lightWidth = 0.75, hatch = 14)

        // Water across the lower part of the picture
        water(ctx, w, 0.60 * h, h, waterline = InkRGB("C4BBA3"), alpha = 0.5, seed = 1, bars = 34)

        // Large boat in the foreground
        boat(ctx, pt(0.60 * w, 0.76 * h), scale = 24.0, facing = 1.0)

        // A smaller, fainter boat in the distance, facing the other way
        boat(ctx, pt(0.28 * w, 0.66 * h), scale = 7.0, facing = -1.0, alpha = 0.45, rigged = false)

        // Small flock of birds in the sky
        flock(ctx, pt(0.82 * w, 0.18 * h), count = 5, size = 4.5, alpha = 0.5)

        // Reeds along the bottom-right shore
        reed(ctx, pt(0.92 * w, 1.0 * h), height = 0.30 * h, lean = -0.10,
            stem = InkRGB("6F6B5C"), head = InkRGB("B09A74"), seed = 1)
        reed(ctx, pt(0.96 * w, 1.0 * h), height = 0.22 * h, lean = 0.08,
            stem = InkRGB("6F6B5C"), head = InkRGB("B09A74"), seed = 2)

        // Seal mark, bottom right
        seal(ctx, pt(0.90 * w, 0.90 * h), size = 11.0)
    }

    // ===================== 2. MAPLE HILL =====================
    fun c02(ctx: InkContext, w: Double, h: Double) {
        // Rosy paper
        paper(ctx, w, h, bg = InkRGB("F7E9E0"), bg2 = InkRGB("F0D8CB"), seed = 2)

        // Soft glow to the upper left
        val glowC = pt(0.30 * w, 0.30 * h)
        soft(ctx, 22.0) { l ->
            l.fill(
                p.ellipse(glowC, 0.24 * w, 0.16 * h),
                InkRGB("F8D8C0").c(0.5)
            )
        }

        // Distant misty hill and nearer, darker ridge
        val farHill = PoemRidge(w, 0.80 * h, 0.30 * h, seed = 21, roughness = 1.5, phase = 0.8)
        val nearHill = PoemRidge(w, 0.90 * h, 0.18 * h, seed = 22, roughness = 2.2, phase = 0.2)
        mountain(ctx, farHill, w, InkRGB("B79A94"), lightStrength = 0.36,
            lightColor = InkRGB("F4E0D3"), lightWidth = 0.7, hatch = 8)
        mountain(ctx, nearHill, w, InkRGB("8A7068"), lightStrength = 0.46,
            lightColor = InkRGB("F2DCCF"), lightWidth = 0.7, hatch = 10)

        // Small dark pavilion roof on the left
        val roofTop = pt(0.20 * w, 0.74 * h)
        // The lower roof corners sit at 0.775h, the same height where the posts below start, so
        // the posts hang from the eave.
        roofSlope(
            ctx,
            a = roofTop,
            b = pt(0.27 * w, 0.74 * h),
            c = pt(0.17 * w, 0.775 * h),
            d = pt(0.30 * w, 0.775 * h),
            edges = 5,
            ink = InkRGB("56494A")
        )
        // pavilion posts
        line(ctx, pt(0.20 * w, 0.775 * h), pt(0.20 * w, 0.85 * h), 1.0, 0.8, alpha = 0.6)
        line(ctx, pt(0.27 * w, 0.775 * h), pt(0.27 * w, 0.85 * h), 1.0, 0.8, alpha = 0.6)

        // A branch reaching in from the top right; its tips collect leaf clusters
        val tips = ArrayList<InkPoint>()
        // The angle is π − 0.42. The base sits 8 px past the right edge so the branch enters from
        // off-canvas. Each leaf cluster below is placed at one of the points branch leaves in
        // tips; if none are left, no clustered leaves are drawn.
        branch(ctx, pt(w + 8, 0.06 * h), angle = 2.721592653589793, len = 0.36 * w,
            width = 3.6, depth = 3, seed = 5, ink = InkRGB("4A3A33"), tips = tips)

        // Maple leaf colours
        val colors = listOf(InkRGB("D4452F"), InkRGB("E8603E"), InkRGB("C2392B"), InkRGB("EE8A4B"), InkRGB("B8402F"))
        tips.forEachIndexed { i, t ->
            for (k in 0 until 3) {
                // Each leaf uses the key i*3+k, and channels 140–143 give it separate values. For
                // rd values in 0..1, x jitter spans −10..10 and y spans −6..14. Together with the
                // +4 below, that pulls clusters down under the tips.
                val j = pt((rd(i * 3 + k, 140) - 0.5) * 20.0,
                    (rd(i * 3 + k, 141) - 0.3) * 20.0)
                // For rd values in 0..1, size ranges from 9 to 15. Tilt spans ±0.8 rad. Adding i+k
                // rotates the five colours across neighbouring leaves.
                maple(
                    ctx,
                    pt(t.x + j.x, t.y + j.y + 4),
                    size = 9 + 6 * rd(i * 3 + k, 142),
                    tilt = (rd(i * 3 + k, 143) - 0.5) * 1.6,
                    ink = colors[(i + k) % colors.size]
                )
            }
        }

        // A few loose maple leaves
        listOf(
            listOf(0.26, 0.50, 7.0, 0.8),
            listOf(0.40, 0.66, 6.0, -0.5),
            listOf(0.12, 0.62, 5.0, 2.0),
            listOf(0.52, 0.80, 5.5, 0.3)
        ).forEach { (fx, fy, size, tilt) ->
            maple(ctx, pt(fx * w, fy * h), size, tilt,
                colors[(fx * 10).toInt() % colors.size])
        }
    }

    // ===================== 3. TWO FIGURES ON A ROCK =====================
    fun c03(ctx: InkContext, w: Double, h: Double) {
        // Warm parchment paper
        paper(ctx, w, h, bg = InkRGB("F6EAD0"), bg2 = InkRGB("F0DDB6"), seed = 3)

        // Soft glow to the upper left
        val moonC = pt(0.28 * w, 0.32 * h)
        soft(ctx, 20.0) { l ->
            l.fill(
                p.ellipse(moonC, 0.22 * w, 0.14 * h),
                InkRGB("FBE3A8").c(0.5)
            )
        }

        // Two sandy ridge layers
        val farRidge = PoemRidge(w, 0.70 * h, 0.34 * h, seed = 31, roughness = 1.2, phase = 0.1)
        val nearRidge = PoemRidge(w, 1.02 * h, 0.14 * h, seed = 32, roughness = 1.0, phase = 2.0)
        mountain(ctx, farRidge, w, InkRGB("B59A68"), lightStrength = 0.36,
            lightColor = InkRGB("F4E4C2"), lightWidth = 0.75, hatch = 8)
        mountain(ctx, nearRidge, w, InkRGB("B8975C"), lightStrength = 0.5,
            lightColor = InkRGB("F2E0B8"), lightWidth = 0.5, hatch = 6)

        // Rock the two figures sit on
        val rockY = 0.84 * h
        rock(ctx, pt(0.60 * w, rockY + 4), w = 0.44 * w, hh = 0.12 * h,
            ink = InkRGB("B6AC98"), seed = 31, underline = false)

        // Pine on the right
        pine(ctx, pt(0.86 * w, 0.98 * h), height = 0.98 * h, lean = -0.22,
            needles = InkRGB("3F5B45"), trunk = InkRGB("3B3029"), branches = 3, seed = 4)

        // The two seated figures
        sitter(ctx, pt(0.60 * w - 0.10 * w, rockY), s = 20.0, facing = 1.0, robe = InkRGB("6D7A82"))
        // The sitters sit at 0.50w and 0.65w with opposite facing, so they turn toward the table
        // centred at 0.60w.
        sitter(ctx, pt(0.60 * w + 0.05 * w, rockY), s = 20.0, facing = -1.0, robe = InkRGB("B58A4C"))
        // low table between them, with two small items on it
        ctx.fill(
            rect(0.60 * w - 0.026 * w, rockY - 7, 0.052 * w, 2.4),
            InkRGB("6B4A32").c(0.9)
        )
        // The tabletop runs from rockY−7 to rockY−4.6 and ±0.026w wide. The legs at ±0.02w start
        // at rockY−5, so they overlap its underside and stay inside its ends.
        line(ctx, pt(0.60 * w - 0.02 * w, rockY - 5), pt(0.60 * w - 0.02 * w, rockY),
            0.9, 0.7, alpha = 0.7)
        line(ctx, pt(0.60 * w + 0.02 * w, rockY - 5), pt(0.60 * w + 0.02 * w, rockY),
            0.9, 0.7, alpha = 0.7)
        ctx.fill(
            p.ellipse(pt(0.60 * w - 3, rockY - 10), 3.0, 2.6),
            InkRGB("7A5C46").c(0.9)
        )
        ctx.fill(
            p.ellipse(pt(0.60 * w + 4, rockY - 8.6), 1.7, 1.2),
            InkRGB("E8E0D0").c(0.95)
        )

        // Grass tufts
        tuft(ctx, pt(0.28 * w, 0.94 * h), size = 7.0, ink = InkRGB("8A7A44"))
        tuft(ctx, pt(0.34 * w, 0.97 * h), size = 6.0, ink = InkRGB("8A7A44"))
    }

    /** A small seated figure at [at] of size [s]; the sign of [facing] turns it left or right. */
    fun sitter(ctx: InkContext, at: InkPoint, s: Double, facing: Double, robe: InkRGB) {
        val path = Path()
        // The robe is a quadratic arc over a base 1.24s wide. With the control point 1.55s up, the
        // curve peaks at half that, 0.775s. At s = 20 the base spans ±12.4 and the peak is 15.5
        // up.
        mv(path, pt(at.x - 0.62 * s, at.y))
        qd(path, pt(at.x + 0.62 * s, at.y), pt(at.x, at.y - 1.55 * s))
        path.close()
        ctx.fill(path, robe.c(0.92))
        ctx.stroke(path, ink.c(0.4), 0.6)
        line(
            ctx,
            pt(at.x - 0.10 * s * facing, at.y - 0.7 * s),
            pt(at.x - 0.20 * s * facing, at.y),
            0.7,
            0.3,
            ink,
            0.35
        )
        ctx.fill(
            p.ellipse(pt(at.x + 0.28 * s * facing, at.y - 0.42 * s), 0.22 * s, 0.10 * s, -0.2 * facing),
            robe.mix(ink, 0.15).c(0.95)
        )
        // The head is centred 1.02s above the base. At s = 20 that is 20.4 up with radius 3.4.
        // Only x is mirrored by facing, so the figure keeps the same height either way.
        ctx.fill(
            p.circle(pt(at.x + 0.04 * s * facing, at.y - 1.02 * s), 0.17 * s),
            InkRGB("EBD2B0").c(0.98)
        )
        ctx.fill(
            p.ellipse(pt(at.x + 0.02 * s * facing, at.y - 1.14 * s), 0.18 * s, 0.11 * s),
            ink.c(0.88)
        )
        ctx.fill(p.circle(pt(at.x + 0.02 * s * facing, at.y - 1.28 * s), 0.06 * s), ink.c(0.88))
        // The ground shadow is drawn last and softened by 1.5. It sits 1 px below the base.
        soft(ctx, 1.5) { l ->
            l.fill(
                p.ellipse(pt(at.x, at.y + 1), 0.7 * s, 0.08 * s),
                ink.c(0.2)
            )
        }
    }
}
