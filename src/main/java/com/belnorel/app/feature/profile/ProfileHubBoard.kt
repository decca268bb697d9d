/*
 * Holds Compose-observable maps of per-profile day books and per-pair relationship books, and
 * derives from them a profile's level, an averaged element climate and the bonds to draw between
 * shown profiles. load first fills both maps from the source's cache. Then, only for a real
 * non-preview session, it fetches missing entries concurrently and merges each result into state
 * as it arrives, so readers see partial data while fetching continues.
 */
package com.belnorel.app.feature.profile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.profile.deps.ProfileHubBoardSource
import com.belnorel.app.feature.tools.relationshipmatch.RelationshipPairBook
import com.belnorel.app.feature.tools.relationshipmatch.RelationshipPairTone

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class ProfileHubBoard(
    private val source: ProfileHubBoardSource = CoreToolBoardSource(),
) {
    var dayBooks by mutableStateOf<Map<String, TodayDayBook>>(emptyMap())
        private set

    // Keyed by "firstId|secondId".
    var pairBooks by mutableStateOf<Map<String, RelationshipPairBook>>(emptyMap())
        private set

    fun dayBook(p: HomeProfile): TodayDayBook? = dayBooks[p.id]

    fun level(p: HomeProfile): String? {
        // A non-empty day-book level wins; otherwise the first pair key naming the profile on
        // either side supplies that side's level, in map iteration order.
        dayBooks[p.id]?.person?.level?.takeIf { it.isNotEmpty() }?.let { return it }
        pairBooks.forEach { (key, book) ->
            val ids = key.split("|").filter { it.isNotEmpty() }
            if (ids.size == 2) {
                if (ids[0] == p.id) return book.a.level
                if (ids[1] == p.id) return book.b.level
            }
        }
        return null
    }

    val climate: FamilyArchiveScene.Climate
        get() {
            val values = dayBooks.values
            if (values.isEmpty()) return FamilyArchiveScene.Climate.Neutral
            var wood = 0.0
            var fire = 0.0
            var earth = 0.0
            var metal = 0.0
            var water = 0.0
            values.forEach { book ->
                (book.scene?.elements ?: emptyList()).forEach { share ->
                    val v = share.percent.toDouble() / 100.0 / values.size
                    when (share.name) {
                        "木" -> wood += v
                        "火" -> fire += v
                        "土" -> earth += v
                        "金" -> metal += v
                        "水" -> water += v
                    }
                }
            }
            return FamilyArchiveScene.Climate(wood, fire, earth, metal, water)
        }

    fun bonds(painted: List<HomeProfile>): List<FamilyArchiveScene.Bond> {
        val result = mutableListOf<FamilyArchiveScene.Bond>()
        for (i in painted.indices) {
            for (j in (i + 1) until painted.size) {
                val a = painted[i]
                val b = painted[j]
                // Both key orders are tried because load may store a pair either way round; the
                // bond still takes a and b in painted order.
                val book =
                    pairBooks["${a.id}|${b.id}"]
                        ?: pairBooks["${b.id}|${a.id}"]
                if (book != null) {
                    result +=
                        FamilyArchiveScene.Bond(
                            a = a.id,
                            b = b.id,
                            closeness = book.scene.closeness,
                            bridge = book.scene.bridge,
                            gorge = book.scene.gorge,
                            fog = book.scene.fog,
                            tone = RelationshipPairTone(book.scene.tone),
                        )
                }
            }
        }
        return result
    }

    suspend fun load(
        anchor: HomeProfile?,
        members: List<HomeProfile>,
        session: UserSession?,
    ) {
        // This merges into the existing map rather than replacing it, so entries from earlier
        // loads for profiles no longer in members are kept.
        dayBooks =
            dayBooks.toMutableMap().apply {
                members.forEach { p ->
                    source.cachedDayBook(p)?.let { put(p.id, it) }
                }
            }

        pairBooks =
            pairBooks.toMutableMap().apply {
                for (i in members.indices) {
                    for (j in (i + 1) until members.size) {
                        val a = members[i]
                        val b = members[j]
                        // The cache is asked in members order first, then reversed, and the book
                        // is stored under whichever order hit.
                        val cached = source.cachedPairBook(a, b)
                        if (cached != null) {
                            put("${a.id}|${b.id}", cached)
                        } else {
                            source.cachedPairBook(b, a)?.let { put("${b.id}|${a.id}", it) }
                        }
                    }
                }
            }

        // A null or local preview session stops after the cache fill, so no fetches are made.
        if (session == null || session.isLocalPreview) return
        // coroutineScope waits for all async children, so load returns only after every started
        // fetch finishes, and a failure in one cancels the others and is rethrown here.
        coroutineScope {
            // Only the first six members are considered, and only those with a birth time and no
            // cached book are fetched.
            members.take(6).forEach { p ->
                if (dayBooks[p.id] == null && !p.apiBirthTime.isNullOrEmpty()) {
                    async {
                        // The map is reread when each result arrives, so results that arrived
                        // earlier are kept rather than overwritten.
                        source.ensureDayBook(p, session)?.let { dayBooks = dayBooks + (p.id to it) }
                    }
                }
            }
            anchor?.let { a ->
                members.filter { it.id != a.id }.take(3).forEach { b ->
                    if (pairBooks["${a.id}|${b.id}"] == null && pairBooks["${b.id}|${a.id}"] == null) {
                        async {
                            source.ensurePairBook(a, b, session)?.let {
                                pairBooks = pairBooks + ("${a.id}|${b.id}" to it)
                            }
                        }
                    }
                }
            }
        }
    }
}
