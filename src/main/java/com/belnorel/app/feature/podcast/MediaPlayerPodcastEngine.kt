/*
 * Wraps one MediaPlayer that is reused for every episode. prepare resets it and starts
 * asynchronous preparation. Calls that arrive before preparation finishes are stored in
 * pendingSeekMs, playWhenReady and rate, and the prepared listener applies them. A playback error
 * and a failed setup both clear playWhenReady and report onInterrupted, and completion reports
 * onEnded. release frees the player, and the shown code never creates another one, so the engine
 * can't be used after that.
 */
package com.belnorel.app.feature.podcast

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer

/** [PodcastAudioEngine] on android.media.MediaPlayer, streaming the episode URL. */
class MediaPlayerPodcastEngine(private val context: Context) : PodcastAudioEngine {
    private val player = MediaPlayer()
    private var listener: PodcastAudioEngine.Listener? = null
    /**
     * Guards the MediaPlayer calls that are valid only after preparation; prepare and release both
     * set it back to false.
     */
    private var prepared = false
    private var playWhenReady = false
    private var pendingSeekMs: Int? = null
    private var rate = 1f

    init {
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build(),
        )
        player.setOnPreparedListener {
            prepared = true
            // A start of 0 skips the seek; a start of 12.5 seconds was stored as 12500 ms and is
            // applied here.
            pendingSeekMs?.let { ms -> if (ms > 0) player.seekTo(ms) }
            pendingSeekMs = null
            applyRate()
            if (playWhenReady) player.start()
        }
        player.setOnCompletionListener { listener?.onEnded() }
        player.setOnErrorListener { _, _, _ ->
            playWhenReady = false
            listener?.onInterrupted()
            // Returning true marks the error as handled, so MediaPlayer does not call the
            // completion listener as well.
            true
        }
    }

    /**
     * Before preparation it reports the pending seek, so a caller sees the start point rather than
     * 0.
     */
    override val positionSeconds: Double
        get() = if (prepared) player.currentPosition / 1000.0 else (pendingSeekMs ?: 0) / 1000.0

    override val durationSeconds: Double
        get() = if (prepared) player.duration.takeIf { it > 0 }?.div(1000.0) ?: 0.0 else 0.0

    override fun setListener(listener: PodcastAudioEngine.Listener?) {
        this.listener = listener
    }

    override fun prepare(url: String, startSeconds: Double, rate: Float, autoplay: Boolean) {
        this.rate = rate
        playWhenReady = autoplay
        pendingSeekMs = (startSeconds * 1000).toInt()
        prepared = false
        try {
            // reset puts the reused player back to idle, which is needed before a new data source
            // can be set.
            player.reset()
            player.setDataSource(context, android.net.Uri.parse(url))
            player.prepareAsync()
        } catch (_: Exception) {
            playWhenReady = false
            listener?.onInterrupted()
        }
    }

    override fun play() {
        playWhenReady = true
        if (prepared) {
            applyRate()
            player.start()
        }
    }

    override fun pause() {
        playWhenReady = false
        if (prepared && player.isPlaying) player.pause()
    }

    override fun seekTo(seconds: Double) {
        val ms = (seconds * 1000).toInt()
        if (prepared) player.seekTo(ms) else pendingSeekMs = ms
    }

    override fun setRate(rate: Float) {
        this.rate = rate
        if (prepared) applyRate()
    }

    override fun release() {
        listener = null
        prepared = false
        player.release()
    }

    // Setting a speed on a paused player starts it, so the rate is only applied while playing
    // or about to play.
    private fun applyRate() {
        if (!playWhenReady) return
        try {
            player.playbackParams = player.playbackParams.setSpeed(rate)
        } catch (_: Exception) {
        }
    }
}
