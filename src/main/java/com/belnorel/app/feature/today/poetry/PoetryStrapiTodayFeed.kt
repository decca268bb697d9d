/*
 * Builds today's poetry picks from a remote source. It reads the total count, samples distinct
 * random 1-based pages (count plus three, capped at the total) and fetches them concurrently.
 * Picks come back in shuffled order. A failed count returns an empty list, and a failed item only
 * drops that item.
 */
package com.belnorel.app.feature.today.poetry

import com.belnorel.app.feature.today.PoetryTodayPick
import kotlin.random.Random
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * 先取远端总页数，再随机挑选若干页并发获取诗句。
 * 远端失败返回空列表。
 */
class PoetryStrapiTodayFeed(
    private val remote: PoetryRemote = StrapiPoetryRemote(),
    private val random: Random = Random.Default,
) : TodayPoetryFeed {

    companion object {
        /**
         * Extra pages beyond count, so a few failed item fetches can still leave count picks.
         */
        private const val OVERFETCH = 3
    }

    override suspend fun randomPicks(count: Int): List<PoetryTodayPick> {
        if (count <= 0) return emptyList()
        val max = runCatching { remote.fetchCount() }.getOrNull() ?: return emptyList()
        if (max <= 0) return emptyList()
        // The cap keeps the loop below finite: with count 5 and max 4, want is 4, not 8.
        val want = (count + OVERFETCH).coerceAtMost(max)
        val pages = LinkedHashSet<Int>()
        while (pages.size < want) {
            // Draws from 1..max. Duplicates are absorbed by the set, and p - 1 later gives the
            // zero-based index.
            pages.add(random.nextInt(1, max + 1))
        }
        val pageList = pages.toList().shuffled(random)
        val byPage = HashMap<Int, PoetryTodayPick>()
        coroutineScope {
            pageList
                .map { p ->
                    async {
                        // A throwing fetch becomes null, so that page is skipped instead of
                        // failing the whole scope.
                        val item = runCatching { remote.fetchOne(p - 1) }.getOrNull()
                        if (item != null) {
                            // For non-negative ids the cover cycles 01..12, e.g. id 25 gives
                            // poetry_cover_02.
                            p to PoetryTodayPick(
                                id = item.id,
                                allIndex = p - 1,
                                title = item.title,
                                firstLine = item.first,
                                secondLine = item.second,
                                author = item.author,
                                coverAssetName = "poetry_cover_%02d".format(item.id % 12 + 1),
                            )
                        } else {
                            p to null
                        }
                    }
                }
                .awaitAll()
                .forEach { (p, pick) ->
                    if (pick != null) byPage[p] = pick
                }
        }
        // Keeps the shuffled page order and drops pages with no pick. The result can be shorter
        // than count.
        return pageList.mapNotNull { byPage[it] }.take(count)
    }
}
