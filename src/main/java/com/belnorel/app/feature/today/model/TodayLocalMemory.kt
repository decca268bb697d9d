/*
 * Keeps small per-day Today state in a replaceable key-value store. The day's feeling and a
 * profile's reference-viewed flag are keyed by a yyyyMMdd day key, while the feeling-guide flag
 * and season skin use fixed keys. Assigning store sends every later read and write to the new
 * backend.
 */
package com.belnorel.app.feature.today.model

import com.belnorel.app.feature.season.SeasonSolarTerm
import java.time.LocalDate

/**
 * 按天记录的本地小记忆，存于 [TodayKeyValueStore]（默认内存实现）。
 */
object TodayLocalMemory {

    /** 持久后端，默认为内存实现。 */
    @Volatile
    var store: TodayKeyValueStore = InMemoryTodayKeyValueStore()

    /** 日期键，形如 20240105。 */
    private fun dayKey(date: LocalDate = LocalDate.now()): String = String.format(
        java.util.Locale.ROOT,
        "%04d%02d%02d",
        date.year,
        date.monthValue,
        date.dayOfMonth,
    )

    fun feeling(date: LocalDate = LocalDate.now()): TodayFeeling? {
        // A missing key returns null; otherwise the raw string is parsed by
        // TodayFeeling.fromRawValue.
        val raw = store.getString("today.feeling." + dayKey(date)) ?: return null
        return TodayFeeling.fromRawValue(raw)
    }

    fun saveFeeling(feeling: TodayFeeling, date: LocalDate = LocalDate.now()) {
        store.putString("today.feeling." + dayKey(date), feeling.rawValue)
    }

    /** 是否已看过心情引导。 */
    var hasSeenFeelingGuide: Boolean
        get() = store.getBoolean("today.feeling.guideSeen")
        set(value) {
            store.putBoolean("today.feeling.guideSeen", value)
        }

    /** 首页换装用的节气；写入 rawValue，按 entries 下标读回。 */
    var seasonSkin: SeasonSolarTerm?
        get() {
            // The stored int is read back as an index into entries; an index out of range yields
            // null rather than throwing.
            val idx = store.getInt("today.seasonSkin") ?: return null
            return SeasonSolarTerm.entries.getOrNull(idx)
        }
        set(term) {
            if (term == null) store.remove("today.seasonSkin") else store.putInt("today.seasonSkin", term.rawValue)
        }

    fun markTodayReferenceViewed(profileId: String, date: LocalDate = LocalDate.now()) {
        // The key holds both profileId and the day, so each profile's flag starts unset again on a
        // new date.
        store.putBoolean("today.referenceViewed.$profileId." + dayKey(date), true)
    }

    fun hasViewedTodayReference(profileId: String, date: LocalDate = LocalDate.now()): Boolean =
        store.getBoolean("today.referenceViewed.$profileId." + dayKey(date))
}
