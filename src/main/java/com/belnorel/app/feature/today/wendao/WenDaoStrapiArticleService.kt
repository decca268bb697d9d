/*
 * Builds Strapi-style REST queries against a configurable content root and decodes the JSON
 * replies into remote article and category models. Both public fetches exclude the poetry
 * category, request a page size of at least one and name exact fields and relations, then hand the
 * URL to one shared fetch helper. That helper runs a blocking OkHttp GET on the IO dispatcher and
 * decodes the body leniently. Entries whose mapping returns null are dropped.
 */
package com.belnorel.app.feature.today.wendao

import com.belnorel.app.core.network.AppURLSession
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The client is a provider, so each request reads the current shared client rather than one
 * captured at construction.
 */
class WenDaoStrapiArticleService(
    private val client: () -> OkHttpClient = { AppURLSession.shared },
    private val random: Random = Random.Default,
) : WenDaoStrapi {
    // The root can be overridden through a JVM system property; otherwise the built-in default is
    // parsed.
    private val baseURL = System.getProperty("lingqi.contentRoot", "https://content.example").toHttpUrl()
    private val poetryCategorySlug = "poetry-appreciation"
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    // Randomness comes from two layers: the server sorts randomly in an ascending or descending
    // direction, then the page is shuffled locally with the same Random; a limit of 0 becomes 1.
    override suspend fun fetchRandomArticles(limit: Int): List<WenDaoRemoteArticle> {
        val sortOrder = if (random.nextBoolean()) "asc" else "desc"
        return fetchArticles(
            limit = max(limit, 1),
            randomSortOrder = sortOrder,
        ).shuffled(random)
    }

    override suspend fun fetchCategoryPrograms(limit: Int): List<WenDaoRemoteCategory> {
        val url = baseURL.newBuilder()
            .encodedPath("/api/categories")
            .addQueryParameter("filters[slug][\$ne]", poetryCategorySlug)
            .addQueryParameter("pagination[pageSize]", max(limit, 1).toString())
            .addQueryParameter("fields[0]", "name")
            .addQueryParameter("fields[1]", "description")
            .addQueryParameter("fields[2]", "slug")
            .addQueryParameter("populate[cover][fields][0]", "url")
            .build()
        // The base URL is passed to each entry's mapping, and entries mapping to null are skipped.
        return fetch(url, StrapiCategoryList.serializer()).data.mapNotNull { it.remoteCategory(baseURL) }
    }

    private suspend fun fetchArticles(
        limit: Int,
        randomSortOrder: String? = null,
    ): List<WenDaoRemoteArticle> {
        val url = baseURL.newBuilder()
            .encodedPath("/api/articles")
            .addQueryParameter("filters[category][slug][\$ne]", poetryCategorySlug)
            .addQueryParameter("pagination[pageSize]", limit.toString())
            .addQueryParameter("fields[0]", "title")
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
            .apply {
                // The sort parameter is added only for random fetches; otherwise the server's
                // default order applies.
                if (randomSortOrder != null) addQueryParameter("sort[0]", "random:$randomSortOrder")
            }
            .build()
        return fetch(url, StrapiArticleList.serializer()).data.mapNotNull { it.remoteArticle(baseURL) }
    }

    // Switches to Dispatchers.IO because execute() blocks the calling thread.
    private suspend fun <T> fetch(url: HttpUrl, serializer: KSerializer<T>): T = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(url)
            .get()
            .header("Accept", "application/json")
            .build()
        // A derived client carries the 12-second timeout, so the shared client's own settings stay
        // unchanged.
        val call = client().newBuilder()
            .callTimeout(12, TimeUnit.SECONDS)
            .build()
            .newCall(request)

        // use closes the response on every path, including the throw for non-2xx status codes.
        call.execute().use { response ->
            if (!response.isSuccessful) throw WenDaoStrapiException("invalidResponse")
            // A missing body becomes an empty payload before decoding.
            val payload = response.body?.string().orEmpty()
            json.decodeFromString(serializer, payload)
        }
    }
}
