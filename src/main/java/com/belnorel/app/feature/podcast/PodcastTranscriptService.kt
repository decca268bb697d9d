/*
 * Loads an article's audio transcript from the disk cache when it is there, and otherwise from the
 * content API. fetchTranscript asks for at most one matching article on the IO dispatcher, decodes
 * its transcript payload and saves the result to the cache before returning it, so later calls for
 * that article skip the network.
 */
package com.belnorel.app.feature.podcast

import com.belnorel.app.core.network.AppURLSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

class PodcastTranscriptService(
    private val diskCache: PodcastTranscriptDiskCache,
    private val client: () -> OkHttpClient = { AppURLSession.shared },
) : PodcastTranscriptFetching {
    // Read once per instance; the system property overrides the default host, and toHttpUrl throws
    // if the value is not a valid URL.
    private val baseURL = System.getProperty("lingqi.contentRoot", "https://api.transcripts.example").toHttpUrl()
    // ignoreUnknownKeys lets the response carry fields that the DTOs do not declare.
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    override suspend fun fetchTranscript(articleID: String): PodcastTranscriptPayload {
        diskCache.payload(articleID)?.let { return it }

        val url = baseURL.newBuilder()
            .encodedPath("/api/articles")
            .addQueryParameter("filters[documentId][\$eq]", articleID)
            .addQueryParameter("filters[category][slug][\$ne]", "poetry-appreciation")
            .addQueryParameter("pagination[pageSize]", "1")
            .addQueryParameter("fields[0]", "audioTranscript")
            .addQueryParameter("populate[category][fields][0]", "slug")
            .build()
        val text = withContext(Dispatchers.IO) {
            val request = Request.Builder().url(url).get().header("Accept", "application/json").build()
            // client is invoked on each call, and the 12-second call timeout applies only to this
            // derived client.
            client().newBuilder().callTimeout(12, TimeUnit.SECONDS).build()
                .newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("badServerResponse")
                    response.body?.string().orEmpty()
                }
        }
        // A missing article or transcript is cached as an empty payload.
        val transcript = json.decodeFromString<PodcastTranscriptArticleResponseDTO>(text).data.firstOrNull()?.audioTranscript?.payload
            ?: PodcastTranscriptPayload(null, null, emptyList())
        diskCache.save(transcript, articleID)
        return transcript
    }
}
