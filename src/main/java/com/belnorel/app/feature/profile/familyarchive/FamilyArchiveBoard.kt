/*
 * Holds the Compose-observable state for a family archive view: day books per profile, pair books
 * keyed "firstId|secondId", keys of pair fetches in flight, naming favorites and upcoming
 * birthdays. load first fills the maps from the cached lookups on sources. It then fetches missing
 * day books, anchor pair books and naming favorites concurrently inside one coroutineScope, so it
 * returns only after all of them finish. The read-side members (level, climate, bonds, pairs,
 * toneCounts, recentNames) derive display data from whatever the maps hold at the time they are
 * read. Naming state is tied to the session identity through namingContextKey.
 */
package com.belnorel.app.feature.profile.familyarchive

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.profile.FamilyArchiveScene
import com.belnorel.app.feature.tools.relationshipmatch.RelationshipPairBook
import com.belnorel.app.feature.tools.relationshipmatch.RelationshipPairTone
import java.time.Instant
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class FamilyArchiveBoard(
    private val sources: FamilyArchiveSources = CoreFamilyArchiveSources(),
) {
    data class ToneCounts(val good: Int, val flat: Int, val bad: Int)

    data class NameEntry(
        val id: String,
        val name: String,
        val pinyin: String?,
        val meaning: String?,
    )

    /**
     * Ordered pair whose id uses the same "aId|bId" format as the pairBooks and loadingPairs keys,
     * so isLoadingPair can match keys that load adds.
     */
    data class Pair(
        val a: HomeProfile,
        val b: HomeProfile,
        val relationId: String,
        val book: RelationshipPairBook?,
    ) {
        val id: String
            get() = "${a.id}|${b.id}"
    }

    /**
     * Keyed by profile id. Every update assigns a new map built with +, so the state setter fires
     * and observers see the change.
     */
    var dayBooks by mutableStateOf<Map<String, TodayDayBook>>(emptyMap())
        private set

    /**
     * Each key keeps the order the book was computed in; level reads book.a as the first id in the
     * key and book.b as the second.
     */
    var pairBooks by mutableStateOf<Map<String, RelationshipPairBook>>(emptyMap())
        private set

    /**
     * Keys of anchor pair books that load is fetching right now; each key is removed in a finally
     * block once its fetch ends.
     */
    var loadingPairs by mutableStateOf<Set<String>>(emptySet())
        private set

    var namingFavorites by mutableStateOf<List<FamilyArchiveNamingFavorite>>(emptyList())
        private set

    var namingLoaded by mutableStateOf(false)
        private set

    var birthdays by mutableStateOf<List<FamilyArchiveFamilyBirthday>>(emptyList())
        private set

    /**
     * Identity of the session whose favorites namingFavorites holds; it is null before any load
     * and after a failed fetch.
     */
    private var namingContextKey: String? = null

    fun dayBook(p: HomeProfile): TodayDayBook? = dayBooks[p.id]

    /**
     * A non-empty level from the profile's own day book wins. Otherwise the first pair book found
     * that names the profile supplies the level, e.g. key "p1|p2" with p.id "p2" returns
     * book.b.level.
     */
    fun level(p: HomeProfile): String? {
        dayBooks[p.id]?.person?.level?.takeIf { it.isNotEmpty() }?.let { return it }

        pairBooks.forEach { (key, book) ->
            val parts = key.split("|").filter { it.isNotEmpty() }
            // Keys that do not split into exactly two non-empty ids are skipped.
            if (parts.size == 2) {
                if (parts[0] == p.id) return book.a.level
                if (parts[1] == p.id) return book.b.level
            }
        }
        return null
    }

    // Five-element shares averaged over all loaded day books.
    val climate: FamilyArchiveScene.Climate
        get() {
            // Returns Neutral when there are no day books, which also avoids dividing by zero
            // below.
            if (dayBooks.isEmpty()) return FamilyArchiveScene.Climate.Neutral
            var wood = 0.0
            var fire = 0.0
            var earth = 0.0
            var metal = 0.0
            var water = 0.0
            dayBooks.values.forEach { book ->
                book.scene?.elements.orEmpty().forEach { metric ->
                    val value = (metric.percent.toDouble() / 100.0) / dayBooks.size.toDouble()
                    // Metric names outside the five matched cases add nothing.
                    when (metric.name) {
                        "\u6728" -> wood += value
                        "\u706b" -> fire += value
                        "\u571f" -> earth += value
                        "\u91d1" -> metal += value
                        "\u6c34" -> water += value
                    }
                }
            }
            return FamilyArchiveScene.Climate(wood, fire, earth, metal, water)
        }

    /**
     * Visits each unordered pair in painted once (j > i), accepts a book stored under either key
     * order and skips pairs with no book; the Bond always keeps the painted order.
     */
    fun bonds(painted: List<HomeProfile>): List<FamilyArchiveScene.Bond> {
        val results = mutableListOf<FamilyArchiveScene.Bond>()
        for (i in painted.indices) {
            for (j in (i + 1) until painted.size) {
                val first = painted[i]
                val second = painted[j]
                val book = pairBooks["${first.id}|${second.id}"] ?: pairBooks["${second.id}|${first.id}"] ?: continue
                results.add(
                    FamilyArchiveScene.Bond(
                        first.id,
                        second.id,
                        book.scene.closeness,
                        book.scene.bridge,
                        book.scene.gorge,
                        book.scene.fog,
                        RelationshipPairTone(book.scene.tone),
                    ),
                )
            }
        }
        return results
    }

    /**
     * Lists up to five anchor pairs first, even when they have no book yet. It then lists every
     * pair of non-anchor profiles that has a book, oriented to match the stored key. Excluding the
     * anchor keeps the second part from repeating rows of the first.
     */
    fun pairs(
        anchor: HomeProfile?,
        others: List<HomeProfile>,
        all: List<HomeProfile>,
    ): List<Pair> {
        anchor ?: return emptyList()
        val list = mutableListOf<Pair>()
        others.take(5).forEach { profile ->
            list.add(
                Pair(
                    a = anchor,
                    b = profile,
                    relationId = sources.relation(anchor, profile),
                    book = pairBooks["${anchor.id}|${profile.id}"],
                ),
            )
        }
        val remaining = all.filter { it.id != anchor.id }
        for (i in remaining.indices) {
            for (j in (i + 1) until remaining.size) {
                val first = remaining[i]
                val second = remaining[j]
                val forward = pairBooks["${first.id}|${second.id}"]
                val reverse = pairBooks["${second.id}|${first.id}"]
                // A forward key wins over a reverse one, and the Pair is flipped so that a and b
                // match the key's order.
                if (forward != null) {
                    list.add(Pair(first, second, sources.relation(first, second), forward))
                } else if (reverse != null) {
                    list.add(Pair(second, first, sources.relation(second, first), reverse))
                }
            }
        }
        return list
    }

    fun isLoadingPair(pair: Pair): Boolean = loadingPairs.contains(pair.id)

    fun rememberPartner(pair: Pair) {
        // Passes the partner's id first and the anchor's id second.
        sources.rememberPartner(pair.b.id, pair.a.id)
    }

    /**
     * Counts the others that have a book with the anchor in either key order; a null anchor gives
     * 0.
     */
    fun pairedCount(anchor: HomeProfile?, others: List<HomeProfile>): Int {
        anchor ?: return 0
        return others.count { profile ->
            pairBooks["${anchor.id}|${profile.id}"] != null || pairBooks["${profile.id}|${anchor.id}"] != null
        }
    }

    fun toneCounts(members: List<HomeProfile>): ToneCounts {
        var good = 0
        var flat = 0
        var bad = 0
        members.forEach { profile ->
            val tone = dayBooks[profile.id]?.day?.tone ?: return@forEach
            // Any tone other than "good" or "bad" counts as flat.
            when (tone) {
                "good" -> good += 1
                "bad" -> bad += 1
                else -> flat += 1
            }
        }
        return ToneCounts(good, flat, bad)
    }

    val nameCount: Int
        get() = namingFavorites.mapNotNull { it.result?.name }.filter { it.isNotEmpty() }.toSet().size

    val recentNames: List<NameEntry>
        get() {
            val seen = mutableSetOf<String>()
            val results = mutableListOf<NameEntry>()
            // Newest first by comparing the createdAt strings; a missing createdAt becomes empty
            // and so sorts last.
            namingFavorites
                .sortedByDescending { it.createdAt.orEmpty() }
                .forEach { row ->
                    val result = row.result ?: return@forEach
                    // Keeps only the first, newest row for each name and skips empty names.
                    if (result.name.isEmpty() || seen.contains(result.name)) return@forEach
                    seen.add(result.name)
                    results.add(
                        NameEntry(
                            id = "${row.id}|${result.name}",
                            name = result.name,
                            pinyin = result.pinyin,
                            meaning = FamilyArchivePresentation.removingSourceLead(
                                result.meaning ?: result.resolvedSourceQuote.orEmpty(),
                            ),
                        ),
                    )
                    // Stops at four entries.
                    if (results.size >= 4) return results
                }
            return results
        }

    suspend fun load(
        anchor: HomeProfile?,
        members: List<HomeProfile>,
        session: UserSession?,
        now: Instant = Instant.now(),
    ) {
        birthdays = FamilyArchiveFamilyBirthday.upcoming(members, now, true)

        // Cached day books go in first, so the fetch loop below skips those profiles.
        members.forEach { profile ->
            sources.cachedDayBook(profile)?.let { dayBooks = dayBooks + (profile.id to it) }
        }
        // Cached pair books are read only when there is an anchor. Anchor pairs are tried only
        // anchor-first; other pairs try forward, then reverse, and store at most one book per
        // pair.
        if (anchor != null) {
            members.filter { it.id != anchor.id }.forEach { other ->
                val forward = sources.cachedPairBook(anchor, other, sources.relation(anchor, other))
                if (forward != null) {
                    pairBooks = pairBooks + ("${anchor.id}|${other.id}" to forward)
                }
            }
            val remaining = members.filter { it.id != anchor.id }
            for (i in remaining.indices) {
                for (j in (i + 1) until remaining.size) {
                    val first = remaining[i]
                    val second = remaining[j]
                    val forward = sources.cachedPairBook(first, second, sources.relation(first, second))
                    if (forward != null) {
                        pairBooks = pairBooks + ("${first.id}|${second.id}" to forward)
                    } else {
                        val reverse = sources.cachedPairBook(second, first, sources.relation(second, first))
                        if (reverse != null) {
                            pairBooks = pairBooks + ("${second.id}|${first.id}" to reverse)
                        }
                    }
                }
            }
        }

        // coroutineScope waits for every async child. A failure in one child cancels the others
        // and is rethrown from load.
        coroutineScope {
            // Only the first six members get a day book fetch.
            members.take(6).forEach { profile ->
                if (dayBooks[profile.id] == null) {
                    async {
                        sources.ensureDayBook(profile, session)?.let {
                            dayBooks = dayBooks + (profile.id to it)
                        }
                    }
                }
            }

            anchor?.let { pinnedAnchor ->
                members.filter { it.id != pinnedAnchor.id }.take(5).forEach { profile ->
                    if (pairBooks["${pinnedAnchor.id}|${profile.id}"] == null) {
                        val key = "${pinnedAnchor.id}|${profile.id}"
                        // The key is added before the coroutine starts, so isLoadingPair is true
                        // at once.
                        loadingPairs = loadingPairs + key
                        async {
                            try {
                                val relationId = sources.relation(pinnedAnchor, profile)
                                sources.ensurePairBook(pinnedAnchor, profile, relationId, session)?.let {
                                    pairBooks = pairBooks + (key to it)
                                }
                            } finally {
                                loadingPairs = loadingPairs - key
                            }
                        }
                    }
                }
            }

            // Naming favorites load alongside the day book and pair book fetches.
            async { loadNaming(session) }
        }
    }

    /**
     * Unlike loadNaming, it ignores the stored identity and keeps the old list when the fetch
     * returns null. For a null or local-preview session it returns without setting namingLoaded.
     */
    suspend fun refreshNaming(session: UserSession?) {
        if (session == null || session.isLocalPreview) return
        sources.fetchNamingFavorites(session)?.let { values ->
            namingFavorites = values
        }
        namingLoaded = true
    }

    private suspend fun loadNaming(session: UserSession?) {
        // Without a real session, the list is emptied and marked loaded, so the UI stops waiting.
        if (session == null || session.isLocalPreview) {
            namingFavorites = emptyList()
            namingLoaded = true
            return
        }

        val contextKey = "${session.identityType}|${session.identityId}"
        // Returns early when favorites for the same identity are already loaded.
        if (namingContextKey == contextKey && namingLoaded) return
        // Clears the list when the identity changes, so the previous identity's favorites are not
        // shown during the fetch.
        if (namingContextKey != contextKey) {
            namingFavorites = emptyList()
            namingLoaded = false
        }
        namingContextKey = contextKey

        val values = sources.fetchNamingFavorites(session)
        if (values != null) {
            namingFavorites = values
        } else {
            // A failed fetch clears the key, so the next load tries again even though namingLoaded
            // is set.
            namingContextKey = null
        }
        namingLoaded = true
    }
}
