/*
 * Serializable time-slot record for one solar date, exposing computed keys, a luck flag and
 * display labels.
 */
package com.belnorel.app.feature.season

import kotlinx.serialization.Serializable

@Serializable
data class SeasonHuangliHourRecord(
    val solarDate: String,
    val slotIndex: Int,
    val hourRange: String,
    val zhi: String,
    val luck: String,
    val yiText: String,
    val jiText: String
) {
    /**
     * Combines the date and the slot, so date D with slot 3 gives "D-3".
     */
    val id: String
        get() = "$solarDate-$slotIndex"

    val isJi: Boolean
        get() = luck.contains("吉")

    val branchDisplay: String
        get() = zhi.replace("时", "")

    // Hour of the range start, without a single leading zero.
    val hourMark: String
        get() {
            // "07:00-09:00" yields "07" and then "7"; a blank range yields "".
            val mark = hourRange.split("-").firstOrNull { it.isNotEmpty() }.orEmpty()
                .split(":").firstOrNull { it.isNotEmpty() }.orEmpty()
            return if (mark.startsWith("0")) mark.drop(1) else mark
        }
}
