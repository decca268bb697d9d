/*
 * Two transcript display modes, each carrying its own title label.
 */
package com.belnorel.app.feature.podcast

enum class PodcastTranscriptMode(val title: String) {
    Follow("跟读"),
    Full("全文"),
}
