/*
 * Compares the newest local measurement for one target against the house's archived degrees and
 * grades the gap. make picks the archived value by target code, takes the latest matching record
 * and its shortest angular distance, and marks it Adopted when the archive's measured-at time is
 * within 1.5 seconds of that record; otherwise the distance sets the grade.
 */
package com.belnorel.app.feature.tools.directioncompass

import java.time.Instant
import java.time.OffsetDateTime
import kotlin.math.abs

// 本机档案罗盘对比 —— 把最近一次本机测量记录对到这套房的存档朝向上

data class CompassArchiveComparison(
    val record: CompassLocalMeasurementRecord,
    val archiveDegrees: Double,
    val delta: Double,
    val verdict: Verdict,
) {
    enum class Verdict {
        Adopted, Close, Off, Far
    }

    companion object {
        fun make(
            house: CompassArchiveHouse,
            targetCode: String,
            records: List<CompassLocalMeasurementRecord>,
        ): CompassArchiveComparison? {
            // Only the code "entrance" reads the main-door fields; any other code uses the facing
            // fields, and a missing archived value returns null.
            val archiveDegrees =
                (if (targetCode == "entrance") house.mainDoorDegrees else house.facingDegrees)
                    ?: return null
            // With no record for the target the result is null; on equal createdAt the first
            // record wins.
            val latest =
                records.filter { it.targetCode == targetCode }.maxByOrNull { it.createdAt } ?: return null
            val delta = CompassAngle.distance(latest.heading, archiveDegrees)
            val measuredText =
                if (targetCode == "entrance") house.mainDoorHeadingMeasuredAt else house.headingMeasuredAt
            val measuredAt = parseDate(measuredText)
            // Adopted is tested first, so a matching timestamp wins even at a large delta;
            // otherwise delta 4 is Close, 12 is Off and 20 is Far.
            val verdict = when {
                measuredAt != null && abs(
                    Duration.seconds(measuredAt, latest.createdAt)
                ) < 1.5 -> Verdict.Adopted

                delta <= 5 -> Verdict.Close
                delta <= 15 -> Verdict.Off
                else -> Verdict.Far
            }
            return CompassArchiveComparison(latest, archiveDegrees, delta, verdict)
        }

        /**
         * Text that OffsetDateTime cannot parse, such as a time without an offset, yields null and
         * rules out Adopted.
         */
        private fun parseDate(text: String?): Instant? {
            if (text.isNullOrEmpty()) return null
            return try {
                OffsetDateTime.parse(text).toInstant()
            } catch (e: Exception) {
                null
            }
        }

        private object Duration {
            fun seconds(a: Instant, b: Instant): Double {
                val sec = (a.epochSecond - b.epochSecond).toDouble()
                // The nano part may be negative, and adding it still gives the exact signed gap,
                // e.g. 1 s plus -0.3 s is 0.7 s.
                val nano = (a.nano - b.nano).toDouble() / 1e9
                return sec + nano
            }
        }
    }
}
