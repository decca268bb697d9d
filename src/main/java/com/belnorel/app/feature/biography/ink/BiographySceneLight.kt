/*
 * Turns a day phase and a season into sky and ground colours. sky finds the pair of keyframes
 * around the clamped phase and linearly interpolates both colours and the ambient level. ground
 * picks a seasonal colour pair and, outside winter, blends it toward frost. It then darkens the
 * pair toward a bluish floor according to the ambient light, so sky's ambient output is meant to
 * feed ground.
 */
package com.belnorel.app.feature.biography.ink

import androidx.compose.ui.graphics.Color

import com.belnorel.app.ink.InkRGB

object BiographySceneLight {
    data class Sky(
        val top: Color,
        val horizon: Color,
        val ambient: Double
    )

    private class Key(
        val at: Double,
        val top: String,
        val horizon: String,
        val ambient: Double
    )

    private val keys = listOf(
        Key(0.0, "1B1D3A", "2E2C52", 0.25),
        Key(0.17, "3A3E70", "8C6F8A", 0.44),
        Key(0.24, "6F74A6", "E3A98E", 0.62),
        Key(0.32, "A8B4D8", "F3D7C0", 0.86),
        Key(0.5, "BBD0EA", "F6EFE4", 1.0),
        Key(0.68, "A9A6D2", "F5CDB0", 0.88),
        Key(0.78, "8B7BB0", "F0AF8C", 0.66),
        Key(0.86, "3E3F6C", "8E6E8E", 0.40),
        Key(1.0, "1B1D3A", "2E2C52", 0.25)
    )

    fun sky(phase: Double): Sky {
        val p = phase.coerceIn(0.0, 1.0)
        var a = keys.first()
        var b = keys.last()

        /**
         * The keys must stay sorted by at and cover 0..1. A phase exactly on a shared boundary
         * matches the earlier pair first.
         */
        for (i in 0 until keys.lastIndex) {
            if (p >= keys[i].at && p <= keys[i + 1].at) {
                a = keys[i]
                b = keys[i + 1]
                break
            }
        }

        /**
         * For example, phase 0.41 lies between 0.32 and 0.5, so u = 0.09/0.18 = 0.5.
         */
        val u = if (b.at == a.at) 0.0 else (p - a.at) / (b.at - a.at)
        return Sky(
            top = mix(InkRGB(a.top).color, InkRGB(b.top).color, u),
            horizon = mix(InkRGB(a.horizon).color, InkRGB(b.horizon).color, u),
            ambient = a.ambient + (b.ambient - a.ambient) * u
        )
    }

    fun ground(
        season: BiographySceneModel.Season,
        frost: Double,
        ambient: Double
    ): Pair<Color, Color> {
        val (n1, n2) = when (season) {
            BiographySceneModel.Season.Winter -> "ECE9EE" to "F6F3F5"
            BiographySceneModel.Season.Spring -> "B7CBA3" to "D9E4CC"
            BiographySceneModel.Season.Autumn -> "C9B48E" to "E2D5BE"
            BiographySceneModel.Season.Summer -> "93B088" to "C4D6B6"
        }

        var a = InkRGB(n1).color
        var b = InkRGB(n2).color
        // Winter skips this step. A frost of 1 moves both colours 45% toward the pale tones.
        if (frost > 0 && season != BiographySceneModel.Season.Winter) {
            val frostBase = InkRGB("E9E6E4").color
            val t = frost * 0.45
            a = mix(a, frostBase, t)
            b = mix(b, InkRGB("F3F1EF").color, t)
        }
        // k runs from 0.55 at ambient 0 to 1.0 at ambient 1, so full daylight leaves the colours
        // unshaded.
        val k = 0.55 + ambient * 0.45
        return shaded(a.copy(alpha = 1f), k) to shaded(b, k)
    }

    fun mix(a: Color, b: Color, t: Double): Color {
        // A t outside 0..1 is clamped, so mix never extrapolates past either colour.
        val u = t.coerceIn(0.0, 1.0).toFloat()
        return Color(
            a.red + (b.red - a.red) * u,
            a.green + (b.green - a.green) * u,
            a.blue + (b.blue - a.blue) * u,
            a.alpha + (b.alpha - a.alpha) * u
        )
    }

    private fun shaded(c: Color, k: Double): Color {
        val kf = k.toFloat()
        // Each channel blends toward a floor of 0.08, 0.08 and 0.14 with weight 1-k. For example,
        // red 1.0 at k 0.55 becomes 0.55 + 0.036 = 0.586.
        return Color(
            c.red * kf + 0.08f * (1f - kf),
            c.green * kf + 0.08f * (1f - kf),
            c.blue * kf + 0.14f * (1f - kf),
            c.alpha
        )
    }
}
