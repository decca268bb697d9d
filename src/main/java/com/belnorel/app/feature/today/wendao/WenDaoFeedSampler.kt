/*
 * Picks feed batches of episodes while limiting how many come from any one series. Episodes are
 * grouped by a series-or-book key, shuffled and interleaved into a deck. drawBatch takes episodes
 * from that deck, skipping ids already seen and series that have reached the cap. It writes the
 * untaken remainder back into the Deck, so a caller that reuses the same Deck object continues
 * where the last batch stopped. If the deck runs dry mid-batch, it is rebuilt once from unseen
 * episodes.
 */
package com.belnorel.app.feature.today.wendao

import kotlin.random.Random

object WenDaoFeedSampler {
    const val maxEpisodesPerSeries = 2

    class Deck(var items: List<WenDaoEpisode> = emptyList())

    /**
     * Trimmed series wins over the book name, and the prefixes keep a series and a book with the
     * same text apart; episodes with both blank share one key and are capped together.
     */
    fun seriesKey(episode: WenDaoEpisode): String {
        val series = episode.series.trim()
        if (series.isNotEmpty()) return "series:$series"
        val book = episode.bookName.trim()
        if (book.isNotEmpty()) return "book:$book"
        return "series:__unknown__"
    }

    fun isWithinSeriesCap(episodes: List<WenDaoEpisode>): Boolean {
        val counts = mutableMapOf<String, Int>()
        for (episode in episodes) {
            val key = seriesKey(episode)
            val next = counts.getOrDefault(key, 0) + 1
            counts[key] = next
            // Fails at the first key that goes past the cap, e.g. the third episode whose series
            // is "A".
            if (next > maxEpisodesPerSeries) return false
        }
        return true
    }

    // Interleaves episodes round-robin across shuffled series so no series clusters together.
    fun makeBalancedDeck(episodes: List<WenDaoEpisode>, random: Random = Random.Default): List<WenDaoEpisode> {
        val grouped = episodes.groupBy(::seriesKey).mapValuesTo(HashMap()) { (_, value) ->
            value.shuffled(random).toMutableList()
        }
        val order = grouped.keys.toList().shuffled(random)
        val result = ArrayList<WenDaoEpisode>(episodes.size)
        var progressed: Boolean
        do {
            progressed = false
            // The order is fixed across passes, so buckets A(3) and B(1) yield A, B, A, A; series
            // stay apart only while more than one still has items.
            order.forEach { key ->
                val bucket = grouped[key]
                if (!bucket.isNullOrEmpty()) {
                    result.add(bucket.removeAt(bucket.lastIndex))
                    progressed = true
                }
            }
        } while (progressed)
        return result
    }

    fun selectBatch(
        episodes: List<WenDaoEpisode>,
        count: Int,
        existing: List<WenDaoEpisode> = emptyList(),
        random: Random = Random.Default,
    ): List<WenDaoEpisode> = drawBatch(
        source = episodes,
        deck = Deck(makeBalancedDeck(episodes, random)),
        count = count,
        existing = existing,
        random = random,
    )

    fun drawBatch(
        source: List<WenDaoEpisode>,
        deck: Deck,
        count: Int,
        existing: List<WenDaoEpisode> = emptyList(),
        random: Random = Random.Default,
    ): List<WenDaoEpisode> {
        if (count <= 0 || source.isEmpty()) return emptyList()
        if (deck.items.isEmpty()) deck.items = makeBalancedDeck(source, random)

        val selected = mutableListOf<WenDaoEpisode>()
        val seriesCounts = mutableMapOf<String, Int>()
        // Already-shown episodes count toward the cap, so existing plus the new batch holds at
        // most two per series.
        existing.forEach { episode -> seriesCounts[seriesKey(episode)] = seriesCounts.getOrDefault(seriesKey(episode), 0) + 1 }
        val seenIDs = existing.map { it.id }.toHashSet()

        consume(deck, selected, seriesCounts, seenIDs, count)
        // Deck ran dry before the batch was filled: rebuild from unseen episodes and continue.
        if (selected.size < count) {
            // seenIDs now also holds this batch's picks, so the rebuild excludes them; if unseen
            // episodes still fall short, fewer than count are returned.
            deck.items = makeBalancedDeck(source.filter { it.id !in seenIDs }, random)
            consume(deck, selected, seriesCounts, seenIDs, count)
        }
        return selected.shuffled(random)
    }

    // Takes episodes from the deck into the batch; leftovers and series-capped episodes stay in the deck.
    private fun consume(
        deck: Deck,
        selected: MutableList<WenDaoEpisode>,
        seriesCounts: MutableMap<String, Int>,
        seenIDs: MutableSet<String>,
        count: Int,
    ) {
        val skipped = mutableListOf<WenDaoEpisode>()
        val deferred = mutableListOf<WenDaoEpisode>()
        deck.items.forEach { episode ->
            if (selected.size >= count) {
                skipped += episode
                return@forEach
            }
            // Seen episodes are dropped from the deck rather than kept.
            if (seenIDs.contains(episode.id)) return@forEach
            val key = seriesKey(episode)
            if (seriesCounts.getOrDefault(key, 0) >= maxEpisodesPerSeries) {
                deferred += episode
                return@forEach
            }
            selected += episode
            seenIDs += episode.id
            seriesCounts[key] = seriesCounts.getOrDefault(key, 0) + 1
        }
        // Capped episodes go after the unvisited ones, so the next draw reaches them last.
        skipped += deferred
        deck.items = skipped
    }
}
