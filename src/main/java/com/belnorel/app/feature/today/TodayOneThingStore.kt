/*
 * Keeps One-Thing behaviour in the shared key-value store as JSON strings. There are three
 * layouts: a global map from usage key to last-use epoch seconds, one ProfileState object per
 * profile, and a global map from kind to engagement stats. Each public call reads the whole stored
 * value, changes it and writes it back, with no in-memory cache. Stored text that is missing or
 * fails to decode is treated as empty. Day checks go through TodayCal day keys or start-of-day
 * distances rather than raw elapsed seconds.
 */
package com.belnorel.app.feature.today

import com.belnorel.app.feature.today.support.TodayCal
import com.belnorel.app.feature.today.support.TodayDefaults
import com.belnorel.app.feature.today.support.epochSecondsDouble
import com.belnorel.app.feature.today.support.instantFromEpochSeconds
import com.belnorel.app.shared.KeyValueStore
import java.time.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Behaviour memory for One-Thing: recent usage per key, per-profile done/skip state with the
 * day's seals, and per-kind engagement stats used to suppress or adjust recommendations.
 */
object TodayOneThingStore {
    private val defaults: KeyValueStore get() = TodayDefaults.store
    /**
     * ignoreUnknownKeys lets stored objects that carry extra fields still decode, and
     * explicitNulls = false leaves null fields such as sealDay out of the written JSON.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
    }
    private const val usageKey = "today.one.usage.v1"
    private const val statsKey = "today.one.stats.v1"

    private val usageSerializer = MapSerializer(String.serializer(), Double.serializer())
    private val statsSerializer = MapSerializer(String.serializer(), TodayOneThingKindStats.serializer())

    fun dayKey(date: Instant = Instant.now()): String =
        TodayCal.dayKey(date)

    /** Number of calendar days between the start of each instant's day. */
    private fun dayDistance(older: Instant, newer: Instant): Int {
        val a = TodayCal.startOfDay(older)
        val b = TodayCal.startOfDay(newer)
        return TodayCal.daysBetween(a, b)
    }

    private fun ts(d: Instant): Double = d.epochSecondsDouble

    // ── Recent usage per key, stored as epoch seconds.
    private fun loadUsage(): MutableMap<String, Double> =
        defaults.getString(usageKey)
            ?.let { runCatching { json.decodeFromString(usageSerializer, it) }.getOrNull() }
            ?.toMutableMap() ?: mutableMapOf()

    fun recordUsage(key: String, at: Instant = Instant.now()) {
        // A corrupt stored map loads as empty, so this write replaces it with a map holding only
        // this key.
        val map = loadUsage()
        map[key] = ts(at)
        defaults.putString(usageKey, json.encodeToString(usageSerializer, map))
    }

    fun lastUsed(key: String): Instant? = loadUsage()[key]?.let(::instantFromEpochSeconds)

    /**
     * Null when the key has never been recorded.
     */
    fun daysSinceUsed(key: String, now: Instant = Instant.now()): Int? =
        lastUsed(key)?.let { dayDistance(it, now) }

    // ── Done/skip timestamps and the day's seals, one JSON object per profile.
    @Serializable
    private data class ProfileState(
        var doneAt: MutableMap<String, Double> = mutableMapOf(),
        var skippedAt: MutableMap<String, Double> = mutableMapOf(),
        var sealDay: String? = null,
        var seals: List<String>? = null,
    )

    private fun stateKey(profileId: String): String = "today.one.state.v1.$profileId"

    /**
     * Returns a fresh default when nothing is stored or decoding fails. Callers mutate the
     * returned object, and only saveState persists the change.
     */
    private fun state(profileId: String): ProfileState =
        defaults.getString(stateKey(profileId))
            ?.let { runCatching { json.decodeFromString(ProfileState.serializer(), it) }.getOrNull() }
            ?: ProfileState()

    private fun saveState(state: ProfileState, profileId: String) {
        // Drop done/skip entries older than 60 days.
        val cutoff = ts(TodayCal.now()) - 60 * 86_400.0
        state.doneAt = state.doneAt.filterValues { it >= cutoff }.toMutableMap()
        state.skippedAt = state.skippedAt.filterValues { it >= cutoff }.toMutableMap()
        defaults.putString(stateKey(profileId), json.encodeToString(ProfileState.serializer(), state))
    }

    /** True while [id] is still within its cooldown (at least one day) since it was marked done. */
    fun isDone(id: String, cooldownDays: Int, profileId: String, now: Instant = Instant.now()): Boolean {
        val d = state(profileId).doneAt[id] ?: return false
        // With cooldown 2 and a mark made yesterday, the distance is 1 and 1 < 2, so it is still
        // done. With cooldown 1 it is not. A cooldown of 0 or less is raised to 1, so a mark
        // always blocks its own day.
        return dayDistance(instantFromEpochSeconds(d), now) < maxOf(cooldownDays, 1)
    }

