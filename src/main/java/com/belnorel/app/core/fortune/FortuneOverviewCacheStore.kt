/*
 * Caches one daily fortune overview per identity scope and profile pair in app preferences, stored
 * as a JSON map keyed by scope and profile joined with a bar. Every public call reads the whole
 * map through loadAllEntries, and writes go back through persist, which drops entries whose
 * fortune day is not today. A summary is stored or returned only when isValidOverview finds it
 * dated today with its anchor, candle close, four focus scores and lucky fields all present.
 */
package com.belnorel.app.core.fortune

import com.belnorel.app.core.api.ToolFortuneSummary
import com.belnorel.app.core.network.AppJson
import com.belnorel.app.core.prefs.AppPreferences
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

object FortuneOverviewCacheStore {
    private const val storageKey = "youlu.fortune_overview_cache_v1"
    private val entriesSerializer = MapSerializer(String.serializer(), Entry.serializer())

    fun loadValidToday(profileId: String, identityScope: String): ToolFortuneSummary? {
        val entry = loadAllEntries()[entryKey(profileId, identityScope)] ?: return null
        // Stale entries are skipped here but stay stored until the next write lets persist remove
        // them.
        if (entry.fortuneDay != FortuneDailyCacheStore.todayString()) return null
        return entry.summary.takeIf(::isValidOverview)
    }

    fun save(summary: ToolFortuneSummary, profileId: String, identityScope: String) {
        // Incomplete or non-today summaries are dropped without a write, leaving any earlier entry
        // for this key in place.
        if (!isValidOverview(summary)) return
        val entries = loadAllEntries().toMutableMap()
        entries[entryKey(profileId, identityScope)] = Entry(
            fortuneDay = FortuneDailyCacheStore.fortuneDay(summary),
            summary = summary,
        )
        persist(entries)
    }

    fun remove(profileId: String) {
        // Matches every scope's key for this profile, so profile p7 drops both a|p7 and b|p7; the
        // equality check also drops a key stored as the bare id.
        val suffix = "|$profileId"
        persist(
            loadAllEntries().filterKeys { key ->
                !key.endsWith(suffix) && key != profileId
            },
        )
    }

    fun removeAll() {
        AppPreferences.shared.remove(storageKey)
    }

    private fun isValidOverview(summary: ToolFortuneSummary): Boolean {
        if (FortuneDailyCacheStore.fortuneDay(summary) != FortuneDailyCacheStore.todayString()) return false
        if (!isNonBlank(summary.anchor)) return false
        if (summary.focus?.candle?.close == null) return false
        if (summary.focus?.scores?.relationship == null) return false
        if (summary.focus?.scores?.wealth == null) return false
        if (summary.focus?.scores?.health == null) return false
        if (summary.focus?.scores?.career == null) return false
        val lucky = summary.meta?.luckyInfo ?: return false
        if (lucky.luckyNumber == null) return false
        if (!isNonBlank(lucky.luckyDirection)) return false
        if (!isNonBlank(lucky.luckyTimeRange)) return false
        if (!isNonBlank(lucky.luckyColor)) return false
        return true
    }

    private fun entryKey(profileId: String, identityScope: String): String =
        "$identityScope|$profileId"

    private fun loadAllEntries(): Map<String, Entry> {
        // A missing or undecodable value reads as an empty map, so the next save replaces it with
        // only the new entry.
        val raw = AppPreferences.shared.string(storageKey) ?: return emptyMap()
        return try {
            AppJson.decoder.decodeFromString(entriesSerializer, raw)
        } catch (e: Exception) {
            emptyMap()
        }
    }

    // Only entries belonging to today's fortune day are written back.
    private fun persist(entries: Map<String, Entry>) {
        val today = FortuneDailyCacheStore.todayString()
        val pruned = entries.filterValues { it.fortuneDay == today }
        val raw = try {
            AppJson.encoder.encodeToString(
                entriesSerializer,
                pruned,
            )
        } catch (e: Exception) {
            // If encoding fails, nothing is written and the previously stored value stays.
            return
        }
        AppPreferences.shared.setString(storageKey, raw)
    }

    /**
     * Keeps the fortune day beside the summary so persist can prune by day without recomputing it.
     */
    @Serializable
    private data class Entry(
        val fortuneDay: String,
        val summary: ToolFortuneSummary,
    )
}
