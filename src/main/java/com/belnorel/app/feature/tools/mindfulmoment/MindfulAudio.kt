package com.belnorel.app.feature.tools.mindfulmoment

import android.content.Context
import android.media.MediaPlayer
import com.belnorel.app.R

/**
 * Sound for a sit: the soundscape loops under the session, the bell rings at its start and end,
 * and a soundscape can be previewed on its own. Plays the bundled R.raw.mindful_* files; the
 * controller names them "mindful-tide" etc., read here with underscores.
 */
class MindfulAudio(private val context: Context) {
    private var previewPlayer: MediaPlayer? = null
    private var sessionPlayer: MediaPlayer? = null
    private var bellPlayer: MediaPlayer? = null

    fun hasResource(name: String): Boolean = resourceId(name) != null

    /** Loops [soundscape] as a preview; false when it can't be played. */
    fun preview(soundscape: MindfulSoundscape): Boolean {
        stopPreview()
        previewPlayer = loop(soundscape) ?: return false
        return true
    }

    /** Rings the bell and starts [soundscape] looping; false when the soundscape can't be played. */
    fun start(soundscape: MindfulSoundscape): Boolean {
        stopAll()
        sessionPlayer = loop(soundscape) ?: return false
        ringBell()
        return true
    }

    fun pauseSession() {
        sessionPlayer?.takeIf { it.isPlaying }?.pause()
    }

    fun resumeSession() {
        sessionPlayer?.start()
    }

    /** Stops the soundscape, ringing the bell once when [ringBell] is set. */
    fun endSession(ringBell: Boolean) {
        sessionPlayer?.release()
        sessionPlayer = null
        if (ringBell) ringBell()
    }

    fun stopPreview() {
        previewPlayer?.release()
        previewPlayer = null
    }

    fun stopAll() {
        stopPreview()
        endSession(false)
        bellPlayer?.release()
        bellPlayer = null
    }

    private fun ringBell() {
        bellPlayer?.release()
        bellPlayer = create("mindful-bell")?.also { it.start() }
    }

    private fun loop(soundscape: MindfulSoundscape): MediaPlayer? =
        create(soundscape.audioResourceName)?.also {
            it.isLooping = true
            it.start()
        }

    private fun create(name: String): MediaPlayer? {
        val id = resourceId(name) ?: return null
        return runCatching { MediaPlayer.create(context, id) }.getOrNull()
    }

    private fun resourceId(name: String): Int? = when (name.replace('-', '_')) {
        "mindful_bell" -> R.raw.mindful_bell
        "mindful_tide" -> R.raw.mindful_tide
        "mindful_rain_eave" -> R.raw.mindful_rain_eave
        "mindful_pine_wind" -> R.raw.mindful_pine_wind
        "mindful_stream" -> R.raw.mindful_stream
        else -> null
    }
}
