/*
 * Holds one Today item's display data. isUnderAcceptance is recomputed on each read against the
 * shared acceptance id set rather than stored.
 */
package com.belnorel.app.feature.today

import com.belnorel.app.feature.today.model.TodayPlaceTool

data class TodayEntry(
    val id: String,
    val title: String,
    val asset: String,
    val tool: TodayPlaceTool,
    val badge: String? = null,
    val isPending: Boolean = false,
    val zoom: Float = 1.28f,
) {
    /** True when this id is listed in [TodayEntryAcceptance.ids]. */
    val isUnderAcceptance: Boolean
        get() = id in TodayEntryAcceptance.ids
}
