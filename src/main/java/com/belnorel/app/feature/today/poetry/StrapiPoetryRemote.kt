/*
 * Fetches poetry-appreciation articles from a Strapi CMS one entry at a time, implementing
 * PoetryRemote. Both fetchCount and fetchOne go through request. It builds a filtered,
 * chapter-sorted article list URL, runs a blocking OkHttp call on the IO dispatcher and decodes
 * the JSON into ArticleListResponse. With a page size of one, page numbers line up with entry
 * positions.
 */
package com.belnorel.app.feature.today.poetry

import com.belnorel.app.core.network.AppURLSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit
import kotlin.math.max

/** Strapi 诗词网络来源。 */
internal class StrapiPoetryRemote(private val client: () -> OkHttpClient = { AppURLSession.shared }) : PoetryRemote {
    // Read once per instance from the lingqi.contentRoot system property; toHttpUrl throws if the
    // value is not a valid HTTP URL.
    private val baseURL = System.getProperty("lingqi.contentRoot", "https://poetry-cms.example").toHttpUrl()
    private val categorySlug = "poetry-appreciation"

    private val json =
        Json {
            // Response fields absent from the models are skipped instead of failing decoding.
            ignoreUnknownKeys = true
            isLenient = true
        }

    // A one-item page keeps the payload small; only the pagination total is read.
    override suspend fun fetchCount(): Int {
        val response = request(page = 1, pageSize = 1)
        return response.meta.pagination.total
    }

    override suspend fun fetchOne(index: Int): PoetryCoverEntry? {
        // Index is zero-based: index 0 asks for page 1, index 4 for page 5; empty data gives null.
        val response = request(page = index + 1, pageSize = 1)
        return response.data.firstOrNull()?.coverEntry()
    }

    private suspend fun request(
        page: Int,
        pageSize: Int,
    ): ArticleListResponse =
        withContext(Dispatchers.IO) {
            // Page and page size below 1 are clamped to 1, so index -1 also reads page 1.
            val url =
                baseURL.newBuilder()
                    .encodedPath("/api/articles")
                    .addQueryParameter("filters[category][slug][\$eq]", categorySlug)
                    .addQueryParameter("pagination[page]", max(page, 1).toString())
                    .addQueryParameter("pagination[pageSize]", max(pageSize, 1).toString())
                    .addQueryParameter("sort[0]", "chapter:asc")
                    .addQueryParameter("fields[0]", "title")
                    .addQueryParameter("fields[1]", "slug")
                    .addQueryParameter("fields[2]", "chapter")
                    .addQueryParameter("fields[3]", "bookName")
                    .addQueryParameter("fields[4]", "description")
                    .addQueryParameter("populate[blocks][on][shared.rich-text][fields][0]", "body")
                    .addQueryParameter("status", "published")
                    .build()

            val request =
                Request.Builder()
                    .url(url)
                    .get()
                    .header("Accept", "application/json")
                    .build()
            // Each request builds a derived client from the supplied one, adding a 15-second
            // whole-call timeout.
            client().newBuilder().callTimeout(15, TimeUnit.SECONDS).build()
                .newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IllegalStateException("badServerResponse")
                    // A non-2xx status has already thrown; a null body becomes an empty string,
                    // which decoding rejects.
                    json.decodeFromString(ArticleListResponse.serializer(), response.body?.string().orEmpty())
                }
        }
}
