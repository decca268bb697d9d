/*
 * Caches fortune summaries by identity scope, profile and period in one JSON map stored under a
 * single preference key. Each save or remove reads the whole map, changes it, and writes it back.
 * Every write drops entries whose stored day is not today in the current zone. A cached summary is
 * returned only if its day is today, its period matches, and its content passes the completeness
 * check. Stored data that cannot be decoded is treated as an empty cache.
 */
package com.belnorel.app.core.fortune

import com.belnorel.app.core.api.ToolFortuneSummary
import com.belnorel.app.core.network.AppJson
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.util.graphemeCount
import com.belnorel.app.core.util.trimmingWhitespacesAndNewlines
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/**
 * 运势每日缓存：key 为 `identityScope|profileId|period`，只保留当日的条目。
 */
object FortuneDailyCacheStore {
    /** `yyyy-MM-dd`，Locale 固定为 `Locale.US`，避免本地化差异。 */
    private val dayFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US)

    /**
     * 计算“今天”所用的时区，默认系统时区，可被覆盖。
     */
    @Volatile
    var zone: ZoneId = ZoneId.systemDefault()

    /**
     * fortuneDay is fixed when the entry is saved, so loads compare this stored day and do not
     * recompute it.
     */
    @Serializable
    private data class Entry(val fortuneDay: String, val period: String, val summary: ToolFortuneSummary)

    private val entriesSerializer =
        MapSerializer(String.serializer(), Entry.serializer())

    /**
     * Reads zone on every call, so changing zone changes what counts as today for loads, saves and
     * pruning.
     */
    fun todayString(date: Instant = Instant.now()): String =
        dayFormatter.format(date.atZone(zone))

    /**
     * 返回缓存归属日。
     * - period 或 summary.period 为 day：优先 summary.anchor，回退 focus.key，再回退 todayString
     * - 其他情况：todayString
     */
    fun fortuneDay(summary: ToolFortuneSummary, period: String = "day"): String {
        // Either the requested period or the summary's own period being "day" enables the anchor
        // and focus lookup.
        if (period == "day" || summary.period == "day") {
            // Only the first 10 characters are kept, and a shorter string is returned whole.
            summary.anchor?.trimmingWhitespacesAndNewlines()?.takeIf { it.isNotEmpty() }?.let {
                // 前 10 个字符即日期部分。
                return it.take(10)
            }
            summary.focus?.key?.trimmingWhitespacesAndNewlines()?.takeIf { it.isNotEmpty() }?.let {
                return it.take(10)
            }
        }
        // Any other period is filed under today, so its entry is valid only until the date
        // changes.
        return todayString()
    }

    /**
     * Recomputes the day from the summary itself, whereas loadValidToday uses the day stored with
     * the entry.
     */
    fun isValidToday(summary: ToolFortuneSummary, period: String = "day"): Boolean =
        fortuneDay(summary, period) == todayString() && satisfiesCurrentContract(summary)

    fun loadValidToday(
        profileId: String,
        period: String = "day",
        identityScope: String,
    ): ToolFortuneSummary? {
        val key = entryKey(profileId, period, identityScope)
        // A missing key and unreadable storage both give null here.
        val entry = loadAllEntries()[key] ?: return null
        return if (entry.fortuneDay == todayString() &&
            entry.period == period &&
            satisfiesCurrentContract(entry.summary)
        ) {
            entry.summary
        } else {
            null
        }
    }

    fun save(
        summary: ToolFortuneSummary,
        profileId: String,
        period: String = "day",
        identityScope: String,
    ) {
        val entries = loadAllEntries().toMutableMap()
        entries[entryKey(profileId, period, identityScope)] =
            Entry(fortuneDay(summary, period), period, summary)
        // If the summary's day is not today, persist discards the new entry, so the save has no
        // visible effect.
        persist(entries)
    }

    fun remove(profileId: String) {
        // For profileId "p", keys such as "s|p|day" or "p|x|y" are removed, whether p is the
        // middle or the first segment.
        val suffix = "|$profileId|"
        val prefix = "$profileId|"
        val filtered = loadAllEntries().filterKeys { key ->
            !key.contains(suffix) && !key.startsWith(prefix)
        }
        persist(filtered)
    }

    fun removeAll() {
        // Clears entries for all identities and profiles.
        AppPreferences.shared.remove(storageKey)
    }

    private fun entryKey(profileId: String, period: String, identityScope: String): String =
        "$identityScope|$profileId|$period"

    /**
     * 校验缓存内容是否完整：三段文案非空、恰好四个维度且每条 advice 为 10–12 个字形、
     * tagExplanations 存在。不符合即视为未命中。
     */
    private fun satisfiesCurrentContract(summary: ToolFortuneSummary): Boolean {
        val focus = summary.focus ?: return false
        if (!isNonBlank(focus.todayBlessing)) return false
        if (!isNonBlank(focus.overview)) return false
        if (!isNonBlank(focus.profileRelationSummary)) return false
        val dimensions = focus.dimensionInsights ?: return false
        if (dimensions.size != 4) return false
        for (item in dimensions) {
            val advice = item.advice ?: return false
            // A null result from trimming is treated as a failed check.
            val trimmed = advice.trimmingWhitespacesAndNewlines() ?: return false
            // Counts graphemes rather than chars, so an emoji made of several code points counts
            // as one.
            if (trimmed.graphemeCount() !in 10..12) return false
        }
        return focus.tagExplanations != null
    }

    private fun loadAllEntries(): Map<String, Entry> {
        val raw = AppPreferences.shared.string(storageKey) ?: return emptyMap()
        return try {
            AppJson.decoder.decodeFromString(entriesSerializer, raw)
        } catch (_: Exception) {
            emptyMap()
        }
    }

    private fun persist(entries: Map<String, Entry>) {
        val today = todayString()
        val valid = entries.filterValues { it.fortuneDay == today }
        val raw = try {
            AppJson.encoder.encodeToString(entriesSerializer, valid)
        } catch (_: Exception) {
            // If encoding fails, the previously stored value is left unchanged.
            return
        }
        AppPreferences.shared.setString(storageKey, raw)
    }

    /**
     * Changing this key leaves data already saved under the old key unread.
     */
    private const val storageKey = "youlu.fortune_daily_cache_v4"
}

/**
 * Returns false for null, for an empty string, and for a string that contains only whitespace.
 */
internal fun isNonBlank(value: String?): Boolean =
    !value?.trimmingWhitespacesAndNewlines().isNullOrEmpty()
