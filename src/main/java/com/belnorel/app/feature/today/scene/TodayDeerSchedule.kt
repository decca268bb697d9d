package com.belnorel.app.feature.today.scene

import androidx.compose.ui.geometry.Offset
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * A deer that stands in the field and moves between two spots.
 *
 * With [allowWalking] off the deer simply stays at its first spot. Otherwise
 * it follows a [period]-second loop between the two spots.
 */
object TodayDeerSchedule {
    const val period: Double = 26.0

    /** The two spots it moves between, as fractions of the scene box. */
    private val spotA = Offset(0.775f, 0.792f)
    private val spotB = Offset(0.845f, 0.800f)

    /**
     * The 26 s loop runs 0–3 at spotA, 3–10 walking to spotB, 10–16 standing at spotB, 16–23
     * walking back, then 23–26 at spotA.
     */
    fun pose(t: Double, allowWalking: Boolean): TodayDeerPose {
        // Eased (in-out quad) interpolation between two points.
        fun lerp(a: Offset, b: Offset, t: Double): Offset {
            val e = if (t < 0.5) 2 * t * t else 1 - (-2 * t + 2).pow(2.0) / 2
            return Offset((a.x + (b.x - a.x) * e).toFloat(), (a.y + (b.y - a.y) * e).toFloat())
        }

        fun ramp(x: Double): Double = min(max(x, 0.0), 1.0)

        if (!allowWalking) {
            return TodayDeerPose(spotA.x, spotA.y, false, false, 0.0, 1.0)
        }
        // A negative t leaves u negative, so it matches no range and falls to the else branch,
        // where e is 0.
        val u = t % period
        return when {
            u >= 0 && u < 3 -> {
                // This rises over 0.2–1.0 s and falls over 2.2–3.0 s; for example, u = 0.6 gives
                // 0.5.
                val e = min(ramp((u - 0.2) / 0.8), ramp((3 - u) / 0.8))
                TodayDeerPose(spotA.x, spotA.y, false, false, 0.0, e)
            }
            u >= 3 && u < 10 -> {
                val p = (u - 3) / 7
                val pt = lerp(spotA, spotB, p)
                TodayDeerPose(pt.x, pt.y, true, true, p, 0.0)
            }
            u >= 10 && u < 16 -> TodayDeerPose(spotB.x, spotB.y, true, false, 0.0, 0.0)
            u >= 16 && u < 23 -> {
                val p = (u - 16) / 7
                val pt = lerp(spotB, spotA, p)
                TodayDeerPose(pt.x, pt.y, false, true, p, 0.0)
            }
            else -> {
                val e = min(ramp((u - 23.2) / 0.8), ramp((period - u) / 0.8))
                TodayDeerPose(spotA.x, spotA.y, false, false, 0.0, e)
            }
        }
    }
}
