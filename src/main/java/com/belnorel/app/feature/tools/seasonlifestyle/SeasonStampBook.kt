/*
 * Decides whether a pentad counts as stamped for a year by combining saved sightings with light
 * interaction records.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionRecord
import java.time.ZoneId

// 物候印的判定。「见过」持久化见 SeasonSightingStore。
object SeasonStampBook {
    // 是否已捺印：当年有「见过」记录，或当年有一条该物候的 SeasonLifestyle 轻印记录。
    fun isStamped(
        pentadID: String,
        year: Int,
        sightings: SeasonSightingStore,
        lightRecords: List<AppLightInteractionRecord>
    ): Boolean {
        if (sightings.hasSighting(pentadID, year)) return true
        // Record years are read in the current default zone, so a record near year end can fall in
        // another year if the device zone changes.
        val zone = ZoneId.systemDefault()
        return lightRecords.any {
            it.kind == AppLightInteractionKind.SeasonLifestyle &&
                it.value == pentadID &&
                it.occurredAt.toInstant().atZone(zone).year == year
        }
    }
}
