package com.belnorel.app.feature.tools.poetry

import com.belnorel.app.core.network.AppURLSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.CacheControl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

/** The live Strapi poetry source. */
object PoetryStrapiService : PoetrySource {
    // The content server; the system property `lingqi.contentRoot` points it elsewhere (a local stand-in).
    private val BASE_URL: String get() = System.getProperty("lingqi.contentRoot", "https://content.example")
    private const val CATEGORY_SLUG = "poetry-appreciation"

    /** One page of a pool: the pool `total` and that page's entries. */
    class Parsed(val total: Int, val entries: List<PoetryEntry>)

    /** Total number of articles in [pool], read from a one-article page. */
    override suspend fun fetchCount(pool: PoetryPool): Int =
        parseList(request(pool.filterQueryItems, 1, 1)).total

    /** The article at zero-based [index] in [pool] (one article per page), or `null` if none. */
    override suspend fun fetchOne(pool: PoetryPool, index: Int): PoetryEntry? =
        parseList(request(pool.filterQueryItems, index + 1, 1)).entries.firstOrNull()

    /** Decode one page of a pool. */
    internal fun parseList(body: String): Parsed {
        val envelope = json.decodeFromString(PoetryStrapiArticleListResponse.serializer(), body)
        // Only the first entry is kept because callers request one article per page; `total` still
        // counts the whole pool.
        return Parsed(
            total = envelope.meta.pagination.total,
            entries = envelope.data.take(1).mapNotNull { it.poetryEntry() },
        )
    }

    /** `/api/articles` query items: poetry-category filter, paging, sorting by chapter, the
     *  field trimming, status, then the pool filters. */
    internal fun queryItems(
        filters: List<Pair<String, String>>,
        page: Int,
        pageSize: Int,
    ): List<Pair<String, String>> = buildList {
        add("filters[category][slug][\$eq]" to CATEGORY_SLUG)
        // Pages start at 1, so zero or negative values clamp to 1; fetchOne with index -1
        // therefore reads page 1.
        add("pagination[page]" to maxOf(page, 1).toString())
        add("pagination[pageSize]" to maxOf(pageSize, 1).toString())
        add("sort[0]" to "chapter:asc")
        add("fields[0]" to "title")
        add("fields[1]" to "slug")
        add("fields[2]" to "chapter")
        add("fields[3]" to "bookName")
        add("fields[4]" to "description")
        add("populate[blocks][on][shared.rich-text][fields][0]" to "body")
        add("status" to "published")
        addAll(filters)
    }

    private suspend fun request(
        filters: List<Pair<String, String>>,
        page: Int,
        pageSize: Int,
    ): String = withContext(Dispatchers.IO) {
        // encodedPath replaces any path on BASE_URL with the articles endpoint.
        val urlBuilder = BASE_URL.toHttpUrl().newBuilder().encodedPath("/api/articles")
        for ((name, value) in queryItems(filters, page, pageSize)) {
            urlBuilder.addQueryParameter(name, value)
        }
        val request =
            Request.Builder()
                .url(urlBuilder.build())
                .get()
                .header("Accept", "application/json")
                // Accept cached responses however stale they are.
                .cacheControl(CacheControl.Builder().maxStale(Int.MAX_VALUE, TimeUnit.SECONDS).build())
                .build()
        // A per-call client built from the shared one, adding a 15-second limit on the whole call.
        val client =
            AppURLSession.shared.newBuilder()
                .callTimeout(15, TimeUnit.SECONDS)
                .build()
        // A non-2xx status throws; a missing body becomes an empty string, which then fails to
        // decode.
        client.newCall(request).execute().use { response ->
            if (response.code !in 200..299) throw IOException("badServerResponse")
            response.body?.string().orEmpty()
        }
    }

    /**
     * Unknown keys are ignored so extra response fields don't break decoding.
     */
    internal val json = Json { ignoreUnknownKeys = true }
}
