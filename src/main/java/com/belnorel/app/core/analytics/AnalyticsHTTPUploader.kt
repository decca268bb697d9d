/*
 * Posts a batch of analytics records as one JSON request and reduces the result to success, drop
 * or retry. upload encodes the records, adds the optional identity headers, runs the blocking call
 * on the IO dispatcher and passes the status code and body to outcome. Drop is returned for
 * failures the code treats as permanent, and retry for ones that may pass later.
 */
package com.belnorel.app.core.analytics

import com.belnorel.app.core.AppConfiguration
import com.belnorel.app.core.network.AppJson
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class AnalyticsHTTPUploader(
    private val client: OkHttpClient = makeClient(),
    private val apiRoot: String = AppConfiguration.apiRoot,
) : AnalyticsUploading {
    override suspend fun upload(
        records: List<AnalyticsRecord>,
        identity: AnalyticsIdentity?,
    ): AnalyticsUploadOutcome {
        // An empty batch counts as sent without any network call.
        if (records.isEmpty()) return AnalyticsUploadOutcome.success
        val url = "$apiRoot/tracking/events/batch"
        val body =
            try {
                AppJson.encoder.encodeToString(AnalyticsBatchPayload.serializer(), AnalyticsBatchPayload(events = records))
            } catch (_: Exception) {
                // Records that fail to encode would fail the same way next time, so they are
                // dropped rather than retried.
                return AnalyticsUploadOutcome.drop
            }
        val request =
            try {
                // url() throws IllegalArgumentException on a malformed apiRoot. That is not
                // transient either, so the batch is dropped.
                Request.Builder().url(url)
            } catch (_: IllegalArgumentException) {
                return AnalyticsUploadOutcome.drop
            }
        request.post(body.toRequestBody("application/json".toMediaType()))
        request.header("Content-Type", "application/json")
        identity?.let {
            request.header("AZL7-Identity-Id", it.id)
            request.header("AZL7-Identity-Type", it.type)
        }

        // Only IOException, which covers connection failures and timeouts, becomes retry. Any
        // other exception propagates to the caller.
        return try {
            withContext(Dispatchers.IO) {
                client.newCall(request.build()).execute().use { response ->
                    val responseBody = response.body?.bytes() ?: ByteArray(0)
                    outcome(response.code, responseBody)
                }
            }
        } catch (_: IOException) {
            AnalyticsUploadOutcome.retry
        }
    }

    companion object {
        fun makeClient(): OkHttpClient =
            OkHttpClient.Builder()
                .cache(null)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .callTimeout(30, TimeUnit.SECONDS)
                .build()

        fun outcome(
            statusCode: Int,
            body: ByteArray,
        ): AnalyticsUploadOutcome {
            // For a non-2xx status, 408, 425 and 429 retry, other 4xx codes drop, and everything
            // else, including 3xx and 5xx, retries. For example, 404 drops and 503 retries.
            if (statusCode !in 200..299) {
                return when (statusCode) {
                    408, 425, 429 -> AnalyticsUploadOutcome.retry
                    in 400..499 -> AnalyticsUploadOutcome.drop
                    else -> AnalyticsUploadOutcome.retry
                }
            }
            val envelope =
                try {
                    AppJson.decoder.decodeFromString(
                        AnalyticsEnvelope.serializer(),
                        String(body, Charsets.UTF_8),
                    )
                } catch (_: Exception) {
                    null
                }
            val businessCode = envelope?.code
            // A 2xx whose JSON code is not 200 is judged by that code: {"code":401} drops and
            // {"code":500} retries. A body that cannot be parsed or has no code counts as success.
            if (businessCode != null && businessCode != 200) {
                return when (businessCode) {
                    in 400..499 -> AnalyticsUploadOutcome.drop
                    else -> AnalyticsUploadOutcome.retry
                }
            }
            return AnalyticsUploadOutcome.success
        }
    }
}
