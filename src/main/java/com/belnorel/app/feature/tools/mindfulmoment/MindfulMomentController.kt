/*
 * Runs a timed listening session as Compose-observable state. While Ready, the user picks a
 * duration and a soundscape and can preview a soundscape. start() asks the audio layer to begin
 * and fixes an absolute end time. The host then feeds tick() with clock times, so the remaining
 * time is recomputed from that end time rather than counted down. Pausing turns the end time back
 * into stored seconds, and resuming rebuilds it from now. Reaching zero or calling finishEarly()
 * moves to Finished, records the time sat, sends analytics and ends the audio; prepareAgain()
 * returns to Ready.
 */
package com.belnorel.app.feature.tools.mindfulmoment

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.prefs.AppPreferences

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.max

/**
 * nowMillis is the clock for every timing calculation, so it can be replaced to drive the timer
 * from outside.
 */
class MindfulMomentController(
    private val defaults: AppPreferences = AppPreferences.shared,
    private val audio: MindfulAudio,
    private val scope: CoroutineScope,
    private val nowMillis: () -> Long = { System.currentTimeMillis() }
) {
    enum class Phase {
        Ready,
        Running,
        Paused,
        Finished
    }

    var duration: MindfulDuration by mutableStateOf(MindfulDuration.Three)
        private set
    var soundscape: MindfulSoundscape by mutableStateOf(MindfulSoundscape.Tide)
        private set
    var phase: Phase by mutableStateOf(Phase.Ready)
        private set
    var remainingSeconds: Double by mutableDoubleStateOf(0.0)
        private set
    var previewingSoundscape: MindfulSoundscape? by mutableStateOf(null)
        private set
    var playbackIssue: String? by mutableStateOf(null)
        private set

    // Holds the time sat in the last finished session: the full duration on completion, or the
    // elapsed time on an early finish.
    var satSeconds: Double by mutableDoubleStateOf(0.0)
        private set
    var completedFully: Boolean by mutableStateOf(false)
        private set

    // Holds the wall-clock end while Running and is null in every other phase, which makes tick()
    // return at once.
    private var endMillis: Long? = null
    private var previewTask: Job? = null

    // Restores saved choices and falls back to Three and Tide when a stored value is missing or
    // not recognised; remainingSeconds starts at the full duration so Ready shows it.
    init {
        val savedDuration = MindfulDuration.fromRaw(
            defaults.integer(DefaultsKey.duration)
        ) ?: MindfulDuration.Three
        val savedSoundscape = MindfulSoundscape.fromRaw(
            defaults.string(DefaultsKey.soundscape).orEmpty()
        ) ?: MindfulSoundscape.Tide
        defaults.remove(DefaultsKey.legacyMode)
        duration = savedDuration
        soundscape = savedSoundscape
        remainingSeconds = savedDuration.seconds
    }

    val isSessionActive: Boolean
        get() = phase == Phase.Running || phase == Phase.Paused

    val elapsedSeconds: Double
        get() = maxOf(duration.seconds - remainingSeconds, 0.0)

    // Gives the elapsed fraction clamped to 0..1, and the zero guard avoids division by zero; e.g.
    // 180 s with 45 s left gives 135 / 180 = 0.75.
    val burnProgress: Double
        get() = if (duration.seconds <= 0.0) {
            0.0
        } else {
            (elapsedSeconds / duration.seconds).coerceIn(0.0, 1.0)
        }

    val remainingPhrase: String
        get() {
            // Rounds up, so 44.2 s becomes 45 and still shows the closing phrase; above that,
            // minutes also round up, so 61 s shows 2.
            val seconds = max(kotlin.math.ceil(remainingSeconds).toInt(), 0)
            if (seconds <= 45) {
                return "最后一会儿"
            }
            val minutes = kotlin.math.ceil(seconds / 60.0).toInt()
            return "还有 $minutes 分"
        }

    val accessibilityRemaining: String
        get() {
            val seconds = max(kotlin.math.ceil(remainingSeconds).toInt(), 0)
            // Splits whole seconds into minutes and seconds, e.g. 125 gives 2 and 5.
            return "${seconds / 60} 分 ${seconds % 60} 秒"
        }

    val preparationFootnote: String
        get() = "开头和香尽时，各响一声铃。"

    val guidanceText: String
        get() = if (phase == Phase.Paused) {
            "歇着。想继续了再继续。"
        } else {
            "只听${soundscape.soundNoun}，呼吸按自己的节奏来。"
        }

    // A session needs both the chosen soundscape and the bell resource.
    private val hasSessionResources: Boolean
        get() = hasSoundscapeResource(soundscape) && audio.hasResource("mindful-bell")

    // Ignored outside Ready, so the length cannot change mid-session.
    fun select(duration: MindfulDuration) {
        if (phase != Phase.Ready) {
            return
        }
        this.duration = duration
        remainingSeconds = duration.seconds
        persist()
    }

    // The tapped soundscape is saved even if its preview then fails. Tapping the one already
    // previewing stops it. Otherwise any current preview stops first, and a failed check or
    // playback sets playbackIssue and clears previewingSoundscape.
    fun togglePreview(soundscape: MindfulSoundscape) {
        if (phase != Phase.Ready) {
            return
        }
        this.soundscape = soundscape
        persist()
        if (previewingSoundscape == soundscape) {
            stopPreview()
            return
        }
        stopPreview()
        if (!hasSoundscapeResource(soundscape)) {
            playbackIssue = "“${soundscape.title}”暂时放不出来，换一个听听。"
            previewingSoundscape = null
            return
        }
        playbackIssue = null
        previewingSoundscape = soundscape
        if (!audio.preview(soundscape)) {
            playbackIssue = "“${soundscape.title}”没放出来，换一个听听。"
            previewingSoundscape = null
            return
        }
        // Ends the preview after 7 s; a newer preview cancels this job through stopPreview(), so
        // an old timer cannot cut it short.
        previewTask = scope.launch {
            delay(7_000)
            stopPreview()
        }
    }

    // Returns false and stays Ready when the phase is wrong, a resource is missing or audio fails.
    // On success it resets the counters; e.g. 180 s at now = 1_000_000 gives endMillis =
    // 1_180_000.
    fun start(): Boolean {
        if (phase != Phase.Ready) {
            return false
        }
        stopPreview()
        if (!hasSessionResources) {
            playbackIssue = "这次要用的声音暂时不可用，稍后再点一次。"
            return false
        }
        if (!audio.start(soundscape)) {
            playbackIssue = "声音没起来，看看音量，再点一次。香还没点。"
            return false
        }
        playbackIssue = null
        remainingSeconds = duration.seconds
        satSeconds = 0.0
        completedFully = false
        endMillis = nowMillis() + (remainingSeconds * 1000).toLong()
        phase = Phase.Running
        Analytics.content(
            AnalyticsEvent.contentOpen,
            "mindful_session",
            properties = mapOf(
                "value" to AnalyticsValue.string(soundscape.rawValue),
                "count" to AnalyticsValue.int(duration.rawValue),
            ),
        )
        persist()
        return true
    }

    // Deriving time from endMillis means missed or late ticks cause no drift, and a gap of 0.01 s
    // or less counts as finished; e.g. at 1_179_995 against 1_180_000, 0.005 s is left and
    // complete() runs.
    fun tick(atMillis: Long) {
        val targetMillis = endMillis ?: return
        if (phase != Phase.Running) {
            return
        }
        remainingSeconds = max((targetMillis - atMillis) / 1000.0, 0.0)
        if (remainingSeconds <= 0.01) {
            complete()
        }
    }

    // Pausing freezes the remaining time from the clock and clears endMillis; resuming sets a new
    // end from now plus that remainder. Ready and Finished are ignored.
    fun togglePause() {
        when (phase) {
            Phase.Running -> {
                endMillis?.let { remainingSeconds = max((it - nowMillis()) / 1000.0, 0.0) }
                endMillis = null
                phase = Phase.Paused
                audio.pauseSession()
            }
            Phase.Paused -> {
                endMillis = nowMillis() + (remainingSeconds * 1000).toLong()
                phase = Phase.Running
                audio.resumeSession()
            }
            else -> Unit
        }
    }

    fun finishEarly() {
        if (!isSessionActive) {
            return
        }
        // Only a running session needs its remainder refreshed, since a paused one is already
        // frozen.
        if (phase == Phase.Running) {
            endMillis?.let { remainingSeconds = max((it - nowMillis()) / 1000.0, 0.0) }
        }
        val soundingSeconds = elapsedSeconds
        satSeconds = soundingSeconds
        completedFully = false
        endMillis = null
        phase = Phase.Finished
        Analytics.content(
            AnalyticsEvent.contentComplete,
            "mindful_session",
            properties = mapOf(
                "result" to AnalyticsValue.string("early"),
                "duration_ms" to AnalyticsValue.int((soundingSeconds * 1000).toInt()),
            ),
        )
        audio.endSession(true)
    }

    // Returns to Ready with the full duration; satSeconds and completedFully keep their last
    // values until the next start().
    fun prepareAgain() {
        audio.stopAll()
        remainingSeconds = duration.seconds
        endMillis = null
        phase = Phase.Ready
    }

    // Does a catch-up tick after the app returns, which may finish the session at once.
    fun handleResumed() {
        if (phase != Phase.Running) {
            return
        }
        tick(nowMillis())
    }

    // Stops the preview and all audio and clears endMillis but leaves phase untouched, so tick()
    // returns early from now on.
    fun stopAll() {
        previewTask?.cancel()
        previewTask = null
        previewingSoundscape = null
        endMillis = null
        audio.stopAll()
    }

    fun stopSoundscapePreview() {
        stopPreview()
    }

    private fun stopPreview() {
        previewTask?.cancel()
        previewTask = null
        previewingSoundscape = null
        audio.stopPreview()
    }

    // A full run records the whole duration as time sat, whatever the clock reads.
    private fun complete() {
        remainingSeconds = 0.0
        satSeconds = duration.seconds
        completedFully = true
        endMillis = null
        phase = Phase.Finished
        Analytics.content(
            AnalyticsEvent.contentComplete,
            "mindful_session",
            properties = mapOf(
                "result" to AnalyticsValue.string("full"),
                "duration_ms" to AnalyticsValue.int((satSeconds * 1000).toInt()),
            ),
        )
        audio.endSession(true)
    }

    // Writes both choices and a flag marking that a preference has been stored.
    private fun persist() {
        defaults.setInteger(DefaultsKey.duration, duration.rawValue)
        defaults.setString(DefaultsKey.soundscape, soundscape.rawValue)
        defaults.setBool(DefaultsKey.hasPreference, true)
    }

    private fun hasSoundscapeResource(soundscape: MindfulSoundscape): Boolean =
        audio.hasResource(soundscape.audioResourceName)

    private object DefaultsKey {
        const val duration = "youlu.mindful.duration"
        const val soundscape = "youlu.mindful.soundscape"
        const val hasPreference = "youlu.mindful.has-preference"
        const val legacyMode = "youlu.mindful.mode"
    }
}
