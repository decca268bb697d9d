package com.belnorel.app.feature.podcast

/// يستعلم عن مدة الوسائط لعنوان ملف صوتي.
fun interface PodcastDurationProber {
    /**
     * As a fun interface, this can be supplied as a lambda.
     */
    suspend fun probe(url: String): Double?
}