    fun isSkippedToday(id: String, profileId: String, now: Instant = Instant.now()): Boolean {
        val d = state(profileId).skippedAt[id] ?: return false
        // Compares day keys, so a skip made at any time today counts.
        return dayKey(instantFromEpochSeconds(d)) == dayKey(now)
    }

    fun markDone(id: String, profileId: String, at: Instant = Instant.now()) {
        val s = state(profileId)
        s.doneAt[id] = ts(at)
        saveState(s, profileId)
    }

    fun markSkipped(id: String, profileId: String, at: Instant = Instant.now()) {
        val s = state(profileId)
        s.skippedAt[id] = ts(at)
        saveState(s, profileId)
    }

    fun sealsToday(profileId: String, now: Instant = Instant.now()): List<String> {
        val s = state(profileId)
        // Seals from an earlier day are ignored here but stay stored until the next addSeal
        // replaces them.
        return if (s.sealDay == dayKey(now)) s.seals ?: emptyList() else emptyList()
    }

    /** Appends a seal and returns the day's complete trail. Repeated kinds are allowed. */
    fun addSeal(glyph: String, profileId: String, now: Instant = Instant.now()): List<String> {
        val s = state(profileId)
        val today = dayKey(now)
        // The first seal of a new day starts a new trail.
        if (s.sealDay != today) {
            s.sealDay = today
            s.seals = mutableListOf()
        }
        // Copied into a new mutable list, because the decoded value is only typed as List.
        val seals = (s.seals ?: mutableListOf()).toMutableList()
        seals.add(glyph)
        s.seals = seals
        saveState(s, profileId)
        return seals
    }

    // ── Per-kind engagement stats.
    private fun allStats(): MutableMap<String, TodayOneThingKindStats> =
        defaults.getString(statsKey)
            ?.let { runCatching { json.decodeFromString(statsSerializer, it) }.getOrNull() }
            ?.toMutableMap() ?: mutableMapOf()

    fun stats(kind: String): TodayOneThingKindStats = allStats()[kind] ?: TodayOneThingKindStats()

    /**
     * An unseen kind starts from default stats, so the first recorded event creates its stored
     * entry.
     */
    private fun update(kind: String, change: (TodayOneThingKindStats) -> Unit) {
        val map = allStats()
        val stat = map[kind] ?: TodayOneThingKindStats()
        change(stat)
        map[kind] = stat
        defaults.putString(statsKey, json.encodeToString(statsSerializer, map))
    }

    fun recordImpression(kind: String) = update(kind) { it.impressions += 1 }
    fun recordTap(kind: String) = update(kind) {
        // Taps and completes break the skip streak.
        it.taps += 1
        it.consecutiveSkips = 0
    }
    fun recordComplete(kind: String) = update(kind) {
        it.completes += 1
        it.consecutiveSkips = 0
    }
    fun recordSkip(kind: String, now: Instant = Instant.now()) = update(kind) {
        it.skips += 1
        it.consecutiveSkips += 1
        // On the third skip in a row, the kind is cooled down for 7 × 86,400 = 604,800 seconds
        // from now. The streak then restarts, so three more skips push the cooldown further out.
        if (it.consecutiveSkips >= 3) {
            it.cooldownUntil = ts(now) + 7 * 86_400.0
            it.consecutiveSkips = 0
        }
    }
    /**
     * The mute ends as soon as the day key changes.
     */
    fun muteToday(kind: String, now: Instant = Instant.now()) = update(kind) { it.mutedDay = dayKey(now) }
    fun softMute(kind: String, now: Instant = Instant.now()) = update(kind) {
        it.softMutedUntil = ts(now) + 30 * 86_400.0
    }

    /**
     * Only cooldownUntil and mutedDay suppress a kind. softMutedUntil has an effect only in
     * learnedAdjustment.
     */
    fun isSuppressed(kind: String, now: Instant = Instant.now()): Boolean {
        val s = stats(kind)
        if (s.cooldownUntil?.let { it > ts(now) } == true) return true
        if (s.mutedDay == dayKey(now)) return true
        return false
    }

    /** Score adjustment learned from engagement once a kind has 3+ impressions; soft mute subtracts 100. */
    fun learnedAdjustment(kind: String, now: Instant = Instant.now()): Double {
        val s = stats(kind)
        var adjustment = 0.0
        if (s.impressions >= 3) {
            // Adds 0.75 engagements over 3 extra impressions. For example, 5 impressions with 1
            // tap and 1 complete give 2.75 / 8 = 0.34375, which becomes +7.5. With 3 impressions
            // and no engagement, 0.75 / 6 = 0.125 becomes −10. Full engagement gives +60, which is
            // clamped to 30.
            val smoothedEngagement = (s.taps + s.completes + 0.75) / (s.impressions + 3.0)
            // Centred on 0.25 and clamped to [-40, 30].
            adjustment += ((smoothedEngagement - 0.25) * 80).coerceIn(-40.0, 30.0)
        }
        // The −100 applies whatever the impression count, until 30 days after softMute was called.
        if (s.softMutedUntil?.let { it > ts(now) } == true) adjustment -= 100
        return adjustment
    }
}
