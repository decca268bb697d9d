/*
 * Holds the home feed state for a Compose screen and keeps it in step with a disk cache and a
 * remote article service. Construction starts reading the cached record in the background, and
 * loadRemoteIfNeeded first applies that record once, then fetches a daily pool at most once per
 * day key, with a two-minute back-off after a failed fetch. A fetched or restored pool is split
 * into five featured episodes and a recommendation source, from which a shuffled deck yields
 * groups of five that refreshRecommendations swaps in. Fetched content and refreshed groups are
 * saved back to the cache, and fetched or restored content also starts a background prefetch of
 * cover images.
 */
package com.belnorel.app.feature.today.wendao

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.core.cache.HomeFeedCache
import com.belnorel.app.core.cache.RemoteImageStore
import java.time.Instant
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * The clock, day key, random source, cache loader and prefetcher are constructor parameters with
 * defaults, so sampling and retry timing depend only on what is passed in.
 */
class WenDaoHomeModel(
    private val scope: CoroutineScope,
    private val strapi: WenDaoStrapi = WenDaoStrapiArticleService(),
    private val random: Random = Random.Default,
    private val now: () -> Instant = { Instant.now() },
    private val today: () -> String = { HomeFeedCache.currentDayKey(LocalDate.now()) },
    private val loadRecord: suspend () -> HomeFeedCache.Record? = { HomeFeedCache.loadWenDaoRecord() },
    private val prefetch: suspend (List<String>) -> Unit = { urls -> runCatching { RemoteImageStore.shared.prefetch(urls) } },
) {
    // Starts as the bundled sample and is replaced by restore, fetch or refresh; only this class
    // can assign it.
    var content by mutableStateOf(WenDaoHomeContent.sample)
        private set

    var usesRemoteContent by mutableStateOf(false)
        private set

    var isLoadingRemoteContent by mutableStateOf(false)
        private set

    // Unlike the other state this setter is public; this class only ever assigns message strings
    // to it.
    var toastMessage by mutableStateOf<String?>(null)

    // The day's five featured episodes; recommendationSource holds the rest of the pool, filtered
    // by id so the two never share an episode.
    private var dailyFeaturedEpisodes: List<WenDaoEpisode> = emptyList()
    private var recommendationSource: List<WenDaoEpisode> = emptyList()
    private val recommendationDeck = WenDaoFeedSampler.Deck()
    // Set once in init and cleared after the first restore, so the cache record is applied at most
    // once.
    private var cacheRestoreTask: Deferred<HomeFeedCache.Record?>? = null
    private var hasRestoredCache: Boolean = false
    private var remoteLoadTask: Deferred<Boolean>? = null
    // Day key already fetched or in flight; while it equals today's key, no new fetch starts.
    private var requestedRemoteDayKey: String? = null
    private var nextRemoteRetryAt: Instant? = null

    init {
        // Started at construction so the disk read overlaps other work; a failing read yields
        // null, the same as having no record.
        cacheRestoreTask = scope.async {
            runCatching { loadRecord() }.getOrNull()
        }
    }

    // Fire-and-forget wrapper for callers outside a coroutine.
    fun loadIfNeeded() {
        scope.launch { loadRemoteIfNeeded() }
    }

    // Returns whether remote content is in use, either fetched now or restored from the cache.
    suspend fun loadRemoteIfNeeded(showToast: Boolean = false): Boolean {
        restoreCachedContentIfAvailable()
        val currentDayKey = today()
        // During the back-off window the call returns the current flag without touching the
        // network.
        nextRemoteRetryAt?.let {
            if (it.isAfter(now())) {
                return usesRemoteContent
            }
        }
        // For an already requested day, a caller joins the in-flight task if there is one;
        // otherwise it only prefetches covers again.
        if (requestedRemoteDayKey == currentDayKey) {
            remoteLoadTask?.let { return it.await() }
            prefetchCoverImages(content)
            return usesRemoteContent
        }
        requestedRemoteDayKey = currentDayKey
        // Runs in the model's scope, so the fetch itself belongs to the model rather than to the
        // caller.
        val task = scope.async { reloadDailyPool(showToast = showToast) }
        remoteLoadTask = task
        val loaded = try {
            task.await()
        } catch (error: Throwable) {
            // A cancelled or failed load leaves the day open for another request.
            remoteLoadTask = null
            requestedRemoteDayKey = null
            throw error
        }
        remoteLoadTask = null
        if (!loaded) {
            // Allow another request for the day, but wait two minutes before retrying.
            requestedRemoteDayKey = null
            // Example: a failure at 10:00:00 makes every request before 10:02:00 return the
            // current flag.
            nextRemoteRetryAt = now().plusSeconds(120)
        } else {
            nextRemoteRetryAt = null
        }
        return loaded
    }

    private suspend fun reloadDailyPool(showToast: Boolean = true): Boolean {
        // Guards against overlapping reloads and reports the current flag rather than failure.
        if (isLoadingRemoteContent) {
            return usesRemoteContent
        }
        isLoadingRemoteContent = true
        try {
            // Both requests run concurrently; a failed program request becomes null and keeps the
            // current programs, while a failed article request falls through to the catch and
            // returns false.
            val episodesDeferred = scope.async { strapi.fetchRandomArticles(limit = dailyPoolLimit) }
            val programsDeferred = scope.async { runCatching { strapi.fetchCategoryPrograms(limit = topicProgramLimit) }.getOrNull() }
            val articles = episodesDeferred.await()
            val groups = programsDeferred.await() ?: emptyList()
            val episodes = WenDaoRemoteMapping.remoteEpisodes(articles, fallback = WenDaoHomeContent.sample)
            // An empty mapping counts as failure, so the sample or cached content stays on screen.
            if (episodes.isEmpty()) throw WenDaoStrapiException("emptyContent")
            applyDailyPool(
                episodes = episodes,
                programs = if (groups.isEmpty()) {
                    content.programs
                } else {
                    WenDaoRemoteMapping.remotePrograms(groups, fallback = WenDaoHomeContent.sample)
                },
            )
            usesRemoteContent = true
            persistCachedContent()
            prefetchCoverImages(content)
            if (showToast) toastMessage = "已同步推荐内容"
            return true
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            if (showToast) toastMessage = "内容服务暂时不可用，已保留本地推荐"
            return false
        } finally {
            isLoadingRemoteContent = false
        }
    }

    // Draws the next group from the deck without any network call and saves it, so the deck
    // position survives a restart.
    fun refreshRecommendations(showToast: Boolean = true): Boolean {
        if (recommendationSource.isEmpty()) {
            if (showToast) toastMessage = "暂时没有更多内容"
            return false
        }
        applyCurrentContent(recommendations = drawRecommendationGroup())
        persistCachedContent()
        if (showToast) toastMessage = "已换一组推荐内容"
        return true
    }

    private suspend fun restoreCachedContentIfAvailable() {
        if (hasRestoredCache) return
        val record = cacheRestoreTask?.await()
        // Checked again because another caller may have finished the restore while this one was
        // suspended on await; the flag is set before the early returns so an invalid record is not
        // examined twice.
        if (hasRestoredCache) return
        hasRestoredCache = true
        cacheRestoreTask = null
        val validRecord = record ?: return
        // Cached content written by another algorithm version is discarded.
        if (validRecord.algorithmVersion != 6) {
            HomeFeedCache.clearWenDaoContent()
            return
        }
        val cachedContent = runCatching {
            json.decodeFromJsonElement(WenDaoHomeContent.serializer(), validRecord.content)
        }.getOrNull() ?: return
        // Three tiers: a full rotation state is restored as-is, valid groups alone rebuild the
        // rotation from the displayed lists, and anything else rebuilds the whole pool from every
        // cached episode.
        val hasRequiredGroups = cachedContent.editorPicks.size == 5 &&
            cachedContent.recommendations.size == 5
        val hasBalancedSeries = WenDaoFeedSampler.isWithinSeriesCap(cachedContent.editorPicks) &&
            WenDaoFeedSampler.isWithinSeriesCap(cachedContent.recommendations)
        val cachedDailyFeaturedEpisodes = decodeEpisodes(validRecord.dailyFeaturedEpisodes).orEmpty()
        val cachedRecommendationSource = decodeEpisodes(validRecord.recommendationSource).orEmpty()
        val hasBalancedRotationState = hasRequiredGroups &&
            hasBalancedSeries &&
            cachedDailyFeaturedEpisodes.size == 5 &&
            cachedRecommendationSource.isNotEmpty() &&
            WenDaoFeedSampler.isWithinSeriesCap(cachedDailyFeaturedEpisodes)
        content = cachedContent
        usesRemoteContent = true
        if (hasBalancedRotationState) {
            // A record from today marks the day as requested, so no fetch happens; an older record
            // is still shown but a fetch follows.
            if (validRecord.dayKey == today()) requestedRemoteDayKey = validRecord.dayKey
            dailyFeaturedEpisodes = cachedDailyFeaturedEpisodes
            recommendationSource = cachedRecommendationSource
            // A missing or undecodable deck is rebuilt from the restored source.
            val deckItems = decodeEpisodes(validRecord.recommendationDeck)
                ?: WenDaoFeedSampler.makeBalancedDeck(cachedRecommendationSource, random)
            recommendationDeck.items = deckItems
        } else if (hasRequiredGroups && hasBalancedSeries) {
            restoreLocalRotationState(cachedContent)
        } else {
            applyDailyPool(
                episodes = uniqueEpisodes(
                    cachedDailyFeaturedEpisodes +
                        cachedRecommendationSource +
                        listOf(cachedContent.lead) +
                        cachedContent.editorPicks +
                        cachedContent.recommendations +
                        cachedContent.rankings,
                ),
                programs = cachedContent.programs,
            )
        }
        prefetchCoverImages(content)
    }

    // Null means absent or undecodable; callers either treat it as empty or rebuild the value.
    private fun decodeEpisodes(element: JsonElement?): List<WenDaoEpisode>? {
        element ?: return null
        return runCatching {
            json.decodeFromJsonElement(episodeListSerializer, element)
        }.getOrNull()
    }

    // Example: 100 distinct episodes give 5 featured ones and a source of 95.
    private fun applyDailyPool(episodes: List<WenDaoEpisode>, programs: List<WenDaoProgram>? = null) {
        val uniqueEpisodes = uniqueEpisodes(episodes)
        dailyFeaturedEpisodes = WenDaoFeedSampler.selectBatch(uniqueEpisodes, count = 5, random = random)
        val featuredIds = dailyFeaturedEpisodes.map { it.id }.toSet()
        recommendationSource = uniqueEpisodes.filter { !featuredIds.contains(it.id) }
        recommendationDeck.items = WenDaoFeedSampler.makeBalancedDeck(recommendationSource, random)
        applyCurrentContent(recommendations = drawRecommendationGroup(), programs = programs)
    }

    // Treats the cached editor picks as today's featured set and builds the source from the
    // visible lists minus those picks.
    private fun restoreLocalRotationState(cachedContent: WenDaoHomeContent) {
        dailyFeaturedEpisodes = cachedContent.editorPicks
        val featuredIds = dailyFeaturedEpisodes.map { it.id }.toSet()
        val pool = uniqueEpisodes(
            cachedContent.recommendations +
                cachedContent.editorPicks +
                cachedContent.rankings,
        )
        recommendationSource = pool.filter { !featuredIds.contains(it.id) }
        recommendationDeck.items = WenDaoFeedSampler.makeBalancedDeck(recommendationSource, random)
    }

    private fun drawRecommendationGroup(): List<WenDaoEpisode> {
        if (recommendationSource.isEmpty()) return emptyList()
        // The deck is passed in and updated by the draw, so successive calls go on from where the
        // last one stopped.
        return WenDaoFeedSampler.drawBatch(recommendationSource, recommendationDeck, count = 5, random = random)
    }

    private fun applyCurrentContent(recommendations: List<WenDaoEpisode>, programs: List<WenDaoProgram>? = null) {
        // With no featured episodes, falls back to the current lead and picks, deduplicated and
        // cut to five.
        val featured = dailyFeaturedEpisodes.ifEmpty {
            uniqueEpisodes(listOf(content.lead) + content.editorPicks).take(5)
        }
        val fallbackLead = recommendations.firstOrNull()
            ?: content.recommendations.firstOrNull()
            ?: content.lead
        // The lead is the first featured episode; the fallbacks matter only when featured is
        // empty.
        val lead = featured.firstOrNull() ?: fallbackLead
        // Example: with five recommendations, the rankings are their first three distinct ids;
        // featured and old rankings fill in only when fewer exist.
        val rankings = uniqueEpisodes(recommendations + featured + content.rankings).take(3)
        // Arguments are positional; categories and notes carry over unchanged.
        content = WenDaoHomeContent(
            lead,
            recommendations,
            featured,
            rankings,
            programs ?: content.programs,
            content.categories,
            content.notes,
        )
    }

    // All four parts are saved so a later restore can resume the rotation exactly.
    private fun persistCachedContent() {
        HomeFeedCache.saveWenDaoContent(
            content = json.encodeToJsonElement(WenDaoHomeContent.serializer(), content),
            dailyFeaturedEpisodes = json.encodeToJsonElement(episodeListSerializer, dailyFeaturedEpisodes),
            recommendationSource = json.encodeToJsonElement(episodeListSerializer, recommendationSource),
            recommendationDeck = json.encodeToJsonElement(episodeListSerializer, recommendationDeck.items),
        )
    }

    // Keeps the first occurrence of each id, so earlier lists take priority in every merge.
    private fun uniqueEpisodes(episodes: List<WenDaoEpisode>): List<WenDaoEpisode> = episodes.distinctBy { it.id }

    // Launched rather than awaited, so callers return at once; the default prefetch lambda
    // discards its own errors.
    private suspend fun prefetchCoverImages(content: WenDaoHomeContent) {
        scope.launch {
            prefetch(content.remoteCoverURLs)
        }
    }

    companion object {
        private const val dailyPoolLimit = 100
        private const val dailyFeaturedCount = 5
        private const val homeRecommendationCount = 5
        private const val topicProgramLimit = 20

        /**
         * Unknown keys are ignored when decoding, and defaults are written when encoding.
         */
        private val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }
        private val episodeListSerializer = ListSerializer(WenDaoEpisode.serializer())
    }
}
