/*
 * Turns a three-axis reading into a tilt angle and one of three level states, each with a label
 * and a lock flag. Only Level or unknown allow locking.
 */
package com.belnorel.app.feature.tools.directioncompass

import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.max

data class CompassLevelSnapshot(
    val state: State, val label: String, val canLock: Boolean, val tiltDegrees: Double, val isAvailable: Boolean
) {
    enum class State { Unknown, Level, Adjust, Tilted }

    companion object {
        val unknown = CompassLevelSnapshot(State.Unknown, "保持手机水平", true, 0.0, false)

        fun resolve(x: Double, y: Double, z: Double): CompassLevelSnapshot {
            val horizontal = kotlin.math.sqrt(x * x + y * y)
            // The angle is measured from the z axis, using abs(z) so that face-down counts too.
            // Example: x=0, y=1.7, z=9.8 gives about 9.8°, which is Level.
            val tilt = atan2(horizontal, max(0.0001, kotlin.math.abs(z))) * 180.0 / PI
            return when {
                tilt <= 10.0 -> CompassLevelSnapshot(State.Level, "手机已放平", true, tilt, true)
                tilt <= 20.0 -> CompassLevelSnapshot(State.Adjust, "再放平一点", false, tilt, true)
                else -> CompassLevelSnapshot(State.Tilted, "请水平持机", false, tilt, true)
            }
        }
    }
}
