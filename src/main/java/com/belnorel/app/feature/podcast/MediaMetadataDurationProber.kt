/*
 * Reads an audio URL's duration in seconds from its metadata on the IO dispatcher, and returns
 * null for any failure.
 */
package com.belnorel.app.feature.podcast

import android.media.MediaMetadataRetriever
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads an audio URL's duration from its metadata; null when it cannot be read. */
class MediaMetadataDurationProber : PodcastDurationProber {
    override suspend fun probe(url: String): Double? = withContext(Dispatchers.IO) {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(url, emptyMap())
            // Metadata gives milliseconds as text, so "93500" becomes 93.5; a missing or
            // non-numeric value gives null.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()?.let { it / 1000.0 }
        } catch (_: Exception) {
            null
        } finally {
            try { retriever.release() } catch (_: Exception) {}
        }
    }
}
