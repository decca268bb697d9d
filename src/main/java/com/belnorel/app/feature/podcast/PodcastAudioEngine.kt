package com.belnorel.app.feature.podcast

/** One audio stream the player drives; times are in seconds. */
interface PodcastAudioEngine {
    interface Listener {
        fun onEnded()
        fun onInterrupted()
    }

    val positionSeconds: Double
    val durationSeconds: Double

    fun setListener(listener: Listener?)
    fun prepare(url: String, startSeconds: Double, rate: Float, autoplay: Boolean)
    fun play()
    fun pause()
    fun seekTo(seconds: Double)
    fun setRate(rate: Float)
    fun release()
}
