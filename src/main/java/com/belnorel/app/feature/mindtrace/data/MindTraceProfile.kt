/*
 * Profile model implementing DayBookProfile, whose derived getters read id and hourPrecision;
 * rawBirthTime falls back to apiBirthTime when not given.
 */
package com.belnorel.app.feature.mindtrace.data

import com.belnorel.app.feature.today.reference.DayBookProfile

data class MindTraceProfile(
    override val id: String,
    val name: String,
    override val apiBirthTime: String?,
    override val rawBirthTime: String? = apiBirthTime,
    override val gender: Int = 1,
    override val hourPrecision: String? = null
) : DayBookProfile {

    /**
     * True only for a hourPrecision of "block" or "unknown"; null or any other value gives false.
     */
    override val isHourPending: Boolean
        get() {
            val precision = hourPrecision
            return precision == "block" || precision == "unknown"
        }

    /**
     * An id such as "preview-7" counts as a preview; the prefix check is case-sensitive.
     */
    val isPreview: Boolean get() = id.startsWith("preview-")
    val moodOwnerID: String get() = moodOwnerID(id, isPreview)
}
