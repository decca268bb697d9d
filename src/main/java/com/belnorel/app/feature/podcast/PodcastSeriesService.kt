/*
 * Finds every episode that shares a series or book name with a given episode by querying an
 * articles endpoint over HTTP and mapping the results to episodes. fetchSeriesEpisodes first fills
 * in a blank series and book name by fetching the episode's own article. It then picks one filter
 * field, asks for up to 100 matching articles, orders them with compareChapterOrder and maps them
 * through WenDaoRemoteMapping. Both lookups build their URLs from baseURL plus the shared
 * articleFields selection and go through fetch, which runs the blocking call on the IO dispatcher
 * and decodes the JSON body.
 */
package com.belnorel.app.feature.podcast

import com.belnorel.app.core.network.AppURLSession
import com.belnorel.app.feature.today.wendao.StrapiArticleList
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import com.belnorel.app.feature.today.wendao.WenDaoHomeContent
import com.belnorel.app.feature.today.wendao.WenDaoRemoteArticle
import com.belnorel.app.feature.today.wendao.WenDaoRemoteMapping
import com.belnorel.app.feature.today.wendao.WenDaoStrapiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * The factory is invoked on every request, so a replaced shared client is picked up without
 * rebuilding the service.
 */
class PodcastSeriesService(
    private val client: () -> OkHttpClient = { AppURLSession.shared },
) : PodcastSeriesFetching {

    // The base URL is read once, at construction, and toHttpUrl throws IllegalArgumentException if
    // the property holds a malformed URL.
    private val baseURL = System.getProperty("lingqi.contentRoot", "https://api.podcast.example").toHttpUrl()
    // Every query excludes articles whose category slug equals this value.
    private val poetryCategorySlug = "poetry-appreciation"
    // ignoreUnknownKeys lets the response carry attributes that StrapiArticleList does not declare
    // without failing the decode.
    private val json =
        Json {
            ignoreUnknownKeys = true
            isLenient = true
        }

    // The result always holds at least one episode, falling back to the source episode. A failed
    // hydration lookup is swallowed, but a failure in the series query itself propagates to the
    // caller.
    override suspend fun fetchSeriesEpisodes(episode: WenDaoEpisode): List<WenDaoEpisode> {
        var sourceEpisode = episode
        var seriesValue = sourceEpisode.series.trim()
        var bookNameValue = sourceEpisode.bookName.trim()
        // Hydration runs only when both names are blank, because either one alone is enough to
        // build a filter.
        if (seriesValue.isEmpty() && bookNameValue.isEmpty()) {
            // A failed lookup keeps the given episode as it is.
            runCatching { fetchArticle(id = sourceEpisode.id) }.getOrNull()?.let { article ->
                WenDaoRemoteMapping.remoteEpisodes(listOf(article), WenDaoHomeContent.sample).firstOrNull()?.let { hydratedEpisode ->
                    sourceEpisode = hydratedEpisode
                    seriesValue = hydratedEpisode.series.trim()
                    bookNameValue = hydratedEpisode.bookName.trim()
                }
            }
        }

        val filterField: String
        val filterValue: String
        // Series wins over book name. For example, series "" with bookName "X" filters on bookName
        // = X, while a non-blank series ignores bookName entirely.
        when {
            seriesValue.isNotEmpty() -> {
                filterField = "series"
                filterValue = seriesValue
            }
            bookNameValue.isNotEmpty() -> {
                filterField = "bookName"
                filterValue = bookNameValue
            }
            else -> return listOf(sourceEpisode)
        }

        // Only one page is requested, so a series with more than 100 articles is cut off. The
        // local sort decides the final order, with chapter-less articles last.
        val articles =
            fetchArticles(limit = 100, filterField = filterField, filterValue = filterValue, sortByChapter = true)
                .sortedWith { lhs, rhs -> compareChapterOrder(lhs, rhs) }
        return WenDaoRemoteMapping.remoteEpisodes(articles, WenDaoHomeContent.sample).ifEmpty { listOf(sourceEpisode) }
    }

    // Returns null when no article matches the id or the mapping yields no episode. Network and
    // decode errors still throw.
    suspend fun fetchEpisode(id: String): WenDaoEpisode? =
        fetchArticle(id)?.let { article ->
            WenDaoRemoteMapping.remoteEpisodes(listOf(article), WenDaoHomeContent.sample).firstOrNull()
        }

    // Both queries share this field and relation selection so their responses decode into the same
    // StrapiArticleList shape.
    private fun HttpUrl.Builder.articleFields(): HttpUrl.Builder =
        addQueryParameter("fields[0]", "title")
            .addQueryParameter("fields[1]", "description")
            .addQueryParameter("fields[2]", "slug")
            .addQueryParameter("fields[3]", "duration")
            .addQueryParameter("fields[4]", "series")
            .addQueryParameter("fields[5]", "bookName")
            .addQueryParameter("fields[6]", "chapter")
            .addQueryParameter("populate[cover][fields][0]", "url")
            .addQueryParameter("populate[cover][fields][1]", "formats")
            .addQueryParameter("populate[category][fields][0]", "name")
            .addQueryParameter("populate[category][fields][1]", "slug")
            .addQueryParameter("populate[author][fields][0]", "name")
            .addQueryParameter("populate[tags][fields][0]", "name")
            .addQueryParameter("populate[blocks][on][shared.media][populate][file][fields][0]", "url")
            .addQueryParameter("populate[blocks][on][shared.media][populate][file][fields][1]", "mime")

    private suspend fun fetchArticles(
        limit: Int,
        filterField: String,
        filterValue: String,
        sortByChapter: Boolean,
    ): List<WenDaoRemoteArticle> {
        val urlBuilder =
            baseURL
                .newBuilder()
                .encodedPath("/api/articles")
                .addQueryParameter("filters[category][slug][\$ne]", poetryCategorySlug)
                .addQueryParameter("pagination[pageSize]", limit.toString())
                .articleFields()
                .addQueryParameter("filters[$filterField][\$eq]", filterValue)
        // Slug is the server-side tie-breaker for articles with equal chapters.
        if (sortByChapter) {
            urlBuilder.addQueryParameter("sort[0]", "chapter:asc")
            urlBuilder.addQueryParameter("sort[1]", "slug:asc")
        }
        val url = urlBuilder.build()
        // mapNotNull drops every entry that remoteArticle cannot turn into an article.
        return fetch(url).data.mapNotNull { it.remoteArticle(baseURL) }
    }

    // Looks up a single article by documentId with a page size of 1 and returns null when nothing
    // matches.
    private suspend fun fetchArticle(id: String): WenDaoRemoteArticle? {
        val url =
            baseURL
                .newBuilder()
                .encodedPath("/api/articles")
                .addQueryParameter("filters[documentId][\$eq]", id)
                .addQueryParameter("filters[category][slug][\$ne]", poetryCategorySlug)
                .addQueryParameter("pagination[pageSize]", "1")
                .articleFields()
                .build()
        return fetch(url).data.mapNotNull { it.remoteArticle(baseURL) }.firstOrNull()
    }

    // A non-2xx status raises WenDaoStrapiException, and a body that does not decode throws from
    // decodeFromString. Both reach the caller.
    private suspend fun fetch(url: HttpUrl): StrapiArticleList =
        withContext(Dispatchers.IO) {
            val request =
                Request
                    .Builder()
                    .url(url)
                    .get()
                    .header("Accept", "application/json")
                    .build()
            // A derived client is built per call so the 12-second call timeout covers the whole
            // request without changing the shared client.
            client()
                .newBuilder()
                .callTimeout(12, TimeUnit.SECONDS)
                .build()
                .newCall(request)
                .execute()
                .use { response ->
                    if (!response.isSuccessful) {
                        throw WenDaoStrapiException("invalidResponse")
                    }
                    val payload = response.body?.string().orEmpty()
                    json.decodeFromString(StrapiArticleList.serializer(), payload)
                }
        }

    companion object {
        /**
         * A missing chapter counts as Int.MAX_VALUE, so chapters 3, null, 1 sort as 1, 3, null.
         * Ties fall through to a natural slug order and then to id.
         */
        fun compareChapterOrder(lhs: WenDaoRemoteArticle, rhs: WenDaoRemoteArticle): Int {
            val leftChapter = lhs.chapterNumber ?: Int.MAX_VALUE
            val rightChapter = rhs.chapterNumber ?: Int.MAX_VALUE
            if (leftChapter != rightChapter) {
                return leftChapter.compareTo(rightChapter)
            }
            // Different slugs can still compare equal, such as "Ep1" and "ep01" after lowercasing
            // and zero trimming, so id breaks that tie.
            if (lhs.slug != rhs.slug) {
                val slugResult = localizedStandardCompare(lhs.slug, rhs.slug)
                if (slugResult != 0) return slugResult
            }
            return lhs.id.compareTo(rhs.id)
        }

        /**
         * Splits both lowercased strings into digit and non-digit runs and compares them pair by
         * pair. For example, "ep2" against "ep10" gives [ep, 2] and [ep, 10], and the shorter
         * number "2" sorts first. Comparing numbers by length and then text avoids overflow on
         * long digit runs.
         */
        fun localizedStandardCompare(a: String, b: String): Int {
            val leftParts = tokens(a.lowercase())
            val rightParts = tokens(b.lowercase())
            for (index in 0 until minOf(leftParts.size, rightParts.size)) {
                val left = leftParts[index]
                val right = rightParts[index]
                val leftIsNumber = left.firstOrNull()?.isDigit() == true
                val rightIsNumber = right.firstOrNull()?.isDigit() == true
                val result =
                    if (leftIsNumber && rightIsNumber) {
                        // Stripping leading zeros makes "007" equal "7", and ifEmpty keeps "000"
                        // as "0" rather than an empty string.
                        val leftTrimmed = left.trimStart('0').ifEmpty { "0" }
                        val rightTrimmed = right.trimStart('0').ifEmpty { "0" }
                        if (leftTrimmed.length != rightTrimmed.length) {
                            leftTrimmed.length.compareTo(rightTrimmed.length)
                        } else {
                            leftTrimmed.compareTo(rightTrimmed)
                        }
                    } else {
                        left.compareTo(right)
                    }
                if (result != 0) return result
            }
            // When all shared tokens are equal, the string with fewer tokens sorts first, so "ep"
            // comes before "ep1".
            return leftParts.size.compareTo(rightParts.size)
        }

        /**
         * Produces maximal runs of digits and non-digits. For example, "ab12c" gives [ab, 12, c],
         * and an empty string gives an empty list.
         */
        private fun tokens(text: String): List<String> {
            val parts = mutableListOf<String>()
            val current = StringBuilder()
            var currentIsDigit: Boolean? = null
            text.forEach { char ->
                val isDigit = char.isDigit()
                // The run kind starts as null, so the first character never flushes an empty
                // token.
                if (currentIsDigit != null && currentIsDigit != isDigit) {
                    parts += current.toString()
                    current.clear()
                }
                currentIsDigit = isDigit
                current.append(char)
            }
            if (current.isNotEmpty()) {
                parts += current.toString()
            }
            return parts
        }
    }
}
