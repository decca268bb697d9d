/*
 * Enforces a per-profile daily cap on random draws from the catalog's lots and persists each
 * profile's progress as a JSON snapshot in a key-value store. `activate` loads the stored
 * snapshot, or replaces it when it is missing or from an earlier local day. `draw` re-activates
 * when the profile or day changes, picks a lot, saves, and then applies the result. `apply` is the
 * single place that copies a snapshot into the observable `drawCount` and `latestLot`, so the UI
 * state and the cached snapshot move together. The injected zone decides when a new day starts.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.shared.KeyValueStore
import com.belnorel.app.shared.SharedKeyValueStores
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.time.Instant
import java.time.ZoneId
import kotlin.random.Random

class WishOracleDailyStore(
    private val defaults: KeyValueStore = SharedKeyValueStores.default,
    private val zone: ZoneId = ZoneId.systemDefault(),
    private val catalog: WishOracleResourceCatalog,
) {
    companion object {
        /**
         * Because `remainingDraws` clamps at zero, a stored count above this cap shows as no draws
         * left rather than a negative number.
         */
        const val maximumDailyDraws = 3

        /**
         * Unknown keys in stored JSON are ignored when decoding, and a null `latestLotID` is left
         * out when encoding.
         */
        private val json = Json {
            explicitNulls = false
            ignoreUnknownKeys = true
        }
    }

    @Serializable
    private data class Snapshot(
        val dateKey: String,
        var drawCount: Int,
        var drawnLotIDs: List<Int>,
        var latestLotID: Int? = null,
    )

    /**
     * Observable copy of the snapshot's count, written only by `apply`.
     */
    var drawCount by mutableIntStateOf(0)
        private set

    var latestLot by mutableStateOf<WishOracleLot?>(null)
        private set

    val catalogCount: Int
        get() = catalog.lots.size

    val isCatalogAvailable: Boolean
        get() = catalog.lots.isNotEmpty()

    val remainingDraws: Int
        get() = maxOf(0, maximumDailyDraws - drawCount)

    val canDraw: Boolean
        get() = isCatalogAvailable && remainingDraws > 0

    val drawnLots: List<WishOracleLot>
        get() {
            // IDs that are not in the catalog are dropped, and the order follows the draws, so a
            // lot drawn twice after the fallback appears twice.
            val ids = snapshot?.drawnLotIDs.orEmpty()
            return ids.mapNotNull { id -> catalog.lots.firstOrNull { it.id == id } }
        }

    private var activeProfileID: String? = null
    private var snapshot: Snapshot? = null

    fun activate(profileID: String, now: Instant = Instant.now()) {
        val key = dateKey(now)
        var next = loadSnapshot(profileID)
        // A missing or undecodable snapshot, or one from another local day, starts over at zero
        // draws, and it is saved at once so the stored day matches.
        if (next == null || next.dateKey != key) {
            next = Snapshot(
                dateKey = key,
                drawCount = 0,
                drawnLotIDs = emptyList(),
            )
            save(next, profileID)
        }
        activeProfileID = profileID
        apply(next)
    }

    @Suppress("ReturnCount")
    fun draw(
        profileID: String,
        now: Instant = Instant.now(),
        generator: Random = Random.Default,
    ): WishOracleLot? {
        // The profile may have switched, or midnight may have passed since the last call;
        // re-activating resets the count for the new day.
        if (activeProfileID != profileID || snapshot?.dateKey != dateKey(now)) {
            activate(profileID, now)
        }
        val current = snapshot ?: return null
        if (current.drawCount >= maximumDailyDraws || catalog.lots.isEmpty()) {
            return null
        }
        val unseen = catalog.lots.filterNot { it.id in current.drawnLotIDs }
        // Once every lot has been drawn today, fall back to the whole catalog.
        val candidateLots = if (unseen.isNotEmpty()) unseen else catalog.lots
        val lot = candidateLots.randomOrNull(generator) ?: return null
        val updated = current.copy(
            drawCount = current.drawCount + 1,
            drawnLotIDs = current.drawnLotIDs + lot.id,
            latestLotID = lot.id,
        )
        // If encoding fails, `save` stores nothing, but the in-memory state still advances.
        save(updated, profileID)
        apply(updated)
        return lot
    }

    private fun apply(value: Snapshot) {
        snapshot = value
        drawCount = value.drawCount
        // This becomes null when the stored ID is no longer in the catalog.
        latestLot = value.latestLotID?.let { id -> catalog.lots.firstOrNull { it.id == id } }
    }

    private fun loadSnapshot(profileID: String): Snapshot? {
        // Both an absent key and a decode failure return null, which `activate` treats as a fresh
        // day.
        val rawValue = defaults.getString(storageKey(profileID)) ?: return null
        return runCatching {
            json.decodeFromString(
                deserializer = Snapshot.serializer(),
                string = rawValue,
            )
        }.getOrNull()
    }

    private fun save(value: Snapshot, profileID: String) {
        val rawValue = runCatching {
            json.encodeToString(
                serializer = Snapshot.serializer(),
                value = value,
            )
        }.getOrNull() ?: return
        defaults.putString(storageKey(profileID), rawValue)
    }

    private fun storageKey(profileID: String): String = "youlu.wish-oracle.daily.v2.$profileID"

    /**
     * Fixed-width, zero-padded fields such as a month of 3 written as "03", and `Locale.ROOT`
     * keeps the digits ASCII, so each local day always yields the same key.
     */
    private fun dateKey(date: Instant): String {
        val local = date.atZone(zone).toLocalDate()
        return String.format(java.util.Locale.ROOT, "%04d-%02d-%02d", local.year, local.monthValue, local.dayOfMonth)
    }
}
