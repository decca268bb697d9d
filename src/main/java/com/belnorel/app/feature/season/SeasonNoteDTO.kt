/*
 * Holds a season note in serialized form, with kind, rules and dates kept as strings, and turns it
 * into a SeasonNoteRecord. Each string is parsed by its type's fromRaw or by SeasonDateCoding, and
 * a default is used when that yields null.
 */
package com.belnorel.app.feature.season

import java.time.Instant
import kotlinx.serialization.Serializable

/**
 * Only endDate, profileId, profileName and createdAt have defaults, so only those may be absent
 * when decoding.
 */
@Serializable
data class SeasonNoteDTO(
    val id: String,
    val kind: String,
    val title: String,
    val allDay: Boolean,
    val startDate: String,
    val endDate: String? = null,
    val useLunar: Boolean,
    val repeatRule: String,
    val reminderRule: String,
    val showCountdown: Boolean,
    val showAge: Boolean,
    val showOnHome: Boolean,
    val yiSnapshot: String,
    val jiSnapshot: String,
    val profileId: String? = null,
    val profileName: String? = null,
    val createdAt: String? = null
) {
    /**
     * Unrecognized raw values fall back to Plan, Once and None. A startDate or createdAt that
     * parses to null becomes the current time, so repeated calls can give different records.
     * endDate stays null.
     */
    fun toRecord(): SeasonNoteRecord {
        return SeasonNoteRecord(
            id = id,
            kind = SeasonNoteKind.fromRaw(kind) ?: SeasonNoteKind.Plan,
            title = title,
            isAllDay = allDay,
            startDate = SeasonDateCoding.parseDateTime(startDate) ?: Instant.now(),
            endDate = SeasonDateCoding.parseDateTime(endDate),
            useLunar = useLunar,
            repeatRule = SeasonNoteRepeatRule.fromRaw(repeatRule) ?: SeasonNoteRepeatRule.Once,
            reminderRule = SeasonNoteReminderRule.fromRaw(reminderRule) ?: SeasonNoteReminderRule.None,
            showCountdown = showCountdown,
            showAge = showAge,
            showOnHome = showOnHome,
            yiSnapshot = yiSnapshot,
            jiSnapshot = jiSnapshot,
            profileId = profileId,
            profileName = profileName,
            createdAt = SeasonDateCoding.parseDateTime(createdAt) ?: Instant.now()
        )
    }
}
