package com.belnorel.app.feature.podcast

import kotlinx.serialization.Serializable

/// جزء زمني واحد من ملف الترجمة.
@Serializable
data class PodcastAudioTranscriptSegmentDTO(
    val index: Int? = null,
    val start: Double? = null,
    val end: Double? = null,
    val speaker: String? = null,
    val text: String? = null,
) {
    /// يعيد null إذا غاب التوقيت أو كان غير صالح أو كان النص فارغًا.
    val segment: PodcastTranscriptSegment?
        get() {
            val start = this.start ?: return null
            val end = this.end ?: return null
            // A zero-length or reversed span is dropped rather than clamped.
            if (end <= start) return null
            val text = this.text?.trim() ?: return null
            if (text.isEmpty()) return null
            // A missing index falls back to start in tenths of a second. For example, start 2.25
            // gives 22.5, which rounds to 23.
            val restored = index ?: PodcastPaperText.roundHalfAwayFromZero(start * 10).toInt()
            return PodcastTranscriptSegment(
                id = restored,
                start = start,
                end = end,
                speaker = speaker?.trim(),
                text = text,
            )
        }
}
